package com.calnolio.program;

import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.RelativeFileSystemPath;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Defines a native library file by its path, size and checksum.
 */
@EnhancedBySuperJava
public final class NativeLibrary extends DeeplyImmutableBeamableValue {

    /**
     * Creates a native library beam object with the given path, size and checksum.
     *
     * @param path     The relative path of the library file.
     * @param length   The size in bytes of the library binary file.
     * @param checksum The checksum for the library binary file.
     */
    public static NativeLibrary of(
        @NotNull final RelativeFileSystemPath path,
        final long length,
        @NotNull final Sha256 checksum) {
        return new NativeLibrary(path, length, checksum);
    }

    /**
     * Creates a library definition.
     *
     * @param path     The relative path of the library file.
     * @param length   The size in bytes of the library binary file.
     * @param checksum The checksum for the library binary file.
     */
    @EnhancedBySuperJava
    private NativeLibrary(
        @NotNull
        final RelativeFileSystemPath path,
        final long length,
        @NotNull
        final Sha256 checksum) {
        super();
        this.path = path;
        this.length = length;
        this.checksum = checksum;
        // Checked against BEAM_INFO before the object is returned.
        BEAM_INFO.validate(this);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected NativeLibrary(final BeamableObjectReader reader) throws IOException {
        super(reader);
        final ValueReader valueReader = reader.position("path");
        path = valueReader.readBeamableParticle(RelativeFileSystemPath.BEAM_INFO);
        length = valueReader.readLong();
        checksum = valueReader.readBeamable(Sha256.class);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(final NativeLibrary library, final ValueWriter writer) throws IOException {
        // The order here must match the reading constructor. The path is written as a particle,
        // not as a full beamable.
        writer.writeBeamableParticle(library.path).writeLong(library.length).writeBeamable(library.checksum);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            final var other = (NativeLibrary) o;
            // Two entries with the same path but a different size or checksum are not equal.
            return Objects.equals(path, other.path) && length == other.length
                && Objects.equals(checksum, other.checksum);
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(path, length, checksum);
    }

    /**
     * Data that stored the path under the field name "name" is mapped onto path.
     */
    public static final BeamInfo<NativeLibrary> BEAM_INFO = BeamInfo.of(NativeLibrary.class, 779, 2223).renamed("name", "path").build();
    /**
     * The relative path of the library file.
     */
    @NotNull
    public final RelativeFileSystemPath path;
    /**
     * The size of the library binary file in bytes.
     */
    public final long length;
    /**
     * The checkSum of the library binary file.
     */
    @NotNull
    public final Sha256 checksum;

}
