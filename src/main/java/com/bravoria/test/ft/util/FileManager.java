package com.bravoria.test.ft.util;

import java.io.File;

/**
 * File name and folder helpers.
 */
public class FileManager {
	/** file type of images */
	public static final int IMAGE = 6;
	/** file type of an execution history log */
	public static final int EXECUTION = 26;
	/** file type of any other file */
	public static final int OTHER = 0;

	/** Creates the parent folders of the file. */
	public static void ensurePath(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
	}

	/** @return the last part of a path */
	public static String stripDirectory(String path) {
		// Both '/' and '\' are separators on any platform. With neither, index is -1 and the whole
		// path is returned.
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/** @return the suffix of a file name without the dot, or "" when it has none */
	public static String getFileSuffix(String filename) {
		String name = stripDirectory(filename);
		int index = name.lastIndexOf('.');
		// "a." and "a" both give "".
		return index < 0 ? "" : name.substring(index + 1);
	}

	/** @return the file name without its suffix */
	public static String stripFileSuffix(String filename) {
		int index = filename.lastIndexOf('.');
		// A dot before the last separator is no suffix: "dir.x/file" stays whole, "a/b.txt" gives
		// "a/b".
		return index <= Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) ? filename : filename.substring(0, index);
	}

	/** @return the file type of a suffix: IMAGE, EXECUTION or OTHER */
	public static int getFileType(String suffix) {
		// Case-insensitive. Null gives OTHER.
		switch (suffix == null ? "" : suffix.toLowerCase()) {
			case "jpg":
			case "jpeg":
			case "gif":
			case "bmp":
			case "png":
				return IMAGE;
			case "execution":
				return EXECUTION;
			default:
				return OTHER;
		}
	}
}
