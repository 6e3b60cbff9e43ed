// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.signed;

import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.Frames;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

/**
 * Signed content: the signer's crypto hint, the content and its signature, so that a reader refuses an unknown
 * key and any changed byte.
 */
public final class SignedTunnels {
	private static final int MAGIC = 0x434e5347; // "CNSG"

	private SignedTunnels() {
	}

	/** Writes hint, content and signature to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(Signer signer, WByteTunnel base) {
		return Frames.create(MAGIC, base, (out, content) -> {
			out.writeUTF(signer.cryptoHint());
			out.writeInt(content.length);
			out.write(content);
			out.write(signer.sign(content));
		});
	}

	/** Reads and closes {@code base}; refuses an unknown hint ({@code lookup} gives null) and a bad signature. */
	public static RRandomAccessByteTunnel read(Verifier.Lookup lookup, RByteTunnel base) throws OpenTunnelFailedException {
		return Frames.read("signed tunnel", MAGIC, base, in -> {
			String hint = in.readUTF();
			int length = in.readInt();
			if (length < 0 || length > in.available()) {
				throw new OpenTunnelFailedException("signed tunnel: truncated data");
			}
			byte[] content = in.readNBytes(length);
			Verifier verifier = lookup.lookup(hint);
			if (verifier == null) {
				throw new OpenTunnelFailedException("signed tunnel: unknown crypto hint '" + hint + "'");
			}
			if (!verifier.verify(content, in.readAllBytes())) {
				throw new OpenTunnelFailedException("signed tunnel: bad signature");
			}
			return content;
		});
	}
}
