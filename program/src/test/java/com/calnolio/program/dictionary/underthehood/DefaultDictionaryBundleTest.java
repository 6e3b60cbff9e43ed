/*
 * Writes a bundle holding only an empty German dictionary, signed with a fresh RSA key, and reads
 * it through two DefaultDictionaryBundle instances. One gets that key's lookup; the other gets the
 * lookup of a second key generated under the same hint. The first must load de and fail with
 * IOException on the absent fr; the second must fail both to load and to list tags.
 */
package com.calnolio.program.dictionary.underthehood;

import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.map.WMapTunnel;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.ShallOverwriteFileCallback;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class DefaultDictionaryBundleTest
{
	@TempDir
	Path tmp;

	@Test
	void refusesABundleCheckedWithAnotherKeyAndAMissingLanguage() throws IOException
	{
		PrivateKey2048Store store = PrivateKey2048Store.generate("dictionary-key");
		FilePath bundleFile = FilePath.of(tmp.resolve("notes.ln9").toString());
		// Both resources share one try, and the entry is declared last, so it closes before the
		// map.
		try (WMapTunnel map = DefaultDictionaryBundle.create(
				FileTunnels.create(bundleFile, ShallOverwriteFileCallback.OVERWRITE), Signer.ofRsa2048(store.privateKey, store.cryptoHint));
			 WByteTunnel entry = map.newEntry("de"))
		{
			new DefaultDictionary("de").write(entry);
		}
		DefaultDictionaryBundle bundle = new DefaultDictionaryBundle(() -> FileTunnels.read(bundleFile), store::verifierLookup);
		// Same hint text but a separate key pair, so the key is the only thing that differs
		// between the two bundles.
		DefaultDictionaryBundle otherKey = new DefaultDictionaryBundle(() -> FileTunnels.read(bundleFile),
				PrivateKey2048Store.generate("dictionary-key")::verifierLookup);
		assertAll(
				() -> assertEquals("de", bundle.loadSynchronized("de").targetLanguageTag()),
				() -> assertThrows(IOException.class, () -> bundle.loadSynchronized("fr")),
				() -> assertThrows(IOException.class, () -> otherKey.loadSynchronized("de")),
				() -> assertThrows(IOException.class, otherKey::supportedTargetLanguageTagsSynchronized));
	}
}
