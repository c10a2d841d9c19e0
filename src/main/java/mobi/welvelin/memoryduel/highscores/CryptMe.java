package mobi.welvelin.memoryduel.highscores;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the messages exchanged with the ranking server: AES/CBC with a random IV put before the
 * cipher text, written in URL-safe Base64 so that it can follow "?message=" in a URL as it is.
 */
public class CryptMe {

	private static final byte[] KEY = "MemoryDuelRank16".getBytes();

	private static final int IV_LENGTH = 16;

	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");

	public String encrypt(String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			byte[] message = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, message, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
			return Base64.encodeToString(message, FLAGS);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null for text that is not a message encrypted by this class.
	 */
	public String decrypt(String text) {
		try {
			byte[] message = Base64.decode(text.trim(), FLAGS);
			if (message.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(message, 0, IV_LENGTH));
			return new String(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH), "UTF-8");
		} catch (IllegalArgumentException e) {
			return null;
		} catch (GeneralSecurityException e) {
			return null;
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String getDeviceUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
