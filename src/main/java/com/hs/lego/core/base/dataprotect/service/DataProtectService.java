/*
 * Implements the service interface by handing every call to the matching static LegoDataProtector
 * method. String arguments pass straight through. StringBuffer arguments are first turned into
 * UTF-8 bytes so that the delegate's byte overloads are used. Byte results come back wrapped in a
 * new StringBuffer. Init-data calls and calls keyed by domain id go to separate delegate methods.
 */
package com.hs.lego.core.base.dataprotect.service;

import com.hs.lego.core.sdk.base.dataprotect.service.IDataProtectService;
import com.hs.lego.core.sdk.base.dataprotect.util.LegoDataProtector;

import java.nio.charset.StandardCharsets;

/**
 * 数据保护服务, 交由LegoDataProtector处理; StringBuffer按UTF-8与字节转换
 */
public class DataProtectService implements IDataProtectService
{
    @Override
    public String sdpEncryptInitData(String pucPlainText)
    {
        return LegoDataProtector.sdpEncryptInitData(pucPlainText);
    }

    @Override
    public String sdpDecryptInitData(String pucCipherText)
    {
        return LegoDataProtector.sdpDecryptInitData(pucCipherText);
    }

    @Override
    public String sdpEncryptInitData(StringBuffer pucPlainText)
    {
        return LegoDataProtector.sdpEncryptInitData(toBytes(pucPlainText));
    }

    @Override
    public StringBuffer sdpDecryptInitDataByte(String pucCipherText)
    {
        return toBuffer(LegoDataProtector.sdpDecryptInitDataByte(pucCipherText));
    }

    @Override
    public String sdpEncrypt(long domainId, String pucPlainText)
    {
        return LegoDataProtector.sdpEncrypt(domainId, pucPlainText);
    }

    @Override
    public String sdpDecrypt(long domainId, String pucCipherText)
    {
        return LegoDataProtector.sdpDecrypt(domainId, pucCipherText);
    }

    @Override
    public String sdpEncrypt(long domainId, StringBuffer pucPlainText)
    {
        return LegoDataProtector.sdpEncrypt(domainId, toBytes(pucPlainText));
    }

    @Override
    public StringBuffer sdpDecrypt(String pucCipherText, long domainId)
    {
        // The argument order, cipher text first, selects the delegate overload that returns bytes,
        // which are then turned into a buffer; sdpDecrypt(long, String) gives a String instead.
        return toBuffer(LegoDataProtector.sdpDecrypt(pucCipherText, domainId));
    }

    @Override
    public String sdpProtectPwd(StringBuffer pucPlainText)
    {
        return LegoDataProtector.sdpProtectPwd(toBytes(pucPlainText));
    }

    @Override
    public boolean sdpVerifyPwd(StringBuffer pucPlainText, String pucCipherText)
    {
        return LegoDataProtector.sdpVerifyPwd(toBytes(pucPlainText), pucCipherText);
    }

    /**
     * toString copies the buffer's current contents before encoding, and a character such as 初
     * becomes three UTF-8 bytes.
     */
    private static byte[] toBytes(StringBuffer text)
    {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static StringBuffer toBuffer(byte[] bytes)
    {
        // String(byte[], Charset) decodes malformed byte sequences to replacement characters and
        // does not throw.
        return new StringBuffer(new String(bytes, StandardCharsets.UTF_8));
    }
}
