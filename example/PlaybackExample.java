/*
 * Replays a run recorded in a text messages file through one log extension chosen by name,
 * optionally with a simplified script built from an indented outline. main parses all input first,
 * sets the static datastore to the log folder's parent, creates the log by reflection, then gives
 * it playback parameters, the log folder and the first and last messages as summary events before
 * initLog. Each message then goes to writeLog; for an XmlLog its images are first saved as JPEG
 * files and replaced by ImageMetadata. After closeLog the top result is printed as a word.
 */
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.log.XmlLog;
import com.bravoria.test.ft.services.DatapoolStore;
import com.bravoria.test.ft.services.IExecutionHistoryLog;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.services.IScriptPlaybackParams;
import com.bravoria.test.ft.services.ImageMetadata;
import com.bravoria.test.ft.services.LogExtensionAdapter;
import com.bravoria.test.ft.services.LogMessageProperty;
import com.ibm.rational.test.ft.visualscript.RFTScript;
import com.ibm.rational.test.ft.visualscript.TestElement;
import com.ibm.rational.test.ft.visualscript.VisualscriptFactory;
import com.ibm.rational.test.ft.visualscript.common.TestElementGroup;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Stands in for the playback engine of the test tool, which this project does not hold: it
 * plays a run written down in a messages file into one log extension, as the engine does.
 *
 * PlaybackExample &lt;log&gt; &lt;log folder&gt; &lt;messages file&gt; [&lt;simplified script file&gt;]
 */
public class PlaybackExample {
	/**
	 * Tried in this order for a name without a dot; the first class found is used.
	 */
	private static final String[] LOG_PACKAGES = {
		"com.bravoria.test.ft.services.", "com.bravoria.test.ft.log.", "com.ibm.rational.test.ft.log." };
	/**
	 * Indexed by result code, 0 FAIL to 3 INFO.
	 */
	private static final String[] RESULTS = { "FAIL", "WARNING", "PASS", "INFO" };

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: PlaybackExample <log> <log folder> <messages file> [<simplified script file>]");
			System.exit(2);
		}
		File logFolder = new File(args[1]).getAbsoluteFile();
		File messagesFile = new File(args[2]);
		// Drops only the last extension: "run.v2.txt" gives "run.v2"; a name without a dot stays
		// whole.
		String scriptName = messagesFile.getName().replaceFirst("\\.[^.]*$", "");
		List<ILogMessage> messages;
		RFTScript script;
		// Only IllegalArgumentException is caught, and it ends with status 1 before any log
		// exists; a file that cannot be opened leaves main as IOException.
		try {
			messages = readMessages(messagesFile);
			script = args.length > 3 ? readSimplifiedScript(new File(args[3]), scriptName) : null;
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
			return;
		}
		// The folder above the log folder: log folder /p/logs/run gives /p/logs, returned both by
		// the static getter and by the parameters.
		String datastore = logFolder.getParent();
		rational_ft_impl.setDatastore(datastore);

		LogExtensionAdapter log = createLog(args[0]);
		log.setScriptPlaybackParams(new IScriptPlaybackParams() {
			public String getDatastore() { return datastore; }
			public String getScriptName() { return scriptName; }
			// Read from a system property, so -Dlauncher_mode=vs makes isVisualStudioPlayback
			// true.
			public String getLauncher_mode() { return System.getProperty("launcher_mode"); }
			public IExecutionHistoryLog getRemoteExecutionHistoryLog() { return null; }
			public RFTScript getSimplifiedScript() { return script; }
		});
		// Made here because saveSnapshots writes into it before the log's own writeLog.
		logFolder.mkdirs();
		log.setLogDirectory(logFolder.getPath());
		// With one message, both keys refer to it.
		if (!messages.isEmpty()) {
			log.setSummaryEvent("key_pre_execution_start", messages.get(0));
			log.setSummaryEvent("key_post_execution_end", messages.get(messages.size() - 1));
		}
		// Parameters, directory and summary events must already be set when initLog runs.
		log.initLog();
		for (ILogMessage message : messages) {
			// Saving first means XmlLog receives file names; any other log receives the
			// BufferedImage itself.
			if (log instanceof XmlLog)
				saveSnapshots((Message) message, log, logFolder);
			log.writeLog(message);
		}
		log.closeLog();

		// setTopResult only lowers the value from 3 and ignores negatives, so the index stays
		// within 0 to 3.
		System.out.println("Top result: " + RESULTS[log.getTopResult()]);
		System.out.println("Log folder: " + logFolder);
		// Only with -Dview=true.
		if (Boolean.getBoolean("view"))
			log.openLogViewer();
	}

	/** Creates a log by simple or full class name with its default constructor. */
	private static LogExtensionAdapter createLog(String name) throws ReflectiveOperationException {
		// For "XmlLog" this tries com.bravoria.test.ft.services.XmlLog, then
		// com.bravoria.test.ft.log.XmlLog, and so on; a dotted name is tried once and its
		// ClassNotFoundException rethrown.
		for (String prefix : LOG_PACKAGES) {
			try {
				return (LogExtensionAdapter) Class.forName(name.contains(".") ? name : prefix + name).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				if (name.contains("."))
					throw e;
			}
		}
		// Reached only for a simple name that no package holds.
		throw new ClassNotFoundException("No log named " + name);
	}

	/**
	 * Reads the messages: a line "&lt;event&gt; &lt;result&gt; &lt;headline&gt;" starts one, the indented
	 * lines under it are its properties, "name = value".
	 */
	static List<ILogMessage> readMessages(File file) throws IOException {
		List<ILogMessage> messages = new ArrayList<ILogMessage>();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		Message message = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			// Blank and # lines are skipped anywhere, even between properties.
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			String where = file + ", line " + (i + 1) + ": ";
			try {
				// An unindented line starts a message; an indented one belongs to the latest
				// message.
				if (!Character.isWhitespace(line.charAt(0))) {
					// The limit of 3 keeps the headline's spaces: "2 0 Verify login form" gives
					// event 2, result 0, headline "Verify login form"; two numbers alone give a
					// null headline.
					String[] parts = line.trim().split("\\s+", 3);
					if (parts.length < 2 || !parts[0].matches("\\d+") || !parts[1].matches("\\d+"))
						throw new IllegalArgumentException("expected a message, <event> <result> <headline>");
					message = new Message(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : null);
					messages.add(message);
				} else if (message != null && line.contains("=")) {
					message.properties.add(readProperty(line.substring(0, line.indexOf('=')).trim(),
							line.substring(line.indexOf('=') + 1).trim(), file.getAbsoluteFile().getParentFile()));
				} else {
					throw new IllegalArgumentException("expected a property, name = value, under a message");
				}
			} catch (RuntimeException | IOException e) {
				throw new IllegalArgumentException(where + e.getMessage() + "\n  " + line.trim(), e);
			}
		}
		return messages;
	}

	/** Types a property value by its name, as the playback engine does. */
	private static LogMessageProperty readProperty(String name, String value, File folder) throws IOException {
		// '+' marks a custom map, '-' a masked property; only one leading sign is removed.
		boolean custom = name.startsWith("+");
		boolean masked = name.startsWith("-");
		if (custom || masked)
			name = name.substring(1);
		if (name.isEmpty())
			throw new IllegalArgumentException("a property needs a name");
		Object typed = value;
		if (custom) {
			typed = readMap(value);
		} else if (name.equals("line_number") || name.equals("simplifiedscript_line_number") || name.equals("script_iter_count")) {
			typed = Integer.valueOf(value);
		} else if (name.equals("simplifiedscript_group_name")) {
			// "a, b ,c" gives [a, b, c].
			typed = new ArrayList<String>(Arrays.asList(value.split("\\s*,\\s*")));
		} else if (name.equals("screen_snapshot") || name.equals("user_screen_snapshot")) {
			// ImageIO.read returns null when no reader fits the file.
			BufferedImage image = ImageIO.read(new File(folder, value));
			if (image == null)
				throw new IllegalArgumentException("not an image: " + value);
			// JPEG holds no alpha: the logs get an RGB image
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.getGraphics().drawImage(image, 0, 0, null);
			typed = rgb;
		} else if (name.equals("dpStore")) {
			DatapoolStore store = new DatapoolStore();
			// Each pair becomes one record in written order: "user=ann, pw=x" gives records user
			// and pw.
			readMap(value).forEach(store::addRecord);
			typed = store;
		}
		// Names not matched above keep the string value.
		return new LogMessageProperty(name, typed, masked, custom);
	}

	/** Saves the message's images in the log folder and hands the log their files instead, as the engine does for XmlLog. */
	private static void saveSnapshots(Message message, LogExtensionAdapter log, File logFolder) throws IOException {
		for (LogMessageProperty property : message.properties) {
			// The property is changed in place, so the message carries ImageMetadata from here on;
			// names run rational_ft_user1.jpg, rational_ft_user2.jpg and on across all messages.
			if (property.getValue() instanceof BufferedImage) {
				BufferedImage image = (BufferedImage) property.getValue();
				String name = log.getNextUserSnapshotName();
				ImageIO.write(image, "jpeg", new File(logFolder, name));
				property.setValue(new ImageMetadata(name, image.getWidth(), image.getHeight()));
			}
		}
	}

	/** Reads "key=value, ..." in order. */
	private static HashMap<String, String> readMap(String value) {
		// Keeps written order; a repeated key keeps its first position but takes the later value.
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : value.split("\\s*,\\s*")) {
			int index = pair.indexOf('=');
			// Rejects a pair with no '=' or an empty key, such as "x" or "=x".
			if (index <= 0)
				throw new IllegalArgumentException("expected key=value, not " + pair);
			map.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
		}
		return map;
	}

	/**
	 * Reads a simplified script: one element a line, indentation nests; a line with
	 * more-indented lines under it is a group, any other line a step.
	 */
	static RFTScript readSimplifiedScript(File file, String scriptName) throws IOException {
		// Blank lines are dropped first so they cannot break the next-line check that finds
		// groups.
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty())
				lines.add(line);
		RFTScript script = VisualscriptFactory.eINSTANCE.createRFTScript();
		script.setName(scriptName);
		// Parallel stacks of open groups and their indents; the script sits at -1, below any real
		// indent, so it is never popped.
		List<TestElementGroup> groups = new ArrayList<TestElementGroup>();
		List<Integer> indents = new ArrayList<Integer>();
		groups.add(script);
		indents.add(-1);
		for (int i = 0; i < lines.size(); i++) {
			int indent = indent(lines.get(i));
			// Closes every group indented as far as this line or further, so the line joins the
			// nearest less-indented group.
			while (indent <= indents.get(indents.size() - 1)) {
				groups.remove(groups.size() - 1);
				indents.remove(indents.size() - 1);
			}
			// "Login" at indent 0 followed by "  type user" at 2 makes Login a group; that child,
			// followed by a line at 0, is a step.
			boolean isGroup = i + 1 < lines.size() && indent(lines.get(i + 1)) > indent;
			TestElement element;
			if (isGroup) {
				// Only groups keep the line's text; steps are created without it.
				TestElementGroup group = VisualscriptFactory.eINSTANCE.createTestElementGroup();
				group.setGroupName(lines.get(i).trim());
				element = group;
			} else {
				element = VisualscriptFactory.eINSTANCE.createTestElement();
			}
			groups.get(groups.size() - 1).getElements().add(element);
			if (isGroup) {
				groups.add((TestElementGroup) element);
				indents.add(indent);
			}
		}
		return script;
	}

	/**
	 * Counts leading whitespace characters, so a tab and a space each count as one.
	 */
	private static int indent(String line) {
		int i = 0;
		while (i < line.length() && Character.isWhitespace(line.charAt(i)))
			i++;
		return i;
	}

	/** A message of the run. */
	private static class Message implements ILogMessage {
		private final int event;
		private final int result;
		private final String headline;
		/**
		 * A Vector because getProperties returns one; readMessages and saveSnapshots use it
		 * directly.
		 */
		private final Vector<LogMessageProperty> properties = new Vector<LogMessageProperty>();

		Message(int event, int result, String headline) {
			this.event = event;
			this.result = result;
			this.headline = headline;
		}

		public int getResult() { return result; }
		public int getEvent() { return event; }
		public String getEventSubType() { return null; }
		public String getHeadline() { return headline; }
		public Vector getProperties() { return properties; }

		/**
		 * The first property with the name wins, masked ones included.
		 */
		public Object getPropertyValue(String name) {
			for (LogMessageProperty property : properties)
				if (property.getName().equals(name))
					return property.getValue();
			return null;
		}
	}
}
