/*
 * Checks that EncryptData keeps two separate key sets, one for working data and one for init data,
 * and that its password check accepts hashes made by either protect method. The last test runs
 * EncryptData's main class twice in a child process under a temporary folder. The first run
 * encrypts a properties file, and the second run decrypts the result.
 */
package com.hs.lego.core.sdk.util;

import com.hs.lego.core.sdk.base.dataprotect.util.LegoDataProtector;
import com.hs.lego.core.sdk.base.dataprotect.util.SdpTestHome;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EncryptDataTest
{
    /** Lays out the config before any test reads it. */
    private static final File HOME = SdpTestHome.HOME;

    /**
     * Turns raw file bytes into hex strings, the text form the init decrypt accepts.
     */
    private static final StringConverter HEX = StringConverter.getInstanse();

    @Test
    public void workingAndInitSetsRoundTripApart()
    {
        EncryptData encryptData = EncryptData.getInstanse();
        assertEquals("init", encryptData.decryptInitdata(encryptData.encryptInitdata("init")));
        assertEquals("data", encryptData.decryptdata(encryptData.encryptData("data")));
        // Ciphertext from the init key set is not readable with the working key set, so
        // decryptdata returns null rather than throwing.
        assertNull(encryptData.decryptdata(encryptData.encryptInitdata("init")));
        assertNull(encryptData.decryptInitdata(""));
        // Working-set ciphertext is also readable by the shared local decrypt.
        assertEquals("shared", LegoDataProtector.sdpDecryptLocal(encryptData.encryptData("shared")));
    }

    @Test
    public void verifyFallsBackToTheInitStore()
    {
        EncryptData encryptData = EncryptData.getInstanse();
        assertTrue(encryptData.sdpVerifyPwd("pwd", encryptData.sdpProtectPwd("pwd")));
        assertTrue(encryptData.sdpVerifyPwd("init", encryptData.sdpProtectInitPwd("init")));
        // A wrong password checked against an init-set hash must still be rejected.
        assertFalse(encryptData.sdpVerifyPwd("other", encryptData.sdpProtectInitPwd("init")));
    }

    @Test
    public void mainEncryptsTheFirstFileAndDecryptsTheSecond() throws Exception
    {
        // Each run gets its own folder under the prepared home, so its input and output files stay
        // separate from other tests.
        Path dir = Files.createTempDirectory(HOME.toPath(), "main");
        byte[] properties = "PACKET_VERSION_FLAG=6\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(dir.resolve("C:\\Users\\user01\\Desktop\\env.properties"), properties);
        SdpTestHome.run(dir.toFile(), Collections.emptyMap(), EncryptData.class.getName());
        byte[] cipherBytes = Files.readAllBytes(dir.resolve("D:\\env.properties"));
        // main writes raw cipher bytes, so they are hex-encoded before the init decrypt, and the
        // result is compared with the hex of the plain bytes.
        assertEquals(HEX.parseByte2HexStr(properties), EncryptData.getInstanse().decryptInitdata(HEX.parseByte2HexStr(cipherBytes)));

        // The first run's output becomes the input the second run reads and decrypts.
        Files.write(dir.resolve("D:\\idea_workspace\\ATIC_V6R7_GTI\\source\\com.huawei.atic.core.base\\src\\main\\resources"
                + "\\env\\enterprise\\env.properties"), cipherBytes);
        String output = SdpTestHome.run(dir.toFile(), Collections.emptyMap(), EncryptData.class.getName());
        assertFalse(output, output.contains("Exception"));
    }
}
