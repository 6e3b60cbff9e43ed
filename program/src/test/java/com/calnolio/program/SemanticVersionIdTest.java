/*
 * Checks SemanticVersionId: three dot-separated numbers with an optional "-" suffix. It covers
 * parsing, printing, numeric ordering and which strings or component values are refused.
 */
package com.calnolio.program;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SemanticVersionIdTest {

    @Test
    void semanticVersionsParseCompareAndPrint() {
        SemanticVersionId version = SemanticVersionId.of("1.2.3-beta");
        assertEquals(SemanticVersionId.of(1, 2, 3, "beta"), version);
        assertEquals("1.2.3-beta", version.toString());
        assertTrue(SemanticVersionId.isValid("1.2.3-beta"));
        // Numbers compare as numbers, not text: 3 < 10, so "1.2.3-beta" sorts below "1.2.10".
        assertTrue(version.compareTo(SemanticVersionId.of("1.2.10")) < 0);
    }

    @Test
    void semanticVersionsOrderByTheirNumbers() {
        // Each entry is higher than the one before it; "1.2.10" after "1.2.3" and "1.10.0" after
        // "1.2.10" show numeric, not textual, order.
        String[] ordered = {"0.0.1", "0.1.0", "1.2.3", "1.2.10", "1.10.0", "2.0.0"};
        for (int i = 1; i < ordered.length; i++) {
            SemanticVersionId lower = SemanticVersionId.of(ordered[i - 1]);
            SemanticVersionId higher = SemanticVersionId.of(ordered[i]);
            assertTrue(lower.compareTo(higher) < 0, lower + " < " + higher);
            assertTrue(higher.compareTo(lower) > 0, higher + " > " + lower);
        }
        SemanticVersionId plain = SemanticVersionId.of("1.2.3");
        // Without a "-" suffix the build information is null, and nothing is printed after the
        // numbers.
        assertNull(plain.additionalBuildInformation);
        assertEquals("1.2.3", plain.toString());
    }

    @Test
    void invalidSemanticVersionsAreRefused() {
        // Refused: two or four numbers, an empty or hyphenated suffix, a "+" part, letters instead
        // of numbers, and the empty string.
        for (String bad : new String[] {"1.2", "1.2.3.4", "1.2.3-", "1.2.3-be-ta", "1.2.3+4", "a.b.c", ""}) {
            assertFalse(SemanticVersionId.isValid(bad), bad);
            assertThrows(IllegalArgumentException.class, () -> SemanticVersionId.of(bad), bad);
        }
        // The numeric constructor refuses a negative number and a suffix containing a dot.
        assertThrows(IllegalArgumentException.class, () -> SemanticVersionId.of(-1, 0, 0, null));
        assertThrows(IllegalArgumentException.class, () -> SemanticVersionId.of(1, 0, 0, "a.b"));
    }
}
