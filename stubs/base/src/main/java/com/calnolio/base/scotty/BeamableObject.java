// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

/** An object that Scotty beams field by field, as its def lists them. */
public abstract class BeamableObject implements Beamable {
	public static final BeamInfo<BeamableObject> BEAM_INFO = BeamInfo.of(BeamableObject.class, 700, 1);

	protected BeamableObject() {
	}

	protected BeamableObject(BeamableObjectReader reader) {
	}
}
