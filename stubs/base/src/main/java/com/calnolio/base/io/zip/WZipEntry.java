// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.zip;

import com.calnolio.base.io.bytes.WByteTunnel;

/** The content of a zip entry being written. */
public interface WZipEntry extends WByteTunnel {

	/** Sets the extra bytes kept with the entry; null for none. */
	void extra(byte[] extra);
}
