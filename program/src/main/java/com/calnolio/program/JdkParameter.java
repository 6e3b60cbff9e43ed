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

/**
 * A JDK parameter name and optional value.
 */
@EnhancedBySuperJava
public final class JdkParameter extends DeeplyImmutableBeamableValue {

    /**
     * Creates a parameter with the given name and optional value.
     *
     * @param name  The name of the parameter.
     * @param value The optional value of the parameter or null.
     */
    public static JdkParameter of(
        @NotNull
        final String name,
        @Nullable
        final String value) {
        // name must not be null; value may be null for a parameter without a value.
        return new JdkParameter(name, value);
    }

    /**
     * Construct the parameter with the given name and optional value.
     */
    @EnhancedBySuperJava
    private JdkParameter(
        @NotNull final String name,
        @Nullable final String value) {
        super();

        // Both are stored exactly as passed, with no trimming.
        this.name = name;
        this.value = value;

        BEAM_INFO.validate(this);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected JdkParameter(final BeamableObjectReader reader) throws IOException {
        super(reader);
        final ValueReader valueReader = reader.position("name");
        name = valueReader.readString();
        // value is read as nullable, so a parameter without a value keeps null after a read.
        value = valueReader.readNullable(ValueReader::readString);
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(final JdkParameter parameter, final ValueWriter writer) throws IOException {
        writer.writeString(parameter.name).writeString(parameter.value);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Objects.equals treats two null values as equal, so parameters without a value compare by
        // name alone.
        if (o != null && getClass() == o.getClass()) {
            final var other = (JdkParameter) o;
            return Objects.equals(name, other.name) && Objects.equals(value, other.value);
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(name, value);
    }

    public static final BeamInfo<JdkParameter> BEAM_INFO = BeamInfo.of(JdkParameter.class, 779, 2222);

    /**
     * The name of the parameter.
     */
    @NotNull
    public final String name;

    /**
     * The optional value of the parameter or null.
     */
    @Nullable
    public final String value;

}
