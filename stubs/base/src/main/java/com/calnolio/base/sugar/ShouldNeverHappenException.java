// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.sugar;

/** Thrown where the code's own logic says nothing can go wrong. */
public class ShouldNeverHappenException extends RuntimeException {
	public ShouldNeverHappenException() {
		super("should never happen");
	}

	public ShouldNeverHappenException(Throwable cause) {
		super("should never happen", cause);
	}
}
