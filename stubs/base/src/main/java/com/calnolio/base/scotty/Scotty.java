// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.scotty.underthehood.Beams;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Beams object graphs to bytes and materializes them again. The defs come from the {@code ScottysAgent}
 * services; field names travel with the values, so that data written under older names or without later
 * fields still reads ({@code BeamInfo.renamed}, {@code BeamInfo.added}).
 */
public final class Scotty {
	private Scotty() {
	}

	public static Transporter newTransporter(TransporterSettings.Version version, TransporterSettings.Encoding encoding,
			WByteTunnel tunnel) {
		return new Transporter(TransporterSettings.of(version, encoding), tunnel);
	}

	public static SafeMaterializer newMaterializer(RByteTunnel tunnel) {
		return new SafeMaterializer(tunnel);
	}

	public static UnsafeMaterializer newUnsafeMaterializer(String secret, RByteTunnel tunnel) {
		return new UnsafeMaterializer(tunnel);
	}

	public static byte[] beam(TransporterSettings settings, Beamable value) {
		try {
			return Beams.beam(value, settings);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static <T> T materialize(byte[] bytes, Class<T> type) throws IOException {
		return Beams.materialize(bytes, type);
	}
}
