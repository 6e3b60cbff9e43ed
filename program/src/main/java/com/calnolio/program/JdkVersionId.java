/*
 * Represents a JDK version number as separate integer and text parts. A value is built either
 * through the JDK's own Runtime.Version parser or from explicit numbers, and toString renders it
 * back in the same textual form. Every construction path, including reading serialized data, ends
 * in BEAM_INFO validation. That validation enforces the numeric ranges and forbids '-', '+' and
 * '.' in the two free-text parts, so the separators toString writes stay unambiguous. patchNo is
 * marked @Since(1) in the serialized layout, so it is read and written last and carries a default
 * of 0.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable JDK version number, written as MAJOR[.MINOR[.SECURITY[.PATCH]]][-PRE]+BUILD[-ADDITIONAL].
 * <p>
 * The pre-release identifier and the additional build information must not contain '-', '+' or '.'.
 */
@EnhancedBySuperJava
public final class JdkVersionId extends DeeplyImmutableBeamableValue {
    public static final BeamInfo<JdkVersionId> BEAM_INFO = BeamInfo.of(JdkVersionId.class, 779, 2221)
            .check(it -> it.majorNo > 0 ? null : "majorNo must be > 0, was " + it.majorNo)
            .check(it -> it.minorNo >= 0 ? null : "minorNo must be >= 0, was " + it.minorNo)
            .check(it -> it.securityLevel >= 0 ? null : "securityLevel must be >= 0, was " + it.securityLevel)
            .check(it -> it.buildNo > 0 ? null : "buildNo must be > 0, was " + it.buildNo)
            .check(it -> isValidIdentifierPart(it.preReleaseIdentifier) ? null : "invalid preReleaseIdentifier, was " + it.preReleaseIdentifier)
            .check(it -> isValidIdentifierPart(it.additionalBuildInformation) ? null : "invalid additionalBuildInformation, was " + it.additionalBuildInformation)
            .check(it -> it.patchNo >= 0 ? null : "patchNo must be >= 0, was " + it.patchNo)
            .added("patchNo", it -> 0)
            .build();
    public final int majorNo;
    public final int minorNo;
    public final int securityLevel;
    @Nullable
    public final String preReleaseIdentifier;
    public final int buildNo;
    @Nullable
    public final String additionalBuildInformation;
    @Since(1)
    public final int patchNo;

    /**
     * Parses the given string into an object of this class.
     * <p>
     * BNF rules that this function accepts follow the Java 10's Runtime.version() implementation:
     * <p>
     * VersionString:
     * Version( OptionalPre OptionalBuild OptionalOptional )?
     * <p>
     * Version:
     * VNum( . VNum )*
     * <p>
     * VNum:
     * 0
     * 1 or more digits, without leading 0's
     * <p>
     * OptionalPre:
     * -PreIdentifiers
     * 𝛜
     * <p>
     * PreIdentifiers:
     * PreId
     * PreIdentifiers PreId
     * <p>
     * PreId:
     * Alphanumeric characters plus underscore
     * <p>
     * OptionalBuild:
     * +Build
     * 𝛜
     * <p>
     * Build:
     * 1 or more digits
     * <p>
     * OptionalOptional:
     * Optional
     * 𝛜
     * <p>
     * Optional:
     * -OptionalIdentifiers
     * +OptionalIdentifiers
     * <p>
     * OptionalIdentifiers:
     * OptionalId
     * OptionalIdentifiers . OptionalId
     * <p>
     * OptionalId:
     * Alphanumeric characters plus underscore
     *
     * @param input the string that represents an object of this class.
     * @return the version object identified by the given string.
     */
    public static JdkVersionId parse(String input) {
        // Runtime.Version.parse does the syntax work and throws on malformed text. For "17.0.2+8"
        // it yields feature 17, interim 0, update 2, patch 0, no pre-release, build 8 and no
        // optional part. A missing build becomes 0, which the buildNo check then rejects. An
        // optional part containing '.' is accepted by the JDK parser but rejected by
        // isValidIdentifierPart.
        final Runtime.Version version = Runtime.Version.parse(input);
        return new JdkVersionId(
                version.feature(),
                version.interim(),
                version.update(),
                version.patch(),
                version.pre().orElse(null),
                version.build().orElse(0),
                version.optional().orElse(null)
        );
    }

    /**
     * Creates a version with patchNo 0.
     */
    public static JdkVersionId of(int majorNo, int minorNo, int securityLevel,
                                  @Nullable String preReleaseIdentifier, int buildNo, @Nullable String additionalBuildInformation) {
        // Fixes patchNo at 0; all other values still go through the same validation as the
        // seven-argument form.
        return new JdkVersionId(majorNo, minorNo, securityLevel, 0, preReleaseIdentifier, buildNo, additionalBuildInformation);
    }

    public static JdkVersionId of(int majorNo, int minorNo, int securityLevel, int patchNo,
                                  @Nullable String preReleaseIdentifier, int buildNo, @Nullable String additionalBuildInformation) {
        return new JdkVersionId(majorNo, minorNo, securityLevel, patchNo, preReleaseIdentifier, buildNo, additionalBuildInformation);
    }

    @EnhancedBySuperJava
    private JdkVersionId(int majorNo, int minorNo, int securityLevel, int patchNo,
                         @Nullable String preReleaseIdentifier, int buildNo, @Nullable String additionalBuildInformation) {
        this.majorNo = majorNo;
        this.minorNo = minorNo;
        this.securityLevel = securityLevel;
        this.patchNo = patchNo;
        this.preReleaseIdentifier = preReleaseIdentifier;
        this.buildNo = buildNo;
        this.additionalBuildInformation = additionalBuildInformation;
        BEAM_INFO.validate(this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(majorNo);
        if (minorNo > 0 || securityLevel > 0 || patchNo > 0) {
            sb.append('.').append(minorNo);
        }
        if (securityLevel > 0 || patchNo > 0) {
            sb.append('.').append(securityLevel);
        }
        if (patchNo > 0) {
            sb.append('.').append(patchNo);
        }
        if (preReleaseIdentifier != null) {
            sb.append('-').append(preReleaseIdentifier);
        }
        // The build number is always appended, since validation guarantees it is positive.
        sb.append('+').append(buildNo);
        // Additional information follows the build after '-', matching the JDK's +BUILD-OPTIONAL
        // layout.
        if (additionalBuildInformation != null) {
            sb.append('-').append(additionalBuildInformation);
        }
        return sb.toString();
    }

    /**
     * null means the part is absent and is accepted. Otherwise any one of the three separator
     * characters makes the part invalid, because toString could no longer delimit it.
     */
    private static boolean isValidIdentifierPart(@Nullable String s) {
        if (s == null) {
            return true;
        }
        if (s.contains("-")) {
            return false;
        }
        if (s.contains("+")) {
            return false;
        }
        if (s.contains(".")) {
            return false;
        }
        return true;
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected JdkVersionId(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Fields are read in declaration order except patchNo, which comes last. This sequence
        // must stay identical to the write order in $write.
        ValueReader values = reader.position("majorNo");
        majorNo = values.readInt();
        minorNo = values.readInt();
        securityLevel = values.readInt();
        preReleaseIdentifier = values.readNullable(ValueReader::readString);
        buildNo = values.readInt();
        additionalBuildInformation = values.readNullable(ValueReader::readString);
        patchNo = values.readInt();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(JdkVersionId id, ValueWriter writer) throws IOException {
        writer.writeInt(id.majorNo).writeInt(id.minorNo).writeInt(id.securityLevel).writeString(id.preReleaseIdentifier)
                .writeInt(id.buildNo).writeString(id.additionalBuildInformation).writeInt(id.patchNo);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            JdkVersionId other = (JdkVersionId) o;
            // All seven fields are compared, so versions that differ only in build number or
            // additional information are unequal. Equality implies nothing about which version is
            // newer.
            return majorNo == other.majorNo && minorNo == other.minorNo && securityLevel == other.securityLevel
                    && Objects.equals(preReleaseIdentifier, other.preReleaseIdentifier) && buildNo == other.buildNo
                    && Objects.equals(additionalBuildInformation, other.additionalBuildInformation)
                    && patchNo == other.patchNo;
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(majorNo, minorNo, securityLevel, preReleaseIdentifier, buildNo, additionalBuildInformation,
                patchNo);
    }
}
