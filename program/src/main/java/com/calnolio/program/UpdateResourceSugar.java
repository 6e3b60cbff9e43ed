/*
 * Packs a directory tree into a signed, versioned zip archive and unpacks such an archive back
 * into a directory. packFromDir writes the entries to a temporary zip and then passes it to
 * ProgramResource.sign. unpackToDirectory reads through ProgramResource.read with the same
 * LN_VERSION and then walks the zip entries. Each entry's extra field carries POSIX permissions
 * when the local file system supports them. An AttributeConverter chosen per directory encodes
 * these as three bytes, or writes and applies nothing.
 */
package com.calnolio.program;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.ISetBuilder;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.zip.RZipEntry;
import com.calnolio.base.io.zip.RZipTunnel;
import com.calnolio.base.io.zip.WZipEntry;
import com.calnolio.base.io.zip.WZipTunnel;
import com.calnolio.base.io.zip.ZipTunnels;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileSystemPath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.RelativeFileSystemPath;
import com.calnolio.file.ShallOverwriteFileCallback;

import java.io.IOException;
import java.nio.file.attribute.PosixFilePermission;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateResourceSugar {

  /**
   * Appended to the output extension and passed to both signing and reading. Changing it alters
   * file names and the version expected when unpacking.
   */
  private static final int LN_VERSION = 16;

  private UpdateResourceSugar() {
  }

  /**
   * Packs all files and directories in the designated {@code directory} into an .ln file.
   *
   * @param directory     the directory to pack
   * @param output        the directory where the .ln file should be created
   * @param targetName    the name of the .ln file (without extension)
   * @param signingKey    the key to use for signing the .ln file
   * @return the newly created .ln file
   */
  public static FilePath packFromDir(@NotNull DirectoryPath directory, @NotNull DirectoryPath output,
                                     @NotNull String targetName, @NotNull PrivateKey2048Store signingKey
  )
      throws IOException {
    output.createIfNotExists();
    // The temporary zip is created inside output, which is why output must exist first.
    FilePath zipFile = output.createTempFile("$temp", ".zip");
    // Chosen from the source directory; without POSIX support every entry gets a null extra field.
    AttributeConverter converter = AttributeConverter.forDirectory(directory);
    try (WZipTunnel zip = ZipTunnels.write(FileTunnels.create(zipFile, ShallOverwriteFileCallback.OVERWRITE))) {
      try (IoIterable<FileSystemPath> descendants = directory.descendants()) {
        // The lambda cannot throw IOException, so failures are wrapped in RuntimeException and
        // unwrapped again in the outer catch.
        descendants.forEach(descendant -> {
          try {
            String zipName;
            FilePath entryFile;
            if (descendant.isExistingDirectory()) {
              // Directory names get a trailing "/", the usual zip marking for directory entries;
              // unpacking branches on entry.isDirectory().
              zipName = directory.subPathTo(descendant.toExistingDirectoryPath()) + "/";
              entryFile = null;
            } else if (descendant.isExistingFile()) {
              entryFile = descendant.toExistingFilePath();
              RelativeFileSystemPath relative = directory.subPathTo(entryFile);
              assert relative != null;
              zipName = relative.toString();
            } else {
              // A descendant that is neither an existing directory nor an existing file aborts the
              // whole pack.
              throw new ShouldNeverHappenException();
            }
            try (WZipEntry entry = zip.newEntry(zipName)) {
              entry.extra(converter.convert(descendant));
              if (entryFile != null) {
                try (RRandomAccessByteTunnel in = FileTunnels.read(entryFile)) {
                  in.transferRemaining(entry);
                }
              }
            }
          } catch (IOException e) {
            throw new RuntimeException(e);
          }
        });
        // The zip is closed before signing so that the temporary file is complete when sign reads
        // it.
        zip.close();
        // For example, a targetName of "app" gives "app.ln16".
        FilePath outputFile = output.filePathOf(targetName + ".ln" + LN_VERSION);
        ProgramResource.sign(zipFile, outputFile, signingKey, LN_VERSION);
        return outputFile;
      }
    } catch (RuntimeException e) {
      // Restores an IOException wrapped inside the lambda; any other runtime exception is rethrown
      // unchanged.
      if (e.getCause() instanceof IOException) {
        throw (IOException) e.getCause();
      }
      throw e;
    } finally {
      // The temporary zip is removed on success and on failure alike; only the signed output file
      // remains.
      zipFile.deleteIfExists();
    }
  }

  /**
   * Unpacks the contents of an .ln file into the designated {@code targetDir}.
   *
   * @param resource  the .ln file
   * @param targetDir the directory where the contents should be extracted
   * @param lookup    where to find the keys needed to verify the .ln file
   */
  public static void unpackToDirectory(@NotNull FilePath resource, @NotNull DirectoryPath targetDir,
                                       @NotNull Verifier.Lookup lookup)
      throws IOException {
    targetDir.createIfNotExists();
    // Chosen from the target directory, so permissions stored in the archive are ignored on
    // targets without POSIX support.
    AttributeConverter converter = AttributeConverter.forDirectory(targetDir);
    // The resource's own name and LN_VERSION go to ProgramResource.read together with the key
    // lookup, and its result is then read as a zip stream.
    try (RZipTunnel zip = ZipTunnels.read(ProgramResource.read(resource, resource.name(), LN_VERSION, lookup))) {
      while (zip.hasNext()) {
        try (RZipEntry entry = zip.next()) {
          FileSystemPath entryFile;
          if (entry.isDirectory()) {
            DirectoryPath directory = targetDir.directoryPathOf(entry.name());
            directory.createIfNotExists();
            entryFile = directory.toFileSystemPath();
          } else {
            FilePath file = targetDir.filePathOf(RelativeFileSystemPath.of(entry.name()));
            // Existing files at the same path are overwritten.
            try (WRandomAccessByteTunnel out = FileTunnels.create(file, ShallOverwriteFileCallback.OVERWRITE)) {
              entry.transferRemaining(out);
            }
            entryFile = file.toFileSystemPath();
          }
          // Attributes are applied only after the file's content has been written and its tunnel
          // closed.
          converter.apply(entryFile, entry.extra());
        }
      }
    }
  }

  /**
   * Translates a path's permissions to and from the bytes stored in a zip entry's extra field. The
   * same implementation must be used on both sides for the bytes to be read back.
   */
  private interface AttributeConverter {

    AttributeConverter NO_FILE_ATTRIBUTE_CONVERTER = new NoAttributeConverter();
    AttributeConverter POSIX_FILE_ATTRIBUTE_CONVERTER = new PosixAttributeConverter();

    @NotNull
    static AttributeConverter forDirectory(DirectoryPath directory) throws IOException {
      return directory.supportsPosixPermissions() ?
          POSIX_FILE_ATTRIBUTE_CONVERTER :
          NO_FILE_ATTRIBUTE_CONVERTER;
    }

    byte @Nullable [] convert(FileSystemPath path) throws IOException;

    /**
     * May receive null, for example when the archive was packed from a directory without POSIX
     * support.
     */
    void apply(FileSystemPath path, byte @Nullable [] attributes) throws IOException;
  }

  private static final class NoAttributeConverter implements AttributeConverter {

    @Override
    public byte @Nullable [] convert(FileSystemPath path) {
      return null;
    }

    @Override
    public void apply(FileSystemPath path, byte @Nullable [] attributes) {
    }
  }

  private static final class PosixAttributeConverter implements AttributeConverter {

    /**
     * Stored in byte 0; apply ignores any attributes whose first byte differs.
     */
    private static final byte VERSION = 1;
    private static final int OWNER_READ_BIT = 1;
    private static final int OWNER_WRITE_BIT = 1 << 1;
    private static final int OWNER_EXECUTE_BIT = 1 << 2;
    private static final int GROUP_READ_BIT = 1 << 3;
    private static final int GROUP_WRITE_BIT = 1 << 4;
    private static final int GROUP_EXECUTE_BIT = 1 << 5;
    private static final int OTHERS_READ_BIT = 1 << 6;
    private static final int OTHERS_WRITE_BIT = 1 << 7;
    // kept in the third byte, as the second one is full
    private static final int OTHERS_EXECUTE_BIT = 1;

    @Override
    public byte @Nullable [] convert(FileSystemPath path) throws IOException {
      // For example, rwxr-x--- sets bits 1, 2, 4, 8 and 32, giving {1, 47, 0}, while rwxr-xr-x
      // gives {1, 111, 1}.
      byte[] bytes = {VERSION, 0, 0};
      toBits(path.posixFilePermissions(), bytes);
      assert bytes[0] == VERSION;
      return bytes;
    }

    @Override
    public void apply(FileSystemPath path, byte @Nullable [] attributes) throws IOException {
      // A null array or a different version byte leaves the path's permissions untouched.
      if (attributes != null && attributes[0] == VERSION) {
        path.setPosixFilePermissions(toPermissions(attributes));
      }
    }

    private void toBits(RSet<PosixFilePermission> permissions, byte[] bytes) {
      for (PosixFilePermission permission : permissions) {
        switch (permission) {
          case OWNER_READ:
            bytes[1] |= OWNER_READ_BIT;
            break;
          case OWNER_WRITE:
            bytes[1] |= OWNER_WRITE_BIT;
            break;
          case OWNER_EXECUTE:
            bytes[1] |= OWNER_EXECUTE_BIT;
            break;
          case GROUP_READ:
            bytes[1] |= GROUP_READ_BIT;
            break;
          case GROUP_WRITE:
            bytes[1] |= GROUP_WRITE_BIT;
            break;
          case GROUP_EXECUTE:
            bytes[1] |= GROUP_EXECUTE_BIT;
            break;
          case OTHERS_READ:
            bytes[1] |= OTHERS_READ_BIT;
            break;
          case OTHERS_WRITE:
            // 1 << 7 is 128, which sets the byte's sign bit. The compound assignment narrows it
            // back to a byte, and the & test in toPermissions still finds it because both operands
            // widen to int.
            bytes[1] |= OTHERS_WRITE_BIT;
            break;
          case OTHERS_EXECUTE:
            bytes[2] |= OTHERS_EXECUTE_BIT;
            break;
        }
      }
    }

    /**
     * Each bit is tested independently, and unknown bits are ignored. The returned set contains
     * only the permissions that were encoded, so apply replaces the path's whole permission set.
     */
    private ISet<PosixFilePermission> toPermissions(byte[] bytes) {
      ISetBuilder<PosixFilePermission> builder = ISetBuilder.of();
      if ((bytes[1] & OWNER_READ_BIT) != 0) {
        builder.inject(PosixFilePermission.OWNER_READ);
      }
      if ((bytes[1] & OWNER_WRITE_BIT) != 0) {
        builder.inject(PosixFilePermission.OWNER_WRITE);
      }
      if ((bytes[1] & OWNER_EXECUTE_BIT) != 0) {
        builder.inject(PosixFilePermission.OWNER_EXECUTE);
      }
      if ((bytes[1] & GROUP_READ_BIT) != 0) {
        builder.inject(PosixFilePermission.GROUP_READ);
      }
      if ((bytes[1] & GROUP_WRITE_BIT) != 0) {
        builder.inject(PosixFilePermission.GROUP_WRITE);
      }
      if ((bytes[1] & GROUP_EXECUTE_BIT) != 0) {
        builder.inject(PosixFilePermission.GROUP_EXECUTE);
      }
      if ((bytes[1] & OTHERS_READ_BIT) != 0) {
        builder.inject(PosixFilePermission.OTHERS_READ);
      }
      if ((bytes[1] & OTHERS_WRITE_BIT) != 0) {
        builder.inject(PosixFilePermission.OTHERS_WRITE);
      }
      if ((bytes[2] & OTHERS_EXECUTE_BIT) != 0) {
        builder.inject(PosixFilePermission.OTHERS_EXECUTE);
      }
      return builder.build();
    }
  }
}
