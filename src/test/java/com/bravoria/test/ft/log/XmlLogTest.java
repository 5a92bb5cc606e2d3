/*
 * Tests XmlLog by playing message sequences through Playback. The tests check the nested XML log,
 * the HTML page made from it, the files copied beside the log folder and, in rqm mode, the zipped
 * log. Events are expected to nest under the datapool iteration, the simplified script groups and
 * called scripts. The helper child accepts only direct children, so the tests check where an event
 * sits and not just that it exists. The ivory.install property is set once before any test writes
 * a log.
 */
package com.bravoria.test.ft.log;

import static com.bravoria.test.ft.services.Playback.msg;
import static org.junit.jupiter.api.Assertions.*;

import com.bravoria.test.ft.services.DatapoolStore;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.services.ImageMetadata;
import com.bravoria.test.ft.services.LogException;
import com.bravoria.test.ft.services.Playback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XmlLogTest {
	@TempDir
	File dir;

	@BeforeAll
	static void useShippedInstallFolder() {
		// Points ivory.install at the "install" folder under the working directory as an absolute
		// path. The page and copied-file assertions below depend on what is found there.
		System.setProperty("ivory.install", new File("install").getAbsolutePath());
	}

	/**
	 * A mutable ArrayList of group names, innermost first. For example, groups("Inner", "Outer")
	 * places a message in Inner inside Outer, as the vp assertion checks.
	 */
	private static ArrayList<String> groups(String... names) {
		return new ArrayList<String>(Arrays.asList(names));
	}

	/**
	 * One run of Main: a datapool record, an application start and end, two grouped steps, and a
	 * failing VP whose headline and expected value contain line breaks. It also has a step with a
	 * 64 by 48 snapshot and a call into Sub, whose start and end messages follow the call.
	 */
	private static ILogMessage[] run() {
		DatapoolStore store = new DatapoolStore();
		// The test expects this record to appear on the iteration as a dpVariable attribute named
		// "username", with the space dropped.
		store.addRecord("user name", "alice");
		return new ILogMessage[] {
			msg(0, 3, "start", "script_name", "Main", "dpStore", store),
			msg(4, 2, "app", "script_name", "Main"),
			msg(10, 3, "type", "script_name", "Main", "simplifiedscript_group_name", groups("Outer")),
			msg(2, 0, "vp\nline", "script_name", "Main", "simplifiedscript_group_name", groups("Inner", "Outer"), "expected", "a\nb"),
			msg(9, 3, "back", "script_name", "Main", "screen_snapshot", new ImageMetadata("shot1.jpg", 64, 48)),
			msg(3, 3, "call", "script_name", "Main", "name", "Sub"),
			msg(0, 3, "sub start", "script_name", "Sub"),
			msg(1, 3, "sub end", "script_name", "Sub"),
			msg(5, 2, "app end", "script_name", "Main"),
			msg(1, 0, "end", "script_name", "Main")
		};
	}

	/**
	 * Logs go to dir/logs, so the Log_Assistive_Files folder that XmlLog copies next to the log
	 * folder lands in dir. A null launcherMode plays the default run.
	 */
	private File play(String launcherMode) {
		Playback playback = new Playback();
		playback.launcherMode = launcherMode;
		File logs = new File(dir, "logs");
		playback.run(new XmlLog(), logs, run());
		return logs;
	}

	private static Element child(Element parent, String headline) {
		// getElementsByTagName returns every descendant, so the parent check below keeps only
		// direct children.
		NodeList events = parent.getElementsByTagName("Event");
		for (int i = 0; i < events.getLength(); i++) {
			Element e = (Element) events.item(i);
			if (e.getParentNode() == parent && headline.equals(e.getAttribute("Headline")))
				return e;
		}
		// The message names both the headline and the parent headline, so a failed structure check
		// shows where it looked.
		throw new AssertionError("no event " + headline + " directly under " + parent.getAttribute("Headline"));
	}

	@Test
	void writesNestedXmlAndItsHtmlPage() throws Exception {
		File logs = play(null);
		Element root = Playback.parse(new File(logs, "rational_ft_log.xml")).getDocumentElement();
		// The first Event in document order is the datapool iteration that wraps the whole run,
		// numbered from 0.
		Element iteration = (Element) root.getElementsByTagName("Event").item(0);
		assertEquals("0", iteration.getAttribute("dpIter"));
		Element dpVariable = (Element) child(iteration, "start").getElementsByTagName("dpVariable").item(0);
		assertEquals("alice", dpVariable.getAttribute("username"));
		Element outer = child(iteration, "Outer");
		assertEquals("Simplified Script Group", outer.getAttribute("Type"));
		child(outer, "type");
		// The newline in the headline "vp\nline" is expected to be stored as "<br/>" in the
		// Headline attribute.
		Element vp = child(child(outer, "Inner"), "vp<br/>line");
		assertEquals("FAIL", vp.getAttribute("Result"));
		// The expected value keeps its raw newline, unlike the headline.
		assertEquals("a\nb", ((Element) vp.getElementsByTagName("Property").item(2)).getAttribute("expected"));
		Element shot = (Element) child(iteration, "back").getElementsByTagName("Property").item(1);
		assertEquals(Arrays.asList("shot1.jpg", "64", "48"), Arrays.asList(shot.getAttribute("screen_snapshot"),
				shot.getAttribute("image_width"), shot.getAttribute("image_height")));
		Element call = child(iteration, "call");
		child((Element) call.getElementsByTagName("Event").item(0), "sub start");
		assertEquals("Application End", child(iteration, "app end").getAttribute("Type"));

		String html = Playback.read(new File(logs, "rational_ft_log.html"));
		// Counts only events that carry a Type attribute. The page should have one "<tr" per such
		// event plus one more. Splitting on "<tr" yields one piece more than there are matches,
		// hence the -1. For example, 10 typed events give 11 rows, 12 pieces and a count of 11.
		int events = 0;
		NodeList all = root.getElementsByTagName("Event");
		for (int i = 0; i < all.getLength(); i++)
			events += ((Element) all.item(i)).hasAttribute("Type") ? 1 : 0;
		assertEquals(events + 1, html.split("<tr").length - 1, "a row per event");
		assertTrue(html.matches("(?s).*vp\\s*<br>\\s*line.*"), "headline line breaks are kept");
		assertTrue(html.contains("expected = a"));
		assertTrue(html.contains("screen_snapshot = <a href=\"shot1.jpg\"><img src=\"shot1.jpg\" width=\"64\" height=\"48\""));
		assertTrue(html.contains("<img src=\"../Log_Assistive_Files/vpFail_obj.gif\""));
		assertTrue(html.contains("Open the comparator to view the expected and actual results."));
		// The comparator applet is expected to load its archive from the local web server.
		assertTrue(html.contains("archive=\"http://localhost:"));
		List<String> copied = Arrays.asList(new File(dir, "Log_Assistive_Files").list());
		// Fourteen support files are expected in dir, one level above the log folder.
		assertEquals(14, copied.size());
		assertTrue(copied.contains("log.css"));
		assertFalse(new File(logs, "log.rftlog").exists());
	}

	/**
	 * Outer stays open across all three messages. A closes before B and C open, and B and C close
	 * before D opens. So only the part of each group list that differs from the previous one is
	 * closed and reopened.
	 */
	@Test
	void partlyMatchingGroupsAreClosedAndOpened() throws Exception {
		File logs = new File(dir, "logs");
		new Playback().run(new XmlLog(), logs,
				msg(0, 3, "start", "script_name", "Main"),
				msg(10, 3, "a", "script_name", "Main", "simplifiedscript_group_name", groups("A", "Outer")),
				msg(10, 3, "c", "script_name", "Main", "simplifiedscript_group_name", groups("C", "B", "Outer")),
				msg(10, 3, "d", "script_name", "Main", "simplifiedscript_group_name", groups("D", "Outer")),
				msg(1, 3, "end", "script_name", "Main"));
		Element root = Playback.parse(new File(logs, "rational_ft_log.xml")).getDocumentElement();
		Element outer = child((Element) root.getElementsByTagName("Event").item(0), "Outer");
		child(child(child(outer, "B"), "C"), "c");
		child(child(outer, "D"), "d");
	}

	@Test
	void initLogFailsWhenTheLogFileCannotBeCreated() throws Exception {
		// A regular file used as the log folder means the log file cannot be created inside it,
		// and initLog is expected to throw LogException.
		File notAFolder = new File(dir, "file");
		assertTrue(notAFolder.createNewFile());
		XmlLog log = new XmlLog();
		log.setLogDirectory(notAFolder.getPath());
		assertThrows(LogException.class, log::initLog);
	}

	/**
	 * In rqm mode the page is expected to come from another stylesheet, with type names such as
	 * "Call Script" and no icons. No support files should be copied, and log.rftlog should be a
	 * zip holding only the XML log.
	 */
	@Test
	void rqmRunUsesItsStylesheetAndZipsTheLogFolder() throws Exception {
		File logs = play("rqm");
		String html = Playback.read(new File(logs, "rational_ft_log.html"));
		assertTrue(html.contains("<td>Call Script</td>"));
		assertFalse(html.contains("_obj.gif"), "the rqm page shows no icons");
		assertFalse(new File(dir, "Log_Assistive_Files").exists());
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(new File(logs, "log.rftlog"))) {
			for (ZipEntry entry : Collections.list(zip.entries()))
				entries.add(entry.getName());
		}
		assertEquals(Arrays.asList("rational_ft_log.xml"), entries);
	}

	@Test
	void visualStudioRunShowsItsViewResultText() throws Exception {
		// The vs launcher mode is expected to change only the comparator hint text on the page.
		String html = Playback.read(new File(play("vs"), "rational_ft_log.html"));
		assertTrue(html.contains("Open the comparator from Visual Studio to view the expected and actual results."));
	}
}
