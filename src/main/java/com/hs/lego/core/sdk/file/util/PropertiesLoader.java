/*
 * Loads a Properties object from a file or from a classpath resource, and chooses XML or key=value
 * parsing by a .xml suffix on the path.
 */
package com.hs.lego.core.sdk.file.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 加载属性文件, 以.xml结尾的按XML属性格式读取
 */
public abstract class PropertiesLoader
{
    /**
     * 
     * 加载属性文件
     * 
     * @param path 文件路径, 或类路径下的资源名
     * @param fromClasspath true时从类路径读取
     * @return 属性
     * @throws IOException 文件不存在或读取失败
     */
    public static Properties load(String path, boolean fromClasspath) throws IOException
    {
        InputStream inputStream = fromClasspath ? PropertiesLoader.class.getClassLoader().getResourceAsStream(path)
                : new FileInputStream(path);
        // getResourceAsStream gives null for a missing resource, and this reports it as
        // FileNotFoundException, just as for a missing file.
        if (null == inputStream)
        {
            throw new FileNotFoundException(path);
        }
        Properties properties = new Properties();
        // try-with-resources closes the stream even when parsing fails.
        try (InputStream in = inputStream)
        {
            if (path.endsWith(".xml"))
            {
                properties.loadFromXML(in);
            } else {
                properties.load(in);
            }
        }
        return properties;
    }
}
