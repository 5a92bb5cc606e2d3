/*
 * Tests TextLog. The file log should write rational_ft_log.txt with a result marker per message,
 * tab-indented properties, and a screen snapshot saved as a JPEG beside it. A log named "Console"
 * should write to standard output instead.
 */
package com.bravoria.test.ft.services;

import static com.bravoria.test.ft.services.Playback.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextLogTest {
	@TempDir
	File dir;

	@Test
	void writesResultsNotesDetailsAndSnapshot() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("k", "v");
		// The passing VP adds three properties that must not be written: a masked one, a
		// line_number of 0 and a custom map value. The failing VP carries line number 7 and a 4 by
		// 3 snapshot.
		new Playback().run(new TextLog(), dir,
				msg(0, 3, "Script start"),
				msg(2, 2, "vp one", "expected", "a", "-secret", "hidden", "line_number", 0, "+map", map),
				msg(2, 0, "vp two", "line_number", 7, "screen_snapshot", new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB)),
				msg(9, 1, "slow"),
				msg(9, 7, "odd"));
		String text = Playback.read(new File(dir, "rational_ft_log.txt"));
		assertTrue(text.startsWith("--- INFO "));
		assertTrue(text.contains("+++ PASS"));
		assertTrue(text.contains("Verification point passed: vp one"));
		assertTrue(text.contains("*** FAIL"));
		assertTrue(text.contains("Verification point failed: vp two"));
		assertTrue(text.contains(">>> WARNING"));
		assertTrue(text.contains("??? UNKN"), "an unknown result code is marked unknown");
		assertTrue(text.contains("\texpected = a"));
		assertFalse(text.contains("hidden"), "masked properties are left out");
		assertFalse(text.contains("line_number = 0"), "unknown line numbers are left out");
		assertFalse(text.contains("map"), "map values are left out");
		assertTrue(text.contains("\tline_number = 7"));
		// The snapshot is expected under this fixed name in the log folder. Its path must appear
		// in the text, and reading it back must give width 4.
		File snapshot = new File(dir, "rational_ft_screensnapshot.jpg");
		assertTrue(text.contains("\tscreen_snapshot = " + snapshot.getPath()));
		assertEquals(4, ImageIO.read(snapshot).getWidth());
	}

	@Test
	void consoleLogWritesToStandardOutput() {
		// System.out is swapped for a capturing stream and restored in finally, so later tests
		// print normally even if this one fails.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			// The second argument is null, and the log is expected to write to standard output.
			// Turning off the date and time puts the marker and headline at the start of the line.
			TextLog log = new TextLog("Console", null);
			assertEquals("Console", log.getLogName());
			log.setPrintDateTime(false);
			log.writeLog(msg(9, 1, "to the console"));
			log.closeLog();
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().contains(">>> WARNING   to the console"));
	}
}
