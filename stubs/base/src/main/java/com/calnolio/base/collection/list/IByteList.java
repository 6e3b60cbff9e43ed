// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.collection.list;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

import java.util.Arrays;

/** An immutable list of bytes; beamed as one Base64 string. */
public final class IByteList implements Beamable {
	public static final BeamInfo<IByteList> BEAM_INFO = BeamInfo.of(IByteList.class, 700, 11);

	private final byte[] bytes;

	private IByteList(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public static IByteList of(byte[] bytes) {
		return new IByteList(bytes);
	}

	public byte[] toArray() {
		return bytes.clone();
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IByteList && Arrays.equals(bytes, ((IByteList) o).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}
}
