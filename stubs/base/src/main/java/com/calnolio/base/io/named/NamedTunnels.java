// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.named;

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

/** Content headed by a name (usually the file's): a reader refuses content of another name, so a renamed file. */
public final class NamedTunnels {
	private static final int MAGIC = 0x434e4e4d; // "CNNM"

	private NamedTunnels() {
	}

	/** Writes the name and the content to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(String name, WByteTunnel base) {
		return new BufferTunnel() {
			@Override
			protected void closed(byte[] content) throws IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(MAGIC);
				out.writeUTF(name);
				out.write(content);
				try (base) {
					base.write(bytes.toByteArray());
				}
			}
		};
	}

	/** Reads and closes {@code base}; refuses content without the header or of another name. */
	public static RRandomAccessByteTunnel read(String expectedName, RByteTunnel base) throws OpenTunnelFailedException {
		byte[] all;
		try (base) {
			all = base.readRemaining();
		} catch (IOException e) {
			throw new OpenTunnelFailedException("named tunnel: could not read the content", e);
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
			if (in.readInt() != MAGIC) {
				throw new OpenTunnelFailedException("named tunnel: bad header");
			}
			String found = in.readUTF();
			if (!found.equals(expectedName)) {
				throw new OpenTunnelFailedException("named tunnel: name '" + found + "' found, '" + expectedName + "' expected");
			}
			return new ByteArrayTunnel(in.readAllBytes());
		} catch (EOFException e) {
			throw new OpenTunnelFailedException("named tunnel: truncated data", e);
		} catch (OpenTunnelFailedException e) {
			throw e;
		} catch (IOException e) {
			throw new OpenTunnelFailedException("named tunnel: unreadable data", e);
		}
	}
}
