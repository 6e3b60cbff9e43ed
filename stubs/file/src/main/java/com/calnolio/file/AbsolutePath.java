// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

import java.nio.file.Path;

/** What the absolute path types share: a normalized absolute java.nio path, by which they are equal. */
abstract class AbsolutePath {
	final Path path;

	AbsolutePath(Path path) {
		this.path = path.toAbsolutePath().normalize();
	}

	/** The last name of the path; empty for a root. */
	public String name() {
		Path name = path.getFileName();
		return name == null ? "" : name.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && path.equals(((AbsolutePath) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
