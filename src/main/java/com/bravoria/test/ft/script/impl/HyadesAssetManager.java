package com.bravoria.test.ft.script.impl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;

/**
 * Keeps the test suite of each script, as the file &lt;datastore&gt;/&lt;script&gt;.testsuite
 * holding the suite's id.
 */
public class HyadesAssetManager {
	/**
	 * get() always returns this one instance.
	 */
	private static final HyadesAssetManager instance = new HyadesAssetManager();

	public static HyadesAssetManager get() {
		return instance;
	}

	/**
	 * @param create makes the test suite, with a new id, when it is missing
	 * @return the script's test suite
	 * @throws UncheckedIOException when the test suite is missing and create is false, or cannot be read or made
	 */
	public ITestSuite loadTestSuite(String datastore, String script, boolean create) {
		// Datastore "/p" and script "a" give /p/a.testsuite.
		File file = new File(datastore, script + ".testsuite");
		try {
			if (!file.isFile()) {
				if (!create)
					throw new IOException("No test suite for script " + script + ": " + file);
				// An existing file is never rewritten, so a script keeps its id across runs.
				Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
			}
			// Surrounding whitespace in the file is ignored.
			String id = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
			return () -> id;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
