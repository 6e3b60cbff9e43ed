// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.scotty.underthehood.Beams;

import java.io.IOException;

/** Materializes the object graph in a tunnel, in either encoding. */
public class SafeMaterializer implements AutoCloseable {
	private final RByteTunnel tunnel;

	SafeMaterializer(RByteTunnel tunnel) {
		this.tunnel = tunnel;
	}

	public <T> T materializeObjectGraph(Class<T> type) throws IOException {
		return Beams.materialize(tunnel.readRemaining(), type);
	}

	@Override
	public void close() throws IOException {
		tunnel.close();
	}
}
