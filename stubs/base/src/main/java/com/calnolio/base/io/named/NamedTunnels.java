// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.named;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.Frames;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

/** Content headed by a name (usually the file's): a reader refuses content of another name, so a renamed file. */
public final class NamedTunnels {
	private static final int MAGIC = 0x434e4e4d; // "CNNM"

	private NamedTunnels() {
	}

	/** Writes the name and the content to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(String name, WByteTunnel base) {
		return Frames.create(MAGIC, base, (out, content) -> {
			out.writeUTF(name);
			out.write(content);
		});
	}

	/** Reads and closes {@code base}; refuses content of another name. */
	public static RRandomAccessByteTunnel read(String expectedName, RByteTunnel base) throws OpenTunnelFailedException {
		return Frames.read("named tunnel", MAGIC, base, in -> {
			String found = in.readUTF();
			if (!found.equals(expectedName)) {
				throw new OpenTunnelFailedException("named tunnel: name '" + found + "' found, '" + expectedName + "' expected");
			}
			return in.readAllBytes();
		});
	}
}
