// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.bytes;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/** A sink of bytes. */
public interface WByteTunnel extends Closeable, Flushable {

	void write(byte[] buffer, int offset, int length) throws IOException;

	default void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	@Override
	default void flush() throws IOException {
	}
}
