/*
 * Holds a 128-bit identifier as two longs. It is created either from a random Uuid by generate()
 * or rebuilt from a BeamableObjectReader. The reader constructor reads the two longs in the order
 * $write writes them, so the two methods must change together. Equality and hashing use both
 * halves.
 */
package com.calnolio.program;

import com.calnolio.base.misc.Uuid;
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

@EnhancedBySuperJava
public final class ComputerId extends DeeplyImmutableBeamableValue {

  public static final BeamInfo<ComputerId> BEAM_INFO = BeamInfo.of(ComputerId.class, 779, 2217);

  /**
   * Copies both halves of a fresh random Uuid. Within this class the private constructor is called
   * only here.
   */
  public static ComputerId generate() {
    Uuid uuid = Uuid.ofRandom();
    return new ComputerId(uuid.mostSignificantBits, uuid.leastSignificantBits);
  }

  public final long mostSignificantBits;
  public final long leastSignificantBits;

  @EnhancedBySuperJava
  private ComputerId(long mostSignificantBits, long leastSignificantBits) {
    this.mostSignificantBits = mostSignificantBits;
    this.leastSignificantBits = leastSignificantBits;
    // Validation runs after both fields are assigned, so it sees the finished object.
    BEAM_INFO.validate(this);
  }

  @GeneratedBySuperJava
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @GeneratedBySuperJava
  protected ComputerId(BeamableObjectReader reader) throws IOException {
    super(reader);
    // Positions once at mostSignificantBits, then reads two longs in a row. The second read yields
    // leastSignificantBits only because $write puts it directly after the first.
    ValueReader values = reader.position("mostSignificantBits");
    mostSignificantBits = values.readLong();
    leastSignificantBits = values.readLong();
    reader.validate(this, BEAM_INFO);
  }

  @GeneratedBySuperJava
  protected static void $write(ComputerId id, ValueWriter writer) throws IOException {
    // Write order is most then least significant, matching the reader constructor.
    writer.writeLong(id.mostSignificantBits).writeLong(id.leastSignificantBits);
  }

  @Override
  @GeneratedBySuperJava
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && getClass() == o.getClass()) {
      ComputerId id = (ComputerId) o;
      return mostSignificantBits == id.mostSignificantBits && leastSignificantBits == id.leastSignificantBits;
    }
    return false;
  }

  @Override
  @GeneratedBySuperJava
  public int hashCode() {
    return Objects.hash(mostSignificantBits, leastSignificantBits);
  }
}
