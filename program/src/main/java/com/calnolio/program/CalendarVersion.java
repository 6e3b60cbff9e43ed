package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.base.time.LocalDate;

import java.io.IOException;
import java.time.DateTimeException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CalendarVersion represents calendar-based versioning information.
 *
 * The format follows the specification: `YYMMDD[.minor][-preReleaseIdentifier]+buildNumber`.
 */
@EnhancedBySuperJava
public final class CalendarVersion extends DeeplyImmutableBeamableValue implements Comparable<CalendarVersion> {
    /**
     * These checks also run when an instance is read from a stream, so stored values must obey the
     * same ranges as ones built by of. Day is bounded by 1 to 31 whatever the month. The reader
     * does not trim, so the trim check is what rejects a padded identifier read from a stream.
     */
    public final static BeamInfo<CalendarVersion> BEAM_INFO = BeamInfo.of(CalendarVersion.class, 779, 7085)
        .check(version -> version.year < 2000 ? "Year must be greater than or equal to 2000 but was " + version.year
            : null)
        .check(version -> version.month < 1 || version.month > 12 ? "Month must be within 1 and 12 but was "
            + version.month : null)
        .check(
            version -> version.day <= 0 || version.day > 31 ? "Day must be within 1 and 31 but was " + version.day
                : null)
        .check(version -> version.minor < 0 ? "Minor version must be a positive integer but was " + version.minor
            : null)
        .check(version -> version.preReleaseIdentifier.isEmpty()
            || version.preReleaseIdentifier.trim().equals(version.preReleaseIdentifier) ? null
                : "preReleaseIdentifier must be empty or a non-blank string.")
        .check(version -> hasWhitespace(version.preReleaseIdentifier)
            || version.preReleaseIdentifier.contains("+") ? "preReleaseIdentifier should not contain illegal characters (Whitespace, NBSP, +)"
                : null)
        .check(version -> version.buildNumber < 0
            ? "Build number must be a positive integer but was " + version.buildNumber : null)
        .build();

    /**
     * The stream format uses this field order. The reader constructor and $write must keep year,
     * month, day, minor, buildNumber, preReleaseIdentifier in step.
     */
    private final int year;
    private final int month;
    private final int day;
    private final int minor;
    private final int buildNumber;
    private final @NotNull String preReleaseIdentifier;

    /**
     * Construct a new CalendarVersion from individual parts.
     *
     * @param year the full Gregorian year (must be >= 2000)
     * @param month the month component (1-12)
     * @param day the day component (1-31)
     * @param buildNumber the build number (must be >= 0)
     * @param minor the minor version number (if 0, omitted)
     * @param preReleaseIdentifier optional pre-release identifier (may be {@code null} or blank)
     */
    @EnhancedBySuperJava
    private CalendarVersion(int year, int month, int day, int buildNumber, int minor, @Nullable String preReleaseIdentifier) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.minor = minor;
        // Null becomes "" and surrounding whitespace is stripped, so "  rc1 " stores "rc1" and a
        // blank identifier counts as none.
        this.preReleaseIdentifier = preReleaseIdentifier == null ? "" : preReleaseIdentifier.trim();
        this.buildNumber = buildNumber;
        // Validation runs after every field is set, so a bad part throws here instead of yielding
        // an instance.
        BEAM_INFO.validate(this);
    }

    /**
     * buildNumber comes before minor here, the reverse of the text form: of(2025, 3, 14, 17, 2,
     * "rc1") prints "250314.2-rc1+17".
     */
    public static CalendarVersion of(int year, int month, int day, int buildNumber, int minor, @Nullable String preReleaseIdentifier) {
        return new CalendarVersion(year, month, day, buildNumber, minor, preReleaseIdentifier);
    }

    /**
     * Construct a new CalendarVersion from a {@link LocalDate}.
     *
     * @param localDate the release date
     * @param buildNumber the build number (must be >= 0)
     * @param minor the minor version number (if 0, omitted)
     * @param preReleaseIdentifier optional pre-release identifier (may be {@code null} or blank)
     */
    public static CalendarVersion of(@NotNull LocalDate localDate, int buildNumber, int minor, @Nullable String preReleaseIdentifier) {
        return CalendarVersion.of(localDate.year(), localDate.month(), localDate.day(), buildNumber, minor, preReleaseIdentifier);
    }

    /**
     * Construct a new CalendarVersion from individual parts without minor and pre-release identifier.
     *
     * @param year the full Gregorian year (must be >= 2000)
     * @param month the month component (1-12)
     * @param day the day component (1-31)
     * @param buildNumber the build number (must be >= 0)
     */
    public static CalendarVersion of(int year, int month, int day, int buildNumber) {
        return CalendarVersion.of(year, month, day, buildNumber, 0, null);
    }

    /**
     * Construct a new CalendarVersion from a {@link LocalDate} without minor and pre-release identifier.
     *
     * @param localDate the release date
     * @param buildNumber the build number (must be >= 0)
     */
    public static CalendarVersion of(@NotNull LocalDate localDate, int buildNumber) {
        return CalendarVersion.of(localDate, buildNumber, 0, null);
    }

    /**
     * Construct a new CalendarVersion from a formatted string.
     *
     * @param versionString the version string in the format:
     *     `YYMMDD[.minor][-preReleaseIdentifier]+buildNumber`
     * @throws IllegalArgumentException if the version string is invalid
     */
    public static CalendarVersion of(String versionString) {
        // For example, "250314.2-rc1+17" gives date 250314, minor 2, identifier "rc1" and build
        // 17. A string without '+' is rejected.
        String[] parts = versionString.split("\\+");
        if (parts.length < 2) {
            throw new IllegalArgumentException("invalid calendar version format: " + versionString
                + " (expected format: YYMMDD[.minor][-preReleaseIdentifier]+buildNumber)");
        }

        String dateAndVersion = parts[0];
        String buildPart = parts[1];

        String preReleaseIdentifier = null;
        String minorPart = null;

        // Check for pre-release identifier
        if (dateAndVersion.contains("-")) {
            // Split at the first '-' before looking for '.', so a dot inside the identifier stays
            // there: "250314-rc.1+5" has minor 0 and identifier "rc.1".
            String[] preParts = dateAndVersion.split("-", 2);
            dateAndVersion = preParts[0];
            preReleaseIdentifier = preParts[1];
        }

        // Check for minor version part
        if (dateAndVersion.contains(".")) {
            // Only the text before any '-' is left here, so this '.' can only separate the minor.
            String[] versionParts = dateAndVersion.split("\\.", 2);
            minorPart = versionParts[1];
            dateAndVersion = versionParts[0];
        }

        try {
            int buildNumber = Integer.parseInt(buildPart);
            // Leading zeros are lost in the int, so "050101" becomes 50101, and toDate pads them
            // back.
            int dateNumber = Integer.parseInt(dateAndVersion);
            int minor = minorPart != null ? Integer.parseInt(minorPart) : 0;
            // Range errors in minor, build number or identifier come from the constructor's
            // validation, not through the catch below.
            return CalendarVersion.of(toDate(dateNumber, versionString), buildNumber, minor, preReleaseIdentifier);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid number format in calendar version: " + versionString, e);
        }
    }

    public int buildNumber() {
        return buildNumber;
    }

    /**
     * Order is date, then minor, then build number, then pre-release. The build number outranks
     * the pre-release flag, so "250314-rc+9" sorts after "250314+8". All six fields take part, so
     * a result of 0 agrees with equals.
     */
    @Override
    public int compareTo(@NotNull CalendarVersion other) {
        // Compare release date first: year, month and day
        int result = Integer.compare(this.year, other.year);
        if (result != 0) {
            return result;
        }

        result = Integer.compare(this.month, other.month);
        if (result != 0) {
            return result;
        }

        result = Integer.compare(this.day, other.day);
        if (result != 0) {
            return result;
        }

        // If release date is equal, compare minor version
        result = Integer.compare(this.minor, other.minor);
        if (result != 0) {
            return result;
        }

        // If minor is equal, compare build number
        result = Integer.compare(this.buildNumber, other.buildNumber);
        if (result != 0) {
            return result;
        }

        // If build number is equal, a pre-release ranks lower than its release; two pre-releases by their identifiers
        result = Boolean.compare(this.preReleaseIdentifier.isEmpty(), other.preReleaseIdentifier.isEmpty());
        return result != 0 ? result : this.preReleaseIdentifier.compareTo(other.preReleaseIdentifier);
    }

    /**
     * Get the date part of the version as a YYMMDD string.
     *
     * @return the date in YYMMDD format
     */
    public @NotNull String date() {
        // Year is at least 2000, so 2025-03-14 gives "250314".
        return String.format("%02d%02d%02d", this.year - 2000, this.month, this.day);
    }

    public @NotNull LocalDate getLocalDate() {
        return LocalDate.of(this.year, this.month, this.day);
    }

    public int year() {
        return this.year;
    }

    public int month() {
        return this.month;
    }

    public int day() {
        return this.day;
    }

    public int minor() {
        return this.minor;
    }

    public @NotNull String preReleaseIdentifier() {
        return this.preReleaseIdentifier;
    }

    /**
     * Format the calendar version as a string.
     *
     * @return the formatted version string
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(date());
        if (minor != 0) {
            builder.append(".").append(minor);
        }
        // The stored identifier is already trimmed, so blank here means empty.
        if (!preReleaseIdentifier.isBlank()) {
            builder.append("-").append(preReleaseIdentifier);
        }
        builder.append("+").append(buildNumber);
        return builder.toString();
    }

    private static LocalDate toDate(int versionDate, String version) {
        try {
            // %06d restores the zeros parseInt dropped: 50101 becomes "050101", read as
            // 2005-01-01.
            String dateStr = String.format("%06d", versionDate);
            int year = 2000 + Integer.parseInt(dateStr.substring(0, 2));
            int month = Integer.parseInt(dateStr.substring(2, 4));
            int day = Integer.parseInt(dateStr.substring(4, 6));
            return LocalDate.of(year, month, day);
        } catch (DateTimeException | NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("invalid date format in calendar version: "
                + version + " (expected YYMMDD format)", e);
        }
    }

    /**
     * Check if a string contains any whitespace or non-breaking space (`U+00A0`) characters.
     *
     * @param value the string to check
     * @return true if the string contains any whitespace or non-breaking space characters, false otherwise
     */
    private static boolean hasWhitespace(String value) {
        if (value == null) {
            return false;
        }

        for (int index = 0; index < value.length();) {
            int codePoint = value.codePointAt(index);
            // Character.isWhitespace does not count the non-breaking space, hence the separate
            // 0xA0 test.
            if (Character.isWhitespace(codePoint) || codePoint == 0xA0) {
                return true;
            }
            // This steps by code point, so a surrogate pair is tested as one character.
            index += Character.charCount(value.codePointAt(index));
        }
        return false;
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
        CalendarVersion other = (CalendarVersion) o;
        return year == other.year
            && month == other.month
            && day == other.day
            && minor == other.minor
            && buildNumber == other.buildNumber
            && Objects.equals(preReleaseIdentifier, other.preReleaseIdentifier);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(year, month, day, minor, buildNumber, preReleaseIdentifier);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected CalendarVersion(BeamableObjectReader reader) throws IOException {
        super(reader);
        ValueReader valueReader = reader.position("year");
        year = valueReader.readInt();
        month = valueReader.readInt();
        day = valueReader.readInt();
        minor = valueReader.readInt();
        buildNumber = valueReader.readInt();
        preReleaseIdentifier = valueReader.readString();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(CalendarVersion version, ValueWriter writer) throws IOException {
        writer.writeInt(version.year)
            .writeInt(version.month)
            .writeInt(version.day)
            .writeInt(version.minor)
            .writeInt(version.buildNumber)
            .writeString(version.preReleaseIdentifier);
    }
}
