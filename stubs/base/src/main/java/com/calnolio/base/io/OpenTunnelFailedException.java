// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io;

import java.io.IOException;

/** A tunnel could not be opened: wrong header, name, signature or key. */
public class OpenTunnelFailedException extends IOException {
	public OpenTunnelFailedException(String message) {
		super(message);
	}

	public OpenTunnelFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
