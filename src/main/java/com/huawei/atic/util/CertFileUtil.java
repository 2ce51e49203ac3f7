/*
 * Loads legoCertInfo.properties or cacerts.properties from a certificate folder, by default
 * <install path>/LegoRuntime/cert. Each value under a key ending in ".path" that starts with "/"
 * is then prefixed with the install path. The two loaders share the same logic and differ only in
 * file name, and each no-argument overload uses getCertPath. Every failure is reported as an
 * UnsupportedOperationException with a short message and no cause attached.
 */
package com.huawei.atic.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public final class CertFileUtil
{

    private static final CertFileUtil INSTANCE = new CertFileUtil();

    private CertFileUtil()
    {

    }

    public static CertFileUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * 加载legoCertInfo.properties文件
     * 
     * @return Properties
     */
    public Properties loadLegoCertInfoProperties()
    {
        return loadLegoCertInfoProperties(getCertPath());
    }

    public Properties loadLegoCertInfoProperties(String certPath)
    {
        // The install path is read before the file is opened, because the rewrite loop needs it.
        final String aticInstallPath = AticInstallUtil.getInstance().getAticInstallPath();
        InputStream inputStream = null;
        Properties properties = new Properties();
        try
        {
            // For example, certPath "/srv/app/LegoRuntime/cert" gives
            // "/srv/app/LegoRuntime/cert/legoCertInfo.properties" when the separator is "/".
            final String path = certPath + File.separator + "legoCertInfo.properties";
            inputStream = new FileInputStream(path);
            properties.load(inputStream);
            // 以"/"开头的路径配置项补全为安装目录下的路径
            for (Map.Entry<Object, Object> entry : properties.entrySet())
            {
                // With install path "/srv/app", "ks.path=/cert/a.jks" becomes
                // "/srv/app/cert/a.jks". Relative values and keys without the ".path" ending are
                // left as they are. Calling setValue while iterating is allowed because only
                // values change, not the set of keys.
                if (entry.getKey().toString().endsWith(".path") && entry.getValue().toString().startsWith("/"))
                {
                    entry.setValue(aticInstallPath + entry.getValue().toString());
                }
            }
        }
        catch (IOException e)
        {
            // Any IOException, including a missing file, ends up here, and the original exception
            // is dropped.
            throw new UnsupportedOperationException("file not found");
        }
        catch (RuntimeException e)
        {
            throw new UnsupportedOperationException("exception");
        }
        finally
        {
            if (null != inputStream)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    // An exception thrown here replaces any exception already leaving the try
                    // block.
                    throw new UnsupportedOperationException("inputStream close exception");
                }
            }
        }
        return properties;
    }

    /**
     * 加载cacerts.properties文件
     * 
     * @return Properties
     */
    public Properties loadCacertsProperties()
    {
        return loadCacertsProperties(getCertPath());
    }

    public Properties loadCacertsProperties(String certPath)
    {
        final String aticInstallPath = AticInstallUtil.getInstance().getAticInstallPath();
        InputStream inputStream = null;
        Properties properties = new Properties();
        try
        {
            final String path = certPath + File.separator + "cacerts.properties";
            inputStream = new FileInputStream(path);
            properties.load(inputStream);
            // 以"/"开头的路径配置项补全为安装目录下的路径
            for (Map.Entry<Object, Object> entry : properties.entrySet())
            {
                // Same rewrite as in loadLegoCertInfoProperties, applied to the cacerts entries.
                if (entry.getKey().toString().endsWith(".path") && entry.getValue().toString().startsWith("/"))
                {
                    entry.setValue(aticInstallPath + entry.getValue().toString());
                }
            }
        }
        catch (IOException e)
        {
            throw new UnsupportedOperationException("file not found");
        }
        catch (RuntimeException e)
        {
            throw new UnsupportedOperationException("exception");
        }
        finally
        {
            if (null != inputStream)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    throw new UnsupportedOperationException("inputStream close exception");
                }
            }
        }
        return properties;
    }

    /**
     * With install path "/srv/app" and separator "/", this returns "/srv/app/LegoRuntime/cert".
     */
    public String getCertPath()
    {
        final String aticInstallPath = AticInstallUtil.getInstance().getAticInstallPath();
        return aticInstallPath + File.separator + "LegoRuntime" + File.separator + "cert";
    }
}
