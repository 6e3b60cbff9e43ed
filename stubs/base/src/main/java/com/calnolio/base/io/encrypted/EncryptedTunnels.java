// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.encrypted;

import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.Frames;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import java.io.IOException;

/** Encrypted content, headed by the crypto hint that names the factory to decrypt it with. */
public final class EncryptedTunnels {
	private static final int MAGIC = 0x434e4543; // "CNEC"

	private EncryptedTunnels() {
	}

	/** Writes the hint and the encrypted content to {@code base} when closed, then closes {@code base}. */
	public static WRandomAccessByteTunnel create(CryptoFactory factory, WByteTunnel base) {
		return Frames.create(MAGIC, base, (out, content) -> {
			out.writeUTF(factory.cryptoHint());
			out.write(factory.encrypt(content));
		});
	}

	/** Reads and closes {@code base}; decrypts with the factory {@code lookup} finds for the stored hint. */
	public static RRandomAccessByteTunnel read(CryptoFactory.Lookup lookup, RByteTunnel base) throws OpenTunnelFailedException {
		return Frames.read("encrypted tunnel", MAGIC, base, in -> {
			String hint = in.readUTF();
			CryptoFactory factory = lookup.lookup(hint);
			if (factory == null) {
				throw new OpenTunnelFailedException("encrypted tunnel: unknown crypto hint '" + hint + "'");
			}
			try {
				return factory.decrypt(in.readAllBytes());
			} catch (IOException e) {
				throw new OpenTunnelFailedException("encrypted tunnel: decryption failed", e);
			}
		});
	}
}
