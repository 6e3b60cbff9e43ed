// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

/** A value that Scotty can beam: its def is found by its beam id. */
public interface Beamable {
	BeamId beamId();
}
