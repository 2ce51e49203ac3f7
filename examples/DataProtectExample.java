/*
 * Command-line demo of the local round trip on args[0] and of password hashing on args[1], checked
 * with the right password and with a wrong one.
 */
import com.hs.lego.core.sdk.base.dataprotect.util.LegoDataProtector;

/**
 * 示例: 加解密TEXT, 保护并校验PASSWORD
 */
public class DataProtectExample
{
    public static void main(String[] args)
    {
        // Needs at least two arguments, since args[1] is read further down.
        String cipherText = LegoDataProtector.sdpEncryptLocal(args[0]);
        System.out.println("encrypted: " + cipherText);
        System.out.println("decrypted: " + LegoDataProtector.sdpDecryptLocal(cipherText));
        String pwdHash = LegoDataProtector.sdpProtectPwd(args[1]);
        System.out.println("password hash: " + pwdHash);
        System.out.println("right password verifies: " + LegoDataProtector.sdpVerifyPwd(args[1], pwdHash));
        System.out.println("wrong password verifies: " + LegoDataProtector.sdpVerifyPwd(args[1] + "x", pwdHash));
    }
}
