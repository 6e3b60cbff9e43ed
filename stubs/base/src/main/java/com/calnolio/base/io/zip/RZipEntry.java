// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.zip;

import com.calnolio.base.io.bytes.RByteTunnel;

/** The content of a zip entry being read. */
public interface RZipEntry extends RByteTunnel {

	String name();

	/** Whether the name ends with '/'. */
	boolean isDirectory();

	/** The extra bytes written with the entry; null where there were none. */
	byte[] extra();
}
