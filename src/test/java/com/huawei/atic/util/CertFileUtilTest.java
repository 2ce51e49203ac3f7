/*
 * Checks CertFileUtil's default certificate folder under the install path and how it reads its two
 * properties files. Only a value under store.path that starts with "/" gains the install path as a
 * prefix. A missing file makes either loader throw UnsupportedOperationException.
 */
package com.huawei.atic.util;

import com.hs.lego.core.sdk.base.dataprotect.util.SdpTestHome;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class CertFileUtilTest
{
    private static final String INSTALL = SdpTestHome.INSTALL.getPath();

    /**
     * Holds one rooted value under a path key, one relative value under a path key, and one rooted
     * value under a non-path key.
     */
    private static final String CERT_PROPERTIES = "store.path=/LegoRuntime/cert/a.jks\nrel.path=cert/b.jks\nname=/c\n";

    private static void assertOnlyRootedPathsGainInstallPath(Properties properties)
    {
        // For example, /LegoRuntime/cert/a.jks becomes the install path followed by that same
        // text.
        assertEquals(INSTALL + "/LegoRuntime/cert/a.jks", properties.getProperty("store.path"));
        assertEquals("cert/b.jks", properties.getProperty("rel.path"));
        assertEquals("/c", properties.getProperty("name"));
    }

    @Test
    public void loadsBothFilesFromTheDefaultCertPath() throws Exception
    {
        CertFileUtil util = CertFileUtil.getInstance();
        // The default folder is the install path plus /LegoRuntime/cert, and it is created here so
        // both files can be written.
        assertEquals(INSTALL + "/LegoRuntime/cert", util.getCertPath());
        Path certPath = Files.createDirectories(new File(util.getCertPath()).toPath());
        Files.write(certPath.resolve("legoCertInfo.properties"), CERT_PROPERTIES.getBytes());
        Files.write(certPath.resolve("cacerts.properties"), CERT_PROPERTIES.getBytes());
        assertOnlyRootedPathsGainInstallPath(util.loadLegoCertInfoProperties());
        assertOnlyRootedPathsGainInstallPath(util.loadCacertsProperties());
    }

    @Test
    public void missingFileIsUnsupported() throws Exception
    {
        CertFileUtil util = CertFileUtil.getInstance();
        Path folder = Files.createTempDirectory(SdpTestHome.HOME.toPath(), "cert");
        // The fresh temporary folder has neither file, so both loaders must fail.
        assertThrows(UnsupportedOperationException.class, () -> util.loadLegoCertInfoProperties(folder.toString()));
        assertThrows(UnsupportedOperationException.class, () -> util.loadCacertsProperties(folder.toString()));
    }
}
