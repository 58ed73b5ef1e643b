/*
 * Builds short random strings from a 62-character alphabet using one shared SecureRandom.
 */
package com.selbemex.util;

import java.security.SecureRandom;

/**
 * 随机串工具类
 */
public class RandomUtil {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return 4 个随机的 ASCII 字母或数字，用作登录/注册加密的 key（明文发送，见 AESUtils4）
	 */
	public static String getRawSeed4() {
		StringBuilder sb = new StringBuilder(4);
		for (int i = 0; i < 4; i++) {
			// Each character is picked uniformly from the 62, which gives 62^4 = 14,776,336
			// possible results.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
