/*
 * Models a version number made of a feature release, facelift and service pack number, an optional
 * pre-release label and a build number, with a text form such as 2.1.3-beta+15. of(String) parses
 * that form with VERSION_PATTERN and passes the parts to the private constructor, which checks
 * them against the rules in BEAM_INFO; toString writes the form back out. compareTo orders ids
 * field by field, delegating the label rule to comparePreRelease. The reader constructor and
 * $write store the fields in a fixed order that differs from declaration order.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Since;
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
public final class SwReleaseId extends DeeplyImmutableBeamableValue implements SweetComparable<SwReleaseId> {

    public static final BeamInfo<SwReleaseId> BEAM_INFO =
            BeamInfo.of(SwReleaseId.class, 779, 2226)
                    .check(it -> it.featureReleaseId > 0 ? null : "featureReleaseID must be > 0, was " + it.featureReleaseId)
                    .check(it -> it.faceliftNo >= 0 ? null : "faceliftNo must be >= 0, was " + it.faceliftNo)
                    .check(it -> it.servicePackNo >= 0 ? null : "securityLevel must be >= 0, was " + it.servicePackNo)
                    .check(it -> it.buildNo > 0 ? null : "buildNo must be > 0, was " + it.buildNo)
                    .check(it -> isValidPreReleaseIdentifier(it) ? null : "must start with a letter and may only contain A..Z, a..z, 0..9, -, _, was " + it.preReleaseIdentifier)
                    .added("preReleaseIdentifier", it -> null)
                    .renamed("featureReleaseID", "featureReleaseId")
                    .renamed("spNo", "servicePackNo")
                    .build();

    /**
     * A letter first, then any letters, digits, underscores or hyphens; beta-2 matches but 2beta
     * does not.
     */
    private static final Pattern PRE_RELEASE_IDENTIFIER_PATTERN = Pattern.compile("[a-zA-Z][a-zA-Z0-9_\\-]*");
    /**
     * Group 1 is the feature release, groups 2 and 3 the optional dotted facelift and service
     * pack, group 4 the optional hyphen label and group 5 the mandatory plus build part, so 3.1
     * never matches while 3.1+7 does.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(\\.\\d+)?(\\.\\d+)?(-[a-zA-Z][a-zA-Z0-9_\\-]*)?(\\+\\d+)");

    public final int featureReleaseId;

    public final int faceliftNo;

    public final int servicePackNo;

    @Since(1)
    @Nullable
    public final String preReleaseIdentifier;

    public final int buildNo;

    public static SwReleaseId of(int featureReleaseId, int faceliftNo, int servicePackNo, @Nullable String preReleaseIdentifier, int buildNo) {
        return new SwReleaseId(featureReleaseId, faceliftNo, servicePackNo, preReleaseIdentifier, buildNo);
    }

    public static SwReleaseId of(String swReleaseIdString) {
        Matcher matcher = VERSION_PATTERN.matcher(swReleaseIdString);
        if (matcher.matches()) {
            MatchResult matchResult = matcher.toMatchResult();
            // Only digits reach parseInt, but a digit run too long for an int still makes it throw
            // NumberFormatException.
            final int featureReleaseId = Integer.parseInt(matchResult.group(1));
            // Absent optional groups become 0 and substring(1) drops the leading dot; for
            // 2.1-beta+15 this gives faceliftNo 1 and servicePackNo 0.
            final int faceliftNo = matchResult.group(2) != null ? Integer.parseInt(matchResult.group(2).substring(1)) : 0;
            final int servicePackNo = matchResult.group(3) != null ? Integer.parseInt(matchResult.group(3).substring(1)) : 0;
            // For 2.1-beta+15 the label becomes beta once the hyphen is dropped, and the next line
            // turns +15 into buildNo 15.
            final String preReleaseIdentifier = matchResult.group(4) != null ? matchResult.group(4).substring(1) : null;
            final int buildNo = Integer.parseInt(matchResult.group(5).substring(1));
            // Goes through the public factory so parsed parts face the same BEAM_INFO rules; 0+1
            // matches the pattern yet breaks the rule that featureReleaseId must be > 0.
            return SwReleaseId.of(featureReleaseId, faceliftNo, servicePackNo, preReleaseIdentifier, buildNo);
        }
        // matches requires the whole string to fit the pattern, so text with anything before or
        // after a valid id ends up here.
        throw new IllegalArgumentException(String.format("SwReleaseID string '%s' does not match pattern '%s'.", swReleaseIdString, VERSION_PATTERN.pattern()));
    }

    @EnhancedBySuperJava
    private SwReleaseId(int featureReleaseId, int faceliftNo, int servicePackNo, @Nullable String preReleaseIdentifier, int buildNo) {
        this.featureReleaseId = featureReleaseId;
        this.faceliftNo = faceliftNo;
        this.servicePackNo = servicePackNo;
        this.preReleaseIdentifier = preReleaseIdentifier;
        this.buildNo = buildNo;
        // Called last so the checks see every assigned field.
        BEAM_INFO.validate(this);
    }

    /**
     * Tests the text against VERSION_PATTERN only, without the BEAM_INFO range rules, so it
     * returns true for a string such as 0+1 that breaks the featureReleaseId > 0 rule.
     */
    public static boolean isValid(String swReleaseIdString) {
        final Matcher matcher = VERSION_PATTERN.matcher(swReleaseIdString);
        return matcher.matches();
    }

    @Override
    public int compareTo(@NotNull SwReleaseId other) {
        // Compares the most significant field first and returns at the first difference; the build
        // number only counts when everything else ties, so 1.2-rc+50 sorts before 1.2+3 because
        // the pre-release step decides first.
        int r = Integer.compare(this.featureReleaseId, other.featureReleaseId);
        if (r != 0) {
            return r;
        }
        r = Integer.compare(this.faceliftNo, other.faceliftNo);
        if (r != 0) {
            return r;
        }
        r = Integer.compare(this.servicePackNo, other.servicePackNo);
        if (r != 0) {
            return r;
        }
        r = comparePreRelease(other);
        if (r != 0) {
            return r;
        }
        return Integer.compare(this.buildNo, other.buildNo);
    }


    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(this.featureReleaseId);
        // The facelift number is written whenever a service pack follows, so the positions stay
        // unambiguous: values 3, 0, 2 with build 7 print 3.0.2+7, while 3, 0, 0 print 3+7, and
        // both parse back through of to the same numbers.
        if (this.faceliftNo != 0 || this.servicePackNo != 0) {
            builder.append('.').append(this.faceliftNo);
        }
        if (this.servicePackNo != 0) {
            builder.append('.').append(this.servicePackNo);
        }
        if (this.preReleaseIdentifier != null) {
            builder.append('-').append(this.preReleaseIdentifier);
        }
        // Always written because VERSION_PATTERN requires the build part, which keeps the output
        // parseable by of.
        builder.append('+').append(this.buildNo);
        return builder.toString();
    }

    private int comparePreRelease(SwReleaseId other) {
        // A pre-release ranks lower than the corresponding normal version.
        // Two pre-releases are ordered by comparing their identifiers lexicographically.
        if (preReleaseIdentifier == null && other.preReleaseIdentifier != null) {
            return 1;
        } else if (this.preReleaseIdentifier != null && other.preReleaseIdentifier == null) {
            return -1;
        } else if (this.preReleaseIdentifier == null && other.preReleaseIdentifier == null) {
            return 0;
        }
        // Reached only when both labels are non-null; String.compareTo compares char values, so RC
        // sorts before alpha and beta10 before beta2.
        return this.preReleaseIdentifier.compareTo(other.preReleaseIdentifier);
    }

    private static boolean isValidPreReleaseIdentifier(SwReleaseId it) {
        // A null label is valid; a non-null one must fully match the pattern.
        return it.preReleaseIdentifier == null || PRE_RELEASE_IDENTIFIER_PATTERN.matcher(it.preReleaseIdentifier).matches();
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected SwReleaseId(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reads buildNo before preReleaseIdentifier, matching $write rather than the field
        // declaration order; the two sides must change together.
        ValueReader valueReader = reader.position("featureReleaseId");
        featureReleaseId = valueReader.readInt();
        faceliftNo = valueReader.readInt();
        servicePackNo = valueReader.readInt();
        buildNo = valueReader.readInt();
        // Yields null when no label was stored.
        preReleaseIdentifier = valueReader.readNullable(ValueReader::readString);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(SwReleaseId id, ValueWriter writer) throws IOException {
        // Writes the four ints and then the label, which may be null, in the order the reader
        // constructor reads them back.
        writer.writeInt(id.featureReleaseId)
                .writeInt(id.faceliftNo)
                .writeInt(id.servicePackNo)
                .writeInt(id.buildNo)
                .writeString(id.preReleaseIdentifier);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SwReleaseId other = (SwReleaseId) o;
        // Compares the same five fields as compareTo, so compareTo returns 0 exactly when equals
        // returns true.
        return featureReleaseId == other.featureReleaseId
                && faceliftNo == other.faceliftNo
                && servicePackNo == other.servicePackNo
                && Objects.equals(preReleaseIdentifier, other.preReleaseIdentifier)
                && buildNo == other.buildNo;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // Hashes the same five fields equals compares.
        return Objects.hash(featureReleaseId, faceliftNo, servicePackNo, preReleaseIdentifier, buildNo);
    }
}
