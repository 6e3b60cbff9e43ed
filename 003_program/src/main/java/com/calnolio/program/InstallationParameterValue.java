/*
 * An immutable pair of a parameter identifier and its string value, both required. It can be built
 * through of or read back through the reader constructor, and either way it is validated against
 * BEAM_INFO. The reader constructor and $write share one field order, identifier first.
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

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@EnhancedBySuperJava
public final class InstallationParameterValue extends DeeplyImmutableBeamableValue {
   @NotNull
   public final String identifier;
   @NotNull
   public final String value;
   public static final BeamInfo<InstallationParameterValue> BEAM_INFO = BeamInfo.of(InstallationParameterValue.class, 779, 2218);

   /**
    * The sole public factory; both arguments are declared non-null.
    */
   public static InstallationParameterValue of(@NotNull String identifier, @NotNull String value) {
      return new InstallationParameterValue(identifier, value);
   }

   @EnhancedBySuperJava
   private InstallationParameterValue(@NotNull String identifier, @NotNull String value) {
      this.identifier = identifier;
      this.value = value;
      // Validation runs once both fields are set.
      BEAM_INFO.validate(this);
   }

   @GeneratedBySuperJava
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         InstallationParameterValue other = (InstallationParameterValue)obj;
         // Both identifier and value must match for two instances to be equal.
         return Objects.equals(this.identifier, other.identifier) && Objects.equals(this.value, other.value);
      } else {
         return false;
      }
   }

   @GeneratedBySuperJava
   public int hashCode() {
      return Objects.hash(this.identifier, this.value);
   }

   @GeneratedBySuperJava
   public BeamId beamId() {
      return BEAM_INFO.beamId();
   }

   @GeneratedBySuperJava
   protected InstallationParameterValue(BeamableObjectReader reader) throws IOException {
      super(reader);
      // Identifier is read first and value second, in the same order that $write uses.
      ValueReader valueReader = reader.position("identifier");
      this.identifier = valueReader.readString();
      this.value = valueReader.readString();
      reader.validate(this, BEAM_INFO);
   }

   @GeneratedBySuperJava
   protected static void $write(InstallationParameterValue object, ValueWriter writer) throws IOException {
      // The write order matches the reader constructor; changing one requires changing the other.
      writer.writeString(object.identifier).writeString(object.value);
   }
}
