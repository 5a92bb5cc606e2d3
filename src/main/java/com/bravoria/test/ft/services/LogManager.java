package com.bravoria.test.ft.services;

import com.bravoria.test.ft.sys.OperatingSystem;

import java.io.File;

/**
 * Opens written logs and locates the files the log viewers share.
 */
public class LogManager {
	/**
	 * Opens a log file in the system's viewer.
	 * @return false when the viewer cannot be started
	 */
	public static boolean openLog(String file) {
		// Windows opens the file with its associated program. Elsewhere xdg-open runs in the
		// file's folder.
		if (OperatingSystem.isWindows())
			return OperatingSystem.shellExecute(file);
		return OperatingSystem.exec("xdg-open " + file, new File(file).getAbsoluteFile().getParent());
	}

	/** @return the path of dojo/dojo.js under the install folder */
	public static String getDojoJSLocation() {
		// Install "/opt/x" gives /opt/x/dojo/dojo.js.
		return new File(new File(OperatingSystem.getIvoryInstall(), "dojo"), "dojo.js").getPath();
	}
}
