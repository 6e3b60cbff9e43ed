/*
 * Holds the running program's directory in one lazily built instance, and stores Beamable object
 * graphs in local files. Writing beams the graph in binary encoding through a chain of layers:
 * particle framing, masking encryption, the file's name, a numeric file type id, and then the file
 * itself. Reading opens the same layers in the same nesting. The caller passes the file, and with
 * it its name, and the type id on both sides, so they must agree between the write and the read of
 * one file.
 */
package com.calnolio.program;

import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.ShallOverwriteFileCallback;
import com.calnolio.program._internal.Masking;

import java.io.IOException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * The paths of the running program: its program directory (the installation directory of the
 * {@link ProgramEnvironment}), and the local state files written and read the way {@link ComputerInfo} does.
 */
public final class ProgramPaths {

    /**
     * Set once by get and never reassigned afterwards, so it lives for the rest of the JVM.
     */
    private static ProgramPaths instance;

    /**
     * The first call builds the directory from whatever ProgramEnvironment.get returns at that
     * moment, together with the current OS. Later calls return that same instance even if the
     * environment has changed since, so the environment must be in place before the first call.
     */
    public static synchronized ProgramPaths get() {
        if (instance == null) {
            instance = new ProgramPaths(new ProgramDirectory(ProgramEnvironment.get().installationDir, OperatingSystem.get()));
        }
        return instance;
    }

    @NotNull
    public final ProgramDirectory programDirectory;

    private ProgramPaths(@NotNull ProgramDirectory programDirectory) {
        this.programDirectory = programDirectory;
    }

    /**
     * Reads a local file of the given file type id; empty if there is no such file.
     */
    public <T extends Beamable> Optional<T> materializeFromLocalFile(@NotNull Class<T> type, int fileTypeId, @NotNull FilePath file) throws IOException {
        // Only a missing file yields empty; any failure after this check propagates from the
        // tunnels or the materializer.
        if (!file.exists()) {
            return Optional.empty();
        }
        // Nesting mirrors beamToLocalFile: the file tunnel is innermost, wrapped by the type id,
        // the name, decryption and particle decoding; closing the outer tunnel ends the read.
        try (RParticleTunnel tunnel =
            ParticleTunnels.read(
                EncryptedTunnels.read(
                    Masking.MASK_CRYPTO_FACTORY_LOOKUP,
                    NamedTunnels.read(
                        file.name(),
                        TypedTunnels.read(
                            fileTypeId,
                            FileTunnels.read(file))))))
        {
            // The requested type is handed to the materializer, and the result is wrapped because
            // a value was found.
            return Optional.of(Scotty.newMaterializer(tunnel).materializeObjectGraph(type));
        }
    }

    public void beamToLocalFile(@NotNull Beamable value, int fileTypeId, @NotNull FilePath file) throws IOException {
        // Defaults to transporter version V2; the other overload lets a caller write an older
        // version such as V1.
        beamToLocalFile(value, fileTypeId, file, TransporterSettings.Version.V2);
    }

    public void beamToLocalFile(@NotNull Beamable value, int fileTypeId, @NotNull FilePath file,
                                @NotNull TransporterSettings.Version version) throws IOException {
        // An existing file is overwritten without asking; the encoding is always BINARY here while
        // the version comes from the caller.
        try (Transporter transporter =
            Scotty.newTransporter(
                version,
                TransporterSettings.Encoding.BINARY,
                ParticleTunnels.write(
                    EncryptedTunnels.create(
                        Masking.MASK_CRYPTO_FACTORY,
                        NamedTunnels.create(
                            file.name(),
                            TypedTunnels.create(
                                fileTypeId,
                                FileTunnels.create(file, ShallOverwriteFileCallback.OVERWRITE)))))))
        {
            transporter.beamObjectGraph(value);
        }
    }
}
