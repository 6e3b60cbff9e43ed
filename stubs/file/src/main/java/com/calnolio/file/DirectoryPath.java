// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The absolute path of a directory (which may not exist yet). The {@code ...Of} methods resolve like
 * {@link Path#resolve(String)}: an absolute argument stands as is.
 */
public final class DirectoryPath extends AbsolutePath {
	public static final BeamInfo<DirectoryPath> BEAM_INFO =
		BeamInfo.ofParticle(DirectoryPath.class, 701, 3, DirectoryPath::toString, DirectoryPath::of);

	DirectoryPath(Path path) {
		super(path);
	}

	/** The path of the given text; a relative one is taken from the working directory. */
	public static DirectoryPath of(String path) {
		return new DirectoryPath(Path.of(path));
	}

	public FilePath filePathOf(String path) {
		return new FilePath(this.path.resolve(path));
	}

	public FilePath filePathOf(RelativeFileSystemPath path) {
		return new FilePath(this.path.resolve(path.toString()));
	}

	public DirectoryPath directoryPathOf(String path) {
		return new DirectoryPath(this.path.resolve(path));
	}

	public FileSystemPath fileSystemPathOf(String path) {
		return new FileSystemPath(this.path.resolve(path));
	}

	/** The path from this directory to the given one, or null when it is not inside (empty for this directory). */
	public RelativeFileSystemPath subPathTo(FileSystemPath path) {
		return subPathTo(path.path);
	}

	/** The path from this directory to the given file, or null when it is not inside. */
	public RelativeFileSystemPath subPathTo(FilePath path) {
		return subPathTo(path.path);
	}

	/** The path from this directory to the given one, or null when it is not inside (empty for this directory). */
	public RelativeFileSystemPath subPathTo(DirectoryPath path) {
		return subPathTo(path.path);
	}

	private RelativeFileSystemPath subPathTo(Path other) {
		return other.startsWith(path) ? new RelativeFileSystemPath(path.relativize(other)) : null;
	}

	/** The directory holding this one; null for a root. */
	public DirectoryPath parent() {
		Path parent = path.getParent();
		return parent == null ? null : new DirectoryPath(parent);
	}

	public boolean isRoot() {
		return path.getParent() == null;
	}

	/** The entries of the directory; close it after use. */
	public IoIterable<FileSystemPath> children() throws IOException {
		Stream<Path> children = Files.list(path);
		return IoIterable.of(children.map(FileSystemPath::new)::iterator, children::close);
	}

	/** All entries below the directory, depth-first, each directory before its entries; close it after use. */
	public IoIterable<FileSystemPath> descendants() throws IOException {
		Stream<Path> descendants = Files.walk(path);
		return IoIterable.of(descendants.filter(p -> !p.equals(path)).map(FileSystemPath::new)::iterator,
			descendants::close);
	}

	/** Creates the directory, and its parents, unless it is there. */
	public void createIfNotExists() throws IOException {
		Files.createDirectories(path);
	}

	/** Creates a new empty file in the directory, named by the prefix, something unique and the suffix. */
	public FilePath createTempFile(String prefix, String suffix) throws IOException {
		return new FilePath(Files.createTempFile(path, prefix, suffix));
	}

	/** Whether a directory is there. */
	public boolean exists() {
		return Files.isDirectory(path);
	}

	/** Whether the file system of the directory knows POSIX permissions. */
	public boolean supportsPosixPermissions() {
		return path.getFileSystem().supportedFileAttributeViews().contains("posix");
	}

	public FileSystemPath toFileSystemPath() {
		return new FileSystemPath(path);
	}
}
