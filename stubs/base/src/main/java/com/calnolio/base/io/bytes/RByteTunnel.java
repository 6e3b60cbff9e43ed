// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.bytes;

import java.io.Closeable;
import java.io.IOException;

/** A source of bytes. */
public interface RByteTunnel extends Closeable {

	/** Reads up to {@code length} bytes; returns -1 at the end. */
	int read(byte[] buffer, int offset, int length) throws IOException;

	default byte[] readRemaining() throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = read(buffer, 0, buffer.length)) >= 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	default void transferRemaining(WByteTunnel target) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = read(buffer, 0, buffer.length)) >= 0; ) {
			target.write(buffer, 0, n);
		}
	}
}
