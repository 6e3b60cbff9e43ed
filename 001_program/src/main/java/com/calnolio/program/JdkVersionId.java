/*
 * Holds a JDK release version as six validated fields and converts it to and from text and the
 * beam stream format. parse reads text with Runtime.Version; the private constructor and the
 * stream constructor both run the BEAM_INFO checks once every field is set. toString writes the
 * fields back in the same $VNUM(-$PRE)?+$BUILD(-$OPT)? layout. The reader constructor and $write
 * must use the same field order, and equals and hashCode use all six fields.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Defines the version of a JDK release.
 */
@EnhancedBySuperJava
public final class JdkVersionId extends DeeplyImmutableBeamableValue {

    /**
     * Returns the id represented by the given text, parsed as a {@link Runtime.Version}.
     */
    public static JdkVersionId parse(final String text) {
        // Runtime.Version.parse throws IllegalArgumentException on malformed text and already
        // requires a first number above zero. interim() and update() give 0 when absent, and
        // numbers after the third are dropped. A missing build becomes 0, so text without a
        // "+build" part fails the buildNo > 0 check.
        final var version = Runtime.Version.parse(text);
        return new JdkVersionId(
            version.feature(),
            version.interim(),
            version.update(),
            version.pre().orElse(null),
            version.build().orElse(0),
            version.optional().orElse(null));
    }

    /**
     * Construct the id with the given version numbers and optional identifiers.
     */
    @EnhancedBySuperJava
    private JdkVersionId(
        final int majorNo,
        final int minorNo,
        final int securityLevel,
        @Nullable final String preReleaseIdentifier,
        final int buildNo,
        @Nullable final String additionalBuildInformation) {
        super();

        this.majorNo = majorNo;
        this.minorNo = minorNo;
        this.securityLevel = securityLevel;
        this.preReleaseIdentifier = preReleaseIdentifier;
        this.buildNo = buildNo;
        this.additionalBuildInformation = additionalBuildInformation;

        // Must come after every field assignment, because the checks read the fields. An instance
        // that breaks a rule is never returned to the caller.
        BEAM_INFO.validate(this);
    }

    /**
     * Creates an id with the given major, minor and security-level numbers, pre-release and additional-build information.
     *
     * @param majorNo                    The major version number.
     * @param minorNo                    The minor version number.
     * @param securityLevel              The security level number.
     * @param preReleaseIdentifier       The optional pre-release identification.
     * @param buildNo                    The build-no must be > 0.
     * @param additionalBuildInformation The optional additional-build-information.
     */
    public static JdkVersionId of(
        final int majorNo,
        final int minorNo,
        final int securityLevel,
        @Nullable
        final String preReleaseIdentifier,
        final int buildNo,
        @Nullable
        final String additionalBuildInformation) {
        return new JdkVersionId(majorNo, minorNo, securityLevel, preReleaseIdentifier, buildNo, additionalBuildInformation);
    }

    /**
     * The string representation of the id.
     */
    @Override
    public String toString() {
        // Trailing zero numbers are left out, but a zero minor is kept when a security level
        // follows. For example, (17,0,2,null,8,null) gives "17.0.2+8", (21,0,0,"ea",5,"LTS") gives
        // "21-ea+5-LTS", and (11,0,0,null,1,null) gives "11+1".
        final var builder = new StringBuilder();
        builder.append(majorNo);

        if (minorNo > 0 || securityLevel > 0) {
            builder.append('.').append(minorNo);
        }
        if (securityLevel > 0) {
            builder.append('.').append(securityLevel);
        }

        if (preReleaseIdentifier != null) {
            builder.append('-').append(preReleaseIdentifier);
        }
        builder.append('+').append(buildNo);

        if (additionalBuildInformation != null) {
            builder.append('-').append(additionalBuildInformation);
        }

        return builder.toString();
    }

    /**
     * Rejects '-', '+' and '.', because toString uses them as separators and a suffix containing
     * one would make the text ambiguous. A null suffix means the part is absent and is accepted.
     */
    private static boolean isValidSuffix(final @Nullable String identifier) {
        if (identifier == null) {
            return true;
        } else {
            if (identifier.contains("-")) {
                return false;
            }
            if (identifier.contains("+")) {
                return false;
            }
            return !identifier.contains(".");
        }
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected JdkVersionId(final BeamableObjectReader reader) throws IOException {
        super(reader);
        final ValueReader valueReader = reader.position("majorNo");
        majorNo = valueReader.readInt();
        minorNo = valueReader.readInt();
        securityLevel = valueReader.readInt();
        preReleaseIdentifier = valueReader.readNullable(ValueReader::readString);
        buildNo = valueReader.readInt();
        additionalBuildInformation = valueReader.readNullable(ValueReader::readString);
        reader.validate(this, BEAM_INFO);
    }

    /**
     * The field order here is the wire format. Changing it breaks the reader constructor and
     * already written data.
     */
    @GeneratedBySuperJava
    protected static void $write(final JdkVersionId id, final ValueWriter writer) throws IOException {
        writer.writeInt(id.majorNo).writeInt(id.minorNo).writeInt(id.securityLevel).writeString(id.preReleaseIdentifier)
            .writeInt(id.buildNo).writeString(id.additionalBuildInformation);
    }

    /**
     * The exact class comparison plus all six fields keeps this consistent with hashCode below.
     */
    @Override
    @GeneratedBySuperJava
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            final var other = (JdkVersionId) o;
            return majorNo == other.majorNo && minorNo == other.minorNo && securityLevel == other.securityLevel
                && Objects.equals(preReleaseIdentifier, other.preReleaseIdentifier) && buildNo == other.buildNo
                && Objects.equals(additionalBuildInformation, other.additionalBuildInformation);
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(majorNo, minorNo, securityLevel, preReleaseIdentifier, buildNo, additionalBuildInformation);
    }

    /**
     * Each check returns null when the rule holds, or else an error message. Both constructors
     * apply these rules through validate.
     */
    public static final BeamInfo<JdkVersionId> BEAM_INFO = BeamInfo.of(JdkVersionId.class, 779, 2221)
        .check(it -> it.majorNo > 0 ? null : "majorNo must be > 0, was " + it.majorNo)
        .check(it -> it.minorNo >= 0 ? null : "minorNo must be >= 0, was " + it.minorNo)
        .check(it -> it.securityLevel >= 0 ? null : "securityLevel must be >= 0, was " + it.securityLevel)
        .check(it -> it.buildNo > 0 ? null : "buildNo must be > 0, was " + it.buildNo)
        .check(it -> isValidSuffix(it.preReleaseIdentifier) ? null : "invalid preReleaseIdentifier, was " + it.preReleaseIdentifier)
        .check(it -> isValidSuffix(it.additionalBuildInformation) ? null : "invalid additionalBuildInformation, was " + it.additionalBuildInformation)
        .build();

    /**
     * The major version number, e.g. "1".
     */
    public final int majorNo;
    /**
     * The minor version number, e.g. "30".
     */
    public final int minorNo;
    /**
     * The security level, e.g. "17".
     */
    public final int securityLevel;
    /**
     * The optional pre-release-identifier, e.g. "alpha".
     */
    @Nullable
    public final String preReleaseIdentifier;
    /**
     * The build number.
     */
    public final int buildNo;
    /**
     * The optional additional-build-information.
     */
    @Nullable
    public final String additionalBuildInformation;

}
