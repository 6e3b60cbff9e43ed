/*
 * A 128-bit installation identifier, kept as two longs and stored as the file id.ln2 in a
 * directory under file type id 2. generate creates a new random one, and materializeFromLocalFile
 * reads an existing one back through ProgramPaths. Writing can use the default transport version
 * or one chosen by the caller. The reader constructor and $write handle the two halves in the same
 * order, high bits first.
 */
package com.calnolio.program;

import com.calnolio.base.misc.Uuid;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.DirectoryPath;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;

@EnhancedBySuperJava
public final class InstallationId extends DeeplyImmutableBeamableValue {
   /**
    * This is paired with FILE_NAME for every ProgramPaths call in this class.
    */
   private static final int FILE_TYPE_ID = 2;
   private static final String FILE_NAME = "id.ln2";
   /**
    * The high and low 64 bits of the Uuid that generate produced, kept as primitives so that
    * equality is a plain numeric compare.
    */
   public final long mostSignificantBits;
   public final long leastSignificantBits;
   public static final BeamInfo<InstallationId> BEAM_INFO = BeamInfo.of(InstallationId.class, 779, 2244);

   public static InstallationId generate() {
      // Each call draws a fresh random Uuid and copies its two halves into the new id.
      Uuid uuid = Uuid.ofRandom();
      return new InstallationId(uuid.mostSignificantBits, uuid.leastSignificantBits);
   }

   @EnhancedBySuperJava
   private InstallationId(long mostSignificantBits, long leastSignificantBits) {
      this.mostSignificantBits = mostSignificantBits;
      this.leastSignificantBits = leastSignificantBits;
      // Validation runs after both halves are assigned.
      BEAM_INFO.validate(this);
   }

   public static InstallationId materializeFromLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath) throws IOException {
      // Unlike FallbackInfo, a missing file is not returned as empty: it becomes a
      // FileNotFoundException whose message names the full path.
      return programPaths.materializeFromLocalFile(InstallationId.class, FILE_TYPE_ID, directoryPath.filePathOf(FILE_NAME)).orElseThrow(() -> new FileNotFoundException("file not found: " + directoryPath.filePathOf(FILE_NAME)));
   }

   public void beamToLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath) throws IOException {
      // This overload passes no version, so the transport version is left to ProgramPaths.
      programPaths.beamToLocalFile(this, FILE_TYPE_ID, directoryPath.filePathOf(FILE_NAME));
   }

   public void beamToLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath, TransporterSettings.Version version) throws IOException {
      // Here the caller picks the TransporterSettings.Version used to write the file.
      programPaths.beamToLocalFile(this, FILE_TYPE_ID, directoryPath.filePathOf(FILE_NAME), version);
   }

   @GeneratedBySuperJava
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         InstallationId other = (InstallationId)obj;
         // Two ids are equal only when both halves match.
         return this.mostSignificantBits == other.mostSignificantBits && this.leastSignificantBits == other.leastSignificantBits;
      } else {
         return false;
      }
   }

   @GeneratedBySuperJava
   public int hashCode() {
      // Objects.hash boxes the two longs and combines them in field order.
      return Objects.hash(this.mostSignificantBits, this.leastSignificantBits);
   }

   @GeneratedBySuperJava
   public BeamId beamId() {
      return BEAM_INFO.beamId();
   }

   @GeneratedBySuperJava
   protected InstallationId(BeamableObjectReader reader) throws IOException {
      super(reader);
      // It reads the high bits first, then the low bits, in the order $write uses.
      ValueReader valueReader = reader.position("mostSignificantBits");
      this.mostSignificantBits = valueReader.readLong();
      this.leastSignificantBits = valueReader.readLong();
      reader.validate(this, BEAM_INFO);
   }

   @GeneratedBySuperJava
   protected static void $write(InstallationId object, ValueWriter writer) throws IOException {
      // High then low bits; swapping these would break reading back.
      writer.writeLong(object.mostSignificantBits).writeLong(object.leastSignificantBits);
   }
}
