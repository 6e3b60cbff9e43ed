// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.typed;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.Frames;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

/** Content headed by a type id: a reader refuses content of another type. */
public final class TypedTunnels {
	private static final int MAGIC = 0x434e5459; // "CNTY"

	private TypedTunnels() {
	}

	/** Writes the type id and the content to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(int typeId, WByteTunnel base) {
		return Frames.create(MAGIC, base, (out, content) -> {
			out.writeInt(typeId);
			out.write(content);
		});
	}

	/** Reads and closes {@code base}; refuses content of another type. */
	public static <T extends RByteTunnel> RRandomAccessByteTunnel read(int typeId, T base) throws OpenTunnelFailedException {
		return Frames.read("typed tunnel", MAGIC, base, in -> {
			int found = in.readInt();
			if (found != typeId) {
				throw new OpenTunnelFailedException("typed tunnel: type id " + found + " found, " + typeId + " expected");
			}
			return in.readAllBytes();
		});
	}
}
