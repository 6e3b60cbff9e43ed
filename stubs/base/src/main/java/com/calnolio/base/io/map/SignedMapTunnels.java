// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.map;

import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.BufferTunnel;
import com.calnolio.base.io.bytes.ByteArrayTunnel;
import com.calnolio.base.io.bytes.Frames;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.signed.SignedTunnels;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Named entries signed as one (see {@link SignedTunnels}). */
public final class SignedMapTunnels {
	private static final int MAGIC = 0x434e4d50; // "CNMP"

	private SignedMapTunnels() {
	}

	/** Writes all entries, signed as one, to {@code base} when closed, then closes {@code base}. */
	public static WMapTunnel create(Signer signer, WByteTunnel base) throws OpenTunnelFailedException {
		return new Writer(SignedTunnels.create(signer, base));
	}

	/** Reads and closes {@code base}; refuses an unknown hint and a bad signature. */
	public static RMapTunnel read(Verifier.Lookup lookup, RByteTunnel base) throws OpenTunnelFailedException {
		Map<String, byte[]> entries = new LinkedHashMap<>();
		Frames.read("map tunnel", MAGIC, SignedTunnels.read(lookup, base), in -> {
			for (int count = in.readInt(); count > 0; count--) {
				String name = in.readUTF();
				int length = in.readInt();
				if (length < 0 || length > in.available()) {
					throw new OpenTunnelFailedException("map tunnel: truncated data");
				}
				entries.put(name, in.readNBytes(length));
			}
			return new byte[0];
		});
		return new Reader(entries);
	}

	private static final class Writer implements WMapTunnel {
		private final WByteTunnel target;
		private final Map<String, byte[]> entries = new LinkedHashMap<>();
		private final List<BufferTunnel> open = new ArrayList<>();
		private boolean closed;

		Writer(WByteTunnel target) {
			this.target = target;
		}

		@Override
		public WByteTunnel newEntry(String name) throws IOException {
			if (closed) {
				throw new IOException("map tunnel is closed");
			}
			if (entries.containsKey(name)) {
				throw new IOException("map tunnel: entry '" + name + "' exists already");
			}
			entries.put(name, new byte[0]);
			BufferTunnel entry = new BufferTunnel() {
				@Override
				protected void closed(byte[] content) {
					entries.put(name, content);
					open.remove(this);
				}
			};
			open.add(entry);
			return entry;
		}

		@Override
		public void close() throws IOException {
			if (closed) {
				return;
			}
			for (BufferTunnel entry : new ArrayList<>(open)) {
				entry.close();
			}
			closed = true;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(MAGIC);
			out.writeInt(entries.size());
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				out.writeUTF(entry.getKey());
				out.writeInt(entry.getValue().length);
				out.write(entry.getValue());
			}
			try (target) {
				target.write(bytes.toByteArray());
			}
		}
	}

	private static final class Reader implements RMapTunnel {
		private final Map<String, byte[]> entries;

		Reader(Map<String, byte[]> entries) {
			this.entries = entries;
		}

		@Override
		public Iterable<String> entryNames() {
			return Collections.unmodifiableSet(entries.keySet());
		}

		@Override
		public RRandomAccessByteTunnel entry(String name) throws IOException {
			byte[] content = entries.get(name);
			if (content == null) {
				throw new IOException("map tunnel: no entry '" + name + "'");
			}
			return new ByteArrayTunnel(content);
		}

		@Override
		public void close() {
		}
	}
}
