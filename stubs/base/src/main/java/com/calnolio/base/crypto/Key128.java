// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

import java.security.SecureRandom;
import java.util.Arrays;

/** A 128-bit key. */
public final class Key128 implements Beamable {
	public static final BeamInfo<Key128> BEAM_INFO = BeamInfo.of(Key128.class, 700, 20);

	private final byte[] bytes;

	private Key128(byte[] bytes) {
		if (bytes.length != 16) {
			throw new IllegalArgumentException("a Key128 has 16 bytes, not " + bytes.length);
		}
		this.bytes = bytes.clone();
	}

	public static Key128 of(byte[] bytes) {
		return new Key128(bytes);
	}

	public static Key128 ofRandom() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		return new Key128(bytes);
	}

	public byte[] bytes() {
		return bytes.clone();
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Key128 && Arrays.equals(bytes, ((Key128) o).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}
}
