/*
 * Derives paths under a program-data directory: a .resource subdirectory, an offline root equal to
 * the directory itself, and an online root under .users named by the JVM's user.name property.
 */
package com.calnolio.program;

import com.calnolio.file.DirectoryPath;

public final class ProgramDataDirectory {

    ProgramDataDirectory(final DirectoryPath path) {
        this.path = path;
        resourceDirectory = path.directoryPathOf(".resource");
        offlineProgramRootDirectory = path;
        onlineProgramRootDirectory = path.directoryPathOf(".users/" + System.getProperty("user.name"));
    }

    public final DirectoryPath path;
    public final DirectoryPath resourceDirectory;
    public final DirectoryPath offlineProgramRootDirectory;
    public final DirectoryPath onlineProgramRootDirectory;
}
