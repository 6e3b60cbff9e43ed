/*
 * Holds the minimum, maximum and relative maximum heap size of the program as an immutable,
 * serializable value checked by BEAM_INFO on every construction, including deserialization. The
 * settings can be stored in a fixed file inside a local directory, read back from it, or deleted,
 * with the storing and reading delegated to ProgramPaths using one shared file type id and file
 * name.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.DirectoryPath;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

/**
 * RAM settings of the program
 */
@EnhancedBySuperJava
public final class RamSettings extends FacelessBeamableValue {

    /**
     * Minimum heap size - default is 128.
     */
    public final int minHeapSize;

    /**
     * Maximum heap size - default is 512.
     */
    public final int maxHeapSize;

    /**
     * Maximum heap size as a percentage.<br>
     * The value must be between 0 and 100 (%).<br>
     * Default value is 50 (%).
     */
    public final int maxHeapSizeRel;

    /**
     * Requires minHeapSize of at least 64, maxHeapSize not below minHeapSize, and maxHeapSizeRel
     * from 0 to 100 inclusive; for example, of(64, 32, 50) fails the second check.
     */
    public static final BeamInfo<RamSettings> BEAM_INFO = BeamInfo.of(RamSettings.class, 779, 2657)
            .check(r -> r.minHeapSize >= 64 ? null : "minHeapSize must be at least 64, was " + r.minHeapSize)
            .check(r -> r.maxHeapSize >= r.minHeapSize ? null : "maxHeapSize must be at least minHeapSize, " +
                    "minHeapSize was " + r.minHeapSize + ", maxHeapSize was " + r.maxHeapSize)
            .check(r -> r.maxHeapSizeRel >= 0 && r.maxHeapSizeRel <= 100 ? null : "maxHeapSizeRel " +
                    "must be between 0 and 100, was " + r.maxHeapSizeRel)
            .build();

    /**
     * Must stay below BEAM_INFO, because this call runs validation during static initialization
     * and would find BEAM_INFO still null if the order were swapped.
     */
    public static final RamSettings DEFAULT = RamSettings.of(128, 512, 50);

    /**
     * The type id and file name are shared by the read, write and delete methods below, so
     * changing either one leaves previously written files unreadable by name or by type.
     */
    private static final int LOCAL_FILE_TYPE_ID = 18;
    private static final String LOCAL_FILE_NAME = "ramsettings.ln18";


    public static RamSettings of(final int minHeapSize, final int maxHeapSize, final int maxHeapSizeRel) {
        return new RamSettings(minHeapSize, maxHeapSize, maxHeapSizeRel);
    }

    @EnhancedBySuperJava
    private RamSettings(final int minHeapSize, final int maxHeapSize, final int maxHeapSizeRel) {
        this.minHeapSize = minHeapSize;
        this.maxHeapSize = maxHeapSize;
        this.maxHeapSizeRel = maxHeapSizeRel;

        BEAM_INFO.validate(this);
    }


    /**
     * Reads the settings file in localDir through ProgramPaths with the same class, type id and
     * file name that beamToLocalFile uses.
     */
    public static Optional<RamSettings> materializeFromLocalFile(
            final ProgramPaths programPaths, final DirectoryPath localDir)
            throws IOException
    {
        return programPaths.materializeFromLocalFile(
                RamSettings.class,
                LOCAL_FILE_TYPE_ID,
                localDir.filePathOf(LOCAL_FILE_NAME)
        );
    }

    /**
     * Writes this value to the same file and type id that materializeFromLocalFile reads.
     */
    public void beamToLocalFile(final ProgramPaths programPaths, final DirectoryPath localDir)
            throws IOException
    {
        programPaths.beamToLocalFile(this, LOCAL_FILE_TYPE_ID, localDir.filePathOf(LOCAL_FILE_NAME));
    }

    /**
     * Uses only the file name and does not go through ProgramPaths.
     */
    public static void deleteIfExists(final DirectoryPath localDir) throws IOException {
        localDir.filePathOf(LOCAL_FILE_NAME).deleteIfExists();
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected RamSettings(final BeamableObjectReader reader) throws IOException {
        super(reader);
        // The three ints are read in the order $write writes them.
        final ValueReader r = reader.position("minHeapSize");
        minHeapSize = r.readInt();
        maxHeapSize = r.readInt();
        maxHeapSizeRel = r.readInt();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(final RamSettings settings, final ValueWriter writer) throws IOException {
        writer.writeInt(settings.minHeapSize).writeInt(settings.maxHeapSize).writeInt(settings.maxHeapSizeRel);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            final RamSettings other = (RamSettings) o;
            // Compares the same three fields that hashCode hashes.
            return minHeapSize == other.minHeapSize && maxHeapSize == other.maxHeapSize
                    && maxHeapSizeRel == other.maxHeapSizeRel;
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(minHeapSize, maxHeapSize, maxHeapSizeRel);
    }
}
