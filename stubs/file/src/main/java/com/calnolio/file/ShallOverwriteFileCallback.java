// Stand-in for com.calnolio.file (the maker's library, not served by any registry): written from the program's calls.
package com.calnolio.file;

/** Asked whether an existing file shall be overwritten. */
@FunctionalInterface
public interface ShallOverwriteFileCallback {
	/** Always overwrites. */
	ShallOverwriteFileCallback OVERWRITE = file -> true;

	boolean shallOverwrite(FilePath file);
}
