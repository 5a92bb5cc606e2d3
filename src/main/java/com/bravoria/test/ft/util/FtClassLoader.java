/*
 * Finds resources as files directly under one folder, after the parent loader, the loader of this
 * class, finds none.
 */
package com.bravoria.test.ft.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A class loader that finds resources in a folder.
 */
public class FtClassLoader extends ClassLoader {
	private final File folder;

	public FtClassLoader(String folder) {
		super(FtClassLoader.class.getClassLoader());
		this.folder = new File(folder);
	}

	/**
	 * Only an existing regular file counts; missing names and folders give null.
	 */
	protected URL findResource(String name) {
		File file = new File(folder, name);
		try {
			return file.isFile() ? file.toURI().toURL() : null;
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
