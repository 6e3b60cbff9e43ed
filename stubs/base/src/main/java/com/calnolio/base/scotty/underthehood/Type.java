// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;

/** The type of a def's field: a primitive, a string, a beamable (with its type arguments) or a nullable one. */
public final class Type {
	/** What a type is. */
	public enum Kind { BOOLEAN, INT, LONG, DOUBLE, STRING, BEAMABLE, NULLABLE }

	public final Kind kind;
	/** The beamable's info, for {@link Kind#BEAMABLE}. */
	public final BeamInfo<?> info;
	/** The type arguments of a beamable, or the type that may be null, for {@link Kind#NULLABLE}. */
	public final Type[] arguments;

	Type(Kind kind, BeamInfo<?> info, Type... arguments) {
		this.kind = kind;
		this.info = info;
		this.arguments = arguments;
	}

	public static Type of(BeamInfo<?> info) {
		return new Type(Kind.BEAMABLE, info);
	}
}
