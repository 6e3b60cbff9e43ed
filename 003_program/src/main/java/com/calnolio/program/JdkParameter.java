/*
 * A named JDK parameter whose value may be null, for example a switch that takes no value. It is
 * built through of or read back by the reader constructor and validated against BEAM_INFO in both
 * cases. The reader constructor and $write handle the name first and then the nullable value.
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
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class JdkParameter extends DeeplyImmutableBeamableValue {
   @NotNull
   public final String name;
   /**
    * Null is allowed here, so equality uses Objects.equals and reading uses readNullable.
    */
   @Nullable
   public final String value;
   public static final BeamInfo<JdkParameter> BEAM_INFO = BeamInfo.of(JdkParameter.class, 779, 2222);

   /**
    * The only public factory, and it passes a null value through unchanged.
    */
   public static JdkParameter of(@NotNull String name, @Nullable String value) {
      return new JdkParameter(name, value);
   }

   @EnhancedBySuperJava
   private JdkParameter(@NotNull String name, @Nullable String value) {
      this.name = name;
      this.value = value;
      BEAM_INFO.validate(this);
   }

   @GeneratedBySuperJava
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         JdkParameter other = (JdkParameter)obj;
         // The name and the value, including a null value, must both match.
         return Objects.equals(this.name, other.name) && Objects.equals(this.value, other.value);
      } else {
         return false;
      }
   }

   @GeneratedBySuperJava
   public int hashCode() {
      return Objects.hash(this.name, this.value);
   }

   @GeneratedBySuperJava
   public BeamId beamId() {
      return BEAM_INFO.beamId();
   }

   @GeneratedBySuperJava
   protected JdkParameter(BeamableObjectReader reader) throws IOException {
      super(reader);
      ValueReader valueReader = reader.position("name");
      this.name = valueReader.readString();
      // The value may be absent, so it is read as nullable, following the name just as in $write.
      this.value = valueReader.readNullable(ValueReader::readString);
      reader.validate(this, BEAM_INFO);
   }

   @GeneratedBySuperJava
   protected static void $write(JdkParameter object, ValueWriter writer) throws IOException {
      // Name then value; this order must match the reader constructor.
      writer.writeString(object.name).writeString(object.value);
   }
}
