// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/** An absolute path that may be a file, a directory or nothing yet. */
public final class FileSystemPath extends AbsolutePath {
	public static final BeamInfo<FileSystemPath> BEAM_INFO =
		BeamInfo.ofParticle(FileSystemPath.class, 701, 1, FileSystemPath::toString, FileSystemPath::of);

	FileSystemPath(Path path) {
		super(path);
	}

	/** The path of the given text; a relative one is taken from the working directory. */
	public static FileSystemPath of(String path) {
		return new FileSystemPath(Path.of(path));
	}

	public boolean isExistingFile() {
		return Files.isRegularFile(path);
	}

	public boolean isExistingDirectory() {
		return Files.isDirectory(path);
	}

	/** This path as a file; throws IllegalStateException when it is no existing file. */
	public FilePath toExistingFilePath() {
		if (!isExistingFile()) {
			throw new IllegalStateException("not an existing file: " + path);
		}
		return new FilePath(path);
	}

	/** This path as a directory; throws IllegalStateException when it is no existing directory. */
	public DirectoryPath toExistingDirectoryPath() {
		if (!isExistingDirectory()) {
			throw new IllegalStateException("not an existing directory: " + path);
		}
		return new DirectoryPath(path);
	}

	public RSet<PosixFilePermission> posixFilePermissions() throws IOException {
		return ISet.ofAll(Files.getPosixFilePermissions(path));
	}

	public void setPosixFilePermissions(RSet<PosixFilePermission> permissions) throws IOException {
		Set<PosixFilePermission> set = EnumSet.noneOf(PosixFilePermission.class);
		permissions.forEach(set::add);
		Files.setPosixFilePermissions(path, set);
	}
}
