/*
 * Lists the two beamable ways data can be carried, as beamable objects or as JSON, registered
 * through its own BEAM_INFO so constants can be beamed.
 */
package com.calnolio.program;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@EnhancedBySuperJava
public enum DataTransferMethod implements BeamableEnum {
	BEAMABLES,
	JSON;

	public static final BeamInfo<DataTransferMethod> BEAM_INFO =
		BeamInfo.ofEnum(DataTransferMethod.class, 779, 6122);

	@GeneratedBySuperJava
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}
}
