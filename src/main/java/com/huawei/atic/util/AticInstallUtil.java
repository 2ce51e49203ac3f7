package com.huawei.atic.util;

/**
 * Eagerly created singleton that tells the install root.
 */
public final class AticInstallUtil
{

    private static final AticInstallUtil INSTANCE = new AticInstallUtil();

    private AticInstallUtil()
    {

    }

    public static AticInstallUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * 获取安装目录: 系统属性atic.install.path, 未设置时为当前工作目录
     * 
     * @return 安装目录
     */
    public String getAticInstallPath()
    {
        return System.getProperty("atic.install.path", System.getProperty("user.dir"));
    }
}
