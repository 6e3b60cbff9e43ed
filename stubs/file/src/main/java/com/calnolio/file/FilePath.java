// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** The absolute path of a file (which may not exist yet). */
public final class FilePath extends AbsolutePath {
	public static final BeamInfo<FilePath> BEAM_INFO =
		BeamInfo.ofParticle(FilePath.class, 701, 2, FilePath::toString, FilePath::of);

	FilePath(Path path) {
		super(path);
	}

	/** The path of the given text; a relative one is taken from the working directory. */
	public static FilePath of(String path) {
		return new FilePath(Path.of(path));
	}

	/** The directory holding the file. */
	public DirectoryPath parent() {
		Path parent = path.getParent();
		return parent == null ? null : new DirectoryPath(parent);
	}

	/** Whether a regular file is there. */
	public boolean exists() {
		return Files.isRegularFile(path);
	}

	/** Deletes the file; returns whether it was there. */
	public boolean deleteIfExists() throws IOException {
		return Files.deleteIfExists(path);
	}

	/** The file's lines, read as UTF-8. */
	public ObjectIterable<String> readAllLines() throws IOException {
		List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		return lines::iterator;
	}

	public FileSystemPath toFileSystemPath() {
		return new FileSystemPath(path);
	}
}
