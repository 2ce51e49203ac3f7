/*
 * Protects data with one 96-byte key store split into three keys: an AES-256 key, an HMAC key that
 * binds cipher text to a domain id, and an HMAC key used for password hashes and sdpHmac.
 * Encryption gives hex of IV, CBC body and MAC. Decryption checks length and MAC before it
 * decrypts, and it reports any failure as null or an empty array. Password hashes are HMACed with
 * the store's key, so a hash verifies only with the store that made it. Each constructor call
 * reads the store, or creates one, so instances built on the same files share keys.
 */
package com.hs.lego.core.sdk.base.dataprotect;

import com.hs.lego.core.sdk.util.StringConverter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 数据保护: AES-CBC加密并以HMAC-SHA256校验, 密码以加盐PBKDF2保护, 密钥来自密钥库文件.
 * Written on the JDK's javax.crypto: no native library is loaded, so the lib folder and the
 * dh_p/dh_g values are taken but not used.
 */
public class DataProtector
{
    /**
     * Each key is 32 bytes, so the store holds 3 * 32 = 96 bytes, and PBKDF2 is asked for 8 * 32 =
     * 256 bits.
     */
    private static final int KEY_LENGTH = 32;

    private static final int IV_LENGTH = 16;

    private static final int SALT_LENGTH = 16;

    private static final int MAC_LENGTH = 32;

    private static final int PWD_ITERATIONS = 10000;

    private static final String HMAC = "HmacSHA256";

    private static final String AES_CBC = "AES/CBC/PKCS5Padding";

    /**
     * One generator, shared by all instances, supplies IVs, salts and new key material.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 加密密钥, 密文校验密钥, HMAC及密码保护密钥, 三者同存于一个密钥库
     */
    private final SecretKeySpec encryptKey;

    private final SecretKeySpec cipherMacKey;

    private final SecretKeySpec hmacKey;

    public DataProtector(String libFolderPath, KmcFiles kmcFiles)
    {
        byte[] key = loadKey(kmcFiles);
        // All three keys are sliced from the same array: bytes 0 to 31 encrypt, bytes 32 to 63
        // authenticate cipher text, and bytes 64 to 95 serve password hashing and sdpHmac.
        encryptKey = new SecretKeySpec(key, 0, KEY_LENGTH, "AES");
        cipherMacKey = new SecretKeySpec(key, KEY_LENGTH, KEY_LENGTH, HMAC);
        hmacKey = new SecretKeySpec(key, 2 * KEY_LENGTH, KEY_LENGTH, HMAC);
    }

    public DataProtector(String libFolderPath, KmcFiles kmcFiles, byte[] dhP, byte[] dhG)
    {
        this(libFolderPath, kmcFiles);
    }

    /**
     * 读取密钥库, 失败时读取备份; 两者都不存在时生成新密钥并写入两者
     */
    private static byte[] loadKey(KmcFiles kmcFiles)
    {
        // The primary store is tried before the backup.
        Path[] keyStores = {Paths.get(kmcFiles.getKeyStoreFile()), Paths.get(kmcFiles.getKeyStoreBakFile())};
        try
        {
            for (Path path : keyStores)
            {
                // A file of any length other than 96 bytes is passed over. If neither file
                // qualifies, a new key is written over both, and text encrypted under the old key
                // can no longer be decrypted.
                if (Files.isRegularFile(path) && Files.size(path) == 3 * KEY_LENGTH)
                {
                    return Files.readAllBytes(path);
                }
            }
            byte[] key = new byte[3 * KEY_LENGTH];
            RANDOM.nextBytes(key);
            for (Path path : keyStores)
            {
                // Parent folders are created so that a first run can write the store, and
                // getParent is taken on the absolute path because a bare file name has no parent.
                Files.createDirectories(path.toAbsolutePath().getParent());
                Files.write(path, key);
            }
            return key;
        } catch (IOException e)
        {
            // I/O failure aborts construction, so no protector exists without its keys.
            throw new IllegalStateException("key store unavailable: " + e.getMessage(), e);
        }
    }

    public String sdpEncrypt(long domainId, String pucPlainText)
    {
        return sdpEncrypt(domainId, pucPlainText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 
     * 加密, 密文为 IV + AES-CBC密文 + HMAC(domainId, IV + AES-CBC密文) 的十六进制
     * 
     * @param domainId 域Id
     * @param pucPlainText 明文
     * @return 十六进制密文
     */
    public String sdpEncrypt(long domainId, byte[] pucPlainText)
    {
        try
        {
            // A fresh random IV on each call makes two encryptions of the same text differ.
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_CBC);
            cipher.init(Cipher.ENCRYPT_MODE, encryptKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(pucPlainText);
            // The IV is copied into an array sized for IV plus body, and the body goes after it.
            // For example, 5 plaintext bytes pad to one 16-byte block, so sealed is 32 bytes; the
            // 32-byte MAC brings the total to 64 bytes, which is 128 hex characters.
            byte[] sealed = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, sealed, IV_LENGTH, body.length);
            // The MAC covers the domain id together with IV and body, so text sealed under one
            // domain id fails to decrypt under another.
            return hex(sealed) + hex(cipherMac(domainId, sealed));
        } catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 
     * 解密
     * 
     * @param domainId 域Id
     * @param pucCipherText 十六进制密文
     * @return 明文, 无法解密时返回null
     */
    public String sdpDecrypt(long domainId, String pucCipherText)
    {
        byte[] plainText = decrypt(domainId, pucCipherText);
        return null == plainText ? null : new String(plainText, StandardCharsets.UTF_8);
    }

    /**
     * 
     * 解密
     * 
     * @param pucCipherText 十六进制密文
     * @param domainId 域Id
     * @return 明文, 无法解密时返回byte[0]
     */
    public byte[] sdpDecrypt(String pucCipherText, long domainId)
    {
        byte[] plainText = decrypt(domainId, pucCipherText);
        return null == plainText ? new byte[0] : plainText;
    }

    private byte[] decrypt(long domainId, String pucCipherText)
    {
        // Hex must come in pairs; odd-length input is refused here, because parseHexStr2Byte would
        // otherwise drop the last character.
        if (null == pucCipherText || pucCipherText.length() % 2 != 0)
        {
            return null;
        }
        try
        {
            byte[] data = StringConverter.getInstanse().parseHexStr2Byte(pucCipherText);
            // Empty input gives macStart -32, and any input under 64 bytes is caught by the check
            // below before a MAC is computed.
            int macStart = data.length - MAC_LENGTH;
            // IV and at least one AES block
            if (macStart < 2 * IV_LENGTH)
            {
                return null;
            }
            byte[] sealed = Arrays.copyOf(data, macStart);
            // The MAC is verified, with a time-constant comparison, before any decryption, so
            // altered cipher text and a wrong domain id both yield null without reaching the
            // cipher.
            if (!MessageDigest.isEqual(cipherMac(domainId, sealed), Arrays.copyOfRange(data, macStart, data.length)))
            {
                return null;
            }
            Cipher cipher = Cipher.getInstance(AES_CBC);
            cipher.init(Cipher.DECRYPT_MODE, encryptKey, new IvParameterSpec(sealed, 0, IV_LENGTH));
            // A bad padding raises a GeneralSecurityException, which becomes null like any other
            // failure.
            return cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
        } catch (GeneralSecurityException | NumberFormatException e)
        {
            return null;
        }
    }

    private byte[] cipherMac(long domainId, byte[] sealed)
    {
        // The domain id goes first as 8 big-endian bytes, so 7 becomes 00 00 00 00 00 00 00 07,
        // followed by the sealed bytes.
        return mac(cipherMacKey, ByteBuffer.allocate(Long.BYTES).putLong(domainId).array(), sealed);
    }

    public String sdpProtectPwd(String pucPlainText)
    {
        return sdpProtectPwd(pucPlainText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 
     * 密码保护: 盐 + HMAC(PBKDF2(密码, 盐)) 的十六进制
     * 
     * @param pucPlainText 明文密码
     * @return 十六进制密文
     */
    public String sdpProtectPwd(byte[] pucPlainText)
    {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        // The result is 16 salt bytes plus 32 MAC bytes, which is 96 hex characters, and a new
        // salt on each call makes two hashes of one password differ.
        return hex(salt) + hex(pwdHash(pucPlainText, salt));
    }

    public boolean sdpVerifyPwd(String pucPlainText, String pucCipherText)
    {
        return sdpVerifyPwd(pucPlainText.getBytes(StandardCharsets.UTF_8), pucCipherText);
    }

    /**
     * 
     * 密码校验
     * 
     * @param pucPlainText 明文密码
     * @param pucCipherText sdpProtectPwd的结果
     * @return 密码相同且由本密钥库保护时为true, 否则(包括密文格式错误)为false
     */
    public boolean sdpVerifyPwd(byte[] pucPlainText, String pucCipherText)
    {
        // Any length other than 2 * (16 + 32) = 96 hex characters is rejected before parsing.
        if (null == pucCipherText || pucCipherText.length() != 2 * (SALT_LENGTH + MAC_LENGTH))
        {
            return false;
        }
        try
        {
            byte[] data = StringConverter.getInstanse().parseHexStr2Byte(pucCipherText);
            byte[] salt = Arrays.copyOf(data, SALT_LENGTH);
            // The stored salt is reused to recompute the hash, so a match needs both the same
            // password and the same hmacKey.
            return MessageDigest.isEqual(pwdHash(pucPlainText, salt), Arrays.copyOfRange(data, SALT_LENGTH, data.length));
        } catch (NumberFormatException e)
        {
            return false;
        }
    }

    private byte[] pwdHash(byte[] pucPlainText, byte[] salt)
    {
        // PBEKeySpec takes chars, so the bytes are decoded as UTF-8; this makes the String and
        // byte[] overloads hash the same password alike.
        char[] password = new String(pucPlainText, StandardCharsets.UTF_8).toCharArray();
        try
        {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] derived = factory.generateSecret(new PBEKeySpec(password, salt, PWD_ITERATIONS, 8 * KEY_LENGTH))
                    .getEncoded();
            // HMACing the derived key with the store's key ties the hash to this key store.
            return mac(hmacKey, derived);
        } catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        } finally
        {
            // The char copy of the password is zeroed whether hashing succeeds or throws.
            Arrays.fill(password, '\0');
        }
    }

    public String sdpHmac(String pucPlainText)
    {
        return sdpHmac(pucPlainText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 
     * 计算HMAC-SHA256
     * 
     * @param pucPlainText 数据
     * @return 十六进制HMAC
     */
    public String sdpHmac(byte[] pucPlainText)
    {
        return hex(mac(hmacKey, pucPlainText));
    }

    /**
     * The parts are fed in order into one MAC, which equals the MAC of their concatenation.
     */
    private static byte[] mac(SecretKeySpec key, byte[]... parts)
    {
        try
        {
            Mac mac = Mac.getInstance(HMAC);
            mac.init(key);
            for (byte[] part : parts)
            {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The output is upper-case hex, two characters per byte.
     */
    private static String hex(byte[] data)
    {
        return StringConverter.getInstanse().parseByte2HexStr(data);
    }
}
