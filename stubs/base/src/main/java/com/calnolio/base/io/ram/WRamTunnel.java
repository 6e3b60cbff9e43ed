// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.ram;

import com.calnolio.base.io.bytes.ByteArrayTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import java.io.ByteArrayOutputStream;

/** Bytes written to memory. */
public final class WRamTunnel implements WRandomAccessByteTunnel {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	WRamTunnel() {
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		bytes.write(buffer, offset, length);
	}

	/** Reads what was written, from the start. */
	public RRandomAccessByteTunnel start() {
		return new ByteArrayTunnel(bytes.toByteArray());
	}

	@Override
	public void close() {
	}
}
