// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

import java.util.Arrays;

/** A password, handed out only as a {@link ClearableCharArray}. */
public final class Password implements Beamable {
	public static final BeamInfo<Password> BEAM_INFO = BeamInfo.of(Password.class, 700, 22);

	private final char[] characters;

	private Password(char[] characters) {
		this.characters = characters.clone();
	}

	public static Password of(char[] characters) {
		return new Password(characters);
	}

	public ClearableCharArray toPlainText() {
		return new ClearableCharArray(characters.clone());
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Password && Arrays.equals(characters, ((Password) o).characters);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(characters);
	}
}
