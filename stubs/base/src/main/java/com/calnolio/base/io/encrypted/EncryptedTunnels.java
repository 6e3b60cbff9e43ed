// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.encrypted;

import com.calnolio.base.crypto.CryptoFactory;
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

/** Encrypted content, headed by the crypto hint that names the factory to decrypt it with. */
public final class EncryptedTunnels {
	private static final int MAGIC = 0x434e4543; // "CNEC"

	private EncryptedTunnels() {
	}

	/** Writes the hint and the encrypted content to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(CryptoFactory factory, WByteTunnel base) {
		return new BufferTunnel() {
			@Override
			protected void closed(byte[] content) throws IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(MAGIC);
				out.writeUTF(factory.cryptoHint());
				out.write(factory.encrypt(content));
				try (base) {
					base.write(bytes.toByteArray());
				}
			}
		};
	}

	/** Reads and closes {@code base}; decrypts with the factory {@code lookup} finds for the stored hint. */
	public static RRandomAccessByteTunnel read(CryptoFactory.Lookup lookup, RByteTunnel base) throws OpenTunnelFailedException {
		byte[] all;
		try (base) {
			all = base.readRemaining();
		} catch (IOException e) {
			throw new OpenTunnelFailedException("encrypted tunnel: could not read the content", e);
		}
		String hint;
		byte[] encrypted;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
			if (in.readInt() != MAGIC) {
				throw new OpenTunnelFailedException("encrypted tunnel: bad header");
			}
			hint = in.readUTF();
			encrypted = in.readAllBytes();
		} catch (EOFException e) {
			throw new OpenTunnelFailedException("encrypted tunnel: truncated data", e);
		} catch (OpenTunnelFailedException e) {
			throw e;
		} catch (IOException e) {
			throw new OpenTunnelFailedException("encrypted tunnel: unreadable data", e);
		}
		CryptoFactory factory = lookup.lookup(hint);
		if (factory == null) {
			throw new OpenTunnelFailedException("encrypted tunnel: unknown crypto hint '" + hint + "'");
		}
		try {
			return new ByteArrayTunnel(factory.decrypt(encrypted));
		} catch (IOException e) {
			throw new OpenTunnelFailedException("encrypted tunnel: decryption failed", e);
		}
	}
}
