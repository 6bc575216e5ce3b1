/*
 * Detects root access and runs shell commands through su. isDeviceRooted tries cheap checks first
 * (build tags, fixed su paths) and only then probe commands via DumpWriter.readLines. Its verdict,
 * the SELinux state and each su version string sit in public static caches that are filled once
 * and never cleared. The single-string runRootCommand consults isOldSuperSu, which needs
 * isSelinuxEnforcing and getSuVersion, and getSuVersion itself starts su through the array
 * overload, so the first root command in a process may launch su twice. checkRootPermission and
 * CommandTask both use the single-string entry point.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

public class RootChecker {
    public static Boolean rootCache = null;
    public static Boolean enforcingCache = null;
    /**
     * Slot 0 caches the su -V result and slot 1 the su -v result, as chosen in getSuVersion; null
     * means not yet queried, and an empty string means no matching line was found.
     */
    public static String[] versionCache = {null, null};

    /**
     * Returns the first output line unchanged, or "err" when readLines gives null or an empty
     * list; nothing is cached, so every call reruns the command.
     */
    public static synchronized String getToyboxVersion() {
        String version = "err";
        ArrayList<String> output = DumpWriter.readLines(RootCheckCommand.TOYBOX_VERSION.command);
        if (output != null && output.size() == 0) {
            output = null;
        }
        if (output != null) {
            version = output.get(0);
        }
        return version;
    }

    public static synchronized String getBusyboxVersion() {
        String version = "err";
        ArrayList<String> output = DumpWriter.readLines(RootCheckCommand.BUSYBOX_VERSION.command);
        if (output != null && output.size() == 0) {
            output = null;
        }
        if (output != null) {
            // Keeps the second whitespace-separated token, so "BusyBox v1.29.3 (build)" gives
            // "v1.29.3", and a one-token line gives "unknown". A line with leading whitespace
            // splits with an empty first token, making parts[1] its first word.
            String[] parts = output.get(0).split("\\s+");
            if (parts != null && parts.length >= 2) {
                version = parts[1];
            } else {
                version = "unknown";
            }
        }
        return version;
    }

    /**
     * Only tests that the path exists, without running the binary; an exception during the test
     * counts as absent.
     */
    public static synchronized boolean hasToybox() {
        try {
            String[] paths = {"/system/bin/toybox"};
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    public static synchronized boolean hasBusybox() {
        try {
            String[] paths = {"/system/xbin/busybox"};
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Paths are tested in order and the first that exists gives true; an exception from any test
     * ends the scan with false.
     */
    public static boolean hasSuBinary() {
        try {
            String[] paths = {
                    "/su/bin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/sbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su",
                    "/system/bin/.ext/su",
                    "/system/usr/we-need-root/su",
                    "/data/local/su"
            };
            for (String path : paths) {
                if (new File(path).exists()) return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Double-checked locking on the class: the unlocked test skips the lock once the cache is set,
     * and the locked test stops two first callers from both running the probes. The result, even
     * false, is never recomputed.
     */
    public static boolean isDeviceRooted() {
        if (rootCache == null) {
            synchronized (RootChecker.class) {
                if (rootCache == null) {
                    String tags = Build.TAGS;
                    boolean rooted = tags != null && tags.contains("test-keys");
                    if (rooted || hasSuBinary()) {
                        rootCache = true;
                    } else {
                        ArrayList<String> output;
                        // Reached only without test keys or a known su path; non-empty output from
                        // the first probe, or failing that from the second, counts as rooted.
                        output = DumpWriter.readLines(RootCheckCommand.CHECK_SU_BINARY1.command);
                        if (output != null && output.size() == 0) {
                            output = null;
                        }
                        if (output == null) {
                            output = DumpWriter.readLines(RootCheckCommand.CHECK_SU_BINARY2.command);
                            if (output != null && output.size() == 0) {
                                output = null;
                            }
                            rooted = output != null;
                        } else {
                            rooted = true;
                        }

                        rootCache = rooted;
                    }
                }
            }
        }
        return rootCache;
    }

    /**
     * From API 17 the first byte of the enforce file decides, with '1' meaning enforcing; if the
     * file is missing or unreadable, the answer is whether the API level is 19 or higher. Below
     * API 17 it is false. The first answer is cached.
     */
    public static synchronized boolean isSelinuxEnforcing() {
        if (enforcingCache == null) {
            Boolean result = null;
            if (Build.VERSION.SDK_INT >= 17) {
                if (new File("/sys/fs/selinux/enforce").exists()) {
                    try {
                        InputStream is = new FileInputStream("/sys/fs/selinux/enforce");
                        try {
                            result = is.read() == '1';
                        } finally {
                            is.close();
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                if (result == null) {
                    result = Build.VERSION.SDK_INT >= 19;
                }
            }
            if (result == null) {
                result = false;
            }
            enforcingCache = result;
        }
        return enforcingCache;
    }

    /**
     * Runs su with only "-V" (internal, slot 0) or "-v" (slot 1) and an empty command, so only
     * "exit" reaches its shell. For "-V" the first line parsing as a positive integer wins, and
     * non-numeric lines and values of zero or less are skipped. For "-v" the first line containing
     * a dot wins. With no match the empty string is cached, so su is not asked again.
     */
    public static synchronized String getSuVersion(boolean internal) {
        int idx = internal ? 0 : 1;
        if (versionCache[idx] == null) {
            String version = null;
            String[] args = {internal ? "-V" : "-v"};
            StringBuilder output = new StringBuilder(128);
            runRootCommand(args, "", output);
            String[] lines = output.toString().split("\n");
            for (String line : lines) {
                boolean valid = false;
                if (internal) {
                    try {
                        valid = Integer.parseInt(line) > 0;
                    } catch (NumberFormatException e) {
                        continue;
                    }
                } else {
                    valid = line.contains(".");
                }

                if (valid) {
                    version = line;
                    break;
                }
            }
            if (version == null) {
                version = "";
            }
            versionCache[idx] = version;
        }
        return versionCache[idx];
    }

    /**
     * True only on API 21 or later with SELinux enforcing, when su -v reports SuperSU with major 2
     * and a padded minor below 6700. The string splits on '.' and ':'. "2.65:SUPERSU" gives major
     * 2, minor 6500 and SuperSU, so true; "2.79:SUPERSU" gives 7900, so false. A non-numeric part
     * leaves parts null and the answer false.
     */
    public static boolean isOldSuperSu() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 21 && isSelinuxEnforcing()) {
            String version = getSuVersion(false);
            Object[] parts = null;
            if (!TextUtils.isEmpty(version)) {
                String[] split = version.split("[\\.:]");
                if (split.length >= 2 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
                    try {
                        int major = Integer.parseInt(split[0]);
                        int minor;
                        String minorStr = split[1];
                        int len = minorStr.length();
                        // Pad the minor version to four digits
                        if (len < 4) {
                            // "7" becomes 7000 and "65" becomes 6500, so short minors compare on
                            // one scale; five or more digits are left as they are.
                            minorStr += "0000".substring(0, 4 - len);
                        }
                        minor = Integer.parseInt(minorStr);
                        boolean isSuperSu = split.length == 3 && "SUPERSU".equals(split[2].toUpperCase(Locale.US));
                        parts = new Object[]{major, minor, isSuperSu};
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                }
            }
            if (parts != null) {
                int major = (int) parts[0];
                int minor = (int) parts[1];
                if (((boolean) parts[2]) && major <= 2 && major > 1 && (major != 2 || minor < 6700)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * On an old SuperSU, su gets the extra arguments "-cn" and the context u:r:init:s0; otherwise
     * args stays null and plain su starts. Returns the exit code, or -1 on failure.
     */
    public static int runRootCommand(String cmd, StringBuilder output) {
        String[] args = null;
        if (isOldSuperSu()) {
            String context = "u:r:init:s0";
            args = new String[]{"-cn", isOldSuperSu() ? context : null};
        }
        return runRootCommand(args, cmd, output);
    }

    /**
     * Starts su with args appended and writes the script to its stdin. When output is not null it
     * captures the merged stdout and stderr, then waits and returns the exit code, or -1 after a
     * logged IOException or InterruptedException. cmd must not be null; an empty cmd sends only
     * "exit".
     */
    public static int runRootCommand(String[] args, String cmd, StringBuilder output) {
        Process p = null;
        BufferedWriter outWriter = null;
        BufferedReader reader = null;
        int lines;
        int returnCode = -1;
        try {
            if (args == null || args.length == 0) {
                p = new ProcessBuilder("su").redirectErrorStream(true).start();
            } else {
                String[] cmdArgs = new String[1 + args.length];
                cmdArgs[0] = "su";
                int i = 1;
                for (String arg : args) {
                    cmdArgs[i++] = arg;
                }
                p = new ProcessBuilder(cmdArgs).redirectErrorStream(true).start();
            }
            // Each "&&"-separated part is sent to the shell as its own line
            StringBuilder builder = new StringBuilder(128);
            if (cmd.length() > 0) {
                // "mount -o rw && ls" becomes "mount -o rw\nls\nexit\n". As separate lines, the
                // second runs whatever the first returns, and blank parts are dropped.
                String[] parts = cmd.split("&&");
                for (String part : parts) {
                    if (part != null) {
                        String trimmed = part.trim();
                        if (trimmed.length() > 0) {
                            builder.append(trimmed);
                            builder.append("\n");
                        }
                    }
                }
            }
            // exit ends the su shell, closing its output so the read loop reaches end of stream
            // and waitFor returns.
            builder.append("exit\n");
            outWriter = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
            try {
                outWriter.write(builder.toString());
                outWriter.flush();
            } catch (IOException e) {
                // ignore
            }

            if (output != null) {
                output.setLength(0);
                reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                lines = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    if (lines != 0) {
                        output.append("\n");
                    }
                    output.append(line);
                    ++lines;
                }
                reader.close();
                reader = null;
            }
            p.waitFor();
            returnCode = p.exitValue();
            p.destroy();
        } catch (IOException e) {
            CommonUtils.logError(AppContext.getInstance(), "run root cmd", e);
        } catch (InterruptedException e) {
            CommonUtils.logError(AppContext.getInstance(), "run root cmd", e);
        } finally {
            if (outWriter != null) {
                try {
                    outWriter.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return returnCode;
    }

    /**
     * Accepts "id" output containing "uid=0" in any case, whatever the exit code. Otherwise it
     * logs the code and output (a trailing "$" marks where it ended) and accepts "echo -BOC-" only
     * with exit code 0 and the echoed text. output must not be null and ends holding the last
     * command's output.
     */
    public static boolean checkRootPermission(StringBuilder output) {
        int r = runRootCommand("id", output);
        if (output.toString().toLowerCase(Locale.US).contains("uid=0")) {
            return true;
        } else {
            CommonUtils.logError(AppContext.getInstance(),
                    StringUtils2.concatToBuilder("failed to get root permission(id), return code:", r, ", output:")
                            .append(output.toString())
                            .append("$").toString(), null);
            // Needed because runRootCommand clears output only after su starts; if su failed to
            // start, the id text would remain and could be matched.
            output.setLength(0);
            r = runRootCommand("echo -BOC-", output);
            if (r == 0 && output.toString().contains("-BOC-")) {
                return true;
            } else {
                CommonUtils.logError(AppContext.getInstance(),
                        StringUtils2.concatToBuilder("failed to get root permission(echo), return code:", r, ", output:")
                                .append(output.toString())
                                .append("$").toString(), null);
                return false;
            }
        }
    }

    /**
     * Runs one root command off the calling thread; afterwards command holds what was run and
     * output holds its captured text.
     */
    public static class CommandTask extends DelegatingTask {
        public String command;
        public final StringBuilder output = new StringBuilder();

        @Override
        public Object doInBackground(Object[] params) {
            // params must really be a String[]; only its first element runs, and an empty array or
            // a null first element runs nothing.
            String[] commands = (String[]) params;
            if (commands.length > 0 && commands[0] != null) {
                command = commands[0];
                RootChecker.runRootCommand(command, output);
            }
            return null;
        }
    }
}
