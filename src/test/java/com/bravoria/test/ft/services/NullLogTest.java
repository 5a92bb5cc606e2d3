/*
 * Tests NullLog, which writes no files but tracks the most severe result seen and applies the
 * filter level read from the rt.log_filter_level system property.
 */
package com.bravoria.test.ft.services;

import static com.bravoria.test.ft.services.Playback.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NullLogTest {
	@TempDir
	File dir;

	@Test
	void keepsTheMostSevereResultAndWritesNothing() {
		NullLog log = new NullLog();
		new Playback().run(log, dir);
		assertEquals(3, log.getTopResult(), "the top result starts at info");
		// Traced from the starting top result of 3: 2 gives 2, 3 keeps 2, 1 gives 1, 2 keeps 1,
		// and 7 keeps 1 because an unknown code does not replace it. Then 0 gives 0 and 1 keeps 0,
		// so a lower code always wins.
		int[] results = { 2, 3, 1, 2, 7, 0, 1 };
		int[] tops = { 2, 2, 1, 1, 1, 0, 0 };
		for (int i = 0; i < results.length; i++) {
			log.writeLog(msg(9, results[i], "message"));
			assertEquals(tops[i], log.getTopResult());
		}
		log.closeLog();
		assertEquals(0, dir.list().length);
	}

	@Test
	void filtersByLevelButAlwaysLogsScriptStartAndEnd() {
		NullLog log = new NullLog();
		assertTrue(log.isLoggingEnabled(3, 9), "everything is logged when no level is set");
		// The property is cleared in finally so that other tests run with no level set. With level
		// 1, first arguments 0 and 1 pass while 2 and 3 are filtered, unless the second argument
		// is 0 or 1.
		System.setProperty("rt.log_filter_level", "1");
		try {
			assertTrue(log.isLoggingEnabled(0, 9));
			assertTrue(log.isLoggingEnabled(1, 2));
			assertFalse(log.isLoggingEnabled(2, 2));
			assertFalse(log.isLoggingEnabled(3, 9));
			assertTrue(log.isLoggingEnabled(3, 0));
			assertTrue(log.isLoggingEnabled(2, 1));
		} finally {
			System.clearProperty("rt.log_filter_level");
		}
	}
}
