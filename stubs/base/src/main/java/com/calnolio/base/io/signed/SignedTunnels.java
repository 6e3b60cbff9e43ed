// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.signed;

import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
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
import java.util.Arrays;

/**
 * Signed content: the signer's crypto hint, the content and the signature of both, so that a reader refuses an
 * unknown key and any changed byte.
 */
public final class SignedTunnels {
	private static final int MAGIC = 0x434e5347; // "CNSG"

	private SignedTunnels() {
	}

	/** Writes hint, content and signature to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(Signer signer, WByteTunnel base) {
		return new BufferTunnel() {
			@Override
			protected void closed(byte[] content) throws IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(MAGIC);
				out.writeUTF(signer.cryptoHint());
				out.writeInt(content.length);
				out.write(content);
				byte[] signed = bytes.toByteArray();
				try (base) {
					base.write(signed);
					base.write(signer.sign(signed));
				}
			}
		};
	}

	/** Reads and closes {@code base}; refuses an unknown hint ({@code lookup} gives null) and a bad signature. */
	public static RRandomAccessByteTunnel read(Verifier.Lookup lookup, RByteTunnel base) throws OpenTunnelFailedException {
		byte[] all;
		try (base) {
			all = base.readRemaining();
		} catch (IOException e) {
			throw new OpenTunnelFailedException("signed tunnel: could not read the content", e);
		}
		String hint;
		byte[] content;
		int signedLength;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
			if (in.readInt() != MAGIC) {
				throw new OpenTunnelFailedException("signed tunnel: bad header");
			}
			hint = in.readUTF();
			int length = in.readInt();
			if (length < 0 || length > in.available()) {
				throw new OpenTunnelFailedException("signed tunnel: truncated data");
			}
			content = in.readNBytes(length);
			signedLength = all.length - in.available();
		} catch (EOFException e) {
			throw new OpenTunnelFailedException("signed tunnel: truncated data", e);
		} catch (OpenTunnelFailedException e) {
			throw e;
		} catch (IOException e) {
			throw new OpenTunnelFailedException("signed tunnel: unreadable data", e);
		}
		Verifier verifier = lookup.lookup(hint);
		if (verifier == null) {
			throw new OpenTunnelFailedException("signed tunnel: unknown crypto hint '" + hint + "'");
		}
		if (!verifier.verify(Arrays.copyOf(all, signedLength), Arrays.copyOfRange(all, signedLength, all.length))) {
			throw new OpenTunnelFailedException("signed tunnel: bad signature");
		}
		return new ByteArrayTunnel(content);
	}
}
