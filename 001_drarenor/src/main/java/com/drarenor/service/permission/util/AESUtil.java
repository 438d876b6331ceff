package com.drarenor.service.permission.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES工具类 提供加解密service
 */
public final class AESUtil {

    private static final String DEFAULT_ALGORITHM = "AES";
    private static final String DEFAULT_SECRET_KEY = "CHANGE_ME_KEY_16";
    // 部署时以此系统属性设定16字节的默认密钥；未设定时使用DEFAULT_SECRET_KEY
    static final String SECRET_KEY_PROPERTY = "security.aes.key";
    private static final String PADDING = "AES/CBC/PKCS5Padding";
    private static final String IV = "1234567823456789";

    AESUtil() {}

    /**
     * encrypt with the 16 bytes secret key of the system property security.aes.key, else the default one
     *
     * @param content The content to be encrypted
     * @return Encrypted results
     * @throws Exception
     */
    public static String encrypt(String content) throws Exception {
        return new Base64().encodeToString(encrypt(content.getBytes(StandardCharsets.UTF_8),
                System.getProperty(SECRET_KEY_PROPERTY, DEFAULT_SECRET_KEY).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * encrypt with secretKey
     *
     * @param content The content to be encrypted
     * @param key 16 bytes secret key
     * @return Encrypted results
     * @throws Exception
     */
    public static String encrypt(String content, String key) throws Exception {
        return new Base64().encodeToString(
                encrypt(content.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] encrypt(byte[] code, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // 构造密钥
        SecretKeySpec sks = new SecretKeySpec(key, DEFAULT_ALGORITHM);
        // 实例化加解密类
        Cipher cipher = Cipher.getInstance(PADDING);
        // 初始化向量
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
        // 初始化加解密类
        cipher.init(Cipher.ENCRYPT_MODE, sks, iv);
        // 执行加解密操作
        return cipher.doFinal(code);
    }

    /**
     * decrypt with the 16 bytes secret key of the system property security.aes.key, else the default one
     *
     * @param content The content to be decrypted
     * @return Decrypted results
     * @throws Exception
     */
    public static String decrypt(String content) throws Exception {
        return new String(decrypt(content.getBytes(StandardCharsets.UTF_8),
                System.getProperty(SECRET_KEY_PROPERTY, DEFAULT_SECRET_KEY).getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /**
     * decrypt with secretKey
     *
     * @param data The content to be decrypted
     * @param key 16 bytes secret key
     * @return Decrypted results
     * @throws Exception
     */
    public static String decrypt(String data, String key) throws Exception {
        return new String(decrypt(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
    }

    private static byte[] decrypt(byte[] src, byte[] key) throws Exception {
        // 构造密钥
        SecretKeySpec sks = new SecretKeySpec(key, DEFAULT_ALGORITHM);
        // 实例化加解密类
        Cipher cipher = Cipher.getInstance(PADDING);
        // 初始化向量
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
        // 初始化加解密类
        cipher.init(Cipher.DECRYPT_MODE, sks, iv);
        byte[] srcNew = new Base64().decode(src);
        // 执行加解密操作
        return cipher.doFinal(srcNew);
    }

}
