// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

/** A beamable value whose fields are all final and deeply immutable. */
public abstract class DeeplyImmutableBeamableValue extends BeamableObject {
	public static final BeamInfo<DeeplyImmutableBeamableValue> BEAM_INFO = BeamInfo.of(DeeplyImmutableBeamableValue.class, 700, 2);

	protected DeeplyImmutableBeamableValue() {
	}

	protected DeeplyImmutableBeamableValue(BeamableObjectReader reader) {
		super(reader);
	}
}
