/*
 * Exercises LegoDataProtector over the test config. It covers round trips for working data and
 * init data, rejection of damaged cipher text, password hashes tied to their own key store, and
 * the HMAC format. It also covers LegoDataProtectorWrapper, both passing short text through and
 * refusing to encrypt without config; the refusal is checked through main in a child JVM.
 */
package com.hs.lego.core.sdk.base.dataprotect.util;

import com.hs.lego.core.sdk.base.dataprotect.DataProtector;
import com.hs.lego.core.sdk.base.dataprotect.KmcFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LegoDataProtectorTest
{
    /** Lays out the config before any test reads it; not at class load, as main runs in other JVMs. */
    @BeforeClass
    public static void layout()
    {
        assertTrue(SdpTestHome.HOME.isDirectory());
    }

    private static final byte[] BYTES = "数据 bytes".getBytes(StandardCharsets.UTF_8);

    @Test
    public void workingStoreRoundTrips()
    {
        String cipherText = LegoDataProtector.sdpEncrypt(7, "数据 text");
        assertEquals("数据 text", LegoDataProtector.sdpDecrypt(7, cipherText));
        // The same text encrypted twice must give different cipher text.
        assertNotEquals(cipherText, LegoDataProtector.sdpEncrypt(7, "数据 text"));
        assertTrue(cipherText.matches("[0-9A-F]+"));
        assertEquals("local", LegoDataProtector.sdpDecryptLocal(LegoDataProtector.sdpEncryptLocal("local")));
        assertArrayEquals(BYTES, LegoDataProtector.sdpDecrypt(LegoDataProtector.sdpEncrypt(7, BYTES), 7));
        assertArrayEquals(BYTES, LegoDataProtector.sdpDecryptLocalByte(LegoDataProtector.sdpEncryptLocal(BYTES)));
        String empty = LegoDataProtector.sdpEncryptLocal("");
        // At DataProtector's sizes, even empty text yields IV, one padding block and MAC, which is
        // 64 bytes or 128 hex characters; hence the lower bound.
        assertTrue(empty.length() >= 100);
        assertEquals("", LegoDataProtector.sdpDecryptLocal(empty));
    }

    @Test
    public void initDataUsesItsOwnStoreAndBacksUpWorkingDecrypt()
    {
        String cipherText = LegoDataProtector.sdpEncryptInitData("init");
        assertEquals("init", LegoDataProtector.sdpDecryptInitData(cipherText));
        assertArrayEquals(BYTES, LegoDataProtector.sdpDecryptInitDataByte(LegoDataProtector.sdpEncryptInitData(BYTES)));
        // Working-data decryption is expected to also open init cipher text, while init decryption
        // does not accept working cipher text.
        assertEquals("init", LegoDataProtector.sdpDecryptLocal(cipherText));
        assertEquals("init", new String(LegoDataProtector.sdpDecryptLocalByte(cipherText), StandardCharsets.UTF_8));
        assertNull(LegoDataProtector.sdpDecryptInitData(LegoDataProtector.sdpEncryptLocal("working")));
    }

    @Test
    public void decryptRejectsWhatItCannotOpen()
    {
        String cipherText = LegoDataProtector.sdpEncryptLocal("secret");
        char last = cipherText.charAt(cipherText.length() - 1);
        // Changes the last hex digit, which lies inside the MAC.
        String changed = cipherText.substring(0, cipherText.length() - 1) + (last == '0' ? '1' : '0');
        // The cases are an altered MAC, an odd length, a cipher text with its first byte removed,
        // a non-hex start, and empty input.
        String[] bad = {changed, cipherText + "0", cipherText.substring(2), "", "XYZW" + cipherText.substring(4)};
        for (String text : bad)
        {
            assertNull(text, LegoDataProtector.sdpDecryptLocal(text));
            assertEquals(text, 0, LegoDataProtector.sdpDecryptLocalByte(text).length);
        }
        // Valid cipher text opened under the wrong domain id must also fail.
        assertNull(LegoDataProtector.sdpDecrypt(1, cipherText));
        assertEquals(0, LegoDataProtector.sdpDecrypt(cipherText, 1).length);
    }

    @Test
    public void passwordsVerifyOnlyWithTheirOwnStore()
    {
        String hash = LegoDataProtector.sdpProtectPwd("pass 口令");
        assertNotEquals(hash, LegoDataProtector.sdpProtectPwd("pass 口令"));
        assertTrue(LegoDataProtector.sdpVerifyPwd("pass 口令", hash));
        assertTrue(LegoDataProtector.sdpVerifyPwd("pass 口令".getBytes(StandardCharsets.UTF_8), hash));
        assertFalse(LegoDataProtector.sdpVerifyPwd("pass", hash));
        assertTrue(LegoDataProtector.sdpVerifyPwd(BYTES, LegoDataProtector.sdpProtectPwd(BYTES)));
        // A non-hex salt and a hash one byte short both verify false.
        assertFalse(LegoDataProtector.sdpVerifyPwd("pass 口令", "zz" + hash.substring(2)));
        assertFalse(LegoDataProtector.sdpVerifyPwd("pass 口令", hash.substring(2)));

        String initHash = LegoDataProtector.sdpProtectPwdInitData("init pass");
        assertTrue(LegoDataProtector.sdpVerifyPwd("init pass", initHash));
        assertTrue(LegoDataProtector.sdpVerifyPwd(BYTES, LegoDataProtector.sdpProtectPwdInitData(BYTES)));
        // A protector built on the working key store is expected to reject a hash made with the
        // init store.
        assertFalse(new DataProtector(null, KmcFiles.getKmcFiles()).sdpVerifyPwd("init pass", initHash));
    }

    @Test
    public void hmacIsUpperHexAndAlikeForTextAndBytes()
    {
        String hmac = LegoDataProtector.sdpHmac("数据 bytes");
        // HMAC-SHA256 gives 32 bytes, which is 64 upper-case hex characters.
        assertTrue(hmac.matches("[0-9A-F]{64}"));
        assertEquals(hmac, LegoDataProtector.sdpHmac(BYTES));
        // Changing the case of one letter must change the HMAC.
        assertNotEquals(hmac, LegoDataProtector.sdpHmac("数据 byteS"));
    }

    @Test
    public void wrapperPassesShortTextAndDecryptsCipherText()
    {
        assertEquals("", LegoDataProtectorWrapper.sdpDecryptLocal(""));
        // Text too short to be cipher text comes back unchanged.
        assertEquals("short", LegoDataProtectorWrapper.sdpDecryptLocal("short"));
        assertEquals("wrapped", LegoDataProtectorWrapper.sdpDecryptLocal(LegoDataProtectorWrapper.sdpEncryptLocal("wrapped")));
    }

    /**
     * Prints what the wrapper gives for a secret in a JVM started with other environment variables.
     */
    public static void main(String[] args)
    {
        try
        {
            System.out.println(LegoDataProtectorWrapper.sdpEncryptLocal("secret"));
        } catch (RuntimeException e)
        {
            // Prints the exception message so the parent test can compare it.
            System.out.println(e.getMessage());
        }
    }

    @Test
    public void wrapperRefusesToEncryptWithoutConfig() throws Exception
    {
        File secHome = new File(SdpTestHome.HOME, "no-config");
        secHome.mkdirs();
        // With a SEC_HOME that holds no config, the wrapper's encryption is expected to fail with
        // exactly this message.
        assertEquals("LegoDataProtectorWrapper.sdpEncryptLocal fail\n", SdpTestHome.run(secHome,
                Collections.singletonMap("SEC_HOME", secHome.getPath()), LegoDataProtectorTest.class.getName()));
    }
}
