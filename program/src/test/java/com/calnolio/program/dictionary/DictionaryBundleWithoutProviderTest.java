/*
 * Checks that, with no provider registered, both loading a dictionary and listing the supported
 * tags throw ServiceConfigurationError.
 */
package com.calnolio.program.dictionary;

import java.util.ServiceConfigurationError;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DictionaryBundleWithoutProviderTest
{
	@Test
	void refusesToLoadWithoutAProvider()
	{
		assertAll(
				() -> assertThrows(ServiceConfigurationError.class, () -> DictionaryBundle.load("de")),
				() -> assertThrows(ServiceConfigurationError.class, DictionaryBundle::supportedTargetLanguageTags));
	}
}
