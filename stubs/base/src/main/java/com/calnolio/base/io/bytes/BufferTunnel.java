// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Collects all bytes written and hands them on once, when closed: the sink behind every tunnel layer of this
 * stand-in (a layer frames, signs or encrypts the whole content in {@link #closed(byte[])}).
 */
public abstract class BufferTunnel implements WRandomAccessByteTunnel {
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private boolean closed;

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		if (closed) {
			throw new IOException("tunnel is closed");
		}
		buffer.write(bytes, offset, length);
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			closed(buffer.toByteArray());
		}
	}

	/** Receives the whole content once the tunnel is closed. */
	protected abstract void closed(byte[] content) throws IOException;
}
