/*
 * Registers the serialization definition of DefaultDictionary with the Scotty framework.
 * getManagedBeamIds announces the single combined id it handles. load splits an id back into
 * prefix and type, and returns a definition only for the DefaultDictionary id.
 */
package com.calnolio.program.dictionary.underthehood;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.GeneratedBySuperJava;

@GeneratedBySuperJava
public final class _ScottysAgent implements ScottysAgent
{
	public long[] getManagedBeamIds()
	{
		// prefix 779 in the high 32 bits, type 2656 in the low 32 bits
		return new long[]{0x30B_00000A60L};
	}
	
	public BeamableDef<?> load(long beamId)
	{
		int[] beamIdParts = ScottysAgent.splitBeamId(beamId);
		int prefix = beamIdParts[0];
		int beamType = beamIdParts[1];
		
		// 779 and 2656 (0xA60) are the two parts passed to DefaultDictionary.BEAM_INFO.
		if(prefix == 779) switch (beamType)
		{
			case 2656:
				// Declares a String field and a WMap of String to WMap of String to String. It
				// binds reading to DefaultDictionary's protected reader constructor and writing to
				// $write.
				return ScottysAgent.register(DefaultDictionary.BEAM_INFO, "DefaultDictionary")
					.superClass(BeamableObject.BEAM_INFO.beamId())
					.field(0, "targetLanguageTag", Types.STRING)
					.field(0, "map", Types.generified(WMap.BEAM_INFO.type,
						new Type[]{Types.STRING, Types.generified(WMap.BEAM_INFO.type, new Type[]{Types.STRING, Types.STRING})}))
					.read(DefaultDictionary::new)
					.write((DefaultDictionary dictionary, ValueWriter writer) -> DefaultDictionary.$write(dictionary, writer));
		}
		
		// Any other prefix or type falls through to null.
		return null;
	}
}
