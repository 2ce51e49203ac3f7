/*
 * Builds on first use a single shared instance that routes string encryption, decryption and
 * password protection to one of two DataProtector objects. One is built from the "init-" KMC file
 * names in configuration and one from KmcFiles.getKmcFiles(). Both protectors are static and are
 * assigned only inside getInstanse, and an instance can be had only from there, so any instance
 * method runs after both exist. Password checks try the new protector first and then the init one.
 * main runs a manual round trip: it hex-encodes and encrypts one file, then decrypts another and
 * loads it as properties.
 */
package com.hs.lego.core.sdk.util;

import com.hs.lego.core.sdk.base.dataprotect.DataProtector;
import com.hs.lego.core.sdk.base.dataprotect.KmcFiles;
import com.hs.lego.core.sdk.base.dataprotect.util.DataProtectConfigHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
* 加解密入口类
 */
public final class EncryptData
{
    
    /**
     * Set only inside the synchronized getInstanse, so concurrent first calls still create one
     * instance.
     */
    private static EncryptData instanse = null;
    
    /**
     * Built from KmcFiles.getKmcFiles(); used by encryptData, decryptdata and sdpProtectPwd, and
     * as the first check in sdpVerifyPwd.
     */
    private static DataProtector dataProtectorNew = null;
    
    /**
     * Built from the "init-" configuration keys; used by the Init methods and as the fallback
     * check in sdpVerifyPwd.
     */
    private static DataProtector dataProtectorInit = null;
    
    // 传给SDP加解密接口的固定值0
    private static  long local = 0;
    
    private EncryptData()
    {
        
    }
    
    /**
     * 获取EncryptData对象,首次调用时根据KMC配置创建初始和新的SDP实例
     * @return EncryptData实例
     */
    public static synchronized EncryptData getInstanse()
    {
        // If any step below throws, instanse stays null and the next call repeats the whole setup.
        if (instanse == null)
        {
            // Both protectors share this library folder and differ only in their KmcFiles.
            String libFolderPath = DataProtectConfigHelper.getKmclibPath();
            // 获取KMC相关文件以及内容值
            // kmc的文件目录
            String sdpConfigRootPath = DataProtectConfigHelper.getKmcConfigRootPath();
            // kmc的log的配置文件
            String kmcLogConfigFile = sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("kmcLogConfigFile");
            // keystore.ks文件
            String initkeyStoreFile = sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("init-keyStoreFile");
            // keystore.ks.bak文件
            String initkeyStoreBakFile =
                sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("init-keyStoreBakFile");
            // kmc.cfg文件
            String initkmcCfgFile = sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("init-kmcCfgFile");
            // kmc.cfg.bak文件
            String initkmcCfgBakFile = sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("init-kmcCfgBakFile");
            // No separator is added between the config root and each configured file name, so the
            // names are joined to the root exactly as given.
            KmcFiles kfInit = new KmcFiles();
            kfInit.setKeyStoreFile(initkeyStoreFile);
            kfInit.setKeyStoreBakFile(initkeyStoreBakFile);
            kfInit.setKmcCfgFile(initkmcCfgFile);
            kfInit.setKmcCfgBakFile(initkmcCfgBakFile);
            kfInit.setLogConfigFile(kmcLogConfigFile);
            dataProtectorInit = new DataProtector(libFolderPath, kfInit);
            dataProtectorNew = new DataProtector(libFolderPath, KmcFiles.getKmcFiles());
            // Assigned last, so a non-null instanse means both protectors were built.
            instanse = new EncryptData();
        }
        return instanse;
    }
    
    public static void main(String[] args)
    {
        try
        {
            // java加密解密
            FileInputStream fileInputStream = new FileInputStream("C:\\Users\\user01\\Desktop\\env.properties");
            // 建立一个 ByteArrayOutputStream, 它能将未知大小的流转换为字节数组
            ByteArrayOutputStream barrayOut = new ByteArrayOutputStream();
            // read may fill only part of buf, so only the first len bytes of each read are copied;
            // -1 marks the end of the stream.
            byte[] buf = new byte[1024];
            int len = 0;
            // 把输入流读到 barrayOut
            while ((len = fileInputStream.read(buf)) != -1)
            {
                barrayOut.write(buf, 0, len);
            }
            fileInputStream.close();
            // 将输出流转换为字节数组，再转成十六进制字符串后加密
            byte fileBytes[] = barrayOut.toByteArray();
            // The file bytes become a hex string because the protector's encrypt call takes a
            // String.
            String cipherText = getInstanse().encryptInitdata(StringConverter.getInstanse().parseByte2HexStr(fileBytes));
            
            // java解密
            Properties prop = new Properties();
            // The hex ciphertext is turned back into raw bytes for the file; the decrypt path
            // below hex-encodes file bytes before decrypting, which is the mirror of this step.
            byte[] cipherBytes = StringConverter.getInstanse().parseHexStr2Byte(cipherText);
            FileOutputStream fos = new FileOutputStream("D:\\env.properties");
            fos.write(cipherBytes);
            fos.flush();
            fos.close();
            
            FileInputStream cipherFileStream = new FileInputStream("D:\\idea_workspace\\ATIC_V6R7_GTI\\source\\com.huawei.atic.core.base\\src\\main\\resources\\env\\enterprise\\env.properties");
            // 建立一个 ByteArrayOutputStream, 它能将未知大小的流转换为字节数组
            ByteArrayOutputStream cipherOut = new ByteArrayOutputStream();
            byte[] cipherBuf = new byte[1024];
            int cipherLen = 0;
            // 把输入流读到 cipherOut
            while ((cipherLen = cipherFileStream.read(cipherBuf)) != -1)
            {
                cipherOut.write(cipherBuf, 0, cipherLen);
            }
            cipherFileStream.close();
            // 将输出流转换为字节数组，再转成十六进制字符串
            byte cipherFileBytes[] = cipherOut.toByteArray();
            
            String fileCipherText = StringConverter.getInstanse().parseByte2HexStr(cipherFileBytes);
            
            String hexText =getInstanse().decryptInitdata(fileCipherText);
            // The decrypted result is hex, so it is parsed back to bytes before Properties reads
            // it.
            byte[] actualText = StringConverter.getInstanse().parseHexStr2Byte(hexText);
            ByteArrayInputStream barrayInput = new ByteArrayInputStream(actualText);
            prop.load(barrayInput);
            
            // Checks that PACKET_VERSION_FLAG holds an integer; a non-numeric value ends in the
            // NumberFormatException handler.
            Integer.parseInt(prop.get("PACKET_VERSION_FLAG").toString());
            
            getInstanse().decryptInitdata("");
            getInstanse().decryptdata("");
            
            System.out.println();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        
    }
    
    public String encryptInitdata(String pucPlainText)
    {
        // Every SDP call in this class passes local, which is always 0.
        return dataProtectorInit.sdpEncrypt( local,pucPlainText);
    }
    
    public String decryptInitdata(String pucCipherText)
    {
            return dataProtectorInit.sdpDecrypt(local,pucCipherText);
    }
    
    public String encryptData(String pucPlainText)
    {
        return dataProtectorNew.sdpEncrypt( local,pucPlainText);
    }
    
    public String decryptdata(String pucCipherText)
    {
        return dataProtectorNew.sdpDecrypt( local,pucCipherText);
    }
    
    public final String sdpProtectInitPwd(String pucPlainText)
    {
        return dataProtectorInit.sdpProtectPwd( pucPlainText);
    }
    
    public final String sdpProtectPwd(String pucPlainText)
    {
        return dataProtectorNew.sdpProtectPwd(pucPlainText);
    }
    
    public final boolean sdpVerifyPwd(String pucPlainText, String pucCipherText)
    {
        // 先使用新的SDP实例校验
        boolean result = dataProtectorNew.sdpVerifyPwd(pucPlainText, pucCipherText);
        
        // Returns true if either protector accepts, so text protected under either key set
        // verifies; the init protector is asked only after the new one rejects.
        if (!result)
        {
            // 校验失败时使用初始SDP实例再次校验
            result = dataProtectorInit.sdpVerifyPwd(pucPlainText, pucCipherText);
        }
        
        return result;
    }
}
