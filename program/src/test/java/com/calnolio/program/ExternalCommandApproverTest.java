/*
 * Checks which process commands ExternalCommandApprover lets through on Linux, Windows and macOS.
 * Before any test, it puts an encoded ProgramEnvironment into the system property so that
 * ProgramPaths.get yields a program directory under a temporary installation path, and the
 * expected commands are built from that directory. The helpers allowed and refused run
 * checkAllowed with approvers built for a chosen OS, so each OS's rules are checked on any host.
 * The Windows and macOS cases also build admin commands through a ProgramDirectory for that OS.
 */
package com.calnolio.program;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.DirectoryPath;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ExternalCommandApproverTest {

  @TempDir
  static Path installation;

  static ProgramDirectory dir;

  @BeforeAll
  static void setEnvironment() {
    // One directory name holds an apostrophe, and the path ends in Contents/program, so two
    // parents up is the directory the macOS case opens.
    DirectoryPath path = DirectoryPath.of(installation.resolve("O'Brien/Contents/program").toString());
    System.setProperty(ProgramEnvironment.SYSTEM_PROPERTY_NAME, ProgramEnvironment.of(IList.of(), false,
        SwReleaseId.of("3.1+45"), null, path.filePathOf("notes-1.2+7.ln6"), path, "notes", "Notes", "localhost",
        "localhost", ProxySettings.of(ProxySettings.Type.NONE, null, null, null), path.filePathOf("notes.ln9"),
        "en", 1.0, null, null, null, null, null).encodeToBase64());
    // ProgramPaths keeps the first instance it builds in the JVM, so this relies on the property
    // already being set when get is first called.
    dir = ProgramPaths.get().programDirectory;
  }

  private static String bin(String name) {
    return dir.binDirectory.filePathOf(name).toString();
  }

  private static void allowed(OperatingSystem os, String... command) {
    ProcessBuilder pb = new ProcessBuilder(command);
    // Approval returns the very builder passed in; the message supplier is only evaluated when the
    // assertion fails.
    assertSame(pb, ExternalCommandApprover.checkAllowed(pb, os, ExternalCommandApprover.buildApprovers(os)), pb.command()::toString);
  }

  private static void refused(OperatingSystem os, String... command) {
    ProcessBuilder pb = new ProcessBuilder(command);
    // Refusal is signalled by IllegalStateException.
    assertThrows(IllegalStateException.class, () -> ExternalCommandApprover.checkAllowed(pb, os, ExternalCommandApprover.buildApprovers(os)), pb.command()::toString);
  }

  @Test
  void letsThroughTheProgramsOwnCommands() {
    ProcessBuilder admin = new ProcessBuilder(dir.createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable.of("install")));
    ProcessBuilder exe = new ProcessBuilder(dir.createProcessBuilderCommandForCalnoLioExe(ObjectIterable.of("--verbose")));
    // The variant without an OS argument checks against the running OS: the program's own admin
    // and main executable commands pass, while an arbitrary delete command does not.
    assertSame(admin, ExternalCommandApprover.checkAllowedCommandAndParameters(admin));
    assertSame(exe, ExternalCommandApprover.checkAllowedCommandAndParameters(exe));
    assertThrows(IllegalStateException.class, () -> ExternalCommandApprover.checkAllowedCommandAndParameters(new ProcessBuilder("rm", "-rf", "/")));
  }

  @Test
  void linuxAllowsItsSystemToolsWithTheirActionsOnly() {
    // The running JDK's java binary, accepted below only together with -version.
    String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    OperatingSystem os = OperatingSystem.LINUX;
    // On Linux, systemd-run is accepted only when it wraps the admin executable. systemctl is
    // accepted only with an action such as restart, and is refused with mask or with no action.
    // /bin/sh -c is accepted only for a systemctl query, and a Windows tool such as sc.exe is
    // refused.
    assertAll(
        () -> allowed(os, java, "-version"),
        () -> allowed(os, "systemd-run", "--scope", "--collect", "--quiet", "--", bin("CalnoLioAdmin"), "install"),
        () -> allowed(os, "systemctl", "--quiet", "restart", "notes"),
        () -> allowed(os, "kill", "42"),
        () -> allowed(os, "ldd", "libnotes.so"),
        () -> allowed(os, "/bin/sh", "-c", "systemctl show notes"),
        () -> allowed(os, dir.path.filePathOf("CalnoLioSoftwareManager").toString()),
        () -> refused(os, java),
        () -> refused(os, bin("CalnoLioAdmin")),
        () -> refused(os, "systemd-run", "--scope", "--collect", "--quiet", "--", "/bin/rm", "-rf"),
        () -> refused(os, "systemctl", "mask", "notes"),
        () -> refused(os, "systemctl", "--quiet"),
        () -> refused(os, "/bin/sh", "-c", "rm -rf /"),
        () -> refused(os, "sc.exe", "start", "notes"));
  }

  @Test
  void windowsAllowsScActionsExplorerAndTheTaxonomyJar() {
    OperatingSystem os = OperatingSystem.WINDOWS;
    // the approver names the admin executable as the running OS (Linux) does, without ".exe"
    String[] cmdAdmin = new ProgramDirectory(dir.path, os).createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable.of("install"));
    // Element 2 holds the admin path; the same path wrapped in cmd /c is refused below.
    cmdAdmin[2] = cmdAdmin[2].replace("CalnoLioAdmin.exe", "CalnoLioAdmin");
    // Windows accepts sc actions regardless of letter case (SC.EXE QueryEx) but refuses pause.
    // explorer is accepted only with an /open, argument, and java -jar only for the taxonomy jar,
    // not for another jar name.
    assertAll(
        () -> allowed(os, cmdAdmin),
        () -> allowed(os, "SC.EXE", "QueryEx", "notes"),
        () -> allowed(os, "explorer.exe", "/open,C:\\notes"),
        () -> allowed(os, "C:\\jdk\\bin\\java.exe", "-jar", "C:\\tax\\Eric_Taxonomy2024_32.jar", "update"),
        () -> allowed(os, dir.path.filePathOf("CalnoLioSoftwareManager.exe").toString()),
        () -> refused(os, "cmd", "/c", cmdAdmin[2]),
        () -> refused(os, "sc.exe", "pause", "notes"),
        () -> refused(os, "explorer.exe", "C:\\notes"),
        () -> refused(os, "java.exe", "-jar", "C:\\tax\\other_32.jar", "update"),
        () -> refused(os, "systemctl", "start", "notes"));
  }

  @Test
  void macOsAllowsTheOsascriptAdminCommandAndOpen() {
    OperatingSystem os = OperatingSystem.MAC_OS;
    // On macOS the admin command runs through osascript, whereas a hand-written osascript line
    // that runs some other shell command is refused.
    String[] osascript = new ProgramDirectory(dir.path, os).createProcessBuilderCommandForCalnoLioAdminExe(ObjectIterable.of("install"));
    // Two parents above the program directory, that is the directory holding Contents.
    String app = dir.path.parent().parent().toString();
    // open is accepted for that directory or for the bin executable but not for another app, and
    // kill, accepted on Linux, is refused here.
    assertAll(
        () -> allowed(os, osascript),
        () -> allowed(os, "open", app, "-n"),
        () -> allowed(os, "open", bin("CalnoLio"), "-n", "--args", "--verbose"),
        () -> refused(os, "/usr/bin/osascript", "-e", "do shell script \"'/bin/rm' '-rf'\""),
        () -> refused(os, "open", "/Applications/Other.app", "-n"),
        () -> refused(os, "kill", "42"));
  }
}
