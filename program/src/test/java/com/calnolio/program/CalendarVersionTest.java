/*
 * Checks CalendarVersion parsing of text made of a date, an optional minor after a dot, an
 * optional pre-release after a dash and a build after a plus. It also covers the equivalent
 * factory overloads, printing back, the accessors, ordering and refusal of malformed input.
 * Finally it checks that the version, or its absence, survives a descriptor written to a file and
 * read back with a signature check.
 */
package com.calnolio.program;

import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.time.LocalDate;
import com.calnolio.file.DirectoryPath;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CalendarVersionTest {

    @Test
    void calendarVersionsParseCompareAndPrint() {
        // Parsed as date 240131 (2024-01-31), minor 2, pre-release rc1 and build 7; the factories
        // below take year, month, day, build, then minor and pre-release, so build comes before
        // minor.
        CalendarVersion version = CalendarVersion.of("240131.2-rc1+7");
        assertEquals(CalendarVersion.of(2024, 1, 31, 7, 2, "rc1"), version);
        assertEquals(CalendarVersion.of(LocalDate.of(2024, 1, 31), 7, 2, "rc1"), version);
        assertEquals("240131.2-rc1+7", version.toString());
        assertEquals("240131", version.date());
        assertEquals(LocalDate.of(2024, 1, 31), version.getLocalDate());
        // The later date wins, although this version has a minor and a pre-release and the other
        // has only build 1.
        assertTrue(version.compareTo(CalendarVersion.of("240201+1")) < 0);
    }

    @Test
    void calendarVersionsHaveTheirPartsAndOrder() {
        CalendarVersion plain = CalendarVersion.of("240131+7");
        assertEquals(CalendarVersion.of(2024, 1, 31, 7), plain);
        assertEquals(CalendarVersion.of(LocalDate.of(2024, 1, 31), 7), plain);
        assertEquals("240131+7", plain.toString());
        // Without a dot the minor is 0, and without a dash the pre-release is the empty string
        // rather than null.
        assertEquals(0, plain.minor());
        assertEquals("", plain.preReleaseIdentifier());
        assertEquals(7, plain.buildNumber());
        // Year 2005 prints as two digits, and month and day are zero-padded, giving 050607.
        assertEquals("050607+1", CalendarVersion.of(2005, 6, 7, 1).toString());

        // Each entry must sort below the next. Date comes first: 231231 sorts before 240131
        // despite minor 9 and build 9. Minor comes next: 240131+7 sorts before 240131.1+1. Build
        // breaks the last tie: 240131+1 sorts before 240131+7.
        String[] ordered = {"231231.9+9", "240131+1", "240131+7", "240131.1+1", "240201+1", "250101+1"};
        for (int i = 1; i < ordered.length; i++) {
            CalendarVersion lower = CalendarVersion.of(ordered[i - 1]);
            CalendarVersion higher = CalendarVersion.of(ordered[i]);
            assertTrue(lower.compareTo(higher) < 0, lower + " < " + higher);
            assertTrue(higher.compareTo(lower) > 0, higher + " > " + lower);
        }
    }

    @Test
    void badCalendarVersionsAreRefused() {
        // Refused in order: month 13, February 30, day 0, no build, a pre-release without a build,
        // a non-numeric build, a five-digit date, a non-numeric minor, no date, and empty text.
        for (String bad : new String[] {"241331+1", "240230+1", "240100+1", "240131", "240131-rc1", "240131+x", "24013+1",
                "240131.x+1", "+1", ""}) {
            assertThrows(IllegalArgumentException.class, () -> CalendarVersion.of(bad), bad);
        }
        // The factories refuse year 1999, month 13, day 32, a negative build, a negative minor and
        // a pre-release containing a space.
        assertThrows(IllegalArgumentException.class, () -> CalendarVersion.of(1999, 1, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> CalendarVersion.of(2024, 13, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> CalendarVersion.of(2024, 1, 32, 1));
        assertThrows(IllegalArgumentException.class, () -> CalendarVersion.of(2024, 1, 1, -1));
        assertThrows(IllegalArgumentException.class, () -> CalendarVersion.of(2024, 1, 1, 1, -1, null));
        assertThrows(IllegalArgumentException.class, () -> CalendarVersion.of(2024, 1, 1, 1, 0, "r c"));
    }

    @Test
    void releaseInfoCarriesItsCalendarVersionThroughADescriptor(@TempDir Path temp) throws IOException {
        DirectoryPath dir = DirectoryPath.of(temp.toString());
        PrivateKey2048Store key = PrivateKey2048Store.generate("calendar-test");
        CalendarVersion version = CalendarVersion.of("240131.2-rc1+7");
        ProgramDescriptor with = Descriptors.descriptor(Descriptors.releaseInfo(version), RamSettings.DEFAULT,
                ProgramExecutionMode.PROGRAM_ONLY);

        // Writes the signed descriptor and reads it back with the verifier lookup of the same key,
        // so the signature check has the matching key.
        ProgramDescriptor read = ProgramDescriptor.read(Descriptors.write(with, dir, key), key.verifierLookup());
        assertEquals(version, read.swReleaseInfo.calendarVersion);
        assertEquals(with, read);

        ProgramDescriptor without = Descriptors.descriptor(Descriptors.releaseInfo(null), RamSettings.DEFAULT,
                ProgramExecutionMode.PROGRAM_ONLY);
        // A descriptor built without a calendar version reads back with null there rather than
        // some default.
        assertNull(ProgramDescriptor.read(Descriptors.write(without, dir, key), key.verifierLookup()).swReleaseInfo.calendarVersion);
    }
}
