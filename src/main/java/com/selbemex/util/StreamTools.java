/*
 * Drains an InputStream into memory in 4 KB chunks and decodes the whole byte array once at the
 * end.
 */
package com.selbemex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具类
 */
public class StreamTools {

	/**
	 * 把输入流的全部内容按 UTF-8 读成字符串。流由调用者关闭。
	 */
	public static String readFromStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		// Decoding only after all the bytes are in keeps intact any multi-byte UTF-8 character
		// that straddles a chunk boundary.
		return new String(baos.toByteArray(), "UTF-8");
	}
}
