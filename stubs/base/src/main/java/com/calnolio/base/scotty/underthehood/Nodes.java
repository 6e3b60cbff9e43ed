// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tree that Scotty beams: null, Boolean, Integer, Long, Double, String (also a particle's text),
 * java.util.List (a sequence: a list, a map's entries), {@link ObjectNode} and {@link EnumNode}; while reading,
 * {@link Ready} holds a value that was computed instead of read (an added field's value).
 */
final class Nodes {
	private Nodes() {
	}

	/** A beamable object: its beam id and its fields by name, in the def's order. */
	static final class ObjectNode {
		final long beamId;
		final Map<String, Object> fields = new LinkedHashMap<>();

		ObjectNode(long beamId) {
			this.beamId = beamId;
		}
	}

	/** An enum constant, by name. */
	static final class EnumNode {
		final long beamId;
		final String name;

		EnumNode(long beamId, String name) {
			this.beamId = beamId;
			this.name = name;
		}
	}

	/** A value that is already materialized. */
	static final class Ready {
		final Object value;

		Ready(Object value) {
			this.value = value;
		}
	}
}
