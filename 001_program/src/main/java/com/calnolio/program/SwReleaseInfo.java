/*
 * Holds one software release as an immutable value: product id and name, its SwReleaseId, the
 * ltsRelease flag, the release date, the life-cycle state at that date and an optional estimated
 * end-of-life date. Instances are built either through of, which hands every argument to the
 * private constructor, or through the reader constructor when a stored value is read back. Both
 * paths assign all seven fields before checking the object against BEAM_INFO. $write and the
 * reader constructor must handle the fields in the same order, and equals and hashCode cover the
 * same seven fields so they agree.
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
import com.calnolio.base.time.LocalDate;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class SwReleaseInfo extends DeeplyImmutableBeamableValue {

    /**
     * The renamed calls map the names swProductID, swReleaseID, releaseLCStateAtReleaseDate and
     * estimatedEOLDate to the current field names, and build yields the description that both
     * constructors validate against.
     */
    public static final BeamInfo<SwReleaseInfo> BEAM_INFO =
            BeamInfo.of(SwReleaseInfo.class, 779, 2228)
                    .renamed("swProductID", "swProductId")
                    .renamed("swReleaseID", "swReleaseId")
                    .renamed("releaseLCStateAtReleaseDate", "releaseLifeCycleStateAtReleaseDate")
                    .renamed("estimatedEOLDate", "estimatedEndOfLifeDate")
                    .build();

    @NotNull
    public final String swProductId;

    @NotNull
    public final String swProductName;

    @NotNull
    public final SwReleaseId swReleaseId;

    public final boolean ltsRelease;

    @NotNull
    public final LocalDate releaseDate;

    @NotNull
    public final ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate;

    /**
     * The only field allowed to be null; the reader constructor reads it through readNullable, and
     * equals and hashCode handle a null here through Objects.equals and Objects.hash.
     */
    @Nullable
    public final LocalDate estimatedEndOfLifeDate;

    public static SwReleaseInfo of(@NotNull String swProductId,
                                   @NotNull String swProductName,
                                   @NotNull SwReleaseId swReleaseId,
                                   boolean ltsRelease,
                                   @NotNull LocalDate releaseDate,
                                   @NotNull ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate,
                                   @Nullable LocalDate estimatedEndOfLifeDate) {
        // The public way to create an instance; it passes every argument unchanged to the private
        // constructor, so all checking happens there.
        return new SwReleaseInfo(swProductId, swProductName, swReleaseId, ltsRelease, releaseDate, releaseLifeCycleStateAtReleaseDate, estimatedEndOfLifeDate);
    }

    @EnhancedBySuperJava
    private SwReleaseInfo(@NotNull String swProductId,
                          @NotNull String swProductName,
                          @NotNull SwReleaseId swReleaseId,
                          boolean ltsRelease,
                          @NotNull LocalDate releaseDate,
                          @NotNull ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate,
                          @Nullable LocalDate estimatedEndOfLifeDate) {
        this.swProductId = swProductId;
        this.swProductName = swProductName;
        this.swReleaseId = swReleaseId;
        this.ltsRelease = ltsRelease;
        this.releaseDate = releaseDate;
        this.releaseLifeCycleStateAtReleaseDate = releaseLifeCycleStateAtReleaseDate;
        this.estimatedEndOfLifeDate = estimatedEndOfLifeDate;
        // Runs last so that any checks registered in BEAM_INFO see every field already assigned.
        BEAM_INFO.validate(this);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected SwReleaseInfo(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Positions the reader at the first field, after which fields are read one after another
        // in exactly the order $write writes them; swapping the two readString calls, for example,
        // would silently swap product id and product name.
        ValueReader valueReader = reader.position("swProductId");
        swProductId = valueReader.readString();
        swProductName = valueReader.readString();
        swReleaseId = valueReader.readBeamable(SwReleaseId.class);
        ltsRelease = valueReader.readBoolean();
        releaseDate = valueReader.readBeamableParticle(LocalDate.BEAM_INFO);
        releaseLifeCycleStateAtReleaseDate = valueReader.readBeamable(ReleaseLifeCycleState.class);
        // The nested reader decodes a LocalDate only when a value is present, otherwise the field
        // stays null.
        estimatedEndOfLifeDate = valueReader.readNullable(nested -> nested.readBeamableParticle(LocalDate.BEAM_INFO));
        // Decoded values are checked against BEAM_INFO too, not just those built through of.
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(SwReleaseInfo info, ValueWriter writer) throws IOException {
        // Writes the fields in declaration order, which the reader constructor relies on; a new
        // field has to be added at the same position on both sides.
        writer.writeString(info.swProductId)
                .writeString(info.swProductName)
                .writeBeamable(info.swReleaseId)
                .writeBoolean(info.ltsRelease)
                .writeBeamableParticle(info.releaseDate)
                .writeBeamable(info.releaseLifeCycleStateAtReleaseDate)
                .writeBeamableParticle(info.estimatedEndOfLifeDate);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means only another SwReleaseInfo can be equal.
        if (o != null && getClass() == o.getClass()) {
            SwReleaseInfo other = (SwReleaseInfo) o;
            return Objects.equals(swProductId, other.swProductId)
                    && Objects.equals(swProductName, other.swProductName)
                    && Objects.equals(swReleaseId, other.swReleaseId)
                    && ltsRelease == other.ltsRelease
                    && Objects.equals(releaseDate, other.releaseDate)
                    && Objects.equals(releaseLifeCycleStateAtReleaseDate, other.releaseLifeCycleStateAtReleaseDate)
                    && Objects.equals(estimatedEndOfLifeDate, other.estimatedEndOfLifeDate);
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hash codes.
        return Objects.hash(swProductId, swProductName, swReleaseId, ltsRelease, releaseDate,
                releaseLifeCycleStateAtReleaseDate, estimatedEndOfLifeDate);
    }
}
