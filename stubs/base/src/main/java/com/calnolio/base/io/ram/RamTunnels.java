// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.ram;

import com.calnolio.base.io.bytes.ByteArrayTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;

public final class RamTunnels {
	private RamTunnels() {
	}

	public static WRamTunnel of() {
		return new WRamTunnel();
	}

	public static RRandomAccessByteTunnel wrap(byte[] bytes) {
		return new ByteArrayTunnel(bytes);
	}
}
