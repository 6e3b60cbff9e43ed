package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

/**
 * Definition of the modes in which the program is executed.
 */
@EnhancedBySuperJava
public enum ProgramExecutionMode implements BeamableEnum {

    /**
     * Only the program itself is executed. There is no service process.
     */
    PROGRAM_ONLY,

    /**
     * The service process is started and the program is executed.
     */
    SERVICE_AND_PROGRAM,

    /**
     * Only the service process is started. There is no program to be executed.
     */
    SERVICE_ONLY;

    /**
     * The beamId() method of every constant delegates to this one shared info, so all modes report
     * the same beam id.
     */
    public static final BeamInfo<ProgramExecutionMode> BEAM_INFO = BeamInfo.ofEnum(ProgramExecutionMode.class, 772, 6150);

    @GeneratedBySuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
