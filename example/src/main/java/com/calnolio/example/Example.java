/*
 * Sets up a small program installation in a folder, then round-trips two files through the library
 * and prints what it reads back. The folder is taken from the first argument, or a new temporary
 * directory if there is none. An environment is published as a system property so that
 * ProgramPaths can be resolved from it. A descriptor is written signed with a freshly generated
 * key and read back with that key's verifier. A launch configuration built from the read
 * descriptor is written as text and parsed again. Each printout ends with an equality check
 * between the value written and the value read.
 */
package com.calnolio.example;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.time.LocalDate;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.ShallOverwriteFileCallback;
import com.calnolio.program.CalendarVersion;
import com.calnolio.program.DataTransferMethod;
import com.calnolio.program.JdkId;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramExecutionMode;
import com.calnolio.program.ProgramLaunchConfiguration;
import com.calnolio.program.ProgramLaunchConfigurationBuilder;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramType;
import com.calnolio.program.RamSettings;
import com.calnolio.program.ReleaseLifeCycleState;
import com.calnolio.program.SwReleaseId;
import com.calnolio.program.SwReleaseInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What a software manager does with the library for a small made-up program, "Notes", installed in the folder
 * given on the command line (or a temporary one): it writes the program's signed descriptor and reads it back,
 * then writes the program's launch configuration and parses it again.
 */
public final class Example {

	/**
	 * Writes files into the folder and may create it; any I/O failure is thrown straight out of
	 * main.
	 */
	public static void main(String[] args) throws IOException {
		// A missing, empty or blank first argument falls back to a fresh temporary directory with
		// the calnolio-example prefix.
		Path folder = args.length > 0 && !args[0].isBlank() ? Path.of(args[0]) : Files.createTempDirectory("calnolio-example");
		// createDirectories does nothing if the folder already exists. The path is made absolute,
		// so later file paths do not depend on the working directory.
		DirectoryPath installationDir = DirectoryPath.of(Files.createDirectories(folder).toAbsolutePath().toString());

		// The environment the program is started in; ProgramPaths.get() finds its installation directory through it.
		ProgramEnvironment environment = ProgramEnvironment.of(IList.of(), false, SwReleaseId.of("3.1+45"), null,
			installationDir.filePathOf("notes-1.2+7.ln6"), installationDir, "notes", "Notes", "localhost", "localhost",
			ProxySettings.of(ProxySettings.Type.NONE, null, null, null), installationDir.filePathOf("notes.ln9"), "en", 1.0,
			null, null, null, null, null);
		// The property must be set before ProgramPaths.get() on the next line, because that call
		// reads the encoded environment from it.
		System.setProperty(ProgramEnvironment.SYSTEM_PROPERTY_NAME, environment.encodeToBase64());
		ProgramPaths paths = ProgramPaths.get();

		// The signed program descriptor.
		PrivateKey2048Store signingKey = PrivateKey2048Store.generate("example-key");
		// The descriptor's release 1.2+7 differs from the 3.1+45 that the environment gives for
		// the software manager.
		ProgramDescriptor descriptor = ProgramDescriptor.of(SwReleaseId.of("3.0+1"),
			SwReleaseInfo.of("notes", "Notes", SwReleaseId.of("1.2+7"), false, LocalDate.of(2024, 1, 31),
				ReleaseLifeCycleState.GENERAL_AVAILABLE, null, CalendarVersion.of("240131+7")),
			"notes", "Notes", ProgramType.OFFLINE, false, IList.of(), "notes", IList.of(), IList.of(),
			JdkId.parse("openjdk-17.0.2+8"), IList.of(), IList.of(), "com.example.notes", "com.example.notes.Main",
			IList.of("--verbose"), RamSettings.of(128, 1024, 50), false, DataTransferMethod.BEAMABLES,
			ProgramExecutionMode.PROGRAM_ONLY);
		// The file name comes from the descriptor itself, so the lookup below can find it in the
		// installation directory without being told the name.
		FilePath descriptorFile = installationDir.filePathOf(descriptor.calcFileName());
		// The signature is made with the private key generated above, and an existing file of the
		// same name is overwritten.
		descriptor.write(descriptorFile.name(), signingKey, FileTunnels.create(descriptorFile, ShallOverwriteFileCallback.OVERWRITE));
		// Reading only succeeds if the signature checks out against the verifier of that same key,
		// so a descriptor signed with another key would not be accepted here.
		ProgramDescriptor read = ProgramDescriptor.read(
			ProgramDescriptor.lookupProgramDescriptorFile(installationDir.toFileSystemPath()), signingKey.verifierLookup());
		System.out.println("descriptor file:    " + descriptorFile);
		System.out.println("descriptor read:    " + read.programId + " " + read.swReleaseInfo.swReleaseId
			+ " (calendar version " + read.swReleaseInfo.calendarVersion + "), JDK " + read.jdkId
			+ ", max heap " + read.ramSettings.maxHeapSize + " MB, equal to the one written: " + read.equals(descriptor));

		// The launch configuration of that release.
		ProgramLaunchConfiguration configuration = ProgramLaunchConfigurationBuilder.of(paths)
			.softwareManagerSwReleaseId(environment.softwareManagerSwReleaseId)
			.jdkId(read.jdkId)
			.jdkParameters(ObjectIterable.of("-Xmx" + read.ramSettings.maxHeapSize + "m"))
			.resources(ObjectIterable.of(paths.programDirectory.resourceDirectory.filePathOf("notes-1.2.jar")))
			.mainModule(read.mainModule)
			.mainClass(read.mainClass)
			.mainClassArguments(read.mainClassParameters)
			.programEnvironment(environment)
			.build();
		FilePath configurationFile = installationDir.filePathOf("notes.cfg");
		try (WRandomAccessByteTunnel out = FileTunnels.create(configurationFile, ShallOverwriteFileCallback.OVERWRITE)) {
			// The configuration's toString() text, encoded as UTF-8, is the form that parse reads
			// back. The try block closes the tunnel before parse opens the file.
			out.write(configuration.toString().getBytes(StandardCharsets.UTF_8));
		}
		ProgramLaunchConfiguration parsed = ProgramLaunchConfiguration.parse(paths, configurationFile);
		System.out.println("launch config file: " + configurationFile);
		System.out.println("launch config read: JDK " + parsed.jdkId + ", module " + parsed.mainModule + ", class "
			+ parsed.mainClass + ", arguments " + parsed.mainClassArguments + ", JDK parameters " + parsed.jdkParameters);
		// The environment is stored inside the configuration text, so the final equality check
		// shows whether it survived encoding and parsing.
		System.out.println("                    resources " + parsed.resources + ", software manager "
			+ parsed.softwareManagerSwReleaseId + ", environment of " + parsed.programEnvironment.programName
			+ " equal to the one written: " + environment.equals(parsed.programEnvironment));
	}
}
