/*
 * Tests two parts of the verdict log. A child group's event counts roll up into its parent's
 * iteration, and completing a group starts a new iteration. The log parser rewrites a log file in
 * place: an IterId with a known verdict becomes a Verdict element, and an unknown IterId is
 * dropped.
 */
package com.ibm.rational.test.ft.log;

import static com.bravoria.test.ft.services.Playback.msg;
import static org.junit.jupiter.api.Assertions.*;

import com.bravoria.test.ft.services.Playback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class VerdictTest {
	@Test
	void groupCountsRollUpAndCompletionStartsANewIteration() {
		GroupVerdict parent = new GroupVerdict(1, null);
		GroupVerdict child = new GroupVerdict(2, parent);
		child.processLogMessage(msg(9, 0, "fail", "iterId", "41"));
		child.processLogMessage(msg(9, 1, "warn", "iterId", "42"));
		// A message with an unknown result is not counted, so the first iteration's total stays at
		// two.
		child.processLogMessage(msg(9, 5, "unknown result"));
		IterationVerdict first = child.getCurrentIteration();
		assertEquals(41, first.getUniqueId(), "the first iteration id given is kept");
		assertEquals(2, first.getTotalEvents());

		child.setComplete();
		// After setComplete, the next message opens a second iteration instead of adding to the
		// first.
		child.processLogMessage(msg(9, 2, "pass"));
		child.processLogMessage(msg(9, 3, "info"));
		assertEquals(2, child.getIterationStack().size());
		IterationVerdict second = child.getCurrentIteration();
		assertNotSame(first, second);
		assertEquals(1, first.getFailEvents());
		assertEquals(0, first.getPassEvents());
		assertEquals(1, second.getPassEvents());
		assertEquals(1, second.getInfoEvents());

		// The parent keeps a single iteration that adds up every counted child event: two from the
		// first child iteration plus two from the second make four.
		IterationVerdict rolled = parent.getCurrentIteration();
		assertEquals(4, rolled.getTotalEvents());
		assertEquals(1, rolled.getFailEvents());
		assertEquals(1, rolled.getWarnEvents());
		assertEquals(1, rolled.getPassEvents());
		assertEquals(1, rolled.getInfoEvents());
	}

	@Test
	void parserReplacesKnownIterIdsAndLeavesOutUnknownOnes(@TempDir File dir) throws Exception {
		File source = new File(dir, "log.xml");
		// Only IterId 7 has a verdict in the map, so IterId 8 is expected to vanish with nothing
		// in its place.
		Files.write(source.toPath(), "<Log><Group><IterId>7</IterId></Group><IterId>8</IterId><Name>copied</Name></Log>".getBytes(StandardCharsets.UTF_8));
		IterationVerdict verdict = new IterationVerdict(null);
		// One pass event is what makes the written Status read PASS.
		verdict.incrementPassEvent();
		HashMap<String, IterationVerdict> verdicts = new HashMap<String, IterationVerdict>();
		verdicts.put("7", verdict);
		new LogParser(source, new File(dir, "pass.xml"), verdicts, new NewXmlLog()).parse();

		assertFalse(new File(dir, "pass.xml").exists(), "the second pass replaces the log");
		Element root = Playback.parse(source).getDocumentElement();
		assertEquals(0, root.getElementsByTagName("IterId").getLength());
		assertEquals(1, root.getElementsByTagName("Verdict").getLength());
		assertEquals("Log", root.getElementsByTagName("Name").item(0).getParentNode().getNodeName(), "the end tag after an IterId is kept");
		assertEquals("PASS", root.getElementsByTagName("Status").item(0).getTextContent());
		assertEquals("copied", root.getElementsByTagName("Name").item(0).getTextContent());
	}
}
