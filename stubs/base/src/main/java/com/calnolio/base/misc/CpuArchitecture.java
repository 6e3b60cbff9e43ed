// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;

/** CPU architectures. */
public enum CpuArchitecture implements BeamableEnum {
	X86_64,
	AARCH64;

	public static final BeamInfo<CpuArchitecture> BEAM_INFO = BeamInfo.ofEnum(CpuArchitecture.class, 700, 41);

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}
}
