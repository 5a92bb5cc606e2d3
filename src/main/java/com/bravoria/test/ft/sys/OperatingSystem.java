package com.bravoria.test.ft.sys;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Access to the operating system: the install folder, processes and files.
 */
public class OperatingSystem {
	/** @return the install folder: system property ivory.install, else the working directory */
	public static String getIvoryInstall() {
		return System.getProperty("ivory.install", System.getProperty("user.dir"));
	}

	public static boolean isWindows() {
		// A missing os.name counts as not Windows.
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	/** Opens a file with the program Windows associates with it. @return false when that cannot start */
	public static boolean shellExecute(String file) {
		try {
			// The empty argument is the window title that start expects, so a quoted path is not
			// taken as the title.
			new ProcessBuilder("cmd", "/c", "start", "", file).start();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts a command in a working folder. @return false when it cannot start */
	public static boolean exec(String command, String workingDir) {
		try {
			// The command string is split at whitespace. The process is started, not waited for.
			Runtime.getRuntime().exec(command, null, new File(workingDir));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** @return false when the file cannot be copied */
	public static boolean copyFile(String from, String to, boolean overwrite) {
		try {
			// Without overwrite, an existing target makes the copy fail and return false.
			if (overwrite)
				Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			else
				Files.copy(new File(from).toPath(), new File(to).toPath());
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
