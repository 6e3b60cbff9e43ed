/*
 * Gives the whole process one dictionary bundle, found through ServiceLoader, and serves lookups
 * through static synchronized methods. Each call makes sure the bundle exists, then hands off to
 * the matching abstract method.
 */
package com.calnolio.program.dictionary;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.program.dictionary.underthehood.DictionaryBundleProvider;

import java.io.IOException;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

public abstract class DictionaryBundle {  
  public static synchronized Dictionary load(String languageTag) throws IOException {
    ensureInitialized();
    return instance.loadSynchronized(languageTag);
  } 

  public static synchronized ISet<String> supportedTargetLanguageTags() throws IOException {
    ensureInitialized();
    return instance.supportedTargetLanguageTagsSynchronized();
  }
  
  /**
   * Subclasses implement these; they are only reached while the DictionaryBundle class lock is
   * held.
   */
  protected abstract Dictionary loadSynchronized(String languageTag) throws IOException;
  protected abstract ISet<String> supportedTargetLanguageTagsSynchronized() throws IOException;
  
  /**
   * Set on first use and kept afterwards; read and written only under the class lock.
   */
  private static DictionaryBundle instance;
  
  private static void ensureInitialized() {
    if (instance == null) {
      for (DictionaryBundleProvider provider: ServiceLoader.load(DictionaryBundleProvider.class)) {
        // The loop keeps going after a match so that a second provider fails loudly instead of one
        // being picked silently.
        if (instance != null) {
          throw new ServiceConfigurationError("more than one DictionaryBundleProvider found: " + instance.getClass() + "<->" + provider.getClass());
        }
        instance = provider.dictionaryBundle();
      }
      // With no provider the field stays null, so the next call searches again.
      if (instance == null) {
        throw new ServiceConfigurationError("no DictionaryBundleProvider found");
      }
    }
  }
}
