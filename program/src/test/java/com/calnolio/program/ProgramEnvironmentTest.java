/*
 * Round-trips ProgramEnvironment through its Base64 encoding, its legacy encode(true) form and its
 * -D VM parameter. Each round trip uses one environment with every optional value set and one with
 * nulls in the optional slots. It also checks that get reads the system property and throws an
 * Error when the property is missing or cannot be decoded.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FileSystemPath;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ProgramEnvironmentTest {

	private static final DirectoryPath DIR = DirectoryPath.of("/opt/notes");

	/**
	 * Sets every value, including a proxy with credentials, a release directory, and trust store
	 * settings.
	 */
	private static ProgramEnvironment full() {
		return ProgramEnvironment.of(IList.of(InstallationParameterValue.of("port", "8080")), true,
			SwReleaseId.of("3.1+45"), SwReleaseDirectory.of("1.2+7#2"), DIR.filePathOf("notes-1.2+7.ln6"), DIR,
			"notes", "Notes", "installed.example.com", "example.com",
			ProxySettings.of(ProxySettings.Type.HTTP, "proxy:3128", "user", Password.of("secret".toCharArray())),
			DIR.filePathOf("notes.ln9"), "de", 1.5, "context", "q=1", "top",
			FileSystemPath.of("/opt/notes/trust.jks"), Password.of("changeit".toCharArray()));
	}

	private static ProgramEnvironment minimal() {
		// Passes null for the release directory, for the last five values and for the proxy
		// details, and uses an empty parameter list.
		return ProgramEnvironment.of(IList.of(), false, SwReleaseId.of("3.1+45"), null, DIR.filePathOf("notes-1.2+7.ln6"),
			DIR, "notes", "Notes", "localhost", "localhost", ProxySettings.of(ProxySettings.Type.NONE, null, null, null),
			DIR.filePathOf("notes.ln9"), "en", 1.0, null, null, null, null, null);
	}

	@Test
	void encodedEnvironmentIsDecodedEqual() throws IOException {
		for (ProgramEnvironment environment : new ProgramEnvironment[] {full(), minimal()})
			assertEquals(environment, ProgramEnvironment.decodeFromBase64(environment.encodeToBase64()));
	}

	@Test
	void legacyEncodingIsDecodedEqual() throws IOException {
		// The same decodeFromBase64 also accepts the legacy form, so one decoder handles both
		// encodings.
		for (ProgramEnvironment environment : new ProgramEnvironment[] {full(), minimal()})
			assertEquals(environment, ProgramEnvironment.decodeFromBase64(environment.encode(true)));
	}

	@Test
	void vmParameterSetsTheSystemProperty() throws IOException {
		String prefix = "-Dln.base_program.ProgramEnvironment=";
		// The prefix names the system property; what follows it must be the Base64 text on its
		// own.
		String parameter = full().createVMParameter();

		assertTrue(parameter.startsWith(prefix), parameter);
		assertEquals(full(), ProgramEnvironment.decodeFromBase64(parameter.substring(prefix.length())));
	}

	@Test
	void getReadsTheSystemProperty() {
		System.clearProperty(ProgramEnvironment.SYSTEM_PROPERTY_NAME);
		// Without the property, get throws an Error; with text that is not Base64, the Error's
		// cause is an IOException. The property is left set to the full environment's encoding
		// afterwards.
		assertThrows(Error.class, ProgramEnvironment::get);
		System.setProperty(ProgramEnvironment.SYSTEM_PROPERTY_NAME, "not base64!");
		assertInstanceOf(IOException.class, assertThrows(Error.class, ProgramEnvironment::get).getCause());

		System.setProperty(ProgramEnvironment.SYSTEM_PROPERTY_NAME, full().encodeToBase64());
		assertEquals(full(), ProgramEnvironment.get());
	}
}
