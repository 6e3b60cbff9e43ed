/*
 * Holds a random 128-bit installation identifier as two longs and moves it between memory and a
 * versioned local file. generate builds a fresh value from a random Uuid. The file methods hand
 * the work to ProgramPaths, always with FILE_VERSION and the file name id.ln2 inside the given
 * directory. The serialized form is the two longs back to back, so the reader constructor and
 * $write must keep the same field order.
 */
package com.calnolio.program;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.DirectoryPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;

/**
 * ID identifying a program installation.
 */
@EnhancedBySuperJava
public final class InstallationId extends DeeplyImmutableBeamableValue {
    /**
     * Both constructors end by validating against this descriptor, which adds no field checks of
     * its own, so any pair of longs is accepted.
     */
    public static final BeamInfo<InstallationId> BEAM_INFO = BeamInfo.of(InstallationId.class, 779, 2244);

    /**
     * The read and both write overloads pass this same version to ProgramPaths.
     */
    private static final int FILE_VERSION = 2;
    private static final String FILE_NAME = "id.ln2";

    public final long mostSignificantBits;
    public final long leastSignificantBits;

    public static InstallationId generate() {
        final Uuid id = Uuid.ofRandom();
        return new InstallationId(id.mostSignificantBits, id.leastSignificantBits);
    }

    public static InstallationId materializeFromLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath) throws IOException {
        // An empty result means the file is absent and becomes a FileNotFoundException naming the
        // full path. Other read failures surface as the declared IOException.
        return programPaths.materializeFromLocalFile(
                InstallationId.class,
                FILE_VERSION,
                directoryPath.filePathOf(FILE_NAME)
        ).orElseThrow(() -> new FileNotFoundException("file not found: " + directoryPath.filePathOf(FILE_NAME)));
    }

    public void beamToLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath) throws IOException {
        programPaths.beamToLocalFile(
                this,
                FILE_VERSION,
                directoryPath.filePathOf(FILE_NAME)
        );
    }

    public void beamToLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath, TransporterSettings.Version transporterVersion) throws IOException {
        // Same as the two-argument overload, but the caller chooses the transporter format
        // version.
        programPaths.beamToLocalFile(
                this,
                FILE_VERSION,
                directoryPath.filePathOf(FILE_NAME),
                transporterVersion
        );
    }

    @EnhancedBySuperJava
    private InstallationId(long mostSignificantBits, long leastSignificantBits) {
        this.mostSignificantBits = mostSignificantBits;
        this.leastSignificantBits = leastSignificantBits;
        // Runs only after both fields are set, so the validator sees the complete value.
        BEAM_INFO.validate(this);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected InstallationId(BeamableObjectReader reader) throws IOException {
        super(reader);
        // The reader is positioned at the first field and then reads in sequence, so the second
        // readLong yields leastSignificantBits in the same order $write emits them.
        ValueReader values = reader.position("mostSignificantBits");
        mostSignificantBits = values.readLong();
        leastSignificantBits = values.readLong();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(InstallationId id, ValueWriter writer) throws IOException {
        writer.writeLong(id.mostSignificantBits).writeLong(id.leastSignificantBits);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            InstallationId other = (InstallationId) o;
            // Two ids are equal only when both 64-bit halves match.
            return mostSignificantBits == other.mostSignificantBits && leastSignificantBits == other.leastSignificantBits;
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(mostSignificantBits, leastSignificantBits);
    }
}
