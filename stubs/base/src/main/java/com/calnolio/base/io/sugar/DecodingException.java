// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.sugar;

import java.io.IOException;

/** Data could not be decoded. */
public class DecodingException extends IOException {
	public DecodingException(String message, Throwable cause) {
		super(message, cause);
	}
}
