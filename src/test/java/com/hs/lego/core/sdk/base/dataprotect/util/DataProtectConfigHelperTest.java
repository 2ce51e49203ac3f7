/*
 * Tests how DataProtectConfigHelper finds its config root, its native-library folder and its
 * config values. In-JVM tests steer the lookup through the atic.install.path property and through
 * folders under the shared temporary home. Branches that depend on the environment instead run
 * this class's main in child JVMs with chosen environment variables and working directory, then
 * compare the single printed line.
 */
package com.hs.lego.core.sdk.base.dataprotect.util;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataProtectConfigHelperTest
{
    private static File home;

    /**
     * Not a static initializer: main below runs in other JVMs, which must not lay out this one.
     */
    @BeforeClass
    public static void layout()
    {
        // Reading SdpTestHome.HOME runs its static setup, which lays out the config and sets
        // atic.install.path.
        home = SdpTestHome.HOME;
    }

    /**
     * Prints what the lookup gives in a JVM started with other environment variables.
     */
    public static void main(String[] args)
    {
        // Prints root, lib path and keyStoreFile separated by commas, so one line carries all
        // three results back to the parent.
        System.out.println(DataProtectConfigHelper.getKmcConfigRootPath() + "," + DataProtectConfigHelper.getKmclibPath()
                + "," + DataProtectConfigHelper.getConfigValue("keyStoreFile"));
    }

    @Test
    public void shippedConfigHoldsEveryKey()
    {
        // Each path key must start with a slash, for working data and init data alike.
        String[] pathKeys = {"kmcLogConfigFile", "keyStoreFile", "keyStoreBakFile", "kmcCfgFile", "kmcCfgBakFile",
            "init-keyStoreFile", "init-keyStoreBakFile", "init-kmcCfgFile", "init-kmcCfgBakFile"};
        for (String key : pathKeys)
        {
            assertTrue(key, DataProtectConfigHelper.getConfigValue(key).startsWith("/"));
        }
        assertNotNull(DataProtectConfigHelper.getConfigValue("dh_p"));
        assertNotNull(DataProtectConfigHelper.getConfigValue("dh_g"));
    }

    @Test
    public void installPathBranches() throws Exception
    {
        String install = SdpTestHome.INSTALL.getPath();
        // With install path HOME/atic, the root is expected at the install path plus
        // /../bin/etc/config/sdp, and the lib path is null while HOME/bin/lib is missing.
        assertEquals(install + "/../bin/etc/config/sdp", DataProtectConfigHelper.getKmcConfigRootPath());
        assertNull(DataProtectConfigHelper.getKmclibPath());
        File deep = new File(home, "deep/atic");
        File none = Files.createTempDirectory("sdp-none").toFile();
        try
        {
            // Creating HOME/bin/lib makes the lib lookup find that folder.
            new File(home, "bin/lib").mkdirs();
            assertEquals(install + "/../bin/lib", DataProtectConfigHelper.getKmclibPath());
            deep.mkdirs();
            // With the install path two levels deep, at HOME/deep/atic, the expected paths climb
            // ../.. to the same HOME/bin folders.
            System.setProperty("atic.install.path", deep.getPath());
            assertEquals(deep + "/../../bin/etc/config/sdp", DataProtectConfigHelper.getKmcConfigRootPath());
            assertEquals(deep + "/../../bin/lib", DataProtectConfigHelper.getKmclibPath());
            // A temporary folder with no bin layout above it gives a null root.
            System.setProperty("atic.install.path", none.getPath());
            assertNull(DataProtectConfigHelper.getKmcConfigRootPath());
        } finally
        {
            // Restores the shared property and layout, so other tests in this JVM see the default
            // again.
            System.setProperty("atic.install.path", install);
            new File(home, "bin/lib").delete();
        }
    }

    @Test
    public void environmentBranches() throws Exception
    {
        File runDir = new File(home, "logcenter/run");
        runDir.mkdirs();
        String main = DataProtectConfigHelperTest.class.getName();
        // With LOGCENTER_ROOT set and no marker file, the expected paths sit under that root's
        // Runtime/bin, and keyStoreFile prints as null.
        assertEquals("/lc/Runtime/bin/etc/config/sdp,/lc/Runtime/bin/lib,null\n",
                SdpTestHome.run(runDir, Collections.singletonMap("LOGCENTER_ROOT", "/lc"), main));
        // A CollectorInstalled.xml in the working directory's parent switches the expected paths
        // to another folder under that root.
        new File(runDir.getParentFile(), "CollectorInstalled.xml").createNewFile();
        assertEquals("/lc/antiddos_collector/uninstall/etc/config/sdp,/lc/antiddos_collector/uninstall/lib,null\n",
                SdpTestHome.run(runDir, Collections.singletonMap("LOGCENTER_ROOT", "/lc"), main));
        Map<String, String> env = new HashMap<>();
        // An empty LOGCENTER_ROOT together with a set SEC_HOME leads to
        // SEC_HOME/components/common/sdp, and copying sdp.xml there lets keyStoreFile resolve.
        env.put("LOGCENTER_ROOT", "");
        env.put("SEC_HOME", home + "/sec");
        File secRoot = new File(home, "sec/components/common/sdp");
        secRoot.mkdirs();
        Files.copy(new File(home, "bin/etc/config/sdp/sdp.xml").toPath(), secRoot.toPath().resolve("sdp.xml"));
        assertEquals(home + "/sec/components/common/sdp," + home + "/sec/components/common/sdp/lib,/ks/keystore.ks\n",
                SdpTestHome.run(runDir, env, main));
    }
}
