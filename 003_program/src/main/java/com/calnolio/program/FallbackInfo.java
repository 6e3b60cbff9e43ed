/*
 * A persisted pair of software release directories: the one to fall back to, and the one that
 * asked for the fallback. It is stored as the file fallback.ln3 in a given directory, and
 * ProgramPaths does the reading and writing under file type id 3. The generated reader constructor
 * and $write must handle the two fields in the same order. Both the factory path and the read path
 * end by validating the finished object against BEAM_INFO.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;
import com.calnolio.file.DirectoryPath;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class FallbackInfo extends DeeplyImmutableBeamableValue {
   /**
    * This id travels with FILE_NAME into every ProgramPaths call; InstallationId uses 2 with its
    * own file, so each stored file kind keeps a distinct pairing.
    */
   private static final int FILE_TYPE_ID = 3;
   private static final String FILE_NAME = "fallback.ln3";
   @NotNull
   public final SwReleaseDirectory fallbackSwReleaseDirectory;
   @NotNull
   public final SwReleaseDirectory swReleaseDirectoryThatRequestedFallback;
   /**
    * The two renamed entries map the earlier field names, which end in Dir, to the current names
    * ending in Directory.
    */
   public static final BeamInfo<FallbackInfo> BEAM_INFO = BeamInfo.of(FallbackInfo.class, 779, 2245)
         .renamed("fallbackSwReleaseDir", "fallbackSwReleaseDirectory")
         .renamed("swReleaseDirThatRequestedFallback", "swReleaseDirectoryThatRequestedFallback")
         .build();

   /**
    * This is the only public way to build an instance from values, since the value constructor is
    * private.
    */
   public static FallbackInfo of(@NotNull SwReleaseDirectory fallbackSwReleaseDirectory, @NotNull SwReleaseDirectory swReleaseDirectoryThatRequestedFallback) {
      return new FallbackInfo(fallbackSwReleaseDirectory, swReleaseDirectoryThatRequestedFallback);
   }

   @EnhancedBySuperJava
   private FallbackInfo(@NotNull SwReleaseDirectory fallbackSwReleaseDirectory, @NotNull SwReleaseDirectory swReleaseDirectoryThatRequestedFallback) {
      this.fallbackSwReleaseDirectory = fallbackSwReleaseDirectory;
      this.swReleaseDirectoryThatRequestedFallback = swReleaseDirectoryThatRequestedFallback;
      // Validation runs last, after both final fields are assigned, so it sees the complete
      // object.
      BEAM_INFO.validate(this);
   }

   /**
    * An empty Optional from ProgramPaths is passed straight to the caller rather than turned into
    * an exception, unlike InstallationId, which throws.
    */
   public static Optional<FallbackInfo> materializeFromLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath) throws IOException {
      return programPaths.materializeFromLocalFile(FallbackInfo.class, FILE_TYPE_ID, directoryPath.filePathOf(FILE_NAME));
   }

   /**
    * It overwrites or creates fallback.ln3 in the given directory through ProgramPaths with the
    * same type id that reading expects.
    */
   public void beamToLocalFile(ProgramPaths programPaths, DirectoryPath directoryPath) throws IOException {
      programPaths.beamToLocalFile(this, FILE_TYPE_ID, directoryPath.filePathOf(FILE_NAME));
   }

   /**
    * It only touches the file path, so it needs no ProgramPaths, and a missing file is not an
    * error.
    */
   public static void deleteIfExists(DirectoryPath directoryPath) throws IOException {
      directoryPath.filePathOf(FILE_NAME).deleteIfExists();
   }

   @GeneratedBySuperJava
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         FallbackInfo other = (FallbackInfo)obj;
         // Both directories must be equal for two instances to be equal; the order of the pair
         // matters.
         return Objects.equals(this.fallbackSwReleaseDirectory, other.fallbackSwReleaseDirectory) && Objects.equals(this.swReleaseDirectoryThatRequestedFallback, other.swReleaseDirectoryThatRequestedFallback);
      } else {
         return false;
      }
   }

   @GeneratedBySuperJava
   public int hashCode() {
      return Objects.hash(this.fallbackSwReleaseDirectory, this.swReleaseDirectoryThatRequestedFallback);
   }

   @GeneratedBySuperJava
   public BeamId beamId() {
      return BEAM_INFO.beamId();
   }

   @GeneratedBySuperJava
   protected FallbackInfo(BeamableObjectReader reader) throws IOException {
      super(reader);
      // Reading starts at the first field, and the second read relies on the stream order that
      // $write produces.
      ValueReader valueReader = reader.position("fallbackSwReleaseDirectory");
      this.fallbackSwReleaseDirectory = valueReader.readBeamable(SwReleaseDirectory.class);
      this.swReleaseDirectoryThatRequestedFallback = valueReader.readBeamable(SwReleaseDirectory.class);
      reader.validate(this, BEAM_INFO);
   }

   @GeneratedBySuperJava
   protected static void $write(FallbackInfo object, ValueWriter writer) throws IOException {
      // The write order, fallback directory first and requester second, must stay in step with the
      // reader constructor.
      writer.writeBeamable(object.fallbackSwReleaseDirectory).writeBeamable(object.swReleaseDirectoryThatRequestedFallback);
   }
}
