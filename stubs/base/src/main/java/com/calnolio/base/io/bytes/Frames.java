// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.bytes;

import com.calnolio.base.io.OpenTunnelFailedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * The frame that the tunnel layers of this stand-in share: a magic number, then what the layer writes (its header
 * and the content, all at once when the tunnel is closed).
 */
public final class Frames {

	/** Writes a layer's header and content after the magic number. */
	@FunctionalInterface
	public interface Writer {
		void write(DataOutputStream out, byte[] content) throws IOException;
	}

	/** Reads a layer's header and content after the magic number; throws OpenTunnelFailedException to refuse. */
	@FunctionalInterface
	public interface Reader {
		byte[] read(DataInputStream in) throws IOException;
	}

	private Frames() {
	}

	/** A tunnel that, when closed, writes the magic number and the writer's frame to {@code base}, then closes it. */
	public static WRandomAccessByteTunnel create(int magic, WByteTunnel base, Writer writer) {
		return new BufferTunnel() {
			@Override
			protected void closed(byte[] content) throws IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(magic);
				writer.write(out, content);
				try (base) {
					base.write(bytes.toByteArray());
				}
			}
		};
	}

	/** Reads and closes {@code base}; refuses another magic number, data cut short, and what the reader refuses. */
	public static RRandomAccessByteTunnel read(String layer, int magic, RByteTunnel base, Reader reader)
			throws OpenTunnelFailedException {
		byte[] all;
		try (base) {
			all = base.readRemaining();
		} catch (IOException e) {
			throw new OpenTunnelFailedException(layer + ": could not read the content", e);
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
			if (in.readInt() != magic) {
				throw new OpenTunnelFailedException(layer + ": bad header");
			}
			return new ByteArrayTunnel(reader.read(in));
		} catch (OpenTunnelFailedException e) {
			throw e;
		} catch (EOFException e) {
			throw new OpenTunnelFailedException(layer + ": truncated data", e);
		} catch (IOException e) {
			throw new OpenTunnelFailedException(layer + ": unreadable data", e);
		}
	}
}
