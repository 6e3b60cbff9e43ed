/*
 * Holds an immutable major.minor.patch version with an optional alphanumeric build suffix, created
 * either from its parts or by parsing a string such as "1.2.3-rc1". Both factory paths end in the
 * private constructor, which runs the BEAM_INFO checks, and the reader constructor runs the same
 * checks after deserialising. toString produces the textual form the parser accepts, and $write
 * and the reader constructor must keep the same field order.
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
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class SemanticVersionId extends DeeplyImmutableBeamableValue implements SweetComparable<SemanticVersionId> {
    /**
     * Each check returns null when its rule holds and an error message otherwise; the
     * build-information rule rejects any string containing '-', '+' or '.'.
     */
    public static final BeamInfo<SemanticVersionId> BEAM_INFO = BeamInfo.of(SemanticVersionId.class, 779, 2239)
            .check(id -> id.majorNo >= 0 ? null : "majorNo must be >= 0, was " + id.majorNo)
            .check(id -> id.minorNo >= 0 ? null : "minorNo must be >= 0, was " + id.minorNo)
            .check(id -> id.patchNo >= 0 ? null : "patchNo must be >= 0, was " + id.patchNo)
            .check(id -> id.majorNo >= 0 ? null : "majorNo must be >= 0, was " + id.majorNo)
            .check(id -> isValidAdditionalBuildInformation(id.additionalBuildInformation) ? null : "invalid additionalBuildInformation, was " + id.additionalBuildInformation)
            .build();

    /**
     * Groups 1 to 3 capture the numbers and group 4 the optional suffix including its leading
     * hyphen; because of() and isValid() use matches(), the whole string must fit, so "1.2" or
     * "1.2.3+b" are rejected.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(-[0-9a-zA-Z]+)?");

    public static SemanticVersionId of(int majorNo, int minorNo, int patchNo, @Nullable String additionalBuildInformation) {
        return new SemanticVersionId(majorNo, minorNo, patchNo, additionalBuildInformation);
    }

    /**
     * Parses the textual form, e.g. "10.0.7-beta" yields 10, 0, 7 and "beta"; numbers too large
     * for an int make Integer.parseInt throw NumberFormatException.
     */
    public static SemanticVersionId of(String version) {
        Matcher m = VERSION_PATTERN.matcher(version);
        if (m.matches()) {
            MatchResult result = m.toMatchResult();
            int majorNo = Integer.parseInt(result.group(1));
            int minorNo = Integer.parseInt(result.group(2));
            int patchNo = Integer.parseInt(result.group(3));
            String additionalBuildInformation = null;
            if (result.group(4) != null) {
                // Drops the hyphen captured by group 4 so only the suffix text is stored.
                additionalBuildInformation = result.group(4).substring(1);
            }
            return SemanticVersionId.of(majorNo, minorNo, patchNo, additionalBuildInformation);
        }
        throw new IllegalArgumentException("invalid version string: " + version);
    }

    public static boolean isValid(String string) {
        return VERSION_PATTERN.matcher(string).matches();
    }

    // Members ****************************************************************

    public final int majorNo;
    public final int minorNo;
    public final int patchNo;
    @Nullable
    public final String additionalBuildInformation;

    @EnhancedBySuperJava
    private SemanticVersionId(int majorNo, int minorNo, int patchNo, @Nullable String additionalBuildInformation) {
        this.majorNo = majorNo;
        this.minorNo = minorNo;
        this.patchNo = patchNo;
        this.additionalBuildInformation = additionalBuildInformation;
        // Runs after all fields are set, so the checks see the complete object; a failing check
        // prevents the instance from being returned.
        BEAM_INFO.validate(this);
    }

    /**
     * Orders by major, then minor, then patch; the build information takes no part, so "1.2.3-a"
     * and "1.2.3" compare as 0.
     */
    @Override
    public int compareTo(@NotNull SemanticVersionId other) {
        int result = Integer.compare(majorNo, other.majorNo);
        if (result != 0) return result;
        result = Integer.compare(minorNo, other.minorNo);
        if (result != 0) return result;
        return Integer.compare(patchNo, other.patchNo);
    }

    @Override
    public String toString() {
        // When the suffix is alphanumeric, the output matches VERSION_PATTERN, so of(toString())
        // rebuilds an equal instance.
        if (additionalBuildInformation != null) {
            return majorNo + "." + minorNo + "." + patchNo + "-" + additionalBuildInformation;
        }
        return majorNo + "." + minorNo + "." + patchNo;
    }

    // private ****************************************************************

    private static boolean isValidAdditionalBuildInformation(@Nullable String additionalBuildInformation) {
        return additionalBuildInformation == null || (
                !additionalBuildInformation.contains("-")
                        && !additionalBuildInformation.contains("+")
                        && !additionalBuildInformation.contains(".")
        );
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected SemanticVersionId(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Values are read in the same order $write emits them; changing either order alone would
        // shift fields on deserialisation.
        ValueReader valueReader = reader.position("majorNo");
        majorNo = valueReader.readInt();
        minorNo = valueReader.readInt();
        patchNo = valueReader.readInt();
        additionalBuildInformation = valueReader.readNullable(ValueReader::readString);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(SemanticVersionId id, ValueWriter writer) throws IOException {
        writer.writeInt(id.majorNo).writeInt(id.minorNo).writeInt(id.patchNo).writeString(id.additionalBuildInformation);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SemanticVersionId that = (SemanticVersionId) o;
        // Unlike compareTo, equality also takes the build information into account, with null
        // equal only to null.
        return majorNo == that.majorNo
                && minorNo == that.minorNo
                && patchNo == that.patchNo
                && Objects.equals(additionalBuildInformation, that.additionalBuildInformation);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal instances always get equal hashes.
        return Objects.hash(majorNo, minorNo, patchNo, additionalBuildInformation);
    }
}
