/*
 * Names a release folder as a SwReleaseId optionally followed by '#' and a non-negative number, as
 * in "<id>#3", and converts between that text and an immutable value. of(String) first checks
 * isValid, then splits at the first '#'; a missing suffix means version 0. toString writes the
 * suffix only for versions above 0, so "<id>#0" and "<id>" parse to equal values and both print as
 * "<id>". Instances sort by release id first and version second.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.SweetComparable;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * SwReleaseIDs in folders may be appended with a '#' and a version number.
 */
@EnhancedBySuperJava
public final class SwReleaseDirectory extends DeeplyImmutableBeamableValue implements SweetComparable<SwReleaseDirectory> {
    public static final BeamInfo<SwReleaseDirectory> BEAM_INFO = BeamInfo.of(SwReleaseDirectory.class, 779, 2246)
            .renamed("swReleaseID", "swReleaseId")
            .renamed("versionNumber", "versionNo")
            .build();

    // static methods *********************************************************

    public static SwReleaseDirectory of(@NotNull SwReleaseId swReleaseId, int versionNo) {
        return new SwReleaseDirectory(swReleaseId, versionNo);
    }

    /**
     * Equivalent to a directory name without a '#' suffix.
     */
    public static SwReleaseDirectory of(@NotNull SwReleaseId swReleaseId) {
        return SwReleaseDirectory.of(swReleaseId, 0);
    }

    /**
     * Throws IllegalArgumentException for names isValid rejects, so the parse below only sees text
     * that has already passed validation.
     */
    public static SwReleaseDirectory of(String name) {
        if (!isValid(name)) throw new IllegalArgumentException(name + " is not a version dir");
        // Only the first '#' splits; in "x#1#2" the part after it is "1#2", which isValid has
        // already rejected.
        int p = name.indexOf('#');
        if (p < 0) return SwReleaseDirectory.of(SwReleaseId.of(name), 0);
        String prefix = name.substring(0, p);
        String versionString = name.substring(p + 1);
        return SwReleaseDirectory.of(SwReleaseId.of(prefix), Integer.parseInt(versionString));
    }

    /**
     * Returns false rather than throwing for a bad number: an empty suffix as in "x#", non-digits,
     * or a value beyond int range all raise NumberFormatException, and a negative value such as
     * "x#-1" fails the >= 0 test.
     */
    public static boolean isValid(String name) {
        int p = name.indexOf('#');
        if (p < 0) return SwReleaseId.isValid(name);

        try {
            String versionString = name.substring(p + 1);
            String prefix = name.substring(0, p);
            return SwReleaseId.isValid(prefix) && Integer.parseInt(versionString) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // members ****************************************************************

    @NotNull
    public final SwReleaseId swReleaseId;
    public final int versionNo;

    @EnhancedBySuperJava
    private SwReleaseDirectory(@NotNull SwReleaseId swReleaseId, int versionNo) {
        this.swReleaseId = swReleaseId;
        this.versionNo = versionNo;
        BEAM_INFO.validate(this);
    }

    // operations *************************************************************

    public SwReleaseDirectory increase(int change) {
        // Returns a new instance with versionNo shifted by change, leaving this one untouched;
        // e.g. "x#2" increased by 3 gives "x#5", and the result passes through the same
        // constructor validation.
        return new SwReleaseDirectory(swReleaseId, versionNo + change);
    }

    @Override
    public int compareTo(@NotNull SwReleaseDirectory o) {
        // Release id order dominates; the version number only decides between directories of the
        // same release.
        int result = swReleaseId.compareTo(o.swReleaseId);
        if (result != 0) return result;
        return Integer.compare(versionNo, o.versionNo);
    }

    @Override
    public String toString() {
        // A versionNo of 0 prints without the suffix, matching how of(String) reads a name without
        // '#'.
        return swReleaseId + (versionNo > 0 ? "#" + versionNo : "");
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected SwReleaseDirectory(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reads the id, then the version, the same order $write emits them; changing either order
        // alone would misread stored data.
        ValueReader valueReader = reader.position("swReleaseId");
        swReleaseId = valueReader.readBeamable(SwReleaseId.class);
        versionNo = valueReader.readInt();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(SwReleaseDirectory directory, ValueWriter writer) throws IOException {
        writer.writeBeamable(directory.swReleaseId).writeInt(directory.versionNo);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SwReleaseDirectory that = (SwReleaseDirectory) o;
        return Objects.equals(swReleaseId, that.swReleaseId) && versionNo == that.versionNo;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(swReleaseId, versionNo);
    }
}
