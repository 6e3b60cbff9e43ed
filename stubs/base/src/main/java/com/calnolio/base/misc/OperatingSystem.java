// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.misc;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;

import java.util.Locale;

/** The operating systems that programs are installed on. */
public enum OperatingSystem implements BeamableEnum {
	WINDOWS,
	LINUX,
	MAC_OS;

	public static final BeamInfo<OperatingSystem> BEAM_INFO = BeamInfo.ofEnum(OperatingSystem.class, 700, 40);

	/** The running system, from the system property {@code os.name}. */
	public static OperatingSystem get() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return WINDOWS;
		}
		if (name.startsWith("mac") || name.startsWith("darwin")) {
			return MAC_OS;
		}
		if (name.startsWith("linux")) {
			return LINUX;
		}
		throw new IllegalStateException("unsupported operating system: " + name);
	}

	public static boolean isMacOS() {
		return get() == MAC_OS;
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}
}
