// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

/** A beamable value without identity of its own. */
public abstract class FacelessBeamableValue extends BeamableObject {
	public static final BeamInfo<FacelessBeamableValue> BEAM_INFO = BeamInfo.of(FacelessBeamableValue.class, 700, 3);

	protected FacelessBeamableValue() {
	}

	protected FacelessBeamableValue(BeamableObjectReader reader) {
		super(reader);
	}
}
