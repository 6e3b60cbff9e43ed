/*
 * Static entry point for loading dictionaries. On first use it discovers one
 * DictionaryBundleProvider through ServiceLoader and keeps that provider's bundle in a static
 * field for later calls. Both public methods are static synchronized, so the abstract hooks ending
 * in Synchronized run only while the DictionaryBundle class lock is held. Subclasses may therefore
 * keep unsynchronized state.
 */
package com.calnolio.program.dictionary;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.program.dictionary.underthehood.DictionaryBundleProvider;

import java.io.IOException;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

public abstract class DictionaryBundle
{
	public static synchronized Dictionary load(String targetLanguageTag) throws IOException
	{
		ensureBundle();
		return bundle.loadSynchronized(targetLanguageTag);
	}

	public static synchronized ISet<String> supportedTargetLanguageTags() throws IOException
	{
		ensureBundle();
		return bundle.supportedTargetLanguageTagsSynchronized();
	}

	protected abstract ISet<String> supportedTargetLanguageTagsSynchronized() throws IOException;

	protected abstract Dictionary loadSynchronized(String targetLanguageTag) throws IOException;

	private static DictionaryBundle bundle;

	/**
	 * Throws ServiceConfigurationError when no provider exists or when more than one is found.
	 * Discovery runs again on a later call only while bundle is still null.
	 */
	private static void ensureBundle()
	{
		if (bundle == null)
		{
			ServiceLoader<DictionaryBundleProvider> providers = ServiceLoader.load(DictionaryBundleProvider.class);

			for (DictionaryBundleProvider provider : providers)
			{
				// The outer check guarantees bundle was null before the loop, so a non-null value
				// here means an earlier provider already supplied one.
				if (bundle != null)
				{
					throw new ServiceConfigurationError(
							"more than one " + DictionaryBundleProvider.class.getSimpleName() + " found: "
									+ bundle.getClass() + "<->" + provider.getClass());
				}

				bundle = provider.dictionaryBundle();
			}

			if (bundle == null)
			{
				throw new ServiceConfigurationError("no " + DictionaryBundleProvider.class.getSimpleName() + " found");
			}
		}
	}
}
