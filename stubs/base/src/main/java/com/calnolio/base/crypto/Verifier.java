// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/** Verifies signatures with a public RSA-2048 key. */
public final class Verifier {

	/** Finds the verifier for a crypto hint; null where the hint is unknown. */
	@FunctionalInterface
	public interface Lookup {
		Verifier lookup(String cryptoHint);
	}

	private final PublicKey publicKey;

	private Verifier(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public static Verifier ofRsa2048(PublicKey publicKey) {
		return new Verifier(publicKey);
	}

	public boolean verify(byte[] content, byte[] signatureBytes) {
		try {
			Signature signature = Signature.getInstance(Signer.ALGORITHM);
			signature.initVerify(publicKey);
			signature.update(content);
			return signature.verify(signatureBytes);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}
}
