/*
 * Contract for protecting strings and string buffers: encryption with the init-data keys,
 * encryption keyed by domain id, and password protection with verification.
 */
package com.hs.lego.core.sdk.base.dataprotect.service;

/**
 * 数据保护服务
 */
public interface IDataProtectService
{
    String sdpEncryptInitData(String pucPlainText);

    String sdpDecryptInitData(String pucCipherText);

    String sdpEncryptInitData(StringBuffer pucPlainText);

    StringBuffer sdpDecryptInitDataByte(String pucCipherText);

    String sdpEncrypt(long domainId, String pucPlainText);

    String sdpDecrypt(long domainId, String pucCipherText);

    String sdpEncrypt(long domainId, StringBuffer pucPlainText);

    /**
     * The swapped argument order is what tells this buffer-returning overload apart from the
     * String one.
     */
    StringBuffer sdpDecrypt(String pucCipherText, long domainId);

    String sdpProtectPwd(StringBuffer pucPlainText);

    boolean sdpVerifyPwd(StringBuffer pucPlainText, String pucCipherText);
}
