/*
 * Reads dictionary bundles stored as a signed map of entries keyed by target language tag, inside
 * an encrypted, typed byte tunnel. create builds the same three layers in the writing direction.
 * Every read opens a fresh tunnel from the supplier, verifies it with a freshly supplied verifier
 * lookup, decrypts with the shared masking factory and closes it when done. The set of entry names
 * is cached by whichever of the two read methods runs first.
 */
package com.calnolio.program.dictionary.underthehood;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.map.RMapTunnel;
import com.calnolio.base.io.map.SignedMapTunnels;
import com.calnolio.base.io.map.WMapTunnel;
import com.calnolio.base.io.sugar.IoSupplier;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.program._internal.Masking;
import com.calnolio.program.dictionary.Dictionary;
import com.calnolio.program.dictionary.DictionaryBundle;

import java.io.IOException;
import java.util.function.Supplier;

public final class DefaultDictionaryBundle extends DictionaryBundle
{
	private static final int TYPED_TUNNEL_TYPE = 0x11;

	private final IoSupplier<RRandomAccessByteTunnel> tunnelSupplier;
	private final Supplier<Verifier.Lookup> verifierSupplier;
	/**
	 * Cache of entry names. It can stay unsynchronized because DictionaryBundle calls these hooks
	 * only under its class lock.
	 */
	private ISet<String> supportedTags;

	public DefaultDictionaryBundle(
			IoSupplier<RRandomAccessByteTunnel> tunnelSupplier,
			Supplier<Verifier.Lookup> verifierSupplier)
	{
		this.tunnelSupplier = tunnelSupplier;
		this.verifierSupplier = verifierSupplier;
	}

	@Override
	protected ISet<String> supportedTargetLanguageTagsSynchronized() throws IOException
	{
		if (supportedTags == null)
		{
			try (RMapTunnel mapTunnel = SignedMapTunnels.read(
					verifierSupplier.get(),
					EncryptedTunnels.read(
							Masking.MASK_CRYPTO_FACTORY_LOOKUP,
							TypedTunnels.<RRandomAccessByteTunnel>read(TYPED_TUNNEL_TYPE, tunnelSupplier.get()))))
			{
				supportedTags = ISet.ofAll(mapTunnel.entryNames());
			}
		}
		
		return supportedTags;
	}

	@Override
	protected Dictionary loadSynchronized(String targetLanguageTag) throws IOException
	{
		try (RMapTunnel bundleTunnel = SignedMapTunnels.read(
				verifierSupplier.get(),
				EncryptedTunnels.read(
						Masking.MASK_CRYPTO_FACTORY_LOOKUP,
						TypedTunnels.<RRandomAccessByteTunnel>read(TYPED_TUNNEL_TYPE, tunnelSupplier.get()))))
		{
			// Fills the cache from the tunnel that is already open, so a later
			// supportedTargetLanguageTags call needs no second open.
			if (supportedTags == null)
			{
				supportedTags = ISet.ofAll(bundleTunnel.entryNames());
			}

			// The dictionary is fully read before try-with-resources closes bundleTunnel, because
			// the return value is computed first.
			return DefaultDictionary.read(bundleTunnel.entry(targetLanguageTag));
		}
	}
	
	/**
	 * Callers should store each DefaultDictionary under its target language tag. loadSynchronized
	 * looks entries up by that tag, and the supported-tags method reports entry names as tags.
	 */
	public static WMapTunnel create(WRandomAccessByteTunnel base, Signer signer) throws OpenTunnelFailedException
	{
		return SignedMapTunnels.create(
				signer,
				EncryptedTunnels.create(
						Masking.MASK_CRYPTO_FACTORY,
						TypedTunnels.create(TYPED_TUNNEL_TYPE, base)));
	}
}
