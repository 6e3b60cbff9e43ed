// Stand-in for com.calnolio.base (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.base.scotty.underthehood;

/** The types of def fields. */
public final class Types {
	public static final Type BOOLEAN = new Type(Type.Kind.BOOLEAN, null);
	public static final Type INT = new Type(Type.Kind.INT, null);
	public static final Type LONG = new Type(Type.Kind.LONG, null);
	public static final Type DOUBLE = new Type(Type.Kind.DOUBLE, null);
	public static final Type STRING = new Type(Type.Kind.STRING, null);

	private Types() {
	}

	public static Type nullable(Type type) {
		return new Type(Type.Kind.NULLABLE, null, type);
	}

	/** A beamable type (a list, a map) with its type arguments. */
	public static Type generified(Type type, Type... arguments) {
		return new Type(Type.Kind.BEAMABLE, type.info, arguments);
	}
}
