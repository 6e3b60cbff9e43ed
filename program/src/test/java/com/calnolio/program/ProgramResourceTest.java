/*
 * Checks ProgramResource signing and reading. sign turns a file into a signed container under
 * version 5. read returns the original bytes only for the same version, the same file name and a
 * verifier of the signing key. Otherwise it throws OpenTunnelFailedException. It also checks how
 * OS and architecture decide where a resource applies, and which arguments of refuses.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.misc.CpuArchitecture;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.file.FilePath;
import com.calnolio.file.RelativeFileSystemPath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ProgramResourceTest {

    /**
     * Both signed and hashed into each resource's checksum, so bytes read back can be compared
     * with the checksum and the length.
     */
    private static final byte[] CONTENT = "the resource's bytes".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path tmp;

    /**
     * Only OS, architecture and length vary; the path, checksum, coordinates and version stay
     * fixed.
     */
    private static ProgramResource resource(OperatingSystem os, CpuArchitecture arch, long length) {
        return ProgramResource.of(RelativeFileSystemPath.of("lib/notes-1.2.jar"), length, Sha256.of(CONTENT), true,
                os, arch, IList.of(), false, "com.example", "notes", SemanticVersionId.of("1.2.0"));
    }

    private FilePath signed(PrivateKey2048Store key) throws IOException {
        FilePath in = FilePath.of(Files.write(tmp.resolve("notes-1.2.jar"), CONTENT).toString());
        FilePath out = FilePath.of(tmp.resolve("notes-1.2.ln5").toString());
        // The version passed here must match the one given to read; 6 is refused later.
        ProgramResource.sign(in, out, key, 5);
        return out;
    }

    @Test
    void signedResourceIsReadBack() throws IOException {
        ProgramResource resource = resource(null, null, CONTENT.length);
        PrivateKey2048Store key = PrivateKey2048Store.generate("resource-key");
        FilePath out = signed(key);

        // The name is passed separately from the path, and a different name is refused, so the
        // name is bound into what is verified.
        try (RParticleTunnel tunnel = ProgramResource.read(out, out.name(), 5, key.verifierLookup())) {
            byte[] read = tunnel.readRemaining();
            assertArrayEquals(CONTENT, read);
            assertEquals(resource.checksum, Sha256.of(read));
            assertEquals(resource.length, read.length);
        }
    }

    @Test
    void applicabilityFollowsOsAndArchitecture() {
        // A null OS and architecture make a resource apply to any OS and any architecture.
        ProgramResource any = resource(null, null, 1);
        // With only an OS set, the architecture stays open: this Linux resource applies to x86_64
        // too.
        ProgramResource linux = resource(OperatingSystem.LINUX, null, 1);
        ProgramResource linuxArm = resource(OperatingSystem.LINUX, CpuArchitecture.AARCH64, 1);
        assertAll(
                () -> assertTrue(any.isApplicableFor(OperatingSystem.WINDOWS)),
                () -> assertTrue(any.isApplicableFor(CpuArchitecture.X86_64)),
                () -> assertTrue(linux.isApplicableFor(OperatingSystem.LINUX)),
                () -> assertFalse(linux.isApplicableFor(OperatingSystem.MAC_OS)),
                () -> assertTrue(linux.isApplicableFor(CpuArchitecture.X86_64)),
                () -> assertTrue(linuxArm.isApplicableFor(CpuArchitecture.AARCH64)),
                () -> assertFalse(linuxArm.isApplicableFor(CpuArchitecture.X86_64)));
    }

    @Test
    void architectureWithoutOsAndLengthZeroAreRefused() {
        // Giving an architecture without an OS is refused, and so is a length of 0.
        assertAll(
                () -> assertThrows(IllegalArgumentException.class, () -> resource(null, CpuArchitecture.X86_64, 1)),
                () -> assertThrows(IllegalArgumentException.class, () -> resource(OperatingSystem.LINUX, null, 0)));
    }

    @Test
    void readWithAnotherVersionNameOrKeyIsRefused() throws IOException {
        PrivateKey2048Store key = PrivateKey2048Store.generate("resource-key");
        FilePath out = signed(key);
        // The three reads differ from the signing in one thing each: version 6, the name
        // "other-1.2.ln5", or a new key that has the same hint.
        assertAll(
                () -> assertThrows(OpenTunnelFailedException.class,
                        () -> ProgramResource.read(out, out.name(), 6, key.verifierLookup())),
                () -> assertThrows(OpenTunnelFailedException.class,
                        () -> ProgramResource.read(out, "other-1.2.ln5", 5, key.verifierLookup())),
                () -> assertThrows(OpenTunnelFailedException.class, () -> ProgramResource.read(out, out.name(), 5,
                        PrivateKey2048Store.generate("resource-key").verifierLookup())));
    }
}
