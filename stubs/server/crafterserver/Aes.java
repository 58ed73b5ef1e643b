// A small working replacement of the app's server, which cannot be had: the decryption of the
// login / register fields, by the same rule the app's AESUtils4 encrypts them with.
package crafterserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key string K = "SECRET" + key + "SECRET" (key is the form field {@code key}, sent in clear);
 * AES/CBC/NoPadding with K's 16 bytes as both key and IV; the plaintext was UTF-8, zero-padded to
 * a multiple of 16; the ciphertext is standard Base64.
 */
final class Aes {

	private Aes() {
	}

	/** The plaintext, or null when the key or the ciphertext does not fit the rule. */
	static String decrypt(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] k = ("SECRET" + key + "SECRET").getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k));
			byte[] plain = cipher.doFinal(Base64.getDecoder().decode(data.replaceAll("\\s", "")));
			int n = plain.length;
			while (n > 0 && plain[n - 1] == 0) {
				n--;
			}
			return new String(plain, 0, n, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
