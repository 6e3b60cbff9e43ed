// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.bytes;

import java.io.IOException;

/** A source of bytes that can be read from any position. */
public interface RRandomAccessByteTunnel extends RByteTunnel {

	long size() throws IOException;

	long position() throws IOException;

	void position(long position) throws IOException;
}
