/*
 * Tests ExecutionHistoryLog, which turns log messages into execution history events. The events go
 * to rational_ft.execution under the log folder, or to an IExecutionHistoryLog given either to the
 * constructor or through the playback parameters. RUN covers a passing and a failing VP, a called
 * script with a warning that carries a user snapshot, and the script start and end. Recorder logs
 * what a history receives, so the tests can check the order of lifecycle calls and events.
 */
package com.bravoria.test.ft.services;

import static com.bravoria.test.ft.services.Playback.msg;
import static org.junit.jupiter.api.Assertions.*;

import com.bravoria.test.ft.application.rational_ft_impl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.eclipse.hyades.test.common.event.ExecutionEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ExecutionHistoryLogTest {
	@TempDir
	File dir;

	/**
	 * Covers a VP with a masked "pw" property, a call into Sub, a user snapshot raised inside Sub,
	 * and a failing VP with a failure description. Some tests play only RUN[0] and RUN[7], the
	 * start and end of Main.
	 */
	private static final ILogMessage[] RUN = {
		msg(0, 3, "start", "script_name", "Main"),
		msg(2, 2, "vp", "name", "check", "line_number", 4, "-pw", "secret"),
		msg(3, 3, "call", "name", "Sub"),
		msg(0, 3, "sub start", "script_name", "Sub"),
		msg(9, 1, "slow", "user_screen_snapshot", new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)),
		msg(1, 3, "sub end", "script_name", "Sub"),
		msg(2, 0, "vp", "name", "other", "failure_description", "differs"),
		msg(1, 0, "end", "script_name", "Main")
	};

	/** A history that records what it receives. */
	static class Recorder implements IExecutionHistoryLog {
		/**
		 * Holds "start", "stop" and each event's toString, in the order they arrive.
		 */
		final List<String> calls = new ArrayList<String>();
		public void startLogging() { calls.add("start"); }
		public void stopLogging() { calls.add("stop"); }
		/**
		 * The tests expect an event's toString to begin with its XML tag, for example "<typedEvent
		 * id=\"Start\"".
		 */
		public void writeExecutionEvent(ExecutionEvent e) { calls.add(e.toString()); }
		public void setParentId(String id) { }
		public String getLogDirectory() { return "remote"; }
		public String getScriptName() { return "Main"; }
	}

	/**
	 * Returns the first element in list order whose attribute has the value, or throws
	 * AssertionError when none matches.
	 */
	private static Element byAttribute(NodeList nodes, String name, String value) {
		for (int i = 0; i < nodes.getLength(); i++)
			if (value.equals(((Element) nodes.item(i)).getAttribute(name)))
				return (Element) nodes.item(i);
		throw new AssertionError("no element with " + name + "=" + value);
	}

	@Test
	void writesTheExecutionFile() throws Exception {
		File logs = new File(dir, "logs");
		Playback playback = new Playback();
		// The datastore is set on both the parameters and rational_ft_impl, so Main.testsuite is
		// written in dir and its id can be read back below.
		playback.datastore = dir.getPath();
		rational_ft_impl.setDatastore(dir.getPath());
		ExecutionHistoryLog log = new ExecutionHistoryLog();
		playback.run(log, logs, RUN);
		// The failing "other" VP is expected to bring the top result down to 0.
		assertEquals(0, log.getTopResult());

		Element root = Playback.parse(new File(logs, "rational_ft.execution")).getDocumentElement();
		assertEquals("EXECUTION", root.getTagName());
		NodeList typed = root.getElementsByTagName("typedEvent");
		assertEquals("0", ((Element) typed.item(0)).getAttribute("type"));
		Element stop = (Element) typed.item(1);
		assertEquals("1", stop.getAttribute("type"));
		String suiteId = Playback.read(new File(dir, "Main.testsuite")).trim();
		// The stop typedEvent must be owned by the script's test suite, whose id is the whole
		// trimmed content of Main.testsuite.
		assertEquals(suiteId, stop.getAttribute("ownerId"), "the stop event belongs to the script's test suite");

		NodeList verdicts = root.getElementsByTagName("verdictEvent");
		Element pass = byAttribute(verdicts, "name", "Verification point : check");
		assertEquals("1", pass.getAttribute("verdict"));
		// The verdict text is "VP passed: " plus the headline plus a space. The failing one also
		// appends a newline and the failure_description.
		assertEquals("VP passed: vp ", pass.getAttribute("text"));
		Element fail = byAttribute(verdicts, "name", "Verification point : other");
		assertEquals("2", fail.getAttribute("verdict"));
		assertEquals("VP failed: vp \ndiffers", fail.getAttribute("text"));
		NodeList properties = pass.getElementsByTagName("property");
		// The passing VP has three properties, but the masked pw is expected to be dropped,
		// leaving two.
		assertEquals(2, properties.getLength(), "masked properties are left out");
		assertEquals("4", byAttribute(properties, "name", "line_number").getAttribute("value"));

		NodeList messages = root.getElementsByTagName("messageEvent");
		Element main = byAttribute(messages, "name", "Script start : Main");
		Element sub = byAttribute(messages, "name", "Script start : Sub");
		// Sub's start is expected under Main's start. Events raised in Sub sit under Sub's start,
		// and after the call returns, ids and parents are Main's again.
		assertEquals(main.getAttribute("id"), sub.getAttribute("parentId"));
		Element slow = byAttribute(messages, "text", "slow ");
		assertEquals("2", slow.getAttribute("severity"));
		assertEquals(sub.getAttribute("id"), slow.getAttribute("parentId"), "a called script's events are under its start");
		assertEquals(main.getAttribute("id"), fail.getAttribute("parentId"));
		assertTrue(fail.getAttribute("id").startsWith("Main_"), "after the call, ids are the caller's again");

		Element annotation = (Element) slow.getElementsByTagName("annotation").item(0);
		assertTrue(annotation.getAttribute("fileName").startsWith("rational_ft_user"));
		// The annotation body is expected to be Base64 of a JPEG, which begins with the standard
		// 0xFF 0xD8 start-of-image marker.
		byte[] jpeg = Base64.getDecoder().decode(annotation.getTextContent());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		// The snapshot is embedded in the annotation, so no file of that name should appear in the
		// log folder.
		assertFalse(new File(logs, annotation.getAttribute("fileName")).exists(), "an attached file is not attached again");
	}

	@Test
	void initLogOnAnOpenLogKeepsItsHistory() throws Exception {
		File logs = new File(dir, "logs");
		Playback playback = new Playback();
		playback.datastore = dir.getPath();
		rational_ft_impl.setDatastore(dir.getPath());
		ExecutionHistoryLog log = new ExecutionHistoryLog();
		// initLog is called here and again inside run. The second call must not restart the
		// history, so the file still holds exactly one start/stop pair of typedEvents and one
		// verdictEvent.
		log.setScriptPlaybackParams(playback);
		log.setLogDirectory(logs.getPath());
		log.initLog();
		playback.run(log, logs, RUN[0], RUN[7]);
		Element root = Playback.parse(new File(logs, "rational_ft.execution")).getDocumentElement();
		assertEquals(2, root.getElementsByTagName("typedEvent").getLength());
		assertEquals(1, root.getElementsByTagName("verdictEvent").getLength());
	}

	@Test
	void remoteHistoryFromParametersReceivesTheEvents() {
		Playback playback = new Playback();
		playback.remote = new Recorder();
		// With a remote history in the parameters, six calls are expected: start, the Start
		// typedEvent, two events for the two messages, the Stop typedEvent, then stop. No
		// execution file should be written locally.
		playback.run(new ExecutionHistoryLog(), new File(dir, "logs"), RUN[0], RUN[7]);
		List<String> calls = ((Recorder) playback.remote).calls;
		assertEquals(6, calls.size());
		assertEquals("start", calls.get(0));
		assertTrue(calls.get(1).startsWith("<typedEvent id=\"Start\""));
		assertTrue(calls.get(4).startsWith("<typedEvent id=\"Stop\""));
		assertEquals("stop", calls.get(5));
		assertFalse(new File(dir, "logs/rational_ft.execution").exists());
	}

	@Test
	void givenHistoryIsUsedInsteadOfTheParameters() {
		Recorder given = new Recorder();
		Playback playback = new Playback();
		playback.remote = new Recorder();
		// A history passed to the constructor takes precedence over playback.remote. One message
		// yields five calls on it, and the parameters' recorder gets none.
		playback.run(new ExecutionHistoryLog(given), new File(dir, "logs"), RUN[0]);
		assertEquals(5, given.calls.size());
		assertTrue(((Recorder) playback.remote).calls.isEmpty());
	}

	@Test
	void builtHistoryWritesToTheNamedFile() throws Exception {
		File logs = new File(dir, "named");
		rational_ft_impl.setDatastore(dir.getPath());
		// The four arguments are the datastore, the script name, the file name and the folder. The
		// log is expected to write history.execution in that folder and ignore playback.remote.
		ExecutionHistoryLog log = new ExecutionHistoryLog(dir.getPath(), "Main", "history", logs.getPath());
		Playback playback = new Playback();
		playback.remote = new Recorder();
		log.setScriptPlaybackParams(playback);
		log.initLog();
		log.writeLog(RUN[0]);
		log.closeLog();
		Element root = Playback.parse(new File(logs, "history.execution")).getDocumentElement();
		assertEquals(1, root.getElementsByTagName("messageEvent").getLength());
		assertTrue(((Recorder) playback.remote).calls.isEmpty());
	}
}
