/*
 * Converts between byte arrays and hex text through one shared instance that holds no state.
 */
package com.hs.lego.core.sdk.util;

/**
 * 字节数组与十六进制字符串的转换
 */
public final class StringConverter
{
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private static final StringConverter INSTANSE = new StringConverter();

    private StringConverter()
    {

    }

    public static StringConverter getInstanse()
    {
        return INSTANSE;
    }

    /**
     * 字节数组转为大写十六进制字符串
     * 
     * @param buf 字节数组
     * @return 十六进制字符串
     */
    public String parseByte2HexStr(byte[] buf)
    {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf)
        {
            // The high nibble comes first, then the low one. Masking with 0xF undoes sign
            // extension: byte -1 gives (-1 >> 4) & 0xF = 15, so the output is FF.
            sb.append(HEX_DIGITS.charAt((b >> 4) & 0xF)).append(HEX_DIGITS.charAt(b & 0xF));
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串(大小写均可)转为字节数组, 奇数长度时末尾的单个字符被忽略
     * 
     * @param hexStr 十六进制字符串
     * @return 字节数组, hexStr为null时返回null
     * @throws NumberFormatException 含非十六进制字符
     */
    public byte[] parseHexStr2Byte(String hexStr)
    {
        if (null == hexStr)
        {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++)
        {
            // Each pair of characters is parsed in base 16, and the cast wraps values above 127 to
            // negative bytes; for example, FF = 255 becomes -1.
            result[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
