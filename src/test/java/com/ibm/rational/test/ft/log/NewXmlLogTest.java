/*
 * Tests NewXmlLog, which writes a single rational_ft_log.xml holding a Summary of verdict counts,
 * applications and pre and post execution info. Events are expected to sit inside
 * SimplifiedScriptGroup elements chosen from each message's simplifiedscript_line_number and the
 * script tree taken from the playback parameters. In script(), lines count the tree's elements
 * depth-first, with a group taking one line before its children.
 */
package com.ibm.rational.test.ft.log;

import static com.bravoria.test.ft.services.Playback.msg;
import static org.junit.jupiter.api.Assertions.*;

import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.services.LogException;
import com.bravoria.test.ft.services.Playback;
import com.ibm.rational.test.ft.visualscript.RFTScript;
import com.ibm.rational.test.ft.visualscript.VisualscriptFactory;
import com.ibm.rational.test.ft.visualscript.common.TestElementGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NewXmlLogTest {
	@TempDir
	File dir;

	/**
	 * Creates a childless group with the given name.
	 */
	private static TestElementGroup group(String name) {
		TestElementGroup group = VisualscriptFactory.eINSTANCE.createTestElementGroup();
		group.setGroupName(name);
		return group;
	}

	/** Lines: 1 step, 2 Outer, 3 step, 4 Inner, 5 step, 6 step. */
	private static RFTScript script() {
		VisualscriptFactory f = VisualscriptFactory.eINSTANCE;
		RFTScript script = f.createRFTScript();
		script.setName("Main");
		TestElementGroup outer = group("Outer"), inner = group("Inner");
		// Inner is filled before it joins Outer. Each add makes the receiving group the element's
		// container.
		inner.getElements().add(f.createTestElement());
		outer.getElements().addAll(Arrays.asList(f.createTestElement(), inner));
		script.getElements().addAll(Arrays.asList(f.createTestElement(), outer, f.createTestElement()));
		return script;
	}

	private static String text(Element parent, String tag) {
		// Takes the first descendant with the tag and trims its text, so indentation from the
		// writer does not matter. It throws NullPointerException when no such element exists.
		return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	private static Element eventWithHeadline(Element root, String headline) {
		NodeList events = root.getElementsByTagName("Event");
		for (int i = 0; i < events.getLength(); i++)
			if (headline.equals(text((Element) events.item(i), "Headline")))
				return (Element) events.item(i);
		throw new AssertionError("no event " + headline);
	}

	/** @return the names of the simplified script groups that enclose the node, innermost first */
	private static String groupsAround(Node node) {
		StringBuilder sb = new StringBuilder();
		for (Node n = node.getParentNode(); n instanceof Element; n = n.getParentNode())
			if (((Element) n).getTagName().equals("SimplifiedScriptGroup"))
				sb.append(text((Element) n, "Name")).append(' ');
		return sb.toString().trim();
	}

	@Test
	void writesVerdictsApplicationsSummaryEventsAndNestedGroups() throws Exception {
		ILogMessage start = msg(0, 3, "start", "script_name", "Main");
		ILogMessage end = msg(1, 3, "end", "script_name", "Main");
		Playback playback = new Playback();
		playback.simplifiedScript = script();
		NewXmlLog log = new NewXmlLog();
		// The start and end messages are registered as summary events under these keys and are
		// also played through as ordinary messages.
		log.setSummaryEvent("key_pre_execution_start", start);
		log.setSummaryEvent("key_post_execution_end", end);
		playback.run(log, dir, start,
				msg(4, 2, "app", "name", "Shop", "startapp_executable", "shop.jar", "simplifiedscript_line_number", 1),
				msg(10, 3, "step3", "simplifiedscript_line_number", 3),
				msg(2, 0, "step5 fails", "simplifiedscript_line_number", 5),
				msg(2, 2, "step5 passes", "simplifiedscript_line_number", 5),
				msg(9, 1, "step6", "simplifiedscript_line_number", 6),
				end);

		// Only the XML log is expected, with no support files or snapshots beside it.
		assertEquals(Arrays.asList("rational_ft_log.xml"), Arrays.asList(dir.list()));
		Element root = Playback.parse(new File(dir, "rational_ft_log.xml")).getDocumentElement();
		Element summary = (Element) root.getElementsByTagName("Summary").item(0);
		Element verdict = (Element) summary.getElementsByTagName("Verdict").item(0);
		assertEquals("FAIL", text(verdict, "Status"));
		// Seven messages are played in all. The three with result 3 (start, step3, end) count as
		// InfoEvents. The two with result 2 (app, step5 passes) count as PassEvents. The single 0
		// counts as a failure and the single 1 as a warning, and that one failure makes the status
		// FAIL.
		assertEquals("7", text(verdict, "TotalEvents"));
		assertEquals("2", text(verdict, "PassEvents"));
		assertEquals("1", text(verdict, "FailEvents"));
		assertEquals("1", text(verdict, "WarnEvents"));
		assertEquals("3", text(verdict, "InfoEvents"));
		// No datapool is used, so no iteration id is written.
		assertEquals(0, summary.getElementsByTagName("IterId").getLength());

		Element application = (Element) summary.getElementsByTagName("Application").item(0);
		assertEquals("Shop", text(application, "ConfiguredName"));
		assertEquals("shop.jar", text(application, "Executable"));
		assertEquals("start", text((Element) summary.getElementsByTagName("PreExecutionInfo").item(0), "Headline"));
		assertEquals("end", text((Element) summary.getElementsByTagName("PostExecutionInfo").item(0), "Headline"));

		assertEquals("", groupsAround(eventWithHeadline(root, "app")));
		assertEquals("Outer", groupsAround(eventWithHeadline(root, "step3")));
		assertEquals("Inner Outer", groupsAround(eventWithHeadline(root, "step5 fails")));
		assertEquals("", groupsAround(eventWithHeadline(root, "step6")));
		assertEquals(2, root.getElementsByTagName("SimplifiedScriptGroup").getLength());
	}

	@Test
	void initLogFailsWhenTheLogFileCannotBeCreated() throws Exception {
		// As in the XmlLog test, a regular file used as the folder makes the log file impossible
		// to create, so initLog is expected to throw LogException.
		File notAFolder = new File(dir, "file");
		assertTrue(notAFolder.createNewFile());
		NewXmlLog log = new NewXmlLog();
		log.setLogDirectory(notAFolder.getPath());
		assertThrows(LogException.class, log::initLog);
	}
}
