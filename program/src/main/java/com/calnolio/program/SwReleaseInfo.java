/*
 * Holds an immutable record of one product release (identifiers, name, LTS flag, release and
 * end-of-life dates, lifecycle state and an optional calendar version) that the beam framework can
 * write out and read back. Values built in code come from the public of factories, which call the
 * private constructor, whose last step validates the object against BEAM_INFO. The protected
 * reader constructor rebuilds a value by reading fields in the same order that $write emits them.
 * BEAM_INFO also lists renamed field names and declares calendarVersion as added with a null
 * supplier.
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
import com.calnolio.base.time.LocalDate;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Information about a product release.
 */
@EnhancedBySuperJava
public final class SwReleaseInfo extends DeeplyImmutableBeamableValue {
    /**
     * The second name in each renamed pair is a current field name. The added entry for
     * calendarVersion supplies null through its lambda, which fits the field being nullable and
     * marked Since(1).
     */
    public final static BeamInfo<SwReleaseInfo> BEAM_INFO = BeamInfo.of(SwReleaseInfo.class, 779, 2228)
            .renamed("swProductID", "swProductId")
            .renamed("swReleaseID", "swReleaseId")
            .renamed("releaseLCStateAtReleaseDate", "releaseLifeCycleStateAtReleaseDate")
            .renamed("estimatedEOLDate", "estimatedEndOfLifeDate")
            .added("calendarVersion",
                    access -> null)
            .build();
    /**
     * Product ID, see {@link Current_Product#swProductId} and {@link Current_Patch#swProductId}.
     */
    public final @NotNull String swProductId;

    /**
     * Product name, see {@link Current_Product#productName} and {@link Current_Patch#productName}.
     */
    public final @NotNull String swProductName;

    /**
     * Concrete release ID, see {@link Current_Product#swReleaseId} and {@link Current_Patch#swReleaseId}.
     */
    public final @NotNull SwReleaseId swReleaseId;

    /**
     * LTS (Long Term support) release information.
     */
    public final boolean ltsRelease;

    /**
     * Release date.
     */
    public final @NotNull LocalDate releaseDate;

    /**
     * Release lifecycle state at release date, see {@link Current_Product#releaseDate} and {@link Current_Patch#releaseDate}.
     */
    public final @NotNull ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate;

    /**
     * Estimation date of the end of life.
     */
    public final @Nullable LocalDate estimatedEndOfLifeDate;

    /*
     * Calendar versioning information.
     */
    @Since(1)
    public final @Nullable CalendarVersion calendarVersion;

    /**
     * Construct a new SwReleaseInfo.
     * @param swProductId see {@link SwReleaseInfo#swProductId}
     * @param swProductName see {@link SwReleaseInfo#swProductName}
     * @param swReleaseId see {@link SwReleaseInfo#swReleaseId}
     * @param ltsRelease see {@link SwReleaseInfo#ltsRelease}
     * @param releaseDate see {@link SwReleaseInfo#releaseDate}
     * @param releaseLifeCycleStateAtReleaseDate see {@link SwReleaseInfo#releaseLifeCycleStateAtReleaseDate}
     * @param estimatedEndOfLifeDate see {@link SwReleaseInfo#estimatedEndOfLifeDate}
     * @param calendarVersion see {@link SwReleaseInfo#calendarVersion}
     */
    public static SwReleaseInfo of(
        @NotNull String swProductId,
        @NotNull String swProductName,
        @NotNull SwReleaseId swReleaseId,
        boolean ltsRelease,
        @NotNull LocalDate releaseDate,
        @NotNull ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate,
        @Nullable LocalDate estimatedEndOfLifeDate,
        @Nullable CalendarVersion calendarVersion
    ) {
        // Passes calendarVersion through unchanged, and null is accepted here. The deprecated
        // overload below relies on that by passing null.
        return new SwReleaseInfo(
            swProductId,
            swProductName,
            swReleaseId,
            ltsRelease,
            releaseDate,
            releaseLifeCycleStateAtReleaseDate,
            estimatedEndOfLifeDate,
            calendarVersion
        );
    }


    /**
     * Construct a new SwReleaseInfo.
     * @param swProductId see {@link SwReleaseInfo#swProductId}
     * @param swProductName see {@link SwReleaseInfo#swProductName}
     * @param swReleaseId see {@link SwReleaseInfo#swReleaseId}
     * @param ltsRelease see {@link SwReleaseInfo#ltsRelease}
     * @param releaseDate see {@link SwReleaseInfo#releaseDate}
     * @param releaseLifeCycleStateAtReleaseDate see {@link SwReleaseInfo#releaseLifeCycleStateAtReleaseDate}
     * @param estimatedEndOfLifeDate see {@link SwReleaseInfo#estimatedEndOfLifeDate}
     */
    @Deprecated(forRemoval = true, since = "15.3.0")
    public static SwReleaseInfo of(
        @NotNull String swProductId,
        @NotNull String swProductName,
        @NotNull SwReleaseId swReleaseId,
        boolean ltsRelease,
        @NotNull LocalDate releaseDate,
        @NotNull ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate,
        @Nullable LocalDate estimatedEndOfLifeDate
    ) {
        // Delegates with calendarVersion fixed to null, so the result equals one built by the
        // eight-argument of with null as its last argument.
        return new SwReleaseInfo(
            swProductId,
            swProductName,
            swReleaseId,
            ltsRelease,
            releaseDate,
            releaseLifeCycleStateAtReleaseDate,
            estimatedEndOfLifeDate,
            null
        );
    }

    @EnhancedBySuperJava
    private SwReleaseInfo(
        @NotNull String swProductId,
        @NotNull String swProductName,
        @NotNull SwReleaseId swReleaseId,
        boolean ltsRelease,
        @NotNull LocalDate releaseDate,
        @NotNull ReleaseLifeCycleState releaseLifeCycleStateAtReleaseDate,
        @Nullable LocalDate estimatedEndOfLifeDate,
        @Nullable CalendarVersion calendarVersion
    ) {
        this.swProductId = swProductId;
        this.swProductName = swProductName;
        this.swReleaseId = swReleaseId;
        this.ltsRelease = ltsRelease;
        this.releaseDate = releaseDate;
        this.releaseLifeCycleStateAtReleaseDate = releaseLifeCycleStateAtReleaseDate;
        this.estimatedEndOfLifeDate = estimatedEndOfLifeDate;
        this.calendarVersion = calendarVersion;
        // Validation runs last so that every field, including the nullable ones, is already
        // assigned when BEAM_INFO inspects the object.
        BEAM_INFO.validate(this);
    }

    @Override
    @GeneratedBySuperJava
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            SwReleaseInfo other = (SwReleaseInfo) o;
            // Objects.equals tolerates a null estimatedEndOfLifeDate or calendarVersion on either
            // side. Two releases that differ only in calendarVersion, one null and one set, are
            // unequal. Two non-null calendar versions compare through CalendarVersion.equals,
            // which checks its six fields.
            return Objects.equals(swProductId, other.swProductId)
                && Objects.equals(swProductName, other.swProductName)
                && Objects.equals(swReleaseId, other.swReleaseId)
                && ltsRelease == other.ltsRelease
                && Objects.equals(releaseDate, other.releaseDate)
                && Objects.equals(releaseLifeCycleStateAtReleaseDate, other.releaseLifeCycleStateAtReleaseDate)
                && Objects.equals(estimatedEndOfLifeDate, other.estimatedEndOfLifeDate)
                && Objects.equals(calendarVersion, other.calendarVersion);
        }
        return false;
    }

    @Override
    @GeneratedBySuperJava
    public int hashCode() {
        // Hashes exactly the eight fields that equals compares, so equal instances give equal
        // hashes. Objects.hash boxes ltsRelease and accepts the nullable fields as null.
        return Objects.hash(swProductId, swProductName, swReleaseId, ltsRelease, releaseDate,
            releaseLifeCycleStateAtReleaseDate, estimatedEndOfLifeDate, calendarVersion);
    }

    @GeneratedBySuperJava
    public BeamId beamId() {
        // Every instance returns the id held by the shared BEAM_INFO, so the id depends on the
        // class rather than on field values.
        return BEAM_INFO.beamId();
    }

    @GeneratedBySuperJava
    protected SwReleaseInfo(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reading starts at the swProductId position and then consumes values strictly in
        // sequence. This order must stay identical to the order of the calls in $write, or later
        // fields would be read from the wrong values.
        ValueReader valueReader = reader.position("swProductId");
        swProductId = valueReader.readString();
        swProductName = valueReader.readString();
        // SwReleaseId and ReleaseLifeCycleState are read as full beamables by class, while
        // LocalDate is read as a particle through its own BEAM_INFO, matching the writeBeamable
        // and writeBeamableParticle calls in $write.
        swReleaseId = valueReader.readBeamable(SwReleaseId.class);
        ltsRelease = valueReader.readBoolean();
        releaseDate = valueReader.readBeamableParticle(LocalDate.BEAM_INFO);
        releaseLifeCycleStateAtReleaseDate = valueReader.readBeamable(ReleaseLifeCycleState.class);
        // Each nullable field goes through readNullable with a lambda that reads the inner value.
        // This lets a stored absence come back as a null field.
        estimatedEndOfLifeDate = valueReader.readNullable(nullableReader -> nullableReader.readBeamableParticle(LocalDate.BEAM_INFO));
        calendarVersion = valueReader.readNullable(nullableReader -> nullableReader.readBeamable(CalendarVersion.class));
        // Runs the same BEAM_INFO validation as the private constructor, once all eight fields are
        // set. A value rebuilt from a reader therefore meets the same checks as one built through
        // of.
        reader.validate(this, BEAM_INFO);
    }

    @GeneratedBySuperJava
    protected static void $write(SwReleaseInfo info, ValueWriter writer) throws IOException {
        // Writes the eight fields in the exact order the reader constructor reads them. Adding,
        // removing or reordering a field means changing both methods together.
        writer.writeString(info.swProductId)
            .writeString(info.swProductName)
            .writeBeamable(info.swReleaseId)
            .writeBoolean(info.ltsRelease)
            .writeBeamableParticle(info.releaseDate)
            .writeBeamable(info.releaseLifeCycleStateAtReleaseDate)
            .writeBeamableParticle(info.estimatedEndOfLifeDate)
            .writeBeamable(info.calendarVersion);
    }
}
