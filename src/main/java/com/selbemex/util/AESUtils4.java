/*
 * Encrypts and decrypts strings by wrapping the JCE Cipher in two static methods that never throw:
 * any failure is printed and turned into null. Both methods build a fresh Cipher on every call and
 * share only a constant, so they keep no state between calls.
 */
package com.selbemex.util;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录/注册协议使用的 AES 加解密。服务器用同一规则解密，所以这是协议的一部分，规则如下：
 * <ul>
 * <li>密钥串 key = "SECRET" + seed + "SECRET"，seed 为 RandomUtil.getRawSeed4() 的 4 个 ASCII
 * 字母数字（随表单以明文字段 "key" 发送）。key 的 UTF-8 字节共 16 字节，即 AES-128 的密钥。</li>
 * <li>算法 AES/CBC/NoPadding，IV 为同样的 16 个密钥字节。</li>
 * <li>明文取 UTF-8 字节，末尾补 0x00 到 16 的整数倍（长度已是 16 的倍数时不补，空串加密为空串）。</li>
 * <li>密文用 Base64 编码（android.util.Base64.NO_WRAP：标准字母表，带 '=' 补位，不换行）。</li>
 * <li>解密：Base64 解码，同样的 key/IV 解密，去掉末尾所有 0x00 字节，再按 UTF-8 转成字符串。</li>
 * </ul>
 * 密钥不是 16 字节、密文不是合法 Base64 或长度不是 16 的倍数时，两个方法都返回 null。
 */
public class AESUtils4 {

	/**
	 * NoPadding puts the length rule on this class: encrypt must fill whole blocks itself, and
	 * decrypt must strip that fill.
	 */
	private static final String TRANSFORMATION = "AES/CBC/NoPadding";

	/**
	 * 加密
	 * @param data 明文
	 * @param key "SECRET" + seed + "SECRET"
	 * @return Base64 密文；失败时返回 null
	 */
	public static String encrypt(String data, String key) {
		try {
			// The same byte array serves as both key and IV. An IV must be exactly 16 bytes, so
			// any key whose UTF-8 form has another length makes init throw, and the method returns
			// null.
			byte[] keyBytes = key.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
					new IvParameterSpec(keyBytes));
			byte[] dataBytes = data.getBytes("UTF-8");
			int blockSize = cipher.getBlockSize();
			int length = dataBytes.length;
			// No padding is added when the length is already a whole number of blocks, so an empty
			// string stays zero bytes.
			if (length % blockSize != 0) {
				// This rounds up to the next multiple of 16. For example, 5 bytes become 16 and 20
				// bytes become 32, while 32 bytes stay 32.
				length = length + (blockSize - length % blockSize);
			}
			// copyOf fills the added bytes with zeros, which are the zero fill that desEncrypt
			// strips.
			byte[] plain = Arrays.copyOf(dataBytes, length);
			return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解密
	 * @param data Base64 密文
	 * @param key "SECRET" + seed + "SECRET"
	 * @return 明文；失败时返回 null
	 */
	public static String desEncrypt(String data, String key) {
		try {
			byte[] keyBytes = key.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
					new IvParameterSpec(keyBytes));
			byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
			int length = plain.length;
			// The length stops at 0 for an all-zero result, so that case returns an empty string
			// rather than failing.
			while (length > 0 && plain[length - 1] == 0) {
				length--;
			}
			return new String(plain, 0, length, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
