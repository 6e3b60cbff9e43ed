// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.scotty.underthehood.Beams;

import java.io.IOException;

/** Beams object graphs into a tunnel. */
public final class Transporter implements AutoCloseable {
	private final TransporterSettings settings;
	private final WByteTunnel tunnel;

	Transporter(TransporterSettings settings, WByteTunnel tunnel) {
		this.settings = settings;
		this.tunnel = tunnel;
	}

	public Transporter beamObjectGraph(Beamable value) throws IOException {
		tunnel.write(Beams.beam(value, settings));
		return this;
	}

	public void flush() throws IOException {
		tunnel.flush();
	}

	@Override
	public void close() throws IOException {
		tunnel.close();
	}
}
