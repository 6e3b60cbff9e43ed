/*
 * Checks that ComputerInfo saved into a program directory's computer directory is found both by
 * ComputerInfo.load and by ProgramDirectory.computerInfo. It also checks that a refusing overwrite
 * callback keeps the existing file, and that a missing file surfaces as an IllegalStateException
 * caused by an IOException.
 */
package com.calnolio.program;

import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.ShallOverwriteFileCallback;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ComputerInfoTest {

	@TempDir
	Path tmp;

	@Test
	void savedInfoIsReadBackThroughProgramDirectory() throws IOException {
		ProgramDirectory programDirectory = new ProgramDirectory(DirectoryPath.of(tmp.toString()), OperatingSystem.get());
		ComputerInfo info = ComputerInfo.generate();
		info.save(programDirectory.computerDirectory, ShallOverwriteFileCallback.OVERWRITE);

		// The computer directory is the .computer subdirectory, and the saved file is named
		// computer.ln1.
		assertTrue(tmp.resolve(".computer/computer.ln1").toFile().isFile());
		assertEquals(info, ComputerInfo.load(programDirectory.computerDirectory));
		assertEquals(info, programDirectory.computerInfo());
	}

	@Test
	void existingFileIsKeptWhenTheCallbackSaysNo() throws IOException {
		DirectoryPath dir = DirectoryPath.of(tmp.toString());
		ComputerInfo first = ComputerInfo.generate();
		first.save(dir, ShallOverwriteFileCallback.OVERWRITE);

		// A callback that returns false makes save throw FileAlreadyExistsException, and the first
		// info is still what loads.
		assertThrows(FileAlreadyExistsException.class, () -> ComputerInfo.generate().save(dir, file -> false));
		assertEquals(first, ComputerInfo.load(dir));
	}

	@Test
	void missingComputerFileIsIllegalState() {
		ProgramDirectory programDirectory = new ProgramDirectory(DirectoryPath.of(tmp.toString()), OperatingSystem.get());

		IllegalStateException e = assertThrows(IllegalStateException.class, programDirectory::computerInfo);
		assertInstanceOf(IOException.class, e.getCause());
	}
}
