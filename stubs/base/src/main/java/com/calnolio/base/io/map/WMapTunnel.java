// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.map;

import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.Closeable;
import java.io.IOException;

/** Named entries written to a tunnel, all at once when closed. */
public interface WMapTunnel extends Closeable {

	/** A new entry; its content is kept once the returned tunnel is closed. */
	WByteTunnel newEntry(String name) throws IOException;
}
