// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

/** The defs of every {@link ScottysAgent} that ServiceLoader finds, loaded once. */
final class Registry {
	private static final Map<Long, BeamableDef<?>> BY_ID = new HashMap<>();
	private static final Map<Class<?>, BeamInfo<?>> BY_CLASS = new HashMap<>();

	static {
		for (ScottysAgent agent : ServiceLoader.load(ScottysAgent.class, ScottysAgent.class.getClassLoader())) {
			for (long beamId : agent.getManagedBeamIds()) {
				BeamableDef<?> def = agent.load(beamId);
				if (def != null) {
					BY_ID.put(beamId, def);
					BY_CLASS.putIfAbsent(def.info.beamClass, def.info);
				}
			}
		}
	}

	private Registry() {
	}

	static BeamableDef<?> def(long beamId) {
		return BY_ID.get(beamId);
	}

	/** The info of a registered class or of its nearest registered superclass, or null. */
	static BeamInfo<?> info(Class<?> beamClass) {
		for (Class<?> c = beamClass; c != null; c = c.getSuperclass()) {
			BeamInfo<?> info = BY_CLASS.get(c);
			if (info != null) {
				return info;
			}
		}
		return null;
	}
}
