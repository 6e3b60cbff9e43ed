// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.superjava.GeneratedBySuperJava;

/** Registers the path particles of this module. */
@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

	@Override
	public long[] getManagedBeamIds() {
		// prefix 701 in the high 32 bits, types 1 to 4 in the low 32 bits
		return new long[]{0x2BD_00000001L, 0x2BD_00000002L, 0x2BD_00000003L, 0x2BD_00000004L};
	}

	@Override
	public BeamableDef<?> load(long beamId) {
		int[] beamIdParts = ScottysAgent.splitBeamId(beamId);
		int prefix = beamIdParts[0];
		int beamType = beamIdParts[1];

		if (prefix == 701) switch (beamType) {
			case 1: return ScottysAgent.register(FileSystemPath.BEAM_INFO, "FileSystemPath");
			case 2: return ScottysAgent.register(FilePath.BEAM_INFO, "FilePath");
			case 3: return ScottysAgent.register(DirectoryPath.BEAM_INFO, "DirectoryPath");
			case 4: return ScottysAgent.register(RelativeFileSystemPath.BEAM_INFO, "RelativeFileSystemPath");
		}

		return null;
	}
}
