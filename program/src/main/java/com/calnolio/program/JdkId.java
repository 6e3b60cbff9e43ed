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

/**
 * Identifies a JDK by its vendor name and version.
 */
@EnhancedBySuperJava
public final class JdkId extends DeeplyImmutableBeamableValue {

    /**
     * Returns the id represented by the given text, given as {@code <name>-<version>}.
     */
    public static JdkId parse(final String text) {
        // The split is at the first '-', so the vendor cannot contain '-' while the version may:
        // "openjdk-17.0.2" gives name "openjdk". Only a missing '-' or nothing after it is
        // rejected here, and "-17" yields an empty name.
        final var index = text.indexOf('-');
        if (index < 0 || text.length() == index + 1) {
            throw new IllegalArgumentException("Illegal JDK name:" + text);
        }

        final var name = text.substring(0, index);
        final var jdkVersionId = JdkVersionId.parse(text.substring(index + 1));
        return new JdkId(name, jdkVersionId);
    }

    /**
     * Creates the id with the given vendor name and version.
     */
    public static JdkId of(@NotNull final String name, @NotNull final JdkVersionId jdkVersionId) {
        return new JdkId(name, jdkVersionId);
    }

    /**
     * Construct the definition with the given vendor and version.
     *
     * @param vendor       The vendor, e.g. openJDK.
     * @param jdkVersionId The version of the JDK.
     */
    @EnhancedBySuperJava
    private JdkId(
        @NotNull
        final String vendor,
        @NotNull
        final JdkVersionId jdkVersionId) {
        super();

        this.name = vendor;
        this.jdkVersionId = jdkVersionId;

        // Validation runs once both fields are set.
        BEAM_INFO.validate(this);
    }

    /**
     * The string representation of the id.
     */
    @Override
    public String toString() {
        return name + '-' + jdkVersionId.toString();
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected JdkId(final BeamableObjectReader reader) throws IOException {
        super(reader);
        // The reads follow $write order: name, then jdkVersionId.
        final ValueReader valueReader = reader.position("name");
        name = valueReader.readString();
        jdkVersionId = valueReader.readBeamable(JdkVersionId.class);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(final JdkId id, final ValueWriter writer) throws IOException {
        writer.writeString(id.name).writeBeamable(id.jdkVersionId);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final var other = (JdkId) o;
        return Objects.equals(name, other.name) && Objects.equals(jdkVersionId, other.jdkVersionId);
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(name, jdkVersionId);
    }

    /**
     * renamed ties the names vendor and jdkVersionID to the fields name and jdkVersionId; the
     * constructor parameter is still called vendor.
     */
    public static final BeamInfo<JdkId> BEAM_INFO = BeamInfo.of(JdkId.class, 779, 2220).renamed("vendor", "name").renamed("jdkVersionID", "jdkVersionId").build();
    /**
     * The vendor, e.g. openJDK.
     */
    @NotNull
    public final String name;
    /**
     * The version of the JDK.
     */
    @NotNull
    public final JdkVersionId jdkVersionId;

}
