package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

/**
 * Declaration order is the natural enum order, so reordering constants changes how stages compare.
 */
@EnhancedBySuperJava
public enum ReleaseLifeCycleState implements BeamableEnum {
    /**
     * Software under construction. Can still contain known bugs. Changes to require recompile, but no migration.
     */
    UNDER_CONSTRUCTION,
    /**
     * Feature complete software (before transforms). May and should contain bugs.
     */
    FEATURE_COMPLETE,
    /**
     * Production quality software without known bugs for approved use.
     */
    GENERAL_AVAILABLE,
    /**
     * retired software. Might or might not be still in use. Modules using this version can expect
     * no further updates to this version. Only support, no development.
     */
    END_OF_LIFE;

    /**
     * Each renamed pair lets the first name resolve to the constant named second, so "GA" and
     * "EOL" also read as these states.
     */
    public static final BeamInfo<ReleaseLifeCycleState> BEAM_INFO =
            BeamInfo.ofEnum(ReleaseLifeCycleState.class, 779, 2229)
                    .renamed("UnderConstruction", "UNDER_CONSTRUCTION")
                    .renamed("FeatureComplete", "FEATURE_COMPLETE")
                    .renamed("GA", "GENERAL_AVAILABLE")
                    .renamed("EOL", "END_OF_LIFE")
                    .build();

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
