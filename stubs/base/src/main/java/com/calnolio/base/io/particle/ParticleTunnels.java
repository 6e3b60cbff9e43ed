// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.particle;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;

/** Particle tunnels carry the bytes of the tunnel below as they are: no framing of their own. */
public final class ParticleTunnels {

	private ParticleTunnels() {
	}

	/** Writes straight to {@code base}. */
	public static WByteTunnel write(WByteTunnel base) {
		return base;
	}

	/** Passes reads and close through to {@code base}. */
	public static RParticleTunnel read(RByteTunnel base) {
		return new RParticleTunnel() {
			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				return base.read(buffer, offset, length);
			}

			@Override
			public void close() throws IOException {
				base.close();
			}
		};
	}
}
