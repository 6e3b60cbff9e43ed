/*
 * Checks UpdateResourceSugar. packFromDir zips a directory tree and signs it as "<name>.ln16" in
 * the output directory, deleting its temporary zip. unpackToDirectory verifies that file and
 * extracts it, keeping POSIX permissions and empty directories. Another key, or a file copied
 * under a different name, is refused before anything is extracted. The source tree needs a file
 * system that supports POSIX permissions.
 */
package com.calnolio.program;

import com.calnolio.base.crypto.PrivateKey2048Store;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class UpdateResourceSugarTest {

  @TempDir
  Path tmp;

  /**
   * The tree holds a script in bin, a file at the top level, and an empty directory that must
   * survive the round trip.
   */
  private FilePath pack(PrivateKey2048Store key) throws IOException {
    Path src = Files.createDirectories(tmp.resolve("src/bin"));
    Files.createDirectories(tmp.resolve("src/empty"));
    Files.writeString(src.resolve("run.sh"), "#!/bin/sh");
    Files.writeString(tmp.resolve("src/data.txt"), "data");
    // the two files hold each permission bit, apart from owner read, in just one of them
    Files.setPosixFilePermissions(src.resolve("run.sh"), PosixFilePermissions.fromString("r-x-w-r-x"));
    Files.setPosixFilePermissions(tmp.resolve("src/data.txt"), PosixFilePermissions.fromString("rw-r-x-w-"));
    return UpdateResourceSugar.packFromDir(DirectoryPath.of(tmp.resolve("src").toString()),
        DirectoryPath.of(tmp.resolve("out").toString()), "update", key);
  }

  @Test
  void packedDirectoryIsUnpackedWithPermissions() throws IOException {
    PrivateKey2048Store key = PrivateKey2048Store.generate("update-key");
    FilePath packed = pack(key);
    // a second update into the same place
    for (int i = 0; i < 2; i++) {
      UpdateResourceSugar.unpackToDirectory(packed, DirectoryPath.of(tmp.resolve("target").toString()),
          key.verifierLookup());
    }
    // Reading with version 16, which matches the ".ln16" suffix, returns the zip bytes exactly as
    // signed.
    Path zip = Files.write(tmp.resolve("signed.zip"), ProgramResource.read(packed, packed.name(), 16, key.verifierLookup()).readRemaining());
    try (ZipFile complete = new ZipFile(zip.toFile())) {
      assertEquals(4, complete.size(), "the signed archive is a whole zip, with its central directory");
    }

    Path target = tmp.resolve("target");
    assertEquals(tmp.resolve("out/update.ln16").toString(), packed.toString());
    try (var out = Files.list(tmp.resolve("out"))) {
      // Only update.ln16 remains in the output directory.
      assertEquals(1, out.count(), "the temporary zip is deleted");
    }
    assertEquals("#!/bin/sh", Files.readString(target.resolve("bin/run.sh")));
    assertEquals("data", Files.readString(target.resolve("data.txt")));
    assertTrue(Files.isDirectory(target.resolve("empty")));
    // The permission strings must match exactly, including owner bits without write or execute, so
    // extraction does not fall back to defaults.
    assertEquals("r-x-w-r-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(target.resolve("bin/run.sh"))));
    assertEquals("rw-r-x-w-", PosixFilePermissions.toString(Files.getPosixFilePermissions(target.resolve("data.txt"))));
  }

  @Test
  void anotherKeyOrARenamedFileIsRefused() throws IOException {
    PrivateKey2048Store key = PrivateKey2048Store.generate("update-key");
    FilePath packed = pack(key);
    DirectoryPath target = DirectoryPath.of(tmp.resolve("target").toString());
    FilePath renamed = FilePath.of(Files.copy(Path.of(packed.toString()), tmp.resolve("other.ln16")).toString());
    // Has the same hint as the signing key but is a different key pair.
    PrivateKey2048Store otherKey = PrivateKey2048Store.generate("update-key");

    assertThrows(OpenTunnelFailedException.class,
        () -> UpdateResourceSugar.unpackToDirectory(packed, target, otherKey.verifierLookup()));
    assertThrows(OpenTunnelFailedException.class,
        () -> UpdateResourceSugar.unpackToDirectory(renamed, target, key.verifierLookup()));
    // Neither refused unpack created data.txt in the target.
    assertFalse(Files.exists(tmp.resolve("target/data.txt")));
  }
}
