/*
 * Holds the paths of the key store, the configuration file and the log file, each with its backup
 * where there is one. getKmcFiles fills every path by appending a value read from sdp.xml to the
 * configuration root. Of these paths, DataProtector reads only the key store and its backup.
 * Instances are plain mutable holders, so callers can also build one through the setters.
 */
package com.hs.lego.core.sdk.base.dataprotect;

import com.hs.lego.core.sdk.base.dataprotect.util.DataProtectConfigHelper;

/**
 * KMC相关文件: 密钥库及其备份, kmc.cfg及其备份, 日志配置文件
 */
public class KmcFiles
{
    private String keyStoreFile;

    private String keyStoreBakFile;

    private String kmcCfgFile;

    private String kmcCfgBakFile;

    private String logConfigFile;

    /**
     * 
     * 按sdp.xml获取非初始数据的KMC文件
     * 
     * @return KMC文件
     */
    public static KmcFiles getKmcFiles()
    {
        // The root is joined to each value by plain concatenation, so each configured value must
        // carry its own leading separator; the config test checks that every path key starts with
        // a slash.
        String sdpConfigRootPath = DataProtectConfigHelper.getKmcConfigRootPath();
        KmcFiles kf = new KmcFiles();
        kf.setKeyStoreFile(sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("keyStoreFile"));
        kf.setKeyStoreBakFile(sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("keyStoreBakFile"));
        kf.setKmcCfgFile(sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("kmcCfgFile"));
        kf.setKmcCfgBakFile(sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("kmcCfgBakFile"));
        kf.setLogConfigFile(sdpConfigRootPath + DataProtectConfigHelper.getConfigValue("kmcLogConfigFile"));
        return kf;
    }

    public String getKeyStoreFile()
    {
        return keyStoreFile;
    }

    public void setKeyStoreFile(String keyStoreFile)
    {
        this.keyStoreFile = keyStoreFile;
    }

    public String getKeyStoreBakFile()
    {
        return keyStoreBakFile;
    }

    public void setKeyStoreBakFile(String keyStoreBakFile)
    {
        this.keyStoreBakFile = keyStoreBakFile;
    }

    public void setKmcCfgFile(String kmcCfgFile)
    {
        this.kmcCfgFile = kmcCfgFile;
    }

    public void setKmcCfgBakFile(String kmcCfgBakFile)
    {
        this.kmcCfgBakFile = kmcCfgBakFile;
    }

    public void setLogConfigFile(String logConfigFile)
    {
        this.logConfigFile = logConfigFile;
    }
}
