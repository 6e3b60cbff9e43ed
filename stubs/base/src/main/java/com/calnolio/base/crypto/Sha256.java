// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** A SHA-256 hash. */
public final class Sha256 implements Beamable {
	public static final BeamInfo<Sha256> BEAM_INFO = BeamInfo.of(Sha256.class, 700, 21);

	private final byte[] hash;

	private Sha256(byte[] hash) {
		if (hash.length != 32) {
			throw new IllegalArgumentException("a SHA-256 hash has 32 bytes, not " + hash.length);
		}
		this.hash = hash.clone();
	}

	/** The hash of {@code data}. */
	public static Sha256 of(byte[] data) {
		try {
			return new Sha256(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A hash given by its 32 bytes. */
	public static Sha256 ofHash(byte[] hash) {
		return new Sha256(hash);
	}

	public byte[] hash() {
		return hash.clone();
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Sha256 && Arrays.equals(hash, ((Sha256) o).hash);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(hash);
	}
}
