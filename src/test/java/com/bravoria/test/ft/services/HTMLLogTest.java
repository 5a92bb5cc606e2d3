/*
 * Tests HTMLLog, which writes a frame page with one table row per message and a frameset page
 * whose option lists link to anchored rows. The anchors cover failures, warnings and VPs.
 * Headlines must be HTML-escaped on both pages, and a comparator applet is expected only when a
 * message carries expected or actual values.
 */
package com.bravoria.test.ft.services;

import static com.bravoria.test.ft.services.Playback.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLLogTest {
	@TempDir
	File dir;

	@Test
	void writesFrameAndFramesetWithAnchoredLists() throws Exception {
		// Anchors are numbered per kind from 0 in message order. The first failure is fail0, the
		// failing VP gets fail1 and vp1, the passing VP gets vp0, and "it's slow" gets warn0. The
		// result code 9 on "odd" is not one the log knows.
		new Playback().run(new HTMLLog(), dir,
				msg(0, 3, "Script start"),
				msg(9, 0, "first <b>failure</b> & more"),
				msg(2, 2, "vp passes"),
				msg(9, 1, "it's slow"),
				msg(2, 0, "vp fails"),
				msg(9, 9, "odd"),
				msg(1, 0, "Script end"));
		String frame = Playback.read(new File(dir, "rational_ft_logframe.html"));
		String main = Playback.read(new File(dir, "rational_ft_log.html"));

		assertTrue(frame.contains("first &lt;b&gt;failure&lt;/b&gt; &amp; more"));
		assertFalse(frame.contains("<b>failure"));
		assertTrue(frame.contains("<TD CLASS=\"unkn\">UNKNOWN</TD>"), "an unknown result code is marked unknown");
		assertTrue(frame.contains("<TD ID=\"fail0\" CLASS=\"fail\">"));
		// A failing VP row carries the vp anchor on its TR and the fail anchor on its first TD,
		// separated by the platform line separator.
		assertTrue(frame.contains("<TR ID=\"vp1\">" + System.lineSeparator() + "<TD ID=\"fail1\" CLASS=\"fail\">"));
		assertTrue(frame.contains("<TD ID=\"warn0\" CLASS=\"warn\">"));
		// The last row takes the id "result" instead of the next failure anchor, which is why no
		// fail2 option exists.
		assertTrue(frame.contains("<TD ID=\"result\" CLASS=\"fail\">"), "the script end row is the result anchor");
		assertFalse(frame.contains("<APPLET"), "no comparator without expected or actual values");

		assertTrue(main.contains("<FRAME NAME=\"log\" SRC=\"rational_ft_logframe.html\""));
		assertTrue(main.contains("VALUE=\"fail0\">first &lt;b&gt;failure&lt;/b&gt; &amp; more</OPTION>"));
		assertTrue(main.contains("VALUE=\"fail1\">VP failed: vp fails</OPTION>"));
		// The apostrophe is expected to be escaped as &#39; in the option text.
		assertTrue(main.contains("VALUE=\"warn0\">it&#39;s slow</OPTION>"));
		assertTrue(main.contains("VALUE=\"vp0\">VP passed: vp passes</OPTION>"));
		assertTrue(main.contains("VALUE=\"vp1\">VP failed: vp fails</OPTION>"));
		assertFalse(main.contains("VALUE=\"fail2\""), "script end gets no failure option");
	}

	@Test
	void addsComparatorAfterExpectedOrActualValues() throws Exception {
		new Playback().run(new HTMLLog(), dir,
				msg(2, 0, "vp", "expected", "a", "actual", "b"));
		String frame = Playback.read(new File(dir, "rational_ft_logframe.html"));
		assertTrue(frame.contains("<LI><I>expected = </I>a</LI>"));
		assertTrue(frame.contains("<APPLET ARCHIVE=\"http://localhost:"));
		// The applet is expected after the closing of the table, not inside a row.
		assertTrue(frame.indexOf("<APPLET") > frame.indexOf("</TABLE>"));
	}
}
