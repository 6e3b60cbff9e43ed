/*
 * Service interface found by DictionaryBundle through ServiceLoader; it supplies the bundle that
 * DictionaryBundle keeps.
 */
package com.calnolio.program.dictionary.underthehood;

import com.calnolio.program.dictionary.DictionaryBundle;

public interface DictionaryBundleProvider
{
	DictionaryBundle dictionaryBundle();
}
