/*
 * Checks parsing, printing and beaming of JdkId and JdkVersionId. A JdkId is a name, a dash and a
 * version. A version is dot-separated numbers with an optional fourth patch number, an optional
 * pre-release after a dash, a build after a plus and optional extra information after a further
 * dash.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JdkIdTest {

    @Test
    void jdkIdsParseAndPrintWithThePatchNumber() {
        // Name openjdk, version 17.0.2 with patch 1 and build 8.
        JdkId id = JdkId.parse("openjdk-17.0.2.1+8");
        assertEquals("openjdk", id.name);
        assertEquals(1, id.jdkVersionId.patchNo);
        // Factory order: major, minor, security, patch, pre-release, build, extra information.
        assertEquals(JdkId.of("openjdk", JdkVersionId.of(17, 0, 2, 1, null, 8, null)), id);
        assertEquals("openjdk-17.0.2.1+8", id.toString());
        assertEquals(id, JdkId.parse(id.toString()));
    }

    @Test
    void jdkVersionsParseAndPrintAllTheirParts() {
        JdkVersionId version = JdkVersionId.parse("17.0.2+8");
        // The six-argument factory has no patch: patch reads as 0 and is not printed.
        assertEquals(JdkVersionId.of(17, 0, 2, null, 8, null), version);
        assertEquals(0, version.patchNo);
        assertEquals("17.0.2+8", version.toString());

        // Only a major number is given here; ea is the pre-release, 35 the build and LTS the extra
        // information.
        JdkVersionId early = JdkVersionId.parse("21-ea+35-LTS");
        assertEquals("ea", early.preReleaseIdentifier);
        assertEquals(35, early.buildNo);
        assertEquals("LTS", early.additionalBuildInformation);
        assertEquals("21-ea+35-LTS", early.toString());

        JdkVersionId patched = JdkVersionId.parse("11.0.0.1+3");
        assertEquals(1, patched.patchNo);
        // Patch 1 is printed even though the security number before it is 0.
        assertEquals("11.0.0.1+3", patched.toString());
        assertNull(patched.preReleaseIdentifier);
    }

    @Test
    void jdkIdsBeamWithThePatchNumber() throws IOException {
        JdkId id = JdkId.parse("openjdk-17.0.2.1+8");
        for (TransporterSettings.Encoding encoding : TransporterSettings.Encoding.values()) {
            // Round-trips through transporter version V2 in every encoding.
            byte[] bytes = Scotty.beam(TransporterSettings.of(TransporterSettings.Version.V2, encoding), id);
            assertEquals(id, Scotty.materialize(bytes, JdkId.class), encoding.name());
        }
    }

    @Test
    void namesWithoutVendorAndVersionsWithoutBuildAreRefused() {
        // Refused: no version, an empty version, a version without a build, and a non-numeric
        // version.
        for (String bad : new String[] {"openjdk", "openjdk-", "openjdk-17.0.2", "openjdk-seventeen+8"}) {
            assertThrows(IllegalArgumentException.class, () -> JdkId.parse(bad), bad);
        }
        // Build 0 and major 0 are refused, as well as non-numeric and empty text.
        for (String bad : new String[] {"17.0.2", "17.0.2+0", "0+8", "x+8", ""}) {
            assertThrows(IllegalArgumentException.class, () -> JdkVersionId.parse(bad), bad);
        }
        // The factory refuses a negative patch and a pre-release containing a dot.
        assertThrows(IllegalArgumentException.class, () -> JdkVersionId.of(17, 0, 2, -1, null, 8, null));
        assertThrows(IllegalArgumentException.class, () -> JdkVersionId.of(17, 0, 2, "e.a", 8, null));
    }
}
