/*
 * Checks SwReleaseId, which has up to three numbers, an optional "-" pre-release and a required
 * "+" build. It also checks SwReleaseDirectory, which adds an optional "#" counter to a release
 * id. The tests cover parsing, minimal printing, ordering and refusal of bad strings and values.
 */
package com.calnolio.program;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SwReleaseIdTest {

    @Test
    void releaseIdsAndDirectoriesParseCompareAndPrint() {
        SwReleaseId id = SwReleaseId.of("3.1.2-beta+45");
        assertEquals(SwReleaseId.of(3, 1, 2, "beta", 45), id);
        assertEquals("3.1.2-beta+45", id.toString());
        // The pre-release decides before the build: "3.1.2-beta+45" is below "3.1.2+1" even though
        // 45 > 1.
        assertTrue(id.compareTo(SwReleaseId.of("3.1.2+1")) < 0, "a pre-release ranks below its release");

        SwReleaseDirectory directory = SwReleaseDirectory.of("3.1+45#2");
        // "3.1" means minor 1 and patch 0, and "#2" is the counter.
        assertEquals(SwReleaseDirectory.of(SwReleaseId.of(3, 1, 0, null, 45), 2), directory);
        assertEquals("3.1+45#2", directory.toString());
        // increase adds to the counter only (2 + 1 = 3) and gives a directory that ranks higher.
        assertEquals("3.1+45#3", directory.increase(1).toString());
        assertTrue(directory.compareTo(directory.increase(1)) < 0);
    }

    @Test
    void releaseIdsPrintOnlyTheNumbersTheyNeed() {
        // Trailing zero numbers are left out when printing ("3.0.0" prints as "3"); a zero before
        // a non-zero number stays ("3.0.1").
        assertEquals("3+45", SwReleaseId.of("3.0.0+45").toString());
        assertEquals("3.0.1+45", SwReleaseId.of("3.0.1+45").toString());
        // A counter of 0 is not printed, and a directory without "#" equals one with "#0".
        assertEquals("3.1+45", SwReleaseDirectory.of("3.1+45#0").toString());
        assertEquals(SwReleaseDirectory.of("3.1+45"), SwReleaseDirectory.of("3.1+45#0"));
    }

    @Test
    void releaseIdsOrderByNumbersThenPreReleaseThenBuild() {
        // The order runs numbers first (2.9.9 < 3 < 3.0.1 < 3.1 < 10), then the pre-release (alpha
        // < beta < none), then the build (1 < 2).
        String[] ordered = {"2.9.9+99", "3-alpha+9", "3-beta+1", "3+1", "3+2", "3.0.1+1", "3.1+1", "10+1"};
        for (int i = 1; i < ordered.length; i++) {
            SwReleaseId lower = SwReleaseId.of(ordered[i - 1]);
            SwReleaseId higher = SwReleaseId.of(ordered[i]);
            assertTrue(lower.compareTo(higher) < 0, lower + " < " + higher);
            assertTrue(higher.compareTo(lower) > 0, higher + " > " + lower);
        }
        // Dropped zeros do not change equality: "3+1" and "3.0.0+1" compare as 0.
        assertEquals(0, SwReleaseId.of("3+1").compareTo(SwReleaseId.of("3.0.0+1")));
        // The release id decides before the counter, so build 2 with counter 0 ranks above build 1
        // with counter 5.
        assertTrue(SwReleaseDirectory.of("3+2").compareTo(SwReleaseDirectory.of("3+1#5")) > 0, "the release id decides first");
    }

    @Test
    void badReleaseIdsAreRefused() {
        assertTrue(SwReleaseId.isValid("3.1+45"));
        // Refused: no build, four numbers, a prefix letter, a pre-release starting with a digit,
        // an empty build, and the empty string.
        for (String bad : new String[] {"3.1", "3.1.2.4+1", "v3+1", "3-1beta+1", "3.1+", ""}) {
            assertFalse(SwReleaseId.isValid(bad), bad);
            assertThrows(IllegalArgumentException.class, () -> SwReleaseId.of(bad), bad);
        }
        // Parsing refuses build 0 and a first number of 0; the numeric factory refuses a negative
        // number and a pre-release containing a space.
        assertThrows(IllegalArgumentException.class, () -> SwReleaseId.of("3.1+0"), "build 0");
        assertThrows(IllegalArgumentException.class, () -> SwReleaseId.of("0+1"), "feature release 0");
        assertThrows(IllegalArgumentException.class, () -> SwReleaseId.of(3, -1, 0, null, 1));
        assertThrows(IllegalArgumentException.class, () -> SwReleaseId.of(3, 0, 0, "be ta", 1));
    }

    @Test
    void badReleaseDirectoriesAreRefused() {
        assertTrue(SwReleaseDirectory.isValid("3.1+45#2"));
        assertTrue(SwReleaseDirectory.isValid("3.1+45"));
        // A directory needs a release id with a build, at most one "#", and a counter made of
        // digits after it.
        for (String bad : new String[] {"3.1#2", "3.1+45#", "3.1+45#x", "3.1+45#-1", "3.1+45#2#3"}) {
            assertFalse(SwReleaseDirectory.isValid(bad), bad);
            assertThrows(IllegalArgumentException.class, () -> SwReleaseDirectory.of(bad), bad);
        }
        assertThrows(IllegalArgumentException.class, () -> SwReleaseDirectory.of("3.1+0#2"), "build 0");
    }
}
