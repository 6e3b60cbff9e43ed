// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;

/** A materializer opened with a secret (this stand-in reads the same way as a safe one). */
public final class UnsafeMaterializer extends SafeMaterializer {

	UnsafeMaterializer(RByteTunnel tunnel) {
		super(tunnel);
	}

	public <T> T materializeObjectGraphUnsafe(Class<T> type) throws IOException {
		return materializeObjectGraph(type);
	}
}
