/*
 * A JDK identifier made of a name and a JdkVersionId, written as text in the form name-version.
 * parse splits that text at the first hyphen and passes the remainder to JdkVersionId.parse, and
 * toString joins the two parts again. BEAM_INFO maps the earlier field names vendor and
 * jdkVersionID to the current ones. Every construction path ends in BEAM_INFO validation.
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
public final class JdkId extends DeeplyImmutableBeamableValue {
   @NotNull
   public final String name;
   @NotNull
   public final JdkVersionId jdkVersionId;
   /**
    * Data written with the older names vendor and jdkVersionID maps onto name and jdkVersionId.
    */
   public static final BeamInfo<JdkId> BEAM_INFO = BeamInfo.of(JdkId.class, 779, 2220)
         .renamed("vendor", "name")
         .renamed("jdkVersionID", "jdkVersionId")
         .build();

   public static JdkId parse(String jdk) {
      try {
         // Only the first hyphen splits the text, so "x-1-2" gives name "x" and hands "1-2" to
         // JdkVersionId.parse.
         int delimiterPosition = jdk.indexOf('-');
         // The text is rejected when it has no hyphen or ends right after one, as in "x-"; a
         // leading hyphen as in "-1" is let through with an empty name.
         if (delimiterPosition < 0 || jdk.length() == delimiterPosition + 1) {
            throw new IllegalArgumentException("Illegal JDK name:" + jdk);
         } else {
            String name = jdk.substring(0, delimiterPosition);
            JdkVersionId jdkVersionId = JdkVersionId.parse(jdk.substring(delimiterPosition + 1));
            return new JdkId(name, jdkVersionId);
         }
      } catch (IllegalArgumentException e) {
         // passThrough returns its argument unchanged, so both this method's own error and any
         // from JdkVersionId.parse reach the caller as they are.
         throw passThrough(e);
      }
   }

   public static JdkId of(@NotNull String name, @NotNull JdkVersionId jdkVersionId) {
      return new JdkId(name, jdkVersionId);
   }

   @EnhancedBySuperJava
   private JdkId(@NotNull String name, @NotNull JdkVersionId jdkVersionId) {
      this.name = name;
      this.jdkVersionId = jdkVersionId;
      BEAM_INFO.validate(this);
   }

   @Override
   public String toString() {
      // The result is the name-version form that parse accepts, e.g. name "x" with version text
      // "1.2" gives "x-1.2".
      return this.name + "-" + this.jdkVersionId.toString();
   }

   @GeneratedBySuperJava
   public boolean equals(Object obj) {
      try {
         if (this == obj) {
            return true;
         } else if (obj == null || this.getClass() != obj.getClass()) {
            return false;
         } else {
            JdkId other = (JdkId)obj;
            // The names are compared first, and the versions are compared only when the names
            // match.
            if (!Objects.equals(this.name, other.name)) {
               return false;
            } else {
               return Objects.equals(this.jdkVersionId, other.jdkVersionId);
            }
         }
      } catch (IllegalArgumentException e) {
         throw passThrough(e);
      }
   }

   @GeneratedBySuperJava
   public int hashCode() {
      return Objects.hash(this.name, this.jdkVersionId);
   }

   @GeneratedBySuperJava
   public BeamId beamId() {
      return BEAM_INFO.beamId();
   }

   @GeneratedBySuperJava
   protected JdkId(BeamableObjectReader reader) throws IOException {
      super(reader);
      // The name string is read before the nested JdkVersionId, in the same order that $write
      // uses.
      ValueReader valueReader = reader.position("name");
      this.name = valueReader.readString();
      this.jdkVersionId = valueReader.readBeamable(JdkVersionId.class);
      reader.validate(this, BEAM_INFO);
   }

   @GeneratedBySuperJava
   protected static void $write(JdkId object, ValueWriter writer) throws IOException {
      writer.writeString(object.name).writeBeamable(object.jdkVersionId);
   }

   /**
    * It hands back the same exception instance, letting the catch blocks rethrow it without
    * wrapping.
    */
   private static IllegalArgumentException passThrough(IllegalArgumentException ex) {
      return ex;
   }
}
