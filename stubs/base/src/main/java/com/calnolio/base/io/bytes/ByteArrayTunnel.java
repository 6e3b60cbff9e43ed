// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.bytes;

import java.io.IOException;

/** Reads the bytes of an array: the random-access source behind every tunnel layer of this stand-in. */
public class ByteArrayTunnel implements RRandomAccessByteTunnel {
	private final byte[] bytes;
	private int position;

	public ByteArrayTunnel(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		if (position >= bytes.length) {
			return length == 0 ? 0 : -1;
		}
		int n = Math.min(length, bytes.length - position);
		System.arraycopy(bytes, position, buffer, offset, n);
		position += n;
		return n;
	}

	@Override
	public long size() {
		return bytes.length;
	}

	@Override
	public long position() {
		return position;
	}

	@Override
	public void position(long position) {
		this.position = (int) Math.min(position, bytes.length);
	}

	@Override
	public void close() throws IOException {
	}
}
