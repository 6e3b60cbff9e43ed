// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.misc;

import java.util.UUID;

/** A UUID, by its two halves. */
public final class Uuid {
	public final long mostSignificantBits;
	public final long leastSignificantBits;

	private Uuid(long mostSignificantBits, long leastSignificantBits) {
		this.mostSignificantBits = mostSignificantBits;
		this.leastSignificantBits = leastSignificantBits;
	}

	public static Uuid ofRandom() {
		UUID uuid = UUID.randomUUID();
		return new Uuid(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}
}
