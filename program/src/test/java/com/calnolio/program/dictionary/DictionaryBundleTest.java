/*
 * Writes a signed bundle file holding a German and a French dictionary and puts a
 * DefaultDictionaryBundle over it in the static field bundle. It then compiles and registers a
 * provider class at run time that returns that field, so the public DictionaryBundle.load and
 * supportedTargetLanguageTags are tested the way a caller reaches them. The field must be set
 * before load runs, because the provider reads it only when it is asked.
 */
package com.calnolio.program.dictionary;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.map.WMapTunnel;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.ShallOverwriteFileCallback;
import com.calnolio.program.dictionary.underthehood.DefaultDictionary;
import com.calnolio.program.dictionary.underthehood.DefaultDictionaryBundle;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class DictionaryBundleTest
{
	/** What the caller's provider, compiled in {@link #installProvider}, hands out. */
	public static DictionaryBundle bundle;

	@TempDir
	Path tmp;

	/** Compiles a provider into the class path, where ServiceLoader finds it as a caller's through META-INF/services. */
	private void installProvider() throws Exception
	{
		// The source sits under src/dictionarytest so its path matches its declared package; the
		// class does nothing but return the field above at call time.
		Path source = Files.writeString(Files.createDirectories(tmp.resolve("src/dictionarytest")).resolve("TestProvider.java"),
				"package dictionarytest;\n"
						+ "public class TestProvider implements com.calnolio.program.dictionary.underthehood.DictionaryBundleProvider {\n"
						+ "  public com.calnolio.program.dictionary.DictionaryBundle dictionaryBundle() {\n"
						+ "    return com.calnolio.program.dictionary.DictionaryBundleTest.bundle;\n"
						+ "  }\n"
						+ "}\n");
		Path classes = Files.createDirectories(tmp.resolve("classes"));
		// Joins the module path the test runs with, which carries the provider interface, to the
		// test classes, which carry this class; target/test-classes is resolved against the
		// working directory.
		String classPath = System.getProperty("jdk.module.path") + File.pathSeparator + Path.of("target", "test-classes").toAbsolutePath();
		// java.util.spi.ToolProvider, as the module com.calnolio.program does not read java.compiler (javax.tools)
		assertEquals(0, ToolProvider.findFirst("javac").orElseThrow().run(System.out, System.err,
				"-cp", classPath, "-d", classes.toString(), source.toString()));
		// The services file is named after the provider interface and lists the implementing class
		// by binary name, one per line.
		Files.writeString(Files.createDirectories(classes.resolve("META-INF/services"))
				.resolve("com.calnolio.program.dictionary.underthehood.DictionaryBundleProvider"), "dictionarytest.TestProvider\n");
		// URLClassLoader asks the system loader first, so only the generated class and the
		// services file come from the classes folder; the loader is set for the current thread
		// only, so the load calls below must run on this thread.
		Thread.currentThread().setContextClassLoader(
				new URLClassLoader(new URL[]{classes.toUri().toURL()}, ClassLoader.getSystemClassLoader()));
	}

	@Test
	void loadsTheDictionariesOfTheCallersBundle() throws Exception
	{
		PrivateKey2048Store store = PrivateKey2048Store.generate("dictionary-key");
		FilePath bundleFile = FilePath.of(tmp.resolve("notes.ln9").toString());
		DefaultDictionary german = new DefaultDictionary("de");
		german.addTranslation("greeting", "en", "Hallo");
		german.addTranslation("farewell", "en", "Tschüss");
		DefaultDictionary french = new DefaultDictionary("fr");
		french.addTranslation("greeting", "en", "Bonjour");
		// Each entry is keyed by its dictionary's tag, de and fr, and is closed before the next
		// newEntry; the map is closed before the bundle below reads the file.
		try (WMapTunnel map = DefaultDictionaryBundle.create(
				FileTunnels.create(bundleFile, ShallOverwriteFileCallback.OVERWRITE), Signer.ofRsa2048(store.privateKey, store.cryptoHint)))
		{
			for (DefaultDictionary dictionary : new DefaultDictionary[]{german, french})
			{
				try (WByteTunnel entry = map.newEntry(dictionary.targetLanguageTag()))
				{
					dictionary.write(entry);
				}
			}
		}
		// The supplier opens the file again on each call, and the verifier lookup comes from the
		// same store whose private key signed, so the same key pair is on both sides.
		bundle = new DefaultDictionaryBundle(() -> FileTunnels.read(bundleFile), store::verifierLookup);
		installProvider();

		Dictionary loaded = DictionaryBundle.load("de");
		// assertAll runs every check even when one fails; an unknown key or source language gives
		// null rather than an exception, and fr is loaded from the same provider.
		assertAll(
				() -> assertEquals(ISet.ofAll(java.util.List.of("de", "fr")), DictionaryBundle.supportedTargetLanguageTags()),
				() -> assertEquals("de", loaded.targetLanguageTag()),
				() -> assertEquals("Hallo", loaded.translateIfPresent("greeting", "en")),
				() -> assertEquals("Tschüss", loaded.translateIfPresent("farewell", "en")),
				() -> assertNull(loaded.translateIfPresent("unknown", "en")),
				() -> assertNull(loaded.translateIfPresent("greeting", "it")),
				() -> assertEquals("Bonjour", DictionaryBundle.load("fr").translateIfPresent("greeting", "en")));
	}
}
