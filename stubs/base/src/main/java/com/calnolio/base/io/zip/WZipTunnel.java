// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.zip;

import java.io.Closeable;
import java.io.IOException;

/** Writes a zip archive; closing it finishes the archive and closes the tunnel below. */
public interface WZipTunnel extends Closeable {

	/** A new entry, written once it is closed; a name ending in '/' makes a directory entry, without content. */
	WZipEntry newEntry(String name) throws IOException;
}
