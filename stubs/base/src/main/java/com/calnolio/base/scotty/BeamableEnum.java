// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

/** An enum that Scotty beams by its constant's name. */
public interface BeamableEnum extends Beamable {
	String name();
}
