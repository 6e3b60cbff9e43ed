/*
 * An immutable pair of a parameter identifier and its string value that the beam framework can
 * serialize. of is the only public way to build one. Both it and the reader constructor finish by
 * validating against BEAM_INFO, and equality and hashing cover both strings.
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
    public static InstallationParameterValue of(@NotNull String identifier, @NotNull String value) {
        return new InstallationParameterValue(identifier, value);
    }

    /**
     * The descriptor declares no extra checks, so validation applies only the framework's own
     * rules.
     */
    public static final BeamInfo<InstallationParameterValue> BEAM_INFO = BeamInfo.of(InstallationParameterValue.class, 779, 2218);
    @NotNull
    public final String identifier;
    @NotNull
    public final String value;

    @EnhancedBySuperJava
    private InstallationParameterValue(@NotNull String identifier, @NotNull String value) {
        this.identifier = identifier;
        this.value = value;
        // Validation runs once both strings are assigned.
        BEAM_INFO.validate(this);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected InstallationParameterValue(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reads identifier and then value in sequence from the first field's position. $write
        // emits them in the same order, and the two must stay aligned.
        ValueReader values = reader.position("identifier");
        identifier = values.readString();
        value = values.readString();
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(InstallationParameterValue parameterValue, ValueWriter writer) throws IOException {
        writer.writeString(parameterValue.identifier).writeString(parameterValue.value);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            InstallationParameterValue other = (InstallationParameterValue) o;
            // Objects.equals keeps the comparison null-tolerant even though both fields are marked
            // @NotNull.
            return Objects.equals(identifier, other.identifier) && Objects.equals(value, other.value);
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        return Objects.hash(identifier, value);
    }
}
