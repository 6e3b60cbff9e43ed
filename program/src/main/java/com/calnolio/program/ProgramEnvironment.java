/*
 * Carries the settings a launched program runs with as one immutable value that the Scotty library
 * serializes, Base64-encodes and passes to a JVM as a system property; get() decodes that property
 * once and caches the result. encode() writes either this object in binary form, or a JSON form
 * assembled field by field under older field names with a flattened proxy-settings value. The
 * reader constructor and $write must handle fields in the same order. That order puts the
 * @Since(1) and @Since(2) fields last, and the JSON form numbers its fields 0, 1 and 2 the same
 * way.
 */
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.ClearableCharArray;
import com.calnolio.base.crypto.Password;
import com.calnolio.base.io.base64.Base64Tunnels;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.DecodingException;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.SafeMaterializer;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.tool.SyntheticFacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class ProgramEnvironment extends DeeplyImmutableBeamableValue {
	/**
	 * Fields introduced later get default suppliers: dictionaryBundlePath becomes the path "/not
	 * set" and the two trust-store fields become null. renamed() maps the old names swReleaseDir,
	 * lnSwMgrReleaseID and programID, which toLegacyAwareRepresentation still writes, to the
	 * current field names.
	 */
	public static final BeamInfo<ProgramEnvironment> BEAM_INFO =BeamInfo.of(ProgramEnvironment.class, 779, 2236)
			.added("dictionaryBundlePath", access -> FilePath.of("/not set"))
			.added("trustStorePath", access -> null)
			.added("trustStorePassword", access -> null)
			.renamed("swReleaseDir", "swReleaseDirectory")
			.renamed("lnSwMgrReleaseID", "softwareManagerSwReleaseId")
			.renamed("programID", "programId")
			.build();

	/**
	 * get() reads this property, and createVMParameter emits it as a -D option, so both sides use
	 * the same key.
	 */
	public static final String SYSTEM_PROPERTY_NAME = "ln.base_program.ProgramEnvironment";

	/**
	 * Cache filled by the first successful get(); it is only read and written inside that
	 * synchronized method.
	 */
	private static ProgramEnvironment instance;

	public final IList<InstallationParameterValue> installationParameterValues;
	public final boolean service;
	public final @NotNull SwReleaseId softwareManagerSwReleaseId;
	public final @Nullable SwReleaseDirectory swReleaseDirectory;
	public final @NotNull FilePath programDescriptorPath;
	public final @NotNull DirectoryPath installationDir;
	public final @NotNull String programId;
	public final @NotNull String programName;
	public final @NotNull String installedHost;
	public final @NotNull String host;
	public final @NotNull ProxySettings hostProxySettings;
	/**
	 * Since-number 1 matches the added() default in BEAM_INFO and the version-1 field in the JSON
	 * form.
	 */
	public @Since(1) final @NotNull FilePath dictionaryBundlePath;
	public final @NotNull String defaultLanguageTag;
	public final double defaultUIScale;
	public final @Nullable String executionContext;
	public final @Nullable String gotoURIQuery;
	public final @Nullable String gotoURIFragment;
	/**
	 * This field and trustStorePassword are version-2 fields; both may be null.
	 */
	public @Since(2) final @Nullable FileSystemPath trustStorePath;
	public @Since(2) final @Nullable Password trustStorePassword;

	/**
	 * Type of the flattened proxy value that asUnsecureProxySettings builds for the JSON form; it
	 * wraps the nested FacelessProxySettings class but is declared separately from that class's
	 * own BEAM_INFO.
	 */
	private static final BeamInfo<FacelessProxySettings> FACELESS_PROXY_SETTINGS_BEAM_INFO = BeamInfo.of(FacelessProxySettings.class, 779, 2234);

	public static ProgramEnvironment of(
		IList<InstallationParameterValue> installationParameterValues,
		boolean service,
		@NotNull SwReleaseId softwareManagerSwReleaseId,
		@Nullable SwReleaseDirectory swReleaseDirectory,
		@NotNull FilePath programDescriptorPath,
		@NotNull DirectoryPath installationDir,
		@NotNull String programId,
		@NotNull String programName,
		@NotNull String installedHost,
		@NotNull String host,
		@NotNull ProxySettings hostProxySettings,
		@NotNull FilePath dictionaryBundlePath,
		@NotNull String defaultLanguageTag,
		double defaultUIScale,
		@Nullable String executionContext,
		@Nullable String gotoURIQuery,
		@Nullable String gotoURIFragment,
		@Nullable FileSystemPath trustStorePath,
		@Nullable Password trustStorePassword
	) {
		// Only forwards its arguments and does no checking of its own; validation happens at the
		// end of the constructor.
		return new ProgramEnvironment(
				installationParameterValues,
				service,
				softwareManagerSwReleaseId,
				swReleaseDirectory,
				programDescriptorPath,
				installationDir,
				programId,
				programName,
				installedHost,
				host,
				hostProxySettings,
				dictionaryBundlePath,
				defaultLanguageTag,
				defaultUIScale,
				executionContext,
				gotoURIQuery,
				gotoURIFragment,
				trustStorePath,
				trustStorePassword);
	}

	@EnhancedBySuperJava
	private ProgramEnvironment(
		IList<InstallationParameterValue> installationParameterValues,
		boolean service,
		@NotNull SwReleaseId softwareManagerSwReleaseId,
		@Nullable SwReleaseDirectory swReleaseDirectory,
		@NotNull FilePath programDescriptorPath,
		@NotNull DirectoryPath installationDir,
		@NotNull String programId,
		@NotNull String programName,
		@NotNull String installedHost,
		@NotNull String host,
		@NotNull ProxySettings hostProxySettings,
		@NotNull FilePath dictionaryBundlePath,
		@NotNull String defaultLanguageTag,
		double defaultUIScale,
		@Nullable String executionContext,
		@Nullable String gotoURIQuery,
		@Nullable String gotoURIFragment,
		@Nullable FileSystemPath trustStorePath,
		@Nullable Password trustStorePassword
	) {
		this.installationParameterValues = installationParameterValues;
		this.service = service;
		this.softwareManagerSwReleaseId = softwareManagerSwReleaseId;
		this.swReleaseDirectory = swReleaseDirectory;
		this.programDescriptorPath = programDescriptorPath;
		this.installationDir = installationDir;
		this.programId = programId;
		this.programName = programName;
		this.installedHost = installedHost;
		this.host = host;
		this.hostProxySettings = hostProxySettings;
		this.dictionaryBundlePath = dictionaryBundlePath;
		this.defaultLanguageTag = defaultLanguageTag;
		this.defaultUIScale = defaultUIScale;
		this.executionContext = executionContext;
		this.gotoURIQuery = gotoURIQuery;
		this.gotoURIFragment = gotoURIFragment;
		this.trustStorePath = trustStorePath;
		this.trustStorePassword = trustStorePassword;

		// Must stay after every assignment, because it receives the fully populated object.
		BEAM_INFO.validate(this);
	}

	/**
	 * Turns the Base64 text into bytes and wraps them in an in-memory tunnel for a materializer,
	 * which rebuilds a ProgramEnvironment object graph.
	 */
	public static ProgramEnvironment decodeFromBase64(String base64) throws IOException {
		try(
				final SafeMaterializer materializer = Scotty.newMaterializer(
						RamTunnels.wrap(
								Base64Tunnels.basic().decodeFromString(base64)));
		) {
			return materializer.materializeObjectGraph(ProgramEnvironment.class);
		} catch(DecodingException exception) {
			// Decoding failures are rethrown as IOException, so callers handle a single checked
			// type; get() in turn converts that into an Error.
			throw new IOException(exception);
		}
	}

	/**
	 * Synchronized lazy initialization: once instance is set, later changes to the system property
	 * have no effect. A failed attempt leaves instance null, so the next call reads and decodes
	 * the property again.
	 */
	public static synchronized ProgramEnvironment get() {
		if(instance == null) {
			final String property = System.getProperty(SYSTEM_PROPERTY_NAME);

			if(property == null)
				throw new Error(String.format("System property '%s' not set!", SYSTEM_PROPERTY_NAME));

			try {
				instance = decodeFromBase64(property);
			} catch(IOException exception) {
				throw new Error(exception);
			}
		}

		return instance;
	}

	public String encodeToBase64() {
		// Always uses the binary encoding; the JSON path is reachable only through the
		// package-private encode(true).
		return encode(false);
	}

	/*
	 * legacy: JSON encoding of the old field layout instead of the binary encoding of this object
	 */
	String encode(boolean legacy) {
		// The in-memory tunnel outlives the transporter, so it can be read after the transporter
		// is closed.
		final WRamTunnel tunnel = RamTunnels.of();
		try {
			// Both encodings use transporter version V2; only the Encoding argument depends on
			// legacy.
			try(
					final Transporter transporter = Scotty.newTransporter(
							TransporterSettings.Version.V2,
							legacy ?
									TransporterSettings.Encoding.JSON :
									TransporterSettings.Encoding.BINARY,
							tunnel);
			) {
				// legacy pack
				Beamable beamable = legacy ? toLegacyAwareRepresentation(): this;
				// With legacy set, the synthetic value is beamed instead of this object, so the
				// output carries the old field names and the flattened proxy settings.
				transporter.beamObjectGraph(beamable);
			}

			// Runs only after the try-with-resources block has closed the transporter; start()
			// rewinds the tunnel and readRemaining() takes every byte written.
			return Base64Tunnels
					.basic()
					.encodeToString(tunnel.start().readRemaining());
		} catch(IOException ioException) {
			// Writing goes only to memory here, so an IOException is wrapped in an unchecked
			// exception instead of being declared.
			throw new ShouldNeverHappenException(ioException);
		}
	}

	public String createVMParameter() {
		// Builds a JVM option of the form -Dln.base_program.ProgramEnvironment=<Base64 text>,
		// always from the binary encoding that get() later reads back.
		return String.format("-D%s=%s", SYSTEM_PROPERTY_NAME, encode(false));
	}

	private FacelessBeamableValue toLegacyAwareRepresentation() {
		return SyntheticFacelessBeamableValue.builder(BEAM_INFO)
				.field(0, "installationParameterValues", IList.BEAM_INFO.type,
						(w) -> w.writeSequence(this.installationParameterValues.size(), this.installationParameterValues.iterator(), (ww, current) -> ww.writeBeamable(current)))
				.field(0, "service", Types.BOOLEAN, (w) -> w.writeBoolean(this.service))
				.field(0, "lnSwMgrReleaseID", SwReleaseId.BEAM_INFO.type, (w) -> w.writeBeamable(this.softwareManagerSwReleaseId))
				.field(0, "swReleaseDir", Types.nullable(SwReleaseDirectory.BEAM_INFO.type), (w) -> w.writeBeamable(this.swReleaseDirectory))
				.field(0, "programDescriptorPath", FilePath.BEAM_INFO.type, (w) -> w.writeBeamableParticle(this.programDescriptorPath))
				.field(0, "installationDir", DirectoryPath.BEAM_INFO.type, (w) -> w.writeBeamableParticle(this.installationDir))
				.field(0, "programID", Types.STRING, (w) -> w.writeString(this.programId))
				.field(0, "programName", Types.STRING, (w) -> w.writeString(this.programName))
				.field(0, "installedHost", Types.STRING, (w) -> w.writeString(this.installedHost))
				.field(0, "host", Types.STRING, (w) -> w.writeString(this.host))
				.field(0, "hostProxySettings", FACELESS_PROXY_SETTINGS_BEAM_INFO.type, (w) -> w.writeBeamable(asUnsecureProxySettings(this.hostProxySettings)))
				.field(0, "defaultLanguageTag", Types.STRING, (w) -> w.writeString(this.defaultLanguageTag))
				.field(0, "defaultUIScale", Types.DOUBLE, (w) -> w.writeDouble(this.defaultUIScale))
				.field(0, "executionContext", Types.nullable(Types.STRING), (w) -> w.writeString(this.executionContext))
				.field(0, "gotoURIQuery", Types.nullable(Types.STRING), (w) -> w.writeString(this.gotoURIQuery))
				.field(0, "gotoURIFragment", Types.nullable(Types.STRING), (w) -> w.writeString(this.gotoURIFragment))
				.field(1, "dictionaryBundlePath", FilePath.BEAM_INFO.type, (w) -> w.writeBeamableParticle(this.dictionaryBundlePath))
				.field(2, "trustStorePath", Types.nullable(FileSystemPath.BEAM_INFO.type), (w) -> w.writeBeamableParticle(this.trustStorePath))
				.field(2, "trustStorePassword", Types.nullable(Password.BEAM_INFO.type), (w) -> w.writeBeamable(this.trustStorePassword))
				.build();
	}

	/**
	 * Flattens the proxy settings into four nullable fields: type, host, userName and password.
	 * For host and userName it writes the wrapped value, or null when the field is absent.
	 */
	private static SyntheticFacelessBeamableValue<?> asUnsecureProxySettings(final ProxySettings proxyInfo) {
		return SyntheticFacelessBeamableValue.builder(FACELESS_PROXY_SETTINGS_BEAM_INFO)
				.field(0, "type", ProxySettings.Type.BEAM_INFO.type, (w) -> w.writeBeamable(proxyInfo.type))
				.field(0, "host", Types.nullable(Types.STRING), (w) -> w.writeString(proxyInfo.host != null ? proxyInfo.host.value : null))
				.field(0, "userName",Types.nullable(Types.STRING), (w) -> w.writeString(proxyInfo.userName != null ? proxyInfo.userName.value : null))
				.field(0, "password", Types.nullable(Types.STRING), (w) -> {
					// A present password is converted to plain characters, written as a String,
					// and the ClearableCharArray is closed by try-with-resources right after the
					// write.
					if (proxyInfo.password != null) {
						try (final ClearableCharArray clearedPasswordChars = proxyInfo.password.toPlainText()) {
							w.writeString(new String(clearedPasswordChars.array()));
						}
					}
					else {
						// An absent password is written as a null string, so the field is still
						// present in the output.
						w.writeString(null);
					}
				})
				.build();
	}

    @GeneratedBySuperJava
    public BeamId beamId() {
        // Returns the id held by BEAM_INFO, so every instance reports the same id.
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected ProgramEnvironment(BeamableObjectReader input) throws IOException {
        super(input);
        // Positions the reader at the first field, then reads all nineteen fields strictly in
        // $write order; moving or inserting a read here without matching $write misaligns every
        // later field.
        final ValueReader reader = input.position("installationParameterValues");
        this.installationParameterValues = reader.readBeamable(IList.class, (r) -> r.readBeamable(InstallationParameterValue.class));
        this.service = reader.readBoolean();
        this.softwareManagerSwReleaseId = reader.readBeamable(SwReleaseId.class);
        // Nullable fields go through readNullable, and the same applies to the three optional
        // strings and the two trust-store fields below.
        this.swReleaseDirectory = reader.readNullable((r) -> r.readBeamable(SwReleaseDirectory.class));
        this.programDescriptorPath = reader.readBeamableParticle(FilePath.BEAM_INFO);
        this.installationDir = reader.readBeamableParticle(DirectoryPath.BEAM_INFO);
        this.programId = reader.readString();
        this.programName = reader.readString();
        this.installedHost = reader.readString();
        this.host = reader.readString();
        this.hostProxySettings = reader.readBeamable(ProxySettings.class);
        this.defaultLanguageTag = reader.readString();
        this.defaultUIScale = reader.readDouble();
        this.executionContext = reader.readNullable(ValueReader::readString);
        this.gotoURIQuery = reader.readNullable(ValueReader::readString);
        this.gotoURIFragment = reader.readNullable(ValueReader::readString);
        // Read after the version-0 fields even though it is declared earlier, because $write
        // places it there.
        this.dictionaryBundlePath = reader.readBeamableParticle(FilePath.BEAM_INFO);
        this.trustStorePath = reader.readNullable((r) -> r.readBeamableParticle(FileSystemPath.BEAM_INFO));
        this.trustStorePassword = reader.readNullable((r) -> r.readBeamable(Password.class));
        // Runs only after every field has been read, matching the validate call at the end of the
        // other constructor.
        input.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(ProgramEnvironment beamable, ValueWriter output) throws IOException {
        // Writes the same nineteen fields in the same order that the reader constructor consumes
        // them.
        output.writeBeamable(beamable.installationParameterValues, (w, current) -> w.writeBeamable(current)).writeBoolean(beamable.service).writeBeamable(beamable.softwareManagerSwReleaseId).writeBeamable(beamable.swReleaseDirectory).writeBeamableParticle(beamable.programDescriptorPath).writeBeamableParticle(beamable.installationDir).writeString(beamable.programId).writeString(beamable.programName).writeString(beamable.installedHost).writeString(beamable.host).writeBeamable(beamable.hostProxySettings).writeString(beamable.defaultLanguageTag).writeDouble(beamable.defaultUIScale).writeString(beamable.executionContext).writeString(beamable.gotoURIQuery).writeString(beamable.gotoURIFragment).writeBeamableParticle(beamable.dictionaryBundlePath).writeBeamableParticle(beamable.trustStorePath).writeBeamable(beamable.trustStorePassword);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;
        ProgramEnvironment that = (ProgramEnvironment)o;
        // Compares all nineteen fields. Double.compare makes NaN equal to NaN, while 0.0 and -0.0
        // are treated as different scales.
        return Objects.equals(this.installationParameterValues, that.installationParameterValues) && this.service == that.service && Objects.equals(this.softwareManagerSwReleaseId, that.softwareManagerSwReleaseId) && Objects.equals(this.swReleaseDirectory, that.swReleaseDirectory) && Objects.equals(this.programDescriptorPath, that.programDescriptorPath) && Objects.equals(this.installationDir, that.installationDir) && Objects.equals(this.programId, that.programId) && Objects.equals(this.programName, that.programName) && Objects.equals(this.installedHost, that.installedHost) && Objects.equals(this.host, that.host) && Objects.equals(this.hostProxySettings, that.hostProxySettings) && Objects.equals(this.dictionaryBundlePath, that.dictionaryBundlePath) && Objects.equals(this.defaultLanguageTag, that.defaultLanguageTag) && Double.compare(this.defaultUIScale, that.defaultUIScale) == 0 && Objects.equals(this.executionContext, that.executionContext) && Objects.equals(this.gotoURIQuery, that.gotoURIQuery) && Objects.equals(this.gotoURIFragment, that.gotoURIFragment) && Objects.equals(this.trustStorePath, that.trustStorePath) && Objects.equals(this.trustStorePassword, that.trustStorePassword);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // Hashes the same nineteen fields that equals compares. The boxed Double follows the same
        // NaN and signed-zero rules as Double.compare, so equal objects get equal hashes.
        return Objects.hash(this.installationParameterValues, this.service, this.softwareManagerSwReleaseId, this.swReleaseDirectory, this.programDescriptorPath, this.installationDir, this.programId, this.programName, this.installedHost, this.host, this.hostProxySettings, this.dictionaryBundlePath, this.defaultLanguageTag, this.defaultUIScale, this.executionContext, this.gotoURIQuery, this.gotoURIFragment, this.trustStorePath, this.trustStorePassword);
    }

    @EnhancedBySuperJava
    static final class FacelessProxySettings extends FacelessBeamableValue {
        @EnhancedBySuperJava
        FacelessProxySettings() {
            // Validates against the nested class's own BEAM_INFO, not against
            // FACELESS_PROXY_SETTINGS_BEAM_INFO.
            BEAM_INFO.validate(this);
        }

        @GeneratedBySuperJava
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }

        @GeneratedBySuperJava
        protected FacelessProxySettings(BeamableObjectReader input) throws IOException {
            super(input);
            // No fields to read, so validation follows directly after the superclass has consumed
            // its part of the input.
            input.validate(this, BEAM_INFO);
        }

        @GeneratedBySuperJava
        protected static void $write(FacelessProxySettings value, ValueWriter output) throws IOException {
        }

        @Override
        @GeneratedBySuperJava
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || this.getClass() != o.getClass()) return false;
            // Any two instances of this exact class are equal, because there is no state to
            // compare.
            return true;
        }

        @Override
        @GeneratedBySuperJava
        public int hashCode() {
            // A constant hash, which keeps hashCode consistent with equals returning true for
            // every instance.
            return 0;
        }

        /**
         * Read only by constructors and beamId, which run after class initialization, so declaring
         * it last in the class is fine.
         */
        static final BeamInfo<FacelessProxySettings> BEAM_INFO = BeamInfo.of(FacelessProxySettings.class, 779, 6198);
    }
}
