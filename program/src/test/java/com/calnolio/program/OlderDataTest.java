/*
 * Builds values the way older versions wrote them, with old field names, missing fields and old
 * enum constant names, using SyntheticFacelessBeamableValue. Each value is beamed with transporter
 * version V2 in every encoding and materialized into today's class. The expected values show how
 * each absent or renamed field is filled: fixed defaults for newer settings, an execution mode
 * derived from the old service flag, a zero patch number, and artifact id and version derived from
 * a jar file name.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.tool.SyntheticFacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.time.LocalDate;
import com.calnolio.file.RelativeFileSystemPath;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Data written before fields and constants were renamed or added reads into today's classes, BINARY and JSON. */
class OlderDataTest {

    /** Enum constants under the names older data wrote them with. */
    enum OldConstant implements BeamableEnum {
        /**
         * Each constant is written under its own name but carries the beam id of a current enum.
         * GA thus reads as a ReleaseLifeCycleState and Online as a ProgramType, and the tests
         * expect GENERAL_AVAILABLE and ONLINE.
         */
        GA(ReleaseLifeCycleState.BEAM_INFO), Online(ProgramType.BEAM_INFO);

        /**
         * Beam info of the current enum whose id this constant takes.
         */
        private final BeamInfo<?> info;

        OldConstant(BeamInfo<?> info) {
            this.info = info;
        }

        /**
         * Returns the current enum's id, so the reader resolves the constant against that type.
         */
        @Override
        public BeamId beamId() {
            return info.beamId();
        }
    }

    /**
     * Made-up jar content; its length 4 and SHA-256 fill a resource's length and checksum fields.
     */
    private static final byte[] JAR = {1, 2, 3, 4};
    /**
     * Made-up native library content, of length 2.
     */
    private static final byte[] DLL = {5, 6};

    /**
     * Beams the value with V2 in the given encoding and reads the bytes back as the requested
     * type.
     */
    private static <T> T beamedAndRead(Beamable old, Class<T> type, TransporterSettings.Encoding encoding) throws IOException {
        return Scotty.materialize(Scotty.beam(TransporterSettings.of(TransporterSettings.Version.V2, encoding), old), type);
    }

    /**
     * A JdkVersionId without a patch number field: 11.0.2, no pre-release, build 9 and extra
     * information LTS.
     */
    private static SyntheticFacelessBeamableValue<JdkVersionId> oldJdkVersionId() {
        return SyntheticFacelessBeamableValue.builder(JdkVersionId.BEAM_INFO)
                .field(0, "majorNo", Types.INT, w -> w.writeInt(11))
                .field(0, "minorNo", Types.INT, w -> w.writeInt(0))
                .field(0, "securityLevel", Types.INT, w -> w.writeInt(2))
                .field(0, "preReleaseIdentifier", Types.nullable(Types.STRING), w -> w.writeString(null))
                .field(0, "buildNo", Types.INT, w -> w.writeInt(9))
                .field(0, "additionalBuildInformation", Types.nullable(Types.STRING), w -> w.writeString("LTS"))
                .build();
    }

    /**
     * A ProgramResource written without the CPU architecture, artifact id and version that today's
     * resource carries.
     */
    private static SyntheticFacelessBeamableValue<ProgramResource> oldProgramResource(String name) {
        // The nested native library has the old layout of name, length and checksum: foo.dll with
        // 2 bytes.
        SyntheticFacelessBeamableValue<NativeLibrary> oldLibrary = SyntheticFacelessBeamableValue.builder(NativeLibrary.BEAM_INFO)
                .field(0, "name", RelativeFileSystemPath.BEAM_INFO.type, w -> w.writeBeamableParticle(RelativeFileSystemPath.of("foo.dll")))
                .field(0, "length", Types.LONG, w -> w.writeLong(DLL.length))
                .field(0, "checksum", Sha256.BEAM_INFO.type, w -> w.writeBeamable(Sha256.of(DLL)))
                .build();
        return SyntheticFacelessBeamableValue.builder(ProgramResource.BEAM_INFO)
                .field(0, "name", RelativeFileSystemPath.BEAM_INFO.type, w -> w.writeBeamableParticle(RelativeFileSystemPath.of(name)))
                .field(0, "length", Types.LONG, w -> w.writeLong(JAR.length))
                .field(0, "checksum", Sha256.BEAM_INFO.type, w -> w.writeBeamable(Sha256.of(JAR)))
                .field(0, "addToModulePath", Types.BOOLEAN, w -> w.writeBoolean(true))
                .field(0, "os", Types.nullable(OperatingSystem.BEAM_INFO.type), w -> w.writeBeamable(OperatingSystem.WINDOWS))
                .field(0, "nativeLibs", IList.BEAM_INFO.type, w -> w.writeSequence(1, List.of(oldLibrary).iterator(), (ww, e) -> ww.writeBeamable(e)))
                .field(0, "extractNativeLibs", Types.BOOLEAN, w -> w.writeBoolean(true))
                .build();
    }

    /**
     * The resource expected after reading old data: CPU architecture and the argument before the
     * artifact id are null, and artifact id and version come from the caller.
     */
    private static ProgramResource programResource(String name, String artifactId, SemanticVersionId version) {
        return ProgramResource.of(RelativeFileSystemPath.of(name), JAR.length, Sha256.of(JAR), true, OperatingSystem.WINDOWS, null,
                IList.of(NativeLibrary.of(RelativeFileSystemPath.of("foo.dll"), DLL.length, Sha256.of(DLL))), true, null,
                artifactId, version);
    }

    /**
     * A descriptor as older versions wrote it. Its release info has no calendar version, and its
     * JdkId uses vendor and jdkVersionID fields. It has a serviceCapable flag instead of an
     * execution mode, and it has no RAM settings, data transfer method or the other fields today's
     * factory adds.
     */
    private static SyntheticFacelessBeamableValue<ProgramDescriptor> oldProgramDescriptor(boolean serviceCapable) {
        // Release info with old field names, its lifecycle state written as the old GA constant
        // and its end-of-life date as null.
        SyntheticFacelessBeamableValue<SwReleaseInfo> oldReleaseInfo = SyntheticFacelessBeamableValue.builder(SwReleaseInfo.BEAM_INFO)
                .field(0, "swProductID", Types.STRING, w -> w.writeString("notes"))
                .field(0, "swProductName", Types.STRING, w -> w.writeString("Notes"))
                .field(0, "swReleaseID", SwReleaseId.BEAM_INFO.type, w -> w.writeBeamable(SwReleaseId.of("1.2+7")))
                .field(0, "ltsRelease", Types.BOOLEAN, w -> w.writeBoolean(false))
                .field(0, "releaseDate", LocalDate.BEAM_INFO.type, w -> w.writeBeamableParticle(LocalDate.of(2019, 5, 31)))
                .field(0, "releaseLCStateAtReleaseDate", ReleaseLifeCycleState.BEAM_INFO.type, w -> w.writeBeamable(OldConstant.GA))
                .field(0, "estimatedEOLDate", Types.nullable(LocalDate.BEAM_INFO.type), w -> w.writeBeamableParticle(null))
                .build();
        // The old JdkId names its parts vendor and jdkVersionID and nests the patch-less version.
        SyntheticFacelessBeamableValue<JdkId> oldJdkId = SyntheticFacelessBeamableValue.builder(JdkId.BEAM_INFO)
                .field(0, "vendor", Types.STRING, w -> w.writeString("openjdk"))
                .field(0, "jdkVersionID", JdkVersionId.BEAM_INFO.type, w -> w.writeBeamable(oldJdkVersionId()))
                .build();
        List<JdkParameter> jdkParameters = List.of(JdkParameter.of("-Xss", "1m"));
        List<JdkParameter> customizableJdkParameters = List.of(JdkParameter.of("-Dnotes.theme", "dark"));
        List<String> locations = List.of("https://example.com/notes");
        // The four-argument form, which leaves out the last argument the five-argument form in
        // Descriptors takes.
        List<InstallationParameter> installationParameters = List.of(InstallationParameter.of("dataDir", null, 1, true));
        return SyntheticFacelessBeamableValue.builder(ProgramDescriptor.BEAM_INFO)
                .field(0, "minLNSwMgrSwReleaseID", SwReleaseId.BEAM_INFO.type, w -> w.writeBeamable(SwReleaseId.of("2.0+1")))
                .field(0, "swReleaseInfo", SwReleaseInfo.BEAM_INFO.type, w -> w.writeBeamable(oldReleaseInfo))
                .field(0, "programID", Types.STRING, w -> w.writeString("notes"))
                .field(0, "programName", Types.STRING, w -> w.writeString("Notes"))
                .field(0, "programType", ProgramType.BEAM_INFO.type, w -> w.writeBeamable(OldConstant.Online))
                .field(0, "serviceCapable", Types.BOOLEAN, w -> w.writeBoolean(serviceCapable))
                .field(0, "programResources", IList.BEAM_INFO.type,
                        w -> w.writeSequence(1, List.of(oldProgramResource("foo-1.2.3-win32.jar")).iterator(), (ww, e) -> ww.writeBeamable(e)))
                .field(0, "alternativeDownloadLocations", IList.BEAM_INFO.type, w -> w.writeSequence(1, locations.iterator(), (ww, e) -> ww.writeString(e)))
                .field(0, "installationParameters", IList.BEAM_INFO.type,
                        w -> w.writeSequence(1, installationParameters.iterator(), (ww, e) -> ww.writeBeamable(e)))
                .field(0, "jdkID", JdkId.BEAM_INFO.type, w -> w.writeBeamable(oldJdkId))
                .field(0, "jdkParameters", IList.BEAM_INFO.type, w -> w.writeSequence(1, jdkParameters.iterator(), (ww, e) -> ww.writeBeamable(e)))
                .field(0, "customizableJDKParameters", IList.BEAM_INFO.type,
                        w -> w.writeSequence(1, customizableJdkParameters.iterator(), (ww, e) -> ww.writeBeamable(e)))
                .field(0, "mainModule", Types.nullable(Types.STRING), w -> w.writeString(null))
                .field(0, "mainClass", Types.STRING, w -> w.writeString("com.example.notes.Main"))
                .field(0, "mainClassParameters", IList.BEAM_INFO.type, w -> w.writeSequence(0, List.<String>of().iterator(), (ww, e) -> ww.writeString(e)))
                .build();
    }

    @Test
    void anOldProgramDescriptorReadsIntoTodaysClass() throws IOException {
        // Each encoding is combined with both values of the old service flag.
        for (TransporterSettings.Encoding encoding : TransporterSettings.Encoding.values()) {
            for (boolean serviceCapable : new boolean[] {true, false}) {
                ProgramDescriptor read = beamedAndRead(oldProgramDescriptor(serviceCapable), ProgramDescriptor.class, encoding);

                // A serviceCapable value of true must read as SERVICE_AND_PROGRAM, and false as
                // PROGRAM_ONLY.
                ProgramExecutionMode mode = serviceCapable ? ProgramExecutionMode.SERVICE_AND_PROGRAM : ProgramExecutionMode.PROGRAM_ONLY;
                // The absent end-of-life date and calendar version both read as null.
                SwReleaseInfo releaseInfo = SwReleaseInfo.of("notes", "Notes", SwReleaseId.of("1.2+7"), false, LocalDate.of(2019, 5, 31),
                        ReleaseLifeCycleState.GENERAL_AVAILABLE, null, null);
                // Fields absent from the old data take fixed values: an empty string after the
                // resources, RamSettings.DEFAULT, false and DataTransferMethod.BEAMABLES. The old
                // resource gains artifact foo and version 1.2.3 with win32 as its fourth part, and
                // the JDK id becomes openjdk-11.0.2+9-LTS.
                ProgramDescriptor expected = ProgramDescriptor.of(SwReleaseId.of("2.0+1"), releaseInfo, "notes", "Notes", ProgramType.ONLINE,
                        serviceCapable, IList.of(programResource("foo-1.2.3-win32.jar", "foo", SemanticVersionId.of(1, 2, 3, "win32"))),
                        "", IList.of("https://example.com/notes"), IList.of(InstallationParameter.of("dataDir", null, 1, true)),
                        JdkId.parse("openjdk-11.0.2+9-LTS"), IList.of(JdkParameter.of("-Xss", "1m")),
                        IList.of(JdkParameter.of("-Dnotes.theme", "dark")), null, "com.example.notes.Main", IList.of(),
                        RamSettings.DEFAULT, false, DataTransferMethod.BEAMABLES, mode);
                assertEquals(expected, read, encoding + ", serviceCapable " + serviceCapable);
                // requiresRootPrivileges also follows the old service flag.
                assertEquals(serviceCapable, read.requiresRootPrivileges);
                assertEquals(mode, read.programExecutionMode);
                assertEquals(RamSettings.DEFAULT, read.ramSettings);
            }
        }
    }

    @Test
    void anOldProgramResourceGetsArtifactIdAndVersionFromItsJarName() throws IOException {
        for (TransporterSettings.Encoding encoding : TransporterSettings.Encoding.values()) {
            // foo-1.2.3-win32.jar gives artifact foo and version 1.2.3 with win32 as its fourth
            // part.
            assertEquals(programResource("foo-1.2.3-win32.jar", "foo", SemanticVersionId.of(1, 2, 3, "win32")),
                    beamedAndRead(oldProgramResource("foo-1.2.3-win32.jar"), ProgramResource.class, encoding));
            // A multi-dash artifact name stays whole as foo-bar, and the two-part version 2.1 gets
            // a third part of 0 and no fourth part.
            assertEquals(programResource("foo-bar-2.1.jar", "foo-bar", SemanticVersionId.of(2, 1, 0, null)),
                    beamedAndRead(oldProgramResource("foo-bar-2.1.jar"), ProgramResource.class, encoding));
            // foo.dat, which is not a jar name, yields neither an artifact id nor a version.
            ProgramResource notAJar = beamedAndRead(oldProgramResource("foo.dat"), ProgramResource.class, encoding);
            assertEquals(programResource("foo.dat", null, null), notAJar);
            assertNull(notAJar.version);
        }
    }

    @Test
    void aJdkVersionIdWithoutPatchNumberReadsWithPatchZero() throws IOException {
        for (TransporterSettings.Encoding encoding : TransporterSettings.Encoding.values()) {
            JdkVersionId read = beamedAndRead(oldJdkVersionId(), JdkVersionId.class, encoding);
            // The missing patch number reads as 0, and the other parts carry over unchanged.
            assertEquals(JdkVersionId.of(11, 0, 2, null, 9, "LTS"), read);
            assertEquals(0, read.patchNo);
        }
    }
}
