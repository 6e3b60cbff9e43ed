// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.typed;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.BufferTunnel;
import com.calnolio.base.io.bytes.ByteArrayTunnel;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/** Content headed by a magic number and a type id: a reader refuses content of another type. */
public final class TypedTunnels {
	private static final int MAGIC = 0x434e5459; // "CNTY"

	private TypedTunnels() {
	}

	/** Writes the header and the content to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(int typeId, WByteTunnel base) {
		return new BufferTunnel() {
			@Override
			protected void closed(byte[] content) throws IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(MAGIC);
				out.writeInt(typeId);
				out.write(content);
				try (base) {
					base.write(bytes.toByteArray());
				}
			}
		};
	}

	/** Reads and closes {@code base}; refuses content without the header or of another type. */
	public static <T extends RByteTunnel> RRandomAccessByteTunnel read(int typeId, T base) throws OpenTunnelFailedException {
		byte[] all;
		try (base) {
			all = base.readRemaining();
		} catch (IOException e) {
			throw new OpenTunnelFailedException("typed tunnel: could not read the content", e);
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
			if (in.readInt() != MAGIC) {
				throw new OpenTunnelFailedException("typed tunnel: bad header");
			}
			int found = in.readInt();
			if (found != typeId) {
				throw new OpenTunnelFailedException("typed tunnel: type id " + found + " found, " + typeId + " expected");
			}
			return new ByteArrayTunnel(in.readAllBytes());
		} catch (EOFException e) {
			throw new OpenTunnelFailedException("typed tunnel: truncated data", e);
		} catch (OpenTunnelFailedException e) {
			throw e;
		} catch (IOException e) {
			throw new OpenTunnelFailedException("typed tunnel: unreadable data", e);
		}
	}
}
