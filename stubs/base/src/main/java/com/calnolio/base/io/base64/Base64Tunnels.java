// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.io.base64;

import com.calnolio.base.io.sugar.DecodingException;

import java.util.Base64;

/** Base64 through java.util.Base64. */
public final class Base64Tunnels {
	private static final Base64Tunnels BASIC = new Base64Tunnels();

	private Base64Tunnels() {
	}

	public static Base64Tunnels basic() {
		return BASIC;
	}

	public String encodeToString(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public byte[] decodeFromString(String base64) throws DecodingException {
		try {
			return Base64.getDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new DecodingException("not Base64: " + base64, e);
		}
	}
}
