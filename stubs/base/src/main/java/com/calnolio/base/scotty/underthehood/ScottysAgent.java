// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

/**
 * Registers the defs of a module's beamable classes; Scotty finds every agent through ServiceLoader.
 */
public interface ScottysAgent {

	/** The beam ids whose defs {@link #load(long)} gives. */
	long[] getManagedBeamIds();

	/** The def of a managed beam id, or null. */
	BeamableDef<?> load(long beamId);

	/** A beam id's group and its id in the group. */
	static int[] splitBeamId(long beamId) {
		return new int[]{(int) (beamId >>> 32), (int) beamId};
	}

	/** Starts the def of a beamable class. */
	static <T> BeamableDef<T> register(BeamInfo<T> info, String name) {
		return new BeamableDef<>(info, name);
	}
}
