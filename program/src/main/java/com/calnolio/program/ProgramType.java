package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

/**
 * Defines how the program is allowed to operate.
 */
@EnhancedBySuperJava
public enum ProgramType implements BeamableEnum {
    /**
     * The program isn't allowed to connect to the real world (the internet).
     */
    OFFLINE (false),

    /**
     * The program may connect to the real world (the internet).
     */
    ONLINE (true),

    /**
     * Its updatable flag is false despite the name, so any check on updatable treats it like
     * OFFLINE.
     */
    @Deprecated
    UPDATE (false),

    /**
     * The program can be updated directly.
     */
    OFFLINE_UPDATABLE_DIRECT (true);

    /**
     * <b>True</b> for programs that can be updated, otherwise <b>false</b>.
     */
    public final boolean updatable;

    ProgramType(final boolean updatable) {
        this.updatable = updatable;
    }

    /**
     * Each mixed-case name is mapped to its constant; OFFLINE_UPDATABLE_DIRECT has no such
     * mapping.
     */
    public static final BeamInfo<ProgramType> BEAM_INFO = BeamInfo.ofEnum(ProgramType.class, 779, 2225)
            .renamed("Offline", "OFFLINE")
            .renamed("Online", "ONLINE")
            .renamed("Update", "UPDATE")
            .build();

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
