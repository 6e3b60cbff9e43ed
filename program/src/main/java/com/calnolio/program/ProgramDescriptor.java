/*
 * Describes one installable program (release ids, identity, resources, JDK and launch parameters,
 * RAM settings, execution mode) as an immutable value that Scotty can beam to and materialize from
 * bytes. write beams the object graph through a stack of tunnels: particle, then encrypted with
 * the masking factory, signed with an RSA-2048 key, named with the file name, and typed with a
 * fixed version, before reaching the raw tunnel; read unwinds the same stack in the same order.
 * BEAM_INFO lets streams from older schemas load by mapping renamed fields and supplying values
 * for added ones. RamSettings travel only as JSON-encoded bytes, and the transient field is
 * rebuilt from them after construction or materialization.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.signed.SignedTunnels;
import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.TransientFinalValueGenerator;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.UnsafeMaterializer;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.file.FileTunnels;
import com.calnolio.program._internal.Masking;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class ProgramDescriptor extends DeeplyImmutableBeamableValue {

    /**
     * Schema-evolution table for older streams. Each renamed entry maps an old field name to its
     * current one. Each added entry computes the value for a field the stream lacks:
     * requiresRootPrivileges copies the old serviceCapable flag, and programExecutionMode becomes
     * SERVICE_AND_PROGRAM when serviceCapable was true and PROGRAM_ONLY otherwise. The remaining
     * added fields get fixed defaults, with RAM settings given as the encoded bytes of
     * RamSettings.DEFAULT.
     */
    public static final BeamInfo<ProgramDescriptor> BEAM_INFO = BeamInfo.of(ProgramDescriptor.class, 779, 2237)
            .renamed("alternativeDownloadLocations", "downloadLocations")
            .added("requiresRootPrivileges", access -> access.get("serviceCapable"))
            .added("dictionaryBundleName", access -> "")
            .added("encodedRAMSettings", access -> encodeRamSettings(RamSettings.DEFAULT))
            .added("startWithClasspath", access -> false)
            .added("dataTransferMethod", access -> DataTransferMethod.BEAMABLES)
            .added("programExecutionMode", access -> (Boolean) access.get("serviceCapable") ? ProgramExecutionMode.SERVICE_AND_PROGRAM : ProgramExecutionMode.PROGRAM_ONLY)
            .renamed("jdkID", "jdkId")
            .renamed("minLNSwMgrSwReleaseID", "minSoftwareManagerSwReleaseId")
            .renamed("programID", "programId")
            .renamed("customizableJDKParameters", "customizableJdkParameters")
            .build();

    /**
     * Beams the settings with V1 JSON transporter settings and wraps the bytes in an IByteList.
     * Both the constructor and the BEAM_INFO default for encodedRAMSettings use it, so stored
     * bytes always have this encoding.
     */
    private static IByteList encodeRamSettings(RamSettings ramSettings) {
        return IByteList.of(Scotty.beam(TransporterSettings.of(TransporterSettings.Version.V1, TransporterSettings.Encoding.JSON), ramSettings));
    }

    /**
     * Reverses encodeRamSettings. A checked IOException becomes an unchecked
     * ShouldNeverHappenException, so the transient-value generator needs no throws clause and
     * malformed bytes surface as that runtime exception.
     */
    private static RamSettings decodeRamSettings(byte[] bytes) {
        try {
            return Scotty.materialize(bytes, RamSettings.class);
        } catch (IOException e) {
            throw new ShouldNeverHappenException(e);
        }
    }

    /**
     * Public factory over the private constructor. It takes no serviceCapable argument, because
     * the constructor derives that flag from programExecutionMode.
     */
    public static ProgramDescriptor of(@NotNull SwReleaseId minSoftwareManagerSwReleaseId,
                                       @NotNull SwReleaseInfo swReleaseInfo,
                                       @NotNull String programId,
                                       @NotNull String programName,
                                       @NotNull ProgramType programType,
                                       boolean requiresRootPrivileges,
                                       @NotNull IList<ProgramResource> programResources,
                                       @NotNull String dictionaryBundleName,
                                       @NotNull IList<String> downloadLocations,
                                       @NotNull IList<InstallationParameter> installationParameters,
                                       @NotNull JdkId jdkId,
                                       @NotNull IList<JdkParameter> jdkParameters,
                                       @NotNull IList<JdkParameter> customizableJdkParameters,
                                       @Nullable String mainModule,
                                       @NotNull String mainClass,
                                       @NotNull IList<String> mainClassParameters,
                                       @NotNull RamSettings ramSettings,
                                       boolean startWithClasspath,
                                       @NotNull DataTransferMethod dataTransferMethod,
                                       @NotNull ProgramExecutionMode programExecutionMode) {
        return new ProgramDescriptor(minSoftwareManagerSwReleaseId,
                                     swReleaseInfo,
                                     programId,
                                     programName,
                                     programType,
                                     requiresRootPrivileges,
                                     programResources,
                                     dictionaryBundleName,
                                     downloadLocations,
                                     installationParameters,
                                     jdkId,
                                     jdkParameters,
                                     customizableJdkParameters,
                                     mainModule,
                                     mainClass,
                                     mainClassParameters,
                                     ramSettings,
                                     startWithClasspath,
                                     dataTransferMethod,
                                     programExecutionMode);
    }

    /**
     * Passed to the typed tunnel layer by both read and write, so a file is only readable with the
     * version it was written with.
     */
    private static final int TYPED_TUNNEL_VERSION = 6;

    /**
     * Used both to recognise descriptor files in lookupProgramDescriptorFile and to build the name
     * in calcFileName.
     */
    public static final String FILE_EXTENSION = ".ln6";

    /**
     * Mirror of write: the typed layer checks the version, the named layer gets fileName, the
     * signed layer verifies using keys from verifierLookup, and the encrypted layer uses the
     * masking lookup. The particle layer is the outermost and feeds the materializer. The fileName
     * here is the same kind of value write feeds to its named layer.
     */
    public static ProgramDescriptor read(@NotNull String fileName,
                                         @NotNull Verifier.Lookup verifierLookup,
                                         @NotNull RRandomAccessByteTunnel tunnel) throws IOException {
        try (UnsafeMaterializer materializer = Scotty.newUnsafeMaterializer("<materializer-secret>",
                ParticleTunnels.read(
                              EncryptedTunnels.read(Masking.MASK_CRYPTO_FACTORY_LOOKUP,
                                      SignedTunnels.read(verifierLookup,
                                                 NamedTunnels.read(fileName,
                                                                   TypedTunnels.read(TYPED_TUNNEL_VERSION,
                                                                                     tunnel)))))))
        {
            // Materializes the whole object graph and returns its root as a ProgramDescriptor;
            // try-with-resources closes the materializer afterwards.
            return materializer.materializeObjectGraphUnsafe(ProgramDescriptor.class);
        }
    }

    /**
     * Convenience overload that uses the file's own name for the named layer and opens a read
     * tunnel on it.
     */
    public static ProgramDescriptor read(@NotNull FilePath file,
                                         @NotNull Verifier.Lookup verifierLookup) throws IOException {
        return read(file.name(), verifierLookup, FileTunnels.read(file));
    }

    /**
     * Resolves a path to exactly one descriptor file. An existing file ending in .ln6 is returned
     * as is. An existing directory must contain exactly one such file among its direct children.
     * An existing file with another extension is not a directory, so it falls through to the final
     * error.
     */
    @NotNull
    public static FilePath lookupProgramDescriptorFile(@NotNull FileSystemPath path) throws IOException {
        if (path.isExistingFile() && path.name().endsWith(FILE_EXTENSION)) {
            return path.toExistingFilePath();
        } else if (path.isExistingDirectory()) {
            // The children iterable is closed by try-with-resources once the matching files are
            // collected.
            try (IoIterable<FileSystemPath> children = path.toExistingDirectoryPath().children()) {
                WList<FilePath> programDescriptorList = WList.of();
                children.filter(p -> p.isExistingFile() && p.name().endsWith(FILE_EXTENSION))
                        .map(FileSystemPath::toExistingFilePath)
                        .forEach(programDescriptorList::inject);
                // Example: a directory holding a.ln6 and b.ln6 gives size 2 and the "Found 2
                // program descriptors" error, while an empty match list gives the "No program
                // descriptor found" error instead.
                if (programDescriptorList.size() != 1) {
                    if (programDescriptorList.isEmpty()) {
                        throw new IOException(String.format("No program descriptor found in directory '%s'.", path));
                    }
                    throw new IOException(String.format(
                            "Found %s program descriptors in directory '%s', has to be unique!", programDescriptorList.size(), path));
                }
                return programDescriptorList.get(0);
            }
        } else {
            throw new IOException(String.format("File '%s' is not a program descriptor.", path));
        }
    }

    /**
     * Builds the tunnel stack from the inside out, around the caller's tunnel. Data beamed by the
     * transporter passes through particle, masking encryption, RSA-2048 signing with the store's
     * key and crypto hint, naming, and typing, in that order. The transporter uses V2 binary
     * settings, unlike the V1 JSON used for the embedded RAM settings.
     */
    public void write(@NotNull String fileName,
                      @NotNull PrivateKey2048Store privateKeyStore,
                      @NotNull WRandomAccessByteTunnel tunnel) throws IOException {
        try (Transporter transporter = Scotty.newTransporter(TransporterSettings.Version.V2, TransporterSettings.Encoding.BINARY,
                ParticleTunnels.write(
                      EncryptedTunnels.create(Masking.MASK_CRYPTO_FACTORY,
                             SignedTunnels.create(Signer.ofRsa2048(privateKeyStore.privateKey, privateKeyStore.cryptoHint),
                                    NamedTunnels.create(fileName,
                                                        TypedTunnels.create(TYPED_TUNNEL_VERSION, tunnel)))))))
        {
            // Beams this descriptor as the root of the object graph; the fields go out in the
            // order fixed by $write.
            transporter.beamObjectGraph(this);
        }
    }

    /**
     * Joins programId, the release id's string form and the extension. Example: programId "editor"
     * and a release id whose string form is "1.2" give "editor-1.2.ln6".
     */
    @NotNull
    public String calcFileName() {
        return programId + "-" + swReleaseInfo.swReleaseId + FILE_EXTENSION;
    }

    @NotNull
    public final SwReleaseId minSoftwareManagerSwReleaseId;
    @NotNull
    public final SwReleaseInfo swReleaseInfo;
    @NotNull
    public final String programId;
    @NotNull
    public final String programName;
    @NotNull
    public final ProgramType programType;
    /** @deprecated Because of {@link ProgramDescriptor#programExecutionMode} but still needed for backwards compatibility.*/
    @Deprecated
    public final boolean serviceCapable;
    @Since(1)
    public final boolean requiresRootPrivileges;
    @NotNull
    public final IList<ProgramResource> programResources;
    @NotNull
    public final IList<String> downloadLocations;
    @Since(1)
    @NotNull
    public final String dictionaryBundleName;
    @NotNull
    public final IList<InstallationParameter> installationParameters;
    @NotNull
    public final JdkId jdkId;
    @NotNull
    public final IList<JdkParameter> jdkParameters;
    @NotNull
    public final IList<JdkParameter> customizableJdkParameters;
    @Nullable
    public final String mainModule;
    @NotNull
    public final String mainClass;
    @NotNull
    public final IList<String> mainClassParameters;
    /**
     * Transient, so it is never beamed. It is rebuilt from encodedRamSettings by
     * createRamSettings, both in the materializing constructor and in the assertion of the normal
     * constructor.
     */
    @NotNull
    public final transient RamSettings ramSettings;
    /**
     * The beamed form of ramSettings: JSON bytes produced by encodeRamSettings.
     */
    @Since(1)
    @NotNull
    private final IByteList encodedRamSettings;
    @Since(2)
    public final boolean startWithClasspath;
    @Since(2)
    public final DataTransferMethod dataTransferMethod;
    @Since(2)
    public final ProgramExecutionMode programExecutionMode;

    /**
     * Named by the annotation as the generator for the transient ramSettings field; it decodes the
     * stored bytes, so encodedRamSettings must already be set when it runs.
     */
    @TransientFinalValueGenerator("ramSettings")
    private RamSettings createRamSettings() {
        return decodeRamSettings(encodedRamSettings.toArray());
    }

    /**
     * Copies the arguments into the fields, except serviceCapable, which is derived, and
     * encodedRamSettings, which is computed from ramSettings.
     */
    @EnhancedBySuperJava
    private ProgramDescriptor(@NotNull SwReleaseId minSoftwareManagerSwReleaseId,
                              @NotNull SwReleaseInfo swReleaseInfo,
                              @NotNull String programId,
                              @NotNull String programName,
                              @NotNull ProgramType programType,
                              boolean requiresRootPrivileges,
                              @NotNull IList<ProgramResource> programResources,
                              @NotNull String dictionaryBundleName,
                              @NotNull IList<String> downloadLocations,
                              @NotNull IList<InstallationParameter> installationParameters,
                              @NotNull JdkId jdkId,
                              @NotNull IList<JdkParameter> jdkParameters,
                              @NotNull IList<JdkParameter> customizableJdkParameters,
                              @Nullable String mainModule,
                              @NotNull String mainClass,
                              @NotNull IList<String> mainClassParameters,
                              @NotNull RamSettings ramSettings,
                              boolean startWithClasspath,
                              @NotNull DataTransferMethod dataTransferMethod,
                              @NotNull ProgramExecutionMode programExecutionMode) {
        this.minSoftwareManagerSwReleaseId = minSoftwareManagerSwReleaseId;
        this.swReleaseInfo = swReleaseInfo;
        this.programId = programId;
        this.programName = programName;
        this.programType = programType;
        // SERVICE_AND_PROGRAM gives true; every other mode gives false.
        this.serviceCapable = programExecutionMode == ProgramExecutionMode.SERVICE_AND_PROGRAM;
        this.requiresRootPrivileges = requiresRootPrivileges;
        this.programResources = programResources;
        this.dictionaryBundleName = dictionaryBundleName;
        this.downloadLocations = downloadLocations;
        this.installationParameters = installationParameters;
        this.jdkId = jdkId;
        this.jdkParameters = jdkParameters;
        this.customizableJdkParameters = customizableJdkParameters;
        this.mainModule = mainModule;
        this.mainClass = mainClass;
        this.mainClassParameters = mainClassParameters;
        // The encoded bytes are assigned before the assertion on the next lines, because
        // createRamSettings decodes them.
        this.encodedRamSettings = encodeRamSettings(ramSettings);
        this.ramSettings = ramSettings;
        // When assertions are enabled, checks that the settings survive a JSON encode and decode
        // round trip unchanged.
        assert ramSettings.equals(createRamSettings());
        this.startWithClasspath = startWithClasspath;
        this.dataTransferMethod = dataTransferMethod;
        this.programExecutionMode = programExecutionMode;
        // Runs the BEAM_INFO validation on the fully assigned object, so it must stay the last
        // step.
        BEAM_INFO.validate(this);
    }

    /**
     * Every instance reports the beam id held by BEAM_INFO.
     */
    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Compares both ramSettings and its encoded bytes, together with the derived serviceCapable
     * flag.
     */
    @GeneratedBySuperJava
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProgramDescriptor that = (ProgramDescriptor) o;
        return serviceCapable == that.serviceCapable && requiresRootPrivileges == that.requiresRootPrivileges && startWithClasspath == that.startWithClasspath && Objects.equals(minSoftwareManagerSwReleaseId, that.minSoftwareManagerSwReleaseId) && Objects.equals(swReleaseInfo, that.swReleaseInfo) && Objects.equals(programId, that.programId) && Objects.equals(programName, that.programName) && Objects.equals(programType, that.programType) && Objects.equals(programResources, that.programResources) && Objects.equals(downloadLocations, that.downloadLocations) && Objects.equals(dictionaryBundleName, that.dictionaryBundleName) && Objects.equals(installationParameters, that.installationParameters) && Objects.equals(jdkId, that.jdkId) && Objects.equals(jdkParameters, that.jdkParameters) && Objects.equals(customizableJdkParameters, that.customizableJdkParameters) && Objects.equals(mainModule, that.mainModule) && Objects.equals(mainClass, that.mainClass) && Objects.equals(mainClassParameters, that.mainClassParameters) && Objects.equals(ramSettings, that.ramSettings) && Objects.equals(encodedRamSettings, that.encodedRamSettings) && Objects.equals(dataTransferMethod, that.dataTransferMethod) && Objects.equals(programExecutionMode, that.programExecutionMode);
    }

    @GeneratedBySuperJava
    @Override
    public int hashCode() {
        return Objects.hash(minSoftwareManagerSwReleaseId, swReleaseInfo, programId, programName, programType, serviceCapable, requiresRootPrivileges, programResources, downloadLocations, dictionaryBundleName, installationParameters, jdkId, jdkParameters, customizableJdkParameters, mainModule, mainClass, mainClassParameters, ramSettings, encodedRamSettings, startWithClasspath, dataTransferMethod, programExecutionMode);
    }

    /**
     * Reads fields in exactly the order $write emits them. That order differs from the declaration
     * order: for example, requiresRootPrivileges comes after mainClassParameters. Changing either
     * method alone would misalign every later field.
     */
    @GeneratedBySuperJava
    protected ProgramDescriptor(BeamableObjectReader reader) throws IOException {
        super(reader);
        ValueReader valueReader = reader.position("minSoftwareManagerSwReleaseId");
        this.minSoftwareManagerSwReleaseId = valueReader.readBeamable(SwReleaseId.class);
        this.swReleaseInfo = valueReader.readBeamable(SwReleaseInfo.class);
        this.programId = valueReader.readString();
        this.programName = valueReader.readString();
        this.programType = valueReader.readBeamable(ProgramType.class);
        this.serviceCapable = valueReader.readBoolean();
        this.programResources = valueReader.readBeamable(IList.class, elementReader -> elementReader.readBeamable(ProgramResource.class));
        this.downloadLocations = valueReader.readBeamable(IList.class, ValueReader::readString);
        this.installationParameters = valueReader.readBeamable(IList.class, elementReader -> elementReader.readBeamable(InstallationParameter.class));
        this.jdkId = valueReader.readBeamable(JdkId.class);
        this.jdkParameters = valueReader.readBeamable(IList.class, elementReader -> elementReader.readBeamable(JdkParameter.class));
        this.customizableJdkParameters = valueReader.readBeamable(IList.class, elementReader -> elementReader.readBeamable(JdkParameter.class));
        // mainModule may be absent, so it is read through readNullable.
        this.mainModule = valueReader.readNullable(ValueReader::readString);
        this.mainClass = valueReader.readString();
        this.mainClassParameters = valueReader.readBeamable(IList.class, ValueReader::readString);
        this.requiresRootPrivileges = valueReader.readBoolean();
        this.dictionaryBundleName = valueReader.readString();
        this.encodedRamSettings = valueReader.readBeamable(IByteList.class);
        this.startWithClasspath = valueReader.readBoolean();
        this.dataTransferMethod = valueReader.readBeamable(DataTransferMethod.class);
        this.programExecutionMode = valueReader.readBeamable(ProgramExecutionMode.class);
        // Rebuilt only after encodedRamSettings has been read, since the generator decodes those
        // bytes.
        this.ramSettings = createRamSettings();
        // Validation through the reader checks the materialized object against BEAM_INFO once
        // every field is set.
        reader.validate(this, BEAM_INFO);
    }

    /**
     * Emits the beamed fields in the order the reader constructor expects. Lists are written
     * element by element through the given lambdas, and ramSettings is left out because it is
     * transient; only its encoded bytes are written.
     */
    @GeneratedBySuperJava
    protected static void $write(ProgramDescriptor descriptor, ValueWriter writer) throws IOException {
        writer.writeBeamable(descriptor.minSoftwareManagerSwReleaseId).writeBeamable(descriptor.swReleaseInfo).writeString(descriptor.programId).writeString(descriptor.programName).writeBeamable(descriptor.programType).writeBoolean(descriptor.serviceCapable).writeBeamable(descriptor.programResources, (elementWriter, element) -> elementWriter.writeBeamable(element)).writeBeamable(descriptor.downloadLocations, (elementWriter, element) -> elementWriter.writeString(element)).writeBeamable(descriptor.installationParameters, (elementWriter, element) -> elementWriter.writeBeamable(element)).writeBeamable(descriptor.jdkId).writeBeamable(descriptor.jdkParameters, (elementWriter, element) -> elementWriter.writeBeamable(element)).writeBeamable(descriptor.customizableJdkParameters, (elementWriter, element) -> elementWriter.writeBeamable(element)).writeString(descriptor.mainModule).writeString(descriptor.mainClass).writeBeamable(descriptor.mainClassParameters, (elementWriter, element) -> elementWriter.writeString(element)).writeBoolean(descriptor.requiresRootPrivileges).writeString(descriptor.dictionaryBundleName).writeBeamable(descriptor.encodedRamSettings).writeBoolean(descriptor.startWithClasspath).writeBeamable(descriptor.dataTransferMethod).writeBeamable(descriptor.programExecutionMode);
    }

}
