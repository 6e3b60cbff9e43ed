// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

import com.calnolio.base.scotty.BeamInfo;

import java.nio.file.Path;
import java.util.StringJoiner;

/** A path below some directory, written with '/' between its names. */
public final class RelativeFileSystemPath {
	public static final BeamInfo<RelativeFileSystemPath> BEAM_INFO = BeamInfo.ofParticle(
		RelativeFileSystemPath.class, 701, 4, RelativeFileSystemPath::toString, RelativeFileSystemPath::of);

	private final String text;

	RelativeFileSystemPath(Path path) {
		StringJoiner joiner = new StringJoiner("/");
		path.normalize().forEach(name -> joiner.add(name.toString()));
		this.text = joiner.toString();
	}

	/** The relative path of the given text; throws IllegalArgumentException for an absolute one or one leading up out. */
	public static RelativeFileSystemPath of(String path) {
		Path p = Path.of(path).normalize();
		if (p.isAbsolute() || p.getRoot() != null || p.startsWith("..")) {
			throw new IllegalArgumentException("not a relative path below its directory: " + path);
		}
		return new RelativeFileSystemPath(p);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RelativeFileSystemPath && text.equals(((RelativeFileSystemPath) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
