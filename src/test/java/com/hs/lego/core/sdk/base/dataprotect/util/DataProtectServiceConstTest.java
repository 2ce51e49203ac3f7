/*
 * Checks three things about DataProtectServiceConst. Its static helpers must round-trip both text
 * and buffers. A replacement IDataProtectService must receive the calls until the service is reset
 * with null. Its main, run in a child JVM, must print null as its last line.
 */
package com.hs.lego.core.sdk.base.dataprotect.util;

import com.hs.lego.core.sdk.base.dataprotect.service.IDataProtectService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataProtectServiceConstTest
{
    /** Lays out the config before any test reads it. */
    private static final File HOME = SdpTestHome.HOME;

    @Test
    public void everyStaticGoesThroughTheService()
    {
        assertEquals("init", DataProtectServiceConst.sdpDecryptInitData(DataProtectServiceConst.sdpEncryptInitData("init")));
        assertEquals("初始", DataProtectServiceConst.sdpDecryptInitDataBuffer(
                DataProtectServiceConst.sdpEncryptInitData(new StringBuffer("初始"))).toString());
        assertEquals("local", DataProtectServiceConst.sdpDecryptLocal(DataProtectServiceConst.sdpEncryptLocal("local")));
        assertEquals("本机", DataProtectServiceConst.sdpDecryptLocalBuffer(
                DataProtectServiceConst.sdpEncryptLocal(new StringBuffer("本机"))).toString());
        String hash = DataProtectServiceConst.sdpProtectPwdLocal(new StringBuffer("口令"));
        assertTrue(DataProtectServiceConst.sdpVerifyPwdLocal(new StringBuffer("口令"), hash));
        assertFalse(DataProtectServiceConst.sdpVerifyPwdLocal(new StringBuffer("口"), hash));
        // 00 is a single byte, far too short for cipher text, and buffer decryption is expected to
        // give an empty buffer.
        assertEquals("", DataProtectServiceConst.sdpDecryptLocalBuffer("00").toString());
    }

    @Test
    public void setDataProtectServiceSwapsTheService()
    {
        // A dynamic proxy answers every interface call with the word swapped plus the method name,
        // which shows which service method a static helper reaches.
        IDataProtectService swapped = (IDataProtectService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDataProtectService.class}, (proxy, method, args) -> "swapped " + method.getName());
        try
        {
            DataProtectServiceConst.setDataProtectService(swapped);
            // sdpEncryptLocal is expected to reach the service's sdpEncrypt.
            assertEquals("swapped sdpEncrypt", DataProtectServiceConst.sdpEncryptLocal("text"));
        } finally
        {
            // Setting null in finally restores the default service even when an assertion fails,
            // and the round trip that follows shows the restore worked.
            DataProtectServiceConst.setDataProtectService(null);
        }
        assertEquals("text", DataProtectServiceConst.sdpDecryptLocal(DataProtectServiceConst.sdpEncryptLocal("text")));
    }

    @Test
    public void mainPrintsNullForItsForeignCipherText() throws Exception
    {
        // The child JVM runs in HOME with no added environment.
        String output = SdpTestHome.run(HOME, Collections.emptyMap(), DataProtectServiceConst.class.getName());
        assertTrue(output, output.endsWith("\nnull\n"));
    }
}
