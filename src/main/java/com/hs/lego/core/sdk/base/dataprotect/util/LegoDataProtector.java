/*
 * Static entry point over two lazily built DataProtector instances. One is regular and is
 * configured from the keyStoreFile and kmcCfgFile keys; the other handles init data and uses the
 * init- prefixed keys. Both share the lib path, the log configuration and the dh_p and dh_g values
 * read through DataProtectConfigHelper. Encryption, password protection and HMAC go to the regular
 * instance, except for the InitData methods. Decryption and password checks try the regular
 * instance first and fall back to the init instance.
 */
package com.hs.lego.core.sdk.base.dataprotect.util;

import com.hs.lego.core.sdk.base.dataprotect.DataProtector;
import com.hs.lego.core.sdk.base.dataprotect.KmcFiles;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public abstract class LegoDataProtector
{

    private static final Logger LOGGER = Logger.getLogger(LegoDataProtector.class
            .toString());

    /**
     * One lock guards both lazy fields. Every call takes it, even after both instances exist.
     */
    private static final Object LOCK = new Object();

    /**
     * Regular protector; it stays null until the first successful getInstance.
     */
    private static DataProtector dataProtector = null;
    
    /**
     * 初始数据加密对象
     */
    private static DataProtector dataProtectorInit = null;

    /**
     * 
     * 非初始数据加密对象
     * 
     * @return 加密对象
     */
    private static DataProtector getInstance()
    {
        // Build order: library directory, config directory, then values from sdp.xml. The first
        // getConfigValue call loads that file.
        synchronized (LOCK)
        {
            if (null == dataProtector)
            {
                String libFolderPath = DataProtectConfigHelper.getKmclibPath();

                String sdpConfigRootPath = DataProtectConfigHelper.getKmcConfigRootPath();

                // The config value is appended directly with no separator. For example, root
                // /a/sdp and value /ks.dat give /a/sdp/ks.dat. A missing key appends the text
                // "null".
                String kmcLogConfigFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("kmcLogConfigFile");

                String dhP = DataProtectConfigHelper.getConfigValue("dh_p");
                // The empty array stays only if UTF-8 were unsupported, and Java always supports
                // UTF-8. A missing dh_p makes getBytes throw NullPointerException, which leaves
                // dataProtector null so the next call retries.
                byte[] dhPBytes = new byte[0];
                try
                {
                    dhPBytes = dhP.getBytes("utf-8");
                } catch (UnsupportedEncodingException e)
                {
                    LOGGER.info("DataProtector: " + e.getMessage());
                }

                String dhG = DataProtectConfigHelper.getConfigValue("dh_g");
                byte[] dhGBytes = new byte[0];
                try
                {
                    dhGBytes = dhG.getBytes("utf-8");
                } catch (UnsupportedEncodingException e)
                {
                    LOGGER.info("DataProtector: " + e.getMessage());
                }

                String keyStoreFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("keyStoreFile");

                String keyStoreBakFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("keyStoreBakFile");

                String kmcCfgFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("kmcCfgFile");

                String kmcCfgBakFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("kmcCfgBakFile");

                // KmcFiles bundles the primary and backup key store paths, the primary and backup
                // KMC config paths, and the log config path for the DataProtector constructor.
                KmcFiles kf = new KmcFiles();
                kf.setKeyStoreFile(keyStoreFile);
                kf.setKeyStoreBakFile(keyStoreBakFile);
                kf.setKmcCfgFile(kmcCfgFile);
                kf.setKmcCfgBakFile(kmcCfgBakFile);

                kf.setLogConfigFile(kmcLogConfigFile);
                // The field is assigned only after construction succeeds. If the constructor
                // throws, the field stays null and later calls rebuild the instance.
                dataProtector = new DataProtector(libFolderPath, kf, dhPBytes, dhGBytes);
            }
            return dataProtector;
        }
    }
    
    /**
     * 
     * 初始数据加密对象
     * 
     * @return 加密对象
     */
    private static DataProtector getInitInstance()
    {
        // Works the same way as getInstance, but reads the init- prefixed key-store and config
        // keys while reusing the same library path, log config and DH values.
        synchronized (LOCK)
        {
            if (null == dataProtectorInit)
            {
                String libFolderPath = DataProtectConfigHelper.getKmclibPath();
                LOGGER.info("getKmclibPath success");
                

                String sdpConfigRootPath = DataProtectConfigHelper.getKmcConfigRootPath();
                LOGGER.info("getKmcConfigRootPath success");

                String kmcLogConfigFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("kmcLogConfigFile");
                LOGGER.info("kmcLogConfigFile success");
                String dhP = DataProtectConfigHelper.getConfigValue("dh_p");
                byte[] dhPBytes = new byte[0];
                try
                {
                    dhPBytes = dhP.getBytes("utf-8");
                } catch (UnsupportedEncodingException e)
                {
                    LOGGER.info("DataProtector: " + e.getMessage());
                }
                LOGGER.info("dhP=" + dhP);
                String dhG = DataProtectConfigHelper.getConfigValue("dh_g");
                byte[] dhGBytes = new byte[0];
                try
                {
                    dhGBytes = dhG.getBytes("utf-8");
                } catch (UnsupportedEncodingException e)
                {
                    LOGGER.info("DataProtector:" + e.getMessage());
                }
                LOGGER.info("dhG=" + dhG);
                // The init- prefix selects separate key-store and KMC config files, so init
                // ciphertext and regular ciphertext are kept under different keys.
                String initkeyStoreFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("init-keyStoreFile");

                String initkeyStoreBakFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("init-keyStoreBakFile");

                LOGGER.info("initkeyStoreFile success");
                String initkmcCfgFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("init-kmcCfgFile");
                LOGGER.info("initkeyStoreBakFile success");
                String initkmcCfgBakFile = sdpConfigRootPath
                        + DataProtectConfigHelper.getConfigValue("init-kmcCfgBakFile");
                LOGGER.info("initkmcCfgFile success");
                KmcFiles kfInit = new KmcFiles();
                kfInit.setKeyStoreFile(initkeyStoreFile);
                kfInit.setKeyStoreBakFile(initkeyStoreBakFile);
                kfInit.setKmcCfgFile(initkmcCfgFile);
                kfInit.setKmcCfgBakFile(initkmcCfgBakFile);
                kfInit.setLogConfigFile(kmcLogConfigFile);
                dataProtectorInit = new DataProtector(libFolderPath, kfInit,
                        dhPBytes, dhGBytes);
            }
            return dataProtectorInit;
        }
    }
    
    /**
     * 
     * 加密 domainId 默认0
     * 
     * @param domainId 域Id
     * @param pucPlainText 待加密的明文
     * @return 明文对应的密文
     */
    public static String sdpEncrypt(long domainId, String pucPlainText)
    {
        return getInstance().sdpEncrypt(domainId, pucPlainText);
    }
    
    /**
     * "Local" means domain 0 on the regular instance.
     */
    public static String sdpEncryptLocal(String pucPlainText)
    {
        return getInstance().sdpEncrypt(0, pucPlainText);
    }
    
    /**
     * 加密初始数据
     * 
     * @param pucPlainText
     * @return
     */
    public static String sdpEncryptInitData(String pucPlainText)
    {
        // Init data is always encrypted with domain 0 on the init instance.
        return getInitInstance().sdpEncrypt(0, pucPlainText);
    }

    /**
     * 
     * 解密 domainId 默认0
     * 
     * @param domainId 域Id
     * @param pucCipherText 待解密的密文
     * @return 密文对应的明文
     */
    public static String sdpDecrypt(long domainId, String pucCipherText)
    {
        // A null result from the regular instance triggers one more attempt with the init
        // instance. For example, text made by sdpEncryptInitData fails the first step and succeeds
        // in the second. If both fail, null is returned.
        String plainText = getInstance().sdpDecrypt(domainId, pucCipherText);
        if(null==plainText){
            LOGGER.info("sdpDecrypt fail,try sdpDecryptInitData.");
            plainText = sdpDecryptInitData(pucCipherText);
            if(null==plainText){
                LOGGER.info("sdpDecrypt try decrypt init data fail.");
            }
        }
        return plainText;
    }
    public static String sdpDecryptLocal(String pucCipherText)
    {
        // Domain 0 with the same fallback to init data.
        return sdpDecrypt( 0,pucCipherText);
    }
    /**
     * 解密初始数据
     * 
     * @param pucCipherText
     * @return
     */
    public static String sdpDecryptInitData(String pucCipherText)
    {
        // Uses only the init instance, with no fallback to the regular one.
        String plainText = getInitInstance().sdpDecrypt(0, pucCipherText);
        if(null==plainText){
            LOGGER.info("sdpDecryptInitData fail.");
        }
        return plainText;
    }

    /**
     * 
     * 密码保护接口
     * @param pucPlainText 待加密的明文
     * @return 明文对应的密文
     */
    public static String sdpProtectPwd(String pucPlainText)
    {
        return getInstance().sdpProtectPwd(pucPlainText);
    }
    
    /**
     * 保护用户密码
     * 
     * @param pucPlainText
     * @return
     */
    public static String sdpProtectPwdInitData(String pucPlainText)
    {
        return getInitInstance().sdpProtectPwd(pucPlainText);
    }
    /**
     * 
     * 密码校验接口
     * 
     * @param pucPlainText 输入的明文
     * @param pucCipherText 输入的密文
     * @return boolean 校验的结果
     */
    public static boolean sdpVerifyPwd(String pucPlainText, String pucCipherText)
    {
        // Returns true if either the regular or the init instance accepts the pair; the init
        // instance is asked only after the regular one rejects it.
        boolean result = getInstance().sdpVerifyPwd(pucPlainText,pucCipherText);
        if (false == result)
        {
            result = getInitInstance().sdpVerifyPwd(pucPlainText,pucCipherText);
        }
        return result;
    }

    /**
     * 
     * 计算HMAC
     * 
     * @param pucPlainText 数据
     * @return 密文
     */
    public static String sdpHmac(String pucPlainText)
    {
        // HMAC always uses the regular instance's keys and has no init fallback.
        return getInstance().sdpHmac(pucPlainText);
    }
    
    /**
     * 
     * 加密
     * 
     * @param domainId 域Id
     * @param pucPlainText 待加密的明文密码
     * @return 明文对应的密文
     */
    public static String sdpEncrypt(long domainId, byte[] pucPlainText)
    {
        return getInstance().sdpEncrypt(domainId, pucPlainText);
    }
    
    public static String sdpEncryptLocal(byte[] pucPlainText)
    {
        return getInstance().sdpEncrypt(0, pucPlainText);
    }
    
    /**
     * 加密初始数据
     * 
     * @param pucPlainText
     * @return
     */
    public static String sdpEncryptInitData(byte[] pucPlainText)
    {
        return getInitInstance().sdpEncrypt(0, pucPlainText);
    }

    /**
     * 
     * 校验密文是否合法，并解密
     * 
     * @param domainId 域Id
     * @param pucCipherText 待校验密文
     * @return 如果密文合法，返回密文对应的明文，否则，返回byte[0]
     */
    public static byte[] sdpDecrypt(String pucCipherText, long domainId)
    {
        // In this byte overload a zero-length array, not null, signals failure and triggers the
        // init fallback.
        byte[] plainText = getInstance().sdpDecrypt(pucCipherText, domainId);
        if(0 == plainText.length){
            LOGGER.info("sdpDecrypt fail,try sdpDecryptInitData.");
            // The init result is returned unchanged, so total failure still yields an empty array.
            plainText = sdpDecryptInitDataByte(pucCipherText);
        }
        return plainText;
    }
    
    public static byte[] sdpDecryptLocalByte(String pucCipherText)
    {
        // The (String, long) argument order selects the byte-array overload, which uses domain 0.
        return sdpDecrypt( pucCipherText,0);
    }
    
    /**
     * 解密初始数据
     * 
     * @param pucCipherText
     * @return
     */
    public static byte[] sdpDecryptInitDataByte(String pucCipherText)
    {
        // Unlike the String version, this returns the init result without logging a failure.
        return getInitInstance().sdpDecrypt(pucCipherText, 0);
    }

    /**
     * 
     * 密码保护接口
     * 
     * @param pucPlainText 待加密的明文密码
     * @return 明文密码对应的密文
     */
    public static String sdpProtectPwd(byte[] pucPlainText)
    {
        return getInstance().sdpProtectPwd(pucPlainText);
    }
    
    /**
     * 保护用户密码
     * 
     * @param pucPlainText
     * @return
     */
    public static String sdpProtectPwdInitData(byte[] pucPlainText)
    {
        return getInitInstance().sdpProtectPwd(pucPlainText);
    }

    /**
     * 
     * 密码校验接口
     * 
     * @param pucPlainText 输入的明文
     * @param pucCipherText 输入的密文
     * @return 明文密码和密文密码校验的结果
     */
    public static boolean sdpVerifyPwd(byte[] pucPlainText, String pucCipherText)
    {
        // Has the same either-instance rule as the String overload above.
        boolean result = getInstance().sdpVerifyPwd(pucPlainText,pucCipherText);
        if (false == result)
        {
            result = getInitInstance().sdpVerifyPwd(pucPlainText,pucCipherText);
        }
        return result;
    }

    /**
     * 
     * 计算HMAC
     * 
     * @param pucPlainText 数据
     * @return 密文
     */
    public static String sdpHmac(byte[] pucPlainText)
    {
        return getInstance().sdpHmac(pucPlainText);
    }
}
