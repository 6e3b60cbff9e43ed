/*
 * Describes one installation setting: an identifier, an optional caption, an integer data type id,
 * a path-relevance flag and an optional system property name. Instances come from the two
 * factories or from the reader constructor, and each path validates the result against BEAM_INFO.
 * The system property field was added later, so BEAM_INFO registers it with a null default
 * alongside the @Since(1) marker. The reader constructor and $write must keep the same field
 * order.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class InstallationParameter extends DeeplyImmutableBeamableValue {
   @NotNull
   public final String identifier;
   /**
    * It may be null, so it is compared with Objects.equals and read back through readNullable.
    */
   @Nullable
   public final String caption;
   public final int dataTypeID;
   public final boolean pathRelevant;
   @Since(1)
   @Nullable
   public final String systemPropertyName;
   /**
    * The added entry declares systemPropertyName as a later field whose default is null.
    */
   public static final BeamInfo<InstallationParameter> BEAM_INFO = BeamInfo.of(InstallationParameter.class, 779, 2219)
         .added("systemPropertyName", (access) -> null)
         .build();

   /**
    * The four-argument form leaves systemPropertyName null, just like data that lacks the field.
    */
   public static InstallationParameter of(@NotNull String identifier, @Nullable String caption, int dataTypeID, boolean pathRelevant) {
      return new InstallationParameter(identifier, caption, dataTypeID, pathRelevant, null);
   }

   public static InstallationParameter of(@NotNull String identifier, @Nullable String caption, int dataTypeID, boolean pathRelevant, @Nullable String systemPropertyName) {
      return new InstallationParameter(identifier, caption, dataTypeID, pathRelevant, systemPropertyName);
   }

   @EnhancedBySuperJava
   private InstallationParameter(@NotNull String identifier, @Nullable String caption, int dataTypeID, boolean pathRelevant, @Nullable String systemPropertyName) {
      this.identifier = identifier;
      this.caption = caption;
      this.dataTypeID = dataTypeID;
      this.pathRelevant = pathRelevant;
      this.systemPropertyName = systemPropertyName;
      BEAM_INFO.validate(this);
   }

   @GeneratedBySuperJava
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         InstallationParameter other = (InstallationParameter)obj;
         // All five fields take part, and the two nullable strings go through Objects.equals so
         // that two nulls count as equal.
         return Objects.equals(this.identifier, other.identifier) && Objects.equals(this.caption, other.caption) && this.dataTypeID == other.dataTypeID && this.pathRelevant == other.pathRelevant && Objects.equals(this.systemPropertyName, other.systemPropertyName);
      } else {
         return false;
      }
   }

   @GeneratedBySuperJava
   public int hashCode() {
      // It hashes the same five fields that equals compares, so equal objects hash alike.
      return Objects.hash(this.identifier, this.caption, this.dataTypeID, this.pathRelevant, this.systemPropertyName);
   }

   @GeneratedBySuperJava
   public BeamId beamId() {
      return BEAM_INFO.beamId();
   }

   @GeneratedBySuperJava
   protected InstallationParameter(BeamableObjectReader reader) throws IOException {
      super(reader);
      // Reading starts at identifier and then runs in order through caption, dataTypeID,
      // pathRelevant and systemPropertyName.
      ValueReader valueReader = reader.position("identifier");
      this.identifier = valueReader.readString();
      // Caption may be absent, so it is read as nullable rather than as a plain string.
      this.caption = valueReader.readNullable(ValueReader::readString);
      this.dataTypeID = valueReader.readInt();
      this.pathRelevant = valueReader.readBoolean();
      // The added field is read last, matching its place at the end of $write.
      this.systemPropertyName = valueReader.readNullable(ValueReader::readString);
      reader.validate(this, BEAM_INFO);
   }

   @GeneratedBySuperJava
   protected static void $write(InstallationParameter object, ValueWriter writer) throws IOException {
      // The five fields are written in the order the reader constructor expects: identifier,
      // caption, dataTypeID, pathRelevant, then systemPropertyName.
      writer.writeString(object.identifier)
            .writeString(object.caption)
            .writeInt(object.dataTypeID)
            .writeBoolean(object.pathRelevant)
            .writeString(object.systemPropertyName);
   }
}
