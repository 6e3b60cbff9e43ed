/*
 * Read-only view of translations: looks up a resource key in a given language and reports its
 * target language.
 */
package com.calnolio.program.dictionary;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Dictionary
{
	@Nullable
	String translateIfPresent(@NotNull String resourceKey, @NotNull String languageTag);

	@NotNull
	String targetLanguageTag();
}
