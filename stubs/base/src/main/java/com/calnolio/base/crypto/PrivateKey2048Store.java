// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

/** A private RSA-2048 key and the crypto hint that names it. */
public final class PrivateKey2048Store {
	public final PrivateKey privateKey;
	public final String cryptoHint;
	private final PublicKey publicKey;

	private PrivateKey2048Store(PrivateKey privateKey, PublicKey publicKey, String cryptoHint) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
		this.cryptoHint = cryptoHint;
	}

	/** A new random key pair named by {@code cryptoHint}. */
	public static PrivateKey2048Store generate(String cryptoHint) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			return new PrivateKey2048Store(pair.getPrivate(), pair.getPublic(), cryptoHint);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Finds this key's verifier by its crypto hint, and no other. */
	public Verifier.Lookup verifierLookup() {
		Verifier verifier = Verifier.ofRsa2048(publicKey);
		return hint -> cryptoHint.equals(hint) ? verifier : null;
	}
}
