// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

/** A beamable type's id: its group in the high 32 bits, its id in the group in the low ones. */
public final class BeamId {
	public final long value;

	BeamId(long value) {
		this.value = value;
	}

	public int group() {
		return (int) (value >>> 32);
	}

	public int id() {
		return (int) value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BeamId && ((BeamId) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return group() + "/" + id();
	}
}
