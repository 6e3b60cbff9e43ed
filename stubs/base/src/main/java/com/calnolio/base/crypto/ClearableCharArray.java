// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.crypto;

import java.util.Arrays;

/** Characters that are wiped when closed. */
public final class ClearableCharArray implements AutoCloseable {
	private final char[] array;

	ClearableCharArray(char[] array) {
		this.array = array;
	}

	public char[] array() {
		return array;
	}

	@Override
	public void close() {
		Arrays.fill(array, '\0');
	}
}
