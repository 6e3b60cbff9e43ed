/*
 * Holds an AES-128 crypto factory built from a fixed key, plus a lookup that ignores its argument
 * and returns that same factory.
 */
package com.calnolio.program._internal;

import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.crypto.Key128;

public final class Masking
{
	private Masking() {}

	public static final CryptoFactory MASK_CRYPTO_FACTORY = CryptoFactory.ofAes128(Key128.of(new byte[16]));
	public static final CryptoFactory.Lookup MASK_CRYPTO_FACTORY_LOOKUP = __ -> MASK_CRYPTO_FACTORY;
}
