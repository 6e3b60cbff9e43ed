// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts and decrypts whole contents: AES-128 (CBC, a random IV before the cipher text). */
public final class CryptoFactory {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** Finds the factory for the hint that encrypted content names. */
	@FunctionalInterface
	public interface Lookup {
		CryptoFactory lookup(String cryptoHint);
	}

	private final SecretKeySpec key;

	private CryptoFactory(SecretKeySpec key) {
		this.key = key;
	}

	public static CryptoFactory ofAes128(Key128 key) {
		return new CryptoFactory(new SecretKeySpec(key.bytes(), "AES"));
	}

	public String cryptoHint() {
		return "aes128";
	}

	public byte[] encrypt(byte[] plain) throws IOException {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);
			byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return result;
		} catch (GeneralSecurityException e) {
			throw new IOException("encryption failed", e);
		}
	}

	public byte[] decrypt(byte[] encrypted) throws IOException {
		if (encrypted.length < 16) {
			throw new IOException("encrypted content too short");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encrypted, 0, 16));
			return cipher.doFinal(encrypted, 16, encrypted.length - 16);
		} catch (GeneralSecurityException e) {
			throw new IOException("decryption failed", e);
		}
	}
}
