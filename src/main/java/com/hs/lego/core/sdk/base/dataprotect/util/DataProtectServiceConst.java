/*
 * Static facade that routes every data-protection call to one shared IDataProtectService. The
 * service is created lazily as a DataProtectService, and setDataProtectService can replace it.
 * Each operation fetches the service, logs and throws RuntimeException if it is null, and
 * otherwise delegates. The Local and InitData variants pass the fixed domain 0 or call the
 * service's init-data methods.
 */
package com.hs.lego.core.sdk.base.dataprotect.util;

import com.hs.lego.core.base.dataprotect.service.DataProtectService;
import com.hs.lego.core.sdk.base.dataprotect.service.IDataProtectService;

import java.util.logging.Logger;

public abstract class DataProtectServiceConst
{
    private final static Logger LOGGER = Logger.getLogger(DataProtectServiceConst.class
            .toString());

    /**
     * Marked volatile so the double-checked locking below publishes a fully constructed instance
     * to other threads.
     */
    private static volatile IDataProtectService dataProtectService;

    /**
     * 
     * 获得数据保护服务
     * 
     * @return DataProtectService
     */
    public static IDataProtectService getDataProtectService()
    {
        // The first check avoids locking once the service exists. The second check, inside the
        // lock, stops two racing threads from each creating an instance.
        if (null == dataProtectService)
        {
            synchronized (DataProtectServiceConst.class)
            {
                if (null == dataProtectService)
                {
                    dataProtectService = new DataProtectService();
                }
            }
        }
        return dataProtectService;
    }
    
    /**
     * 
     * SDP加密接口 
     *   
     * @param pucPlainText 输入的待加密文本
     * 
     * @return String  输出的密文
     */
    public static String sdpEncryptInitData(String pucPlainText) 
    {    
        IDataProtectService srv = getDataProtectService();
        // Failure is reported as an unchecked exception rather than a null result, so callers
        // never get null because the service is missing.
        if (null == srv)
        {
            String errorMsg = "getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return srv.sdpEncryptInitData(pucPlainText);
    }
    
    /**
     * 
     * SDP解密接口 
     * 
     * @param pucCipherText 输入的密文
     * @return STRING 输出的明文
     */
    public static String sdpDecryptInitData(String pucCipherText)
    {
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return srv.sdpDecryptInitData(pucCipherText);
    }
    
    /**
     * Decrypts a fixed cipher text through the local domain-0 path and prints the result.
     */
    public static void main(String args[]){
        String cipherText = "000000010000000100000000000000050000000100000001B0391F60068C71BC3FB98413EDF1DBC2F2461BC5DE7882211BAB9C8748E34D05000000100000000000000000E159C65B40DF92795A117A4405E4762100000001000000000000080400000001000000015BABD1B21F34911A74E0EFCCF2A590B30000000000000000E729D0F06961530C0C852401FF34518D8E47755E386CAF04E26AE269C46F2314";
        String plainText = sdpDecryptLocal(cipherText);
        System.out.println(plainText);
    }
    
    /**
     * StringBuffer overload: the plain text is passed to the service as-is instead of being
     * converted to a String.
     */
    public static String sdpEncryptInitData(StringBuffer pucPlainText)
    {
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return srv.sdpEncryptInitData(pucPlainText);
    }
    
    /**
     * Returns the decrypted text as a StringBuffer from the service's sdpDecryptInitDataByte.
     */
    public static StringBuffer sdpDecryptInitDataBuffer(String pucCipherText)
    {
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return srv.sdpDecryptInitDataByte(pucCipherText);
    }
    
    
    
    /**
     * 
     * 本机大网加密接口 
     *   
     * @param pucPlainText 输入的明文
     * 
     * @return String  输出的密文
     */
    public static String sdpEncryptLocal(String pucPlainText) 
    {     
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "DataProtectServiceConst.sdpEncryptLocal getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        // Local encryption always uses domain 0.
        return srv.sdpEncrypt(0, pucPlainText);
    }
    

    /**
     * 
     * 本机大网解密接口 
     *   
     * @param pucCipherText 输入的密文
     * 
     * @return String  输出的明文
     */
    public static String sdpDecryptLocal(String pucCipherText)
    {     
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "DataProtectServiceConst.sdpDecryptLocal getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return srv.sdpDecrypt(0, pucCipherText);
    }
    
    /**
     * 本机加密
     * @param pucPlainText
     * @return
     */
    public static String sdpEncryptLocal(StringBuffer pucPlainText) 
    {     
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "DataProtectServiceConst.sdpEncryptLocal getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return srv.sdpEncrypt(0, pucPlainText);
    }
    
  /**
   * 本机解密
   * @param pucCipherText
   * @return
   */
    public static StringBuffer sdpDecryptLocalBuffer(String pucCipherText)
    {     
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "DataProtectServiceConst.sdpDecryptLocal getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        // The (String, long) argument order selects the service overload that returns a
        // StringBuffer, not the (long, String) one that returns a String.
        return srv.sdpDecrypt(pucCipherText, 0);
    }

    /**
     * 密码保护（本机）
     * 
     * @param pucPlainText
     * @return
     */
    public static String sdpProtectPwdLocal(StringBuffer pucPlainText)
    {
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        // The result is the protected form of the password, which sdpVerifyPwdLocal can later
        // check against plain text.
        return srv.sdpProtectPwd(pucPlainText);
    }
    
    /**
     * 密码校验（本机）
     * 
     * @param pucPlainText
     * @param pucCipherText
     * @return
     */
    public static boolean sdpVerifyPwdLocal(StringBuffer pucPlainText, String pucCipherText)
    {
        IDataProtectService srv = getDataProtectService();
        if (null == srv)
        {
            String errorMsg = "getDataProtectService fail";
            LOGGER.info(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        return srv.sdpVerifyPwd(pucPlainText, pucCipherText);
    }
    
    /**
     * Writes the field without taking the class lock; the volatile field makes the new value
     * visible to all threads. Passing null makes the next getDataProtectService create a fresh
     * DataProtectService.
     */
    public static void setDataProtectService(IDataProtectService dataProtectService)
    {
        DataProtectServiceConst.dataProtectService = dataProtectService;
    }
}
