/*
 * Resolves where the KMC configuration and native library directories live and reads settings from
 * the sdp.xml found in that configuration directory. The two path methods use the same order of
 * checks: LOGCENTER_ROOT, then SEC_HOME, then directories next to the install path that
 * AticInstallUtil reports. getConfigValue builds its file path from getKmcConfigRootPath, loads
 * the whole file once, and answers every later lookup from that shared cache.
 */
package com.hs.lego.core.sdk.base.dataprotect.util;

import com.hs.lego.core.sdk.file.util.PropertiesLoader;
import com.huawei.atic.util.AticInstallUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * 操作配置信息的辅助类
 *
 */
public abstract class DataProtectConfigHelper
{
    /**
     * Cache of sdp.xml shared by all callers. It is set only by a successful load, so after a
     * failed load it stays null and the next call tries again.
     */
    private static Properties configs = null;

    /**
     * 
     * 获取KMC配置文件目录全路径
     * 
     * @return KMC配置文件目录全路径
     */
    public static String getKmcConfigRootPath() {
        // Order of checks: a non-empty LOGCENTER_ROOT wins, then a non-empty SEC_HOME, then the
        // install path. For example, with LOGCENTER_ROOT unset and SEC_HOME=/sec, the result is
        // /sec/components/common/sdp.
        String rootPath = System.getenv("LOGCENTER_ROOT");
        String path = null;
        
        //存在CollectorInstalled.xml时使用antiddos_collector下的配置目录
        if (null != rootPath && (!rootPath.isEmpty()))
        {
            path = rootPath + "/Runtime/bin/etc/config/sdp";
            // The marker file is looked for in the parent of the JVM working directory, not under
            // rootPath.
            File collectorInstalledXml = new File(System.getProperty("user.dir") + File.separator + ".."
                    + File.separator +"CollectorInstalled.xml");
            if (collectorInstalledXml.exists())
            {
                path = rootPath + "/antiddos_collector/uninstall/etc/config/sdp";
            }
        } else {
            rootPath = System.getenv("SEC_HOME");

            if (null != rootPath && (!rootPath.isEmpty()))
            {
                path = rootPath + "/components/common/sdp";
            } else {
                
                // The code tries one level above the install path first and then two levels above
                // it. If neither directory exists, path stays null.
                File dirFile = new File(AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                        + File.separator + "bin" + File.separator + "etc" + File.separator + "config"
                        + File.separator + "sdp");
                if(dirFile.exists()){
                    path = AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                            + File.separator + "bin" + File.separator + "etc" + File.separator + "config"
                            + File.separator + "sdp";
                }else if (new File(AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                        + File.separator + ".." + File.separator + "bin" + File.separator + "etc"
                        + File.separator + "config" + File.separator + "sdp").exists()){
                    path = AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                            + File.separator + ".." + File.separator + "bin" + File.separator + "etc"
                            + File.separator + "config" + File.separator + "sdp";
                }
                
            }
        }
        // The result can be null, and callers that concatenate it receive the text "null" as a
        // prefix.
        return path;
    }

    /**
     * 
     * 获取KMC Lib目录全路径
     * 
     * @return KMC Lib目录全路径
     */
    public static String getKmclibPath()
    {
        // Uses the same order as getKmcConfigRootPath, so the lib and config directories always
        // come from the same root.
        String rootPath = System.getenv("LOGCENTER_ROOT");
        String libPath = null;
        
        //存在CollectorInstalled.xml时使用antiddos_collector下的lib目录
        if (null != rootPath && (!rootPath.isEmpty()))
        {
            libPath = rootPath + "/Runtime/bin/lib";
            File collectorInstalledXml = new File(System.getProperty("user.dir") + File.separator + ".."
                    + File.separator + "CollectorInstalled.xml");
            if (collectorInstalledXml.exists())
            {
                libPath = rootPath + "/antiddos_collector/uninstall/lib";
            }
        } else {
            rootPath = System.getenv("SEC_HOME");

            if (null != rootPath && (!rootPath.isEmpty()))
            {
                libPath = rootPath + "/components/common/sdp/lib";
            } else {
                
                File dirFile = new File(AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                        + File.separator + "bin" + File.separator + "lib");
                if(dirFile.exists()){
                    libPath = AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                            + File.separator + "bin" + File.separator + "lib";
                }else if (new File(AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                        + File.separator + ".." + File.separator + "bin" + File.separator + "lib").exists()){
                    libPath = AticInstallUtil.getInstance().getAticInstallPath() + File.separator + ".."
                            + File.separator + ".." + File.separator + "bin" + File.separator + "lib";
                }
                
            }
        }
        return libPath;
    }

    /**
     * 
     * 获取指定键对应的值
     * 
     * @param key 指定键
     * @return 指定键对应的值
     */
    public static synchronized String getConfigValue(String key)
    {
        // The method is synchronized, so concurrent first calls load the file only once and never
        // see a half-assigned cache.
        if (null == configs)
        {
            // If the root path is null, Java string concatenation makes this "null/sdp.xml".
            String fileFullPath = getKmcConfigRootPath() + "/sdp.xml";
            try
            {
                configs = PropertiesLoader.load(fileFullPath, false);
            } catch (IOException e)
            {
                // A read failure returns null for this key and caches nothing.
                return null;
            }
        }
        // A key that is absent from the file yields null.
        return configs.getProperty(key);
    }
}
