// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

/** Signs contents with a private RSA-2048 key; the crypto hint names the key to verify with. */
public final class Signer {
	static final String ALGORITHM = "SHA256withRSA";

	private final PrivateKey privateKey;
	private final String cryptoHint;

	private Signer(PrivateKey privateKey, String cryptoHint) {
		this.privateKey = privateKey;
		this.cryptoHint = cryptoHint;
	}

	public static Signer ofRsa2048(PrivateKey privateKey, String cryptoHint) {
		return new Signer(privateKey, cryptoHint);
	}

	public String cryptoHint() {
		return cryptoHint;
	}

	public byte[] sign(byte[] content) throws IOException {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(privateKey);
			signature.update(content);
			return signature.sign();
		} catch (GeneralSecurityException e) {
			throw new IOException("signing failed", e);
		}
	}
}
