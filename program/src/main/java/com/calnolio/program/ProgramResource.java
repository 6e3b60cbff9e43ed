/*
 * Describes one program file as an immutable, serializable value: its relative path, exact byte
 * length, SHA-256 checksum, class path or module path choice, optional operating system and CPU
 * filter, native libraries, and optional group id, artifact id and version. Instances come from
 * the of factories or the reader constructor, and both validate against BEAM_INFO, so any instance
 * has a length above zero. BEAM_INFO also supplies fields that older serialized data lacks,
 * deriving artifact id and version from the jar file name through the two patterns. Two static
 * helpers stand apart from the value: sign writes a file into a layered, signed and encrypted
 * tunnel, and read opens such a file again.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.signed.SignedTunnels;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.misc.CpuArchitecture;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Legacy;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.RelativeFileSystemPath;
import com.calnolio.file.ShallOverwriteFileCallback;
import com.calnolio.program._internal.Masking;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Used to describe a file that belongs to the program.
 */
@EnhancedBySuperJava
public final class ProgramResource extends DeeplyImmutableBeamableValue {

    /**
     * Group 1 is the artifact id, group 2 the one to three dotted version numbers, group 4 an
     * optional build suffix starting with "+", "." or ".v", and group 6 an optional hyphen tail.
     * For "myfile-1.2.3-win32.jar" the only hyphen followed by a digit is the first, so group 1 is
     * "myfile", group 2 is "1.2.3" and group 6 is "-win32"; the optional single character before
     * group 6 backtracks to empty so the hyphen stays in group 6.
     */
    private static final Pattern JAR_NAME_PATTERN = Pattern.compile(
            "^([a-zA-Z0-9_\\-\\.]+)-([0-9]+(\\.[0-9]+){0,2})((\\+|\\.v?)[0-9]+){0,1}.?(-.*){0,1}\\.jar$"
    );
    /**
     * Takes group 6 of the jar pattern and keeps it only if it is one hyphen followed by letters
     * and digits, so "-win32" yields "win32" while "-linux-x64" fails on its second hyphen.
     */
    private static final Pattern CLASSIFIER_PATTERN = Pattern.compile("^-([0-9a-zA-Z]+)$");

    /**
     * Relative path to the file.
     */
    @NotNull
    public final RelativeFileSystemPath relativePath;

    /**
     * The exact file size that the file must have (in bytes).
     */
    public final long length;

    /**
     * SHA-256 checksum of the file.
     */
    @NotNull
    public final Sha256 checksum;

    /**
     * If true, the resource will be added to the module path, otherwise to the class path.
     */
    public final boolean addToModulePath;

    /**
     * Specifies a certain {@link OperatingSystem} for which the resource is applicable.
     * If {@code null}, the resource is applicable for all operating systems.
     */
    @Nullable
    public final OperatingSystem operatingSystem;

    /**
     * Specifies a CPU architecture for which the resource is applicable.
     * If {@code null}, the resource is applicable for all architectures.<br>
     * <b>Note:</b> A specific architecture can only be set for a specific operating system.
     */
    @Since(2)
    @Nullable
    public final CpuArchitecture cpuArchitecture;

    /**
     * Native libraries of this resource.
     */
    @NotNull
    public final IList<NativeLibrary> nativeLibraries;

    /**
     * Specifies if the native libraries are to be extracted.
     */
    public final boolean extractNativeLibraries;

    /**
     * (optional) group id.
     */
    @Since(1)
    @Nullable
    public final String groupId;

    /**
     * (optional) artifact id.
     * <br>
     * For data written before this field existed, it is derived from the file name (if possible).
     */
    @Since(1)
    @Nullable
    public final String artifactId;

    /**
     * (optional) {@link SemanticVersionId} of the resource.
     * <br>
     * For data written before this field existed, it is derived from the file name (if possible - e.g.
     * {@code myfile-1.2.3-win32.jar} will generate the version {@code 1.2.3}).
     */
    @Since(1)
    @Nullable
    public final SemanticVersionId version;


    /**
     * Rejects a CPU architecture without an operating system through the constructor, and
     * validation against BEAM_INFO checks that length is above zero.
     */
    public static ProgramResource of(@NotNull final RelativeFileSystemPath relativePath, long length,
                                     @NotNull final Sha256 checksum, boolean addToModulePath,
                                     @Nullable final OperatingSystem operatingSystem,
                                     @Nullable final CpuArchitecture cpuArchitecture,
                                     @NotNull final IList<NativeLibrary> nativeLibraries,
                                     boolean extractNativeLibraries, @Nullable final String groupId,
                                     @Nullable final String artifactId, @Nullable final SemanticVersionId version) {
        return new ProgramResource(relativePath, length, checksum, addToModulePath, operatingSystem, cpuArchitecture,
                nativeLibraries, extractNativeLibraries, groupId, artifactId, version);
    }

    /**
     * Passes a null CPU architecture, so the operating system and CPU rule in the constructor
     * cannot fail on this path.
     */
    @Deprecated(since = "10.5.0", forRemoval = true)
    public static ProgramResource of(@NotNull final RelativeFileSystemPath relativePath, long length,
                                     @NotNull final Sha256 checksum, boolean addToModulePath,
                                     @Nullable final OperatingSystem operatingSystem,
                                     @NotNull final IList<NativeLibrary> nativeLibraries,
                                     boolean extractNativeLibraries, @Nullable final String groupId,
                                     @Nullable final String artifactId, @Nullable final SemanticVersionId version)
    {
        return new ProgramResource(relativePath, length, checksum, addToModulePath,
                operatingSystem, null, nativeLibraries, extractNativeLibraries, groupId, artifactId, version);
    }


    /**
     * The added entries provide values for fields missing from older data: groupId and
     * cpuArchitecture become null, while artifactId and version are parsed from the stored
     * relative path. The renamed entries map old field names onto the current ones.
     */
    public static final BeamInfo<ProgramResource> BEAM_INFO = BeamInfo.of(ProgramResource.class, 779, 2232)
            .check(r -> r.length > 0 ? null : "length must be > 0, was " + r.length)
            .added("groupId", values -> null)
            .added("artifactId", ProgramResource::artifactIdOf)
            .added("version", ProgramResource::versionOf)
            .added("cpuArchitecture", values -> null)
            .renamed("name", "relativePath")
            .renamed("os", "operatingSystem")
            .renamed("nativeLibs", "nativeLibraries")
            .renamed("extractNativeLibs", "extractNativeLibraries")
            .build();

    @EnhancedBySuperJava
    private ProgramResource(@NotNull final RelativeFileSystemPath relativePath, long length,
                            @NotNull final Sha256 checksum, boolean addToModulePath,
                            @Nullable final OperatingSystem operatingSystem,
                            @Nullable final CpuArchitecture cpuArchitecture,
                            @NotNull final IList<NativeLibrary> nativeLibraries, boolean extractNativeLibraries,
                            @Nullable final String groupId, @Nullable final String artifactId,
                            @Nullable final SemanticVersionId version)
    {
        // Keeps the rule that a CPU filter needs an operating system filter, which makes the CPU
        // overload of isApplicableFor return true for any resource without an operating system.
        if (operatingSystem == null && cpuArchitecture != null) {
            throw new IllegalArgumentException(
                    "A specific CPU architecture can only be defined for a specific operating system."
            );
        }

        this.relativePath = relativePath;
        this.length = length;
        this.checksum = checksum;
        this.addToModulePath = addToModulePath;
        this.operatingSystem = operatingSystem;
        this.cpuArchitecture = cpuArchitecture;
        this.nativeLibraries = nativeLibraries;
        this.extractNativeLibraries = extractNativeLibraries;
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.version = version;

        // Runs last because the BEAM_INFO checks read the fields assigned above.
        BEAM_INFO.validate(this);
    }

    /**
     * Builds the output chain from the inside out: the out file, overwritten if present, then a
     * type layer carrying version, a name layer carrying out's file name, an RSA-2048 signature
     * layer using the stored private key, and an outer encryption layer from the masking factory.
     * The bytes of in are then written through that chain.
     */
    public static void sign(final @NotNull FilePath in, final @NotNull FilePath out,
                            final @NotNull PrivateKey2048Store privateKeyStore, final int version)
            throws IOException
    {
        try (WRandomAccessByteTunnel s = EncryptedTunnels.create(
                Masking.MASK_CRYPTO_FACTORY,
                SignedTunnels.create(
                        Signer.ofRsa2048(privateKeyStore.privateKey, privateKeyStore.cryptoHint),
                        NamedTunnels.create(out.name(),
                                TypedTunnels.create(version, FileTunnels.create(out, ShallOverwriteFileCallback.OVERWRITE)))
                )
        )) {
            // The inner try closes the input file before the outer try closes the output chain.
            try (RRandomAccessByteTunnel rt = FileTunnels.read(in)) {
                rt.transferRemaining(s);
            }
        }
    }

    /**
     * Unwraps the same layers that sign writes in reverse order: the file, the type layer checked
     * against expectedVersion, the name layer checked against expectedName, signature verification
     * through lookup, then decryption, and finally exposes the content as a particle tunnel. A
     * file written by sign stores out's file name, so expectedName has to equal that name.
     */
    public static RParticleTunnel read(final @NotNull FilePath p, final @NotNull String expectedName,
                                       final int expectedVersion, final @NotNull Verifier.Lookup lookup)
            throws OpenTunnelFailedException
    {
        return ParticleTunnels.read(
                EncryptedTunnels.read(
                        Masking.MASK_CRYPTO_FACTORY_LOOKUP,
                        SignedTunnels.read(
                                lookup,
                                NamedTunnels.read(
                                        expectedName,
                                        TypedTunnels.read(expectedVersion, FileTunnels.read(p))
                                )
                        )
                )
        );
    }

    /**
     * Checks if the resource is applicable for the given {@link OperatingSystem}.
     */
    public boolean isApplicableFor(final @Nullable OperatingSystem os) {
        // A null filter accepts every argument, including a null one; otherwise only the identical
        // constant passes, so a resource bound to one system rejects both a different system and
        // null.
        if (operatingSystem != null && operatingSystem != os) {
            return false;
        }

        return true;
    }

    /**
     * Checks if the resource is applicable for the given {@link CpuArchitecture}.
     * This method is only relevant if the resource defines a specific operating system. If no specific operating system
     * is defined, this method always returns {@code true}.
     */
    public boolean isApplicableFor(final @Nullable CpuArchitecture cpuArch) {
        // Because the constructor forbids a CPU filter without an operating system filter, a
        // resource that applies to all systems always takes the true branch here.
        if (cpuArchitecture != null && cpuArchitecture != cpuArch) {
            return false;
        }

        return true;
    }

    @Nullable
    private static String artifactIdOf(final Legacy.FieldValuesAccess v) {
        // Called only while reading older data, where the value stored under the current name
        // relativePath is available through the rename above.
        final RelativeFileSystemPath filePath = (RelativeFileSystemPath)v.get("relativePath");

        // The whole string must match, and a path whose characters before the version fall outside
        // letters, digits, underscore, hyphen and dot makes the match fail, so a path with a
        // directory separator yields null.
        final Matcher m = JAR_NAME_PATTERN.matcher(filePath.toString());

        if (!m.matches()) {
            return null;
        }

        return m.group(1);
    }

    @Nullable
    private static SemanticVersionId versionOf(final Legacy.FieldValuesAccess v) {
        final RelativeFileSystemPath filePath = (RelativeFileSystemPath)v.get("relativePath");

        final Matcher m = JAR_NAME_PATTERN.matcher(filePath.toString());

        if (!m.matches()) {
            return null;
        }

        // Group 2 always starts with a digit, so the split returns one to three parts: "1.2.3"
        // gives three, "2" gives one.
        final String[] ver = m.group(2).split("\\.");

        if (ver.length == 0) {
            return null;    // should not happen
        }

        final int verMajor = Integer.parseInt(ver[0]);
        // Missing parts default to zero, so "lib-2.jar" yields major 2, minor 0, patch 0.
        final int verMinor = ver.length > 1 ? Integer.parseInt(ver[1]) : 0;
        final int verPatch = ver.length > 2 ? Integer.parseInt(ver[2]) : 0;

        // Group 6 is null when the file name has no hyphen tail after the version, as in
        // "lib-2.jar", and then no classifier is set.
        @Nullable final String verClassifier = m.group(6);
        @Nullable final String verClassifierName;

        if (verClassifier != null) {
            final Matcher mc = CLASSIFIER_PATTERN.matcher(verClassifier);

            if (mc.matches()) {
                verClassifierName = mc.group(1);
            } else {
                verClassifierName = null;
            }
        } else {
            verClassifierName = null;
        }

        return SemanticVersionId.of(verMajor, verMinor, verPatch, verClassifierName);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected ProgramResource(final BeamableObjectReader reader) throws IOException {
        super(reader);
        // Fields are read in the order $write writes them, with cpuArchitecture last because it
        // was appended after the others, and both methods must change together.
        final ValueReader r = reader.position("relativePath");
        relativePath = r.readBeamableParticle(RelativeFileSystemPath.BEAM_INFO);
        length = r.readLong();
        checksum = r.readBeamable(Sha256.class);
        addToModulePath = r.readBoolean();
        operatingSystem = r.readNullable(nr -> nr.readBeamable(OperatingSystem.class));
        nativeLibraries = r.readBeamable(IList.class,
                new GenericReader[]{er -> er.readBeamable(NativeLibrary.class)});
        extractNativeLibraries = r.readBoolean();
        groupId = r.readNullable(ValueReader::readString);
        artifactId = r.readNullable(ValueReader::readString);
        version = r.readNullable(nr -> nr.readBeamable(SemanticVersionId.class));
        cpuArchitecture = r.readNullable(nr -> nr.readBeamable(CpuArchitecture.class));
        // Applies the same BEAM_INFO checks to deserialized data as the private constructor does
        // to new instances.
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(final ProgramResource resource, final ValueWriter writer) throws IOException {
        // The write order defines the serialized layout; reordering these calls breaks reading of
        // existing data.
        writer.writeBeamableParticle(resource.relativePath)
                .writeLong(resource.length)
                .writeBeamable(resource.checksum)
                .writeBoolean(resource.addToModulePath)
                .writeBeamable(resource.operatingSystem)
                .writeBeamable(resource.nativeLibraries,
                        new GenericWriter[]{(w, element) -> w.writeBeamable((Beamable) element)})
                .writeBoolean(resource.extractNativeLibraries)
                .writeString(resource.groupId)
                .writeString(resource.artifactId)
                .writeBeamable(resource.version)
                .writeBeamable(resource.cpuArchitecture);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProgramResource other = (ProgramResource) o;
        // Compares all eleven fields, with null-safe comparison for the reference fields.
        return Objects.equals(relativePath, other.relativePath)
                && length == other.length
                && Objects.equals(checksum, other.checksum)
                && addToModulePath == other.addToModulePath
                && Objects.equals(operatingSystem, other.operatingSystem)
                && Objects.equals(cpuArchitecture, other.cpuArchitecture)
                && Objects.equals(nativeLibraries, other.nativeLibraries)
                && extractNativeLibraries == other.extractNativeLibraries
                && Objects.equals(groupId, other.groupId)
                && Objects.equals(artifactId, other.artifactId)
                && Objects.equals(version, other.version);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal resources get equal hash
        // codes.
        return Objects.hash(relativePath, length, checksum, addToModulePath, operatingSystem, cpuArchitecture,
                nativeLibraries, extractNativeLibraries, groupId, artifactId, version);
    }
}
