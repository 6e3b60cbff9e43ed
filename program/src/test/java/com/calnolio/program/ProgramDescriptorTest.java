/*
 * Checks that a program descriptor written by Descriptors.write and signed with a generated key
 * reads back equal through ProgramDescriptor.read. It also checks that the read fails with
 * OpenTunnelFailedException when the file is renamed, when a single byte is flipped, or when a
 * different key's verifier is given. Last, it checks lookupProgramDescriptorFile, which must
 * resolve exactly one ".ln6" file from a directory or file path and throws IOException when there
 * are none or several. All tests share the static KEY, and each gets a fresh temporary directory.
 */
package com.calnolio.program;

import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProgramDescriptorTest {
    /**
     * Generated once for the class; tests that need a different verifier generate their own keys
     * instead.
     */
    private static final PrivateKey2048Store KEY = PrivateKey2048Store.generate("descriptor-test");

    @TempDir
    Path temp;

    private DirectoryPath dir() {
        return DirectoryPath.of(temp.toString());
    }

    private static ProgramDescriptor descriptor(ProgramExecutionMode mode) {
        // Every descriptor here has the same release and RAM settings, so they differ only in
        // execution mode.
        return Descriptors.descriptor(Descriptors.releaseInfo(CalendarVersion.of("240131+7")), RamSettings.of(256, 2048, 25), mode);
    }

    @Test
    void aWrittenDescriptorReadsBackEqual() throws IOException {
        ProgramDescriptor descriptor = descriptor(ProgramExecutionMode.SERVICE_AND_PROGRAM);
        FilePath file = Descriptors.write(descriptor, dir(), KEY);
        // The file name is produced by the write path, not passed in, and it carries the ".ln6"
        // suffix that the lookup searches for.
        assertEquals("notes-1.2-rc1+7.ln6", file.name());

        ProgramDescriptor read = ProgramDescriptor.read(file, KEY.verifierLookup());
        assertEquals(descriptor, read);
        assertEquals(RamSettings.of(256, 2048, 25), read.ramSettings);
        assertEquals(ProgramExecutionMode.SERVICE_AND_PROGRAM, read.programExecutionMode);
        // The descriptor read back reports service capability for SERVICE_AND_PROGRAM mode.
        assertTrue(read.serviceCapable);
    }

    @Test
    void aRenamedFileIsRefused() throws IOException {
        FilePath file = Descriptors.write(descriptor(ProgramExecutionMode.PROGRAM_ONLY), dir(), KEY);
        // Only the name changes, not the bytes, yet read must fail, so the file name is part of
        // what gets verified.
        Path renamed = Files.move(temp.resolve(file.name()), temp.resolve("notes-1.3+8.ln6"));
        assertThrows(OpenTunnelFailedException.class,
                () -> ProgramDescriptor.read(FilePath.of(renamed.toString()), KEY.verifierLookup()));
    }

    @Test
    void aChangedByteIsRefused() throws IOException {
        FilePath file = Descriptors.write(descriptor(ProgramExecutionMode.PROGRAM_ONLY), dir(), KEY);
        Path path = temp.resolve(file.name());
        byte[] original = Files.readAllBytes(path);
        // Flips the lowest bit of the first, middle and last byte, each time starting from the
        // unchanged copy, so that each read sees exactly one altered byte.
        for (int position : new int[] {0, original.length / 2, original.length - 1}) {
            byte[] changed = original.clone();
            changed[position] ^= 1;
            Files.write(path, changed);
            assertThrows(OpenTunnelFailedException.class, () -> ProgramDescriptor.read(file, KEY.verifierLookup()),
                    "byte " + position);
        }
    }

    @Test
    void anotherKeyIsRefused() throws IOException {
        FilePath file = Descriptors.write(descriptor(ProgramExecutionMode.PROGRAM_ONLY), dir(), KEY);
        // The same hint with a new key pair must still fail, so verification depends on the key
        // itself and not only on its hint.
        PrivateKey2048Store sameHint = PrivateKey2048Store.generate(KEY.cryptoHint);
        PrivateKey2048Store otherHint = PrivateKey2048Store.generate("other");
        assertThrows(OpenTunnelFailedException.class, () -> ProgramDescriptor.read(file, sameHint.verifierLookup()));
        assertThrows(OpenTunnelFailedException.class, () -> ProgramDescriptor.read(file, otherHint.verifierLookup()));
    }

    @Test
    void lookupFindsTheOneDescriptorAndRefusesNoneOrSeveral() throws IOException {
        DirectoryPath dir = dir();
        // A ".ln9" file is not a candidate, so a directory holding only it has no descriptor and
        // the lookup throws.
        Files.writeString(temp.resolve("notes.ln9"), "not a descriptor");
        assertThrows(IOException.class, () -> ProgramDescriptor.lookupProgramDescriptorFile(dir.toFileSystemPath()));

        FilePath file = Descriptors.write(descriptor(ProgramExecutionMode.PROGRAM_ONLY), dir, KEY);
        // A directory with the ".ln6" suffix is not counted, so the written file stays the single
        // match.
        Files.createDirectory(temp.resolve("sub.ln6"));
        assertEquals(file, ProgramDescriptor.lookupProgramDescriptorFile(dir.toFileSystemPath()));
        assertEquals(file, ProgramDescriptor.lookupProgramDescriptorFile(file.toFileSystemPath()));

        // The copy makes two ".ln6" files, so the directory lookup refuses; a non-descriptor file
        // and a missing path are refused as well.
        Files.copy(temp.resolve(file.name()), temp.resolve("copy.ln6"));
        assertThrows(IOException.class, () -> ProgramDescriptor.lookupProgramDescriptorFile(dir.toFileSystemPath()));
        assertThrows(IOException.class, () -> ProgramDescriptor.lookupProgramDescriptorFile(dir.fileSystemPathOf("notes.ln9")));
        assertThrows(IOException.class, () -> ProgramDescriptor.lookupProgramDescriptorFile(FileSystemPath.of(temp.resolve("absent").toString())));
    }
}
