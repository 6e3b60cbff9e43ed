// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

/** Access to older data while it is read into today's class. */
public final class Legacy {
	private Legacy() {
	}

	/** The materialized values of an object's stored fields, by their current names. */
	@FunctionalInterface
	public interface FieldValuesAccess {
		Object get(String fieldName);
	}
}
