// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.zip;

import java.io.Closeable;
import java.io.IOException;

/** Reads the entries of a zip archive, one after the other. */
public interface RZipTunnel extends Closeable {

	boolean hasNext() throws IOException;

	/** The next entry; a NoSuchElementException where there is none. */
	RZipEntry next() throws IOException;
}
