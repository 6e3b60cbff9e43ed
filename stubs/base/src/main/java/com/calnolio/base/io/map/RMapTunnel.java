// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.map;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;

import java.io.Closeable;
import java.io.IOException;

/** Named entries read from a tunnel. */
public interface RMapTunnel extends Closeable {

	/** The names of the entries, in the order they were written. */
	Iterable<String> entryNames();

	/** The content of the entry {@code name}; an IOException where there is none. */
	RRandomAccessByteTunnel entry(String name) throws IOException;
}
