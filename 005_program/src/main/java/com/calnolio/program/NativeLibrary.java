/*
 * Describes a native library as an immutable value of relative path, length and Sha256 checksum.
 * Instances come either from of() or from a BeamableObjectReader. $write emits path, length and
 * checksum in that order, and the reader constructor consumes them in the same order, so adding or
 * reordering a field means changing both. Equality and hashing cover all three fields.
 */
package com.calnolio.program;

import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.RelativeFileSystemPath;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class NativeLibrary extends DeeplyImmutableBeamableValue {

  /**
   * Registers a rename between "name" and "path" with the type info; "path" is the field the
   * reader constructor positions at.
   */
  public static final BeamInfo<NativeLibrary> BEAM_INFO = BeamInfo.of(NativeLibrary.class, 779, 2223)
      .renamed("name", "path")
      .build();

  /**
   * Performs no checks of its own; any checking happens in BEAM_INFO.validate inside the
   * constructor.
   */
  public static NativeLibrary of(@NotNull RelativeFileSystemPath path, long length, @NotNull Sha256 checksum) {
    return new NativeLibrary(path, length, checksum);
  }

  @NotNull
  public final RelativeFileSystemPath path;
  public final long length;
  @NotNull
  public final Sha256 checksum;

  @EnhancedBySuperJava
  private NativeLibrary(@NotNull RelativeFileSystemPath path, long length, @NotNull Sha256 checksum) {
    this.path = path;
    this.length = length;
    this.checksum = checksum;
    BEAM_INFO.validate(this);
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @GeneratedBySuperJava
  protected NativeLibrary(BeamableObjectReader reader) throws IOException {
    super(reader);
    ValueReader values = reader.position("path");
    // The path is read as a particle through RelativeFileSystemPath.BEAM_INFO, while the checksum
    // is read by class. These mirror writeBeamableParticle and writeBeamable in $write.
    path = values.readBeamableParticle(RelativeFileSystemPath.BEAM_INFO);
    length = values.readLong();
    checksum = values.readBeamable(Sha256.class);
    reader.validate(this, BEAM_INFO);
  }

  @GeneratedBySuperJava
  protected static void $write(NativeLibrary library, ValueWriter writer) throws IOException {
    writer.writeBeamableParticle(library.path).writeLong(library.length).writeBeamable(library.checksum);
  }

  @Override
  @GeneratedBySuperJava
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && getClass() == o.getClass()) {
      NativeLibrary library = (NativeLibrary) o;
      // All three fields must match, so two libraries at the same path but with different
      // checksums are unequal.
      return Objects.equals(path, library.path) && length == library.length
          && Objects.equals(checksum, library.checksum);
    }
    return false;
  }

  @Override
  @GeneratedBySuperJava
  public int hashCode() {
    return Objects.hash(path, length, checksum);
  }
}
