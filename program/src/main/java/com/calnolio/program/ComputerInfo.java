/*
 * Pairs a ComputerId with a random 128-bit key and stores the pair in a single file. save wraps
 * the file in a chain of layers: the file itself, a typed layer with FILE_VERSION, a named layer
 * with FILE_NAME, encryption through the masking crypto factory, and particle writing. It then
 * beams this object into that chain. load builds the matching reader chain with the same name and
 * version and materializes a ComputerInfo. Both methods locate the file through filePath, so on
 * macOS the location depends on whether the file already exists in the given directory.
 */
package com.calnolio.program;

import com.calnolio.base.crypto.Key128;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.ShallOverwriteFileCallback;
import com.calnolio.program._internal.Masking;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class ComputerInfo extends DeeplyImmutableBeamableValue {

	public static final BeamInfo<ComputerInfo> BEAM_INFO =
		BeamInfo.of(ComputerInfo.class, 779, 2216);

	/**
	 * Given to both the typed writer in save and the typed reader in load, so both sides use the
	 * same version.
	 */
	private static final int FILE_VERSION = 1;
	/**
	 * Package-private, so other classes in this package can use it. It serves both as the file
	 * name and as the name of the named layer inside the file.
	 */
	static final String FILE_NAME = "computer.ln1";

	public final @NotNull ComputerId computerID;

	public final @NotNull Key128 key;

	/**
	 * Both parts are freshly random: the id comes from a random UUID, and the key comes from
	 * Key128.ofRandom.
	 */
	public static ComputerInfo generate() {
		return new ComputerInfo(ComputerId.generate(), Key128.ofRandom());
	}

	@EnhancedBySuperJava
	private ComputerInfo(final @NotNull ComputerId computerID, final @NotNull Key128 key) {
		this.computerID = computerID;
		this.key = key;
		BEAM_INFO.validate(this);
	}

	public void save(final DirectoryPath directoryPath, final ShallOverwriteFileCallback shallOverwrite) throws IOException {

		// The layers nest from the inside out, with the file sink wrapped by the typed, named,
		// encrypted and particle layers. Output therefore enters through the particle layer and
		// reaches the file last. try-with-resources closes the transporter once the object graph
		// is beamed.
		try (final Transporter transporter =
			Scotty.newTransporter(
				TransporterSettings.Version.V2,
				TransporterSettings.Encoding.BINARY,
				ParticleTunnels.write(
					EncryptedTunnels.create(
						Masking.MASK_CRYPTO_FACTORY,
						NamedTunnels.create(
							FILE_NAME,
							TypedTunnels.create(
								FILE_VERSION,
								FileTunnels.create(filePath(directoryPath), shallOverwrite)))))))
		{
			transporter.beamObjectGraph(this);
		}
	}

	public static ComputerInfo load(final DirectoryPath directoryPath) throws IOException {
		// This reader chain mirrors save's nesting and uses the lookup variant of the masking
		// factory for decryption. The name and version must equal the ones save used.
		try (final RParticleTunnel tunnel =
			ParticleTunnels.read(
				EncryptedTunnels.read(
					Masking.MASK_CRYPTO_FACTORY_LOOKUP,
					NamedTunnels.read(
						FILE_NAME,
						TypedTunnels.read(
							FILE_VERSION,
							FileTunnels.read(filePath(directoryPath)))))))
		{
			// The value is returned from inside the try block, so the tunnel is closed after
			// materialization finishes.
			return Scotty
				.newMaterializer(tunnel)
					.materializeObjectGraph(ComputerInfo.class);
		}
	}

	/** Note: on macOS, the return value of this function can floatingly depend on the existence or nonexistence
	 * of a file. */
	private static FilePath filePath(DirectoryPath directoryPath) throws IOException {
		final FilePath result = directoryPath.filePathOf(FILE_NAME);

		// Off macOS, the file in directoryPath is always used. On macOS, if computer.ln1 is absent
		// from directoryPath, the fixed system directory is chosen instead. Once the file exists
		// in directoryPath, that location is used.
		if(!OperatingSystem.isMacOS() || result.exists())
			return result;
		else
			return
				DirectoryPath
					.of("/Library/Application Support/Acmesoft/Youniverse/.computer")
					.filePathOf(FILE_NAME);
	}

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@GeneratedBySuperJava
	protected ComputerInfo(final BeamableObjectReader reader) throws IOException {
		super(reader);
		final ValueReader valueReader = reader.position("computerID");
		// Reads the id and then the key, matching the order $write uses.
		computerID = valueReader.readBeamable(ComputerId.class);
		key = valueReader.readBeamable(Key128.class);
		reader.validate(this, BEAM_INFO);
	}

	@GeneratedBySuperJava
	protected static void $write(final ComputerInfo info, final ValueWriter writer) throws IOException {
		writer.writeBeamable(info.computerID).writeBeamable(info.key);
	}

	@Override
	@GeneratedBySuperJava
	public boolean equals(final Object other) {
		if (this == other)
			return true;
		if (other != null && getClass() == other.getClass()) {
			final ComputerInfo info = (ComputerInfo) other;
			return Objects.equals(computerID, info.computerID) && Objects.equals(key, info.key);
		}
		return false;
	}

	@Override
	@GeneratedBySuperJava
	public int hashCode() {
		return Objects.hash(computerID, key);
	}
}
