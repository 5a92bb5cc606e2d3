/*
 * Writes a test run log as streamed XML, then makes a second pass over the finished file. initLog
 * opens the file and writes a TestScript root with a Metadata/Summary header. writeLog adds one
 * Event per message and opens or closes Iteration and SimplifiedScriptGroup elements as messages
 * move between groups of the visualscript model. While doing so it keeps a stack of open groups
 * and a map of per-group verdicts. closeLog ends the document, then runs a LogParser on a separate
 * thread and waits for it; it passes the first log and the collected iteration verdicts. Calls
 * must go initLog, then writeLog, then closeLog, because the serializer's nesting level is raised
 * in one method and lowered in another.
 */
package com.ibm.rational.test.ft.log;

import com.ibm.rational.test.ft.visualscript.RFTScript;
import com.ibm.rational.test.ft.visualscript.TestElement;
import com.ibm.rational.test.ft.visualscript.VisualscriptFactory;
import com.ibm.rational.test.ft.visualscript.common.TestElementGroup;
import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.services.DatapoolStore;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.services.LogException;
import com.bravoria.test.ft.services.LogExtensionAdapter;
import com.bravoria.test.ft.sys.XmlUtfSerializer;
import com.bravoria.test.ft.util.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.eclipse.emf.ecore.EObject;

public class NewXmlLog extends LogExtensionAdapter {

	/**
	 * Maps each group to its verdict and creates missing entries along the group's container
	 * chain; it is built in initLog and read by closeLog, so initLog must run first.
	 */
	private ReliableHashMap rollUpVerdict;
	private String logDirectory = null;
	private String logFileName = null;
	private XmlUtfSerializer serializer;
	private File logFile = null;
	/**
	 * Key of the combined top-level verdict in getAllIterations, also written as the summary
	 * IterId; Long.toString never yields leading zeros, so no iteration id can collide with it.
	 */
	private final String OVERALL_VERDICT = "000000";
	
	/**
	 * Filled from messages with event code 4 and handed out by getApplicationsInfo.
	 */
	private Stack<ApplicationInfo> appsInfo;

	/**
	 * Buffered stream under the serializer, flushed before and after the document is ended.
	 */
	BufferedOutputStream output;

	public NewXmlLog() {
	}

	public NewXmlLog(String logName) {
		super(logName);
	}

	/**
	 * Lowers the nesting level raised in initLog before ending TestScript; any exception is
	 * printed and swallowed, so the second pass below still runs on whatever was written.
	 */
	public void closeLog() {
		try {
			if (output != null)
				output.flush();
			if (serializer != null) {
				serializer.decrementNestingLevel();
				serializer.endElement("TestScript");
			
				serializer.endDocument();
			}

			if (output != null) {
				output.flush();
				output.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// With a null logDirectory, File(String, String) resolves the child name alone, matching
		// initLog's working-directory fallback; the constructor blocks until parsing ends.
		new LogPassThread(logFile, new File(logDirectory, "rational_ft_log_1.xml"), rollUpVerdict.getAllIterations());
	}
	
	/**
	 * The constructor starts the daemon thread and joins it, so the parse is synchronous to
	 * closeLog; if the join is interrupted, the trace is printed and the thread may still be
	 * running.
	 */
	private class LogPassThread implements Runnable {
		File srcLog;
		File desLog;
		HashMap<String,IterationVerdict> allVerdictMap;
		
		LogPassThread(File logName, File outputLogName, HashMap<String,IterationVerdict> verdictMap){
			srcLog = logName;
			desLog = outputLogName;
			allVerdictMap = verdictMap;
			Thread secondPass = new Thread(this);
			secondPass.setName("Ft XML Log Parser");
			secondPass.setDaemon(true);
			secondPass.start();
			try{
				secondPass.join();
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void run(){
			LogParser lp = new LogParser(srcLog, desLog, allVerdictMap, NewXmlLog.this);
			lp.parse();
		}
	}

	/**
	 * Fixed name used both for the output file and for the summary Name element.
	 */
	public String getLogFilename() {
		return "rational_ft_log.xml";
	}

	/**
	 * Raises the nesting level three times and lowers it three times, leaving it as found; an
	 * IOException is printed and swallowed, which can leave elements unclosed.
	 */
	private void writeMetadata() {
		try {
			serializer.incrementNestingLevel();

			// Write the summary.
			serializer.startElement("Metadata", null, true);

			serializer.incrementNestingLevel();
			serializer.startElement("Summary", null, true);
			serializer.incrementNestingLevel();

			serializer.startElement("Name", null, true);
			serializer.writeUTF(getLogFilename());
			serializer.endElement("Name");

			// <Script> ... </Script>
			XmlFragmentUtility.persistScript(getScriptName(), null, "java", serializer);

			// <Project> ... </Project>
			XmlFragmentUtility.persistProject(rational_ft_impl.getDatastore(), "java", serializer);

			// TODO: Find out iteration ID from log.
			serializer.startElement("IterId", null, true);
			serializer.writeUTF(OVERALL_VERDICT);
			serializer.endElement("IterId");


			// TODO: Find out iteration count from log.
			serializer.startElement("IterationCount", null, true);
			serializer.writeUTF(Integer.toString(1));
			serializer.endElement("IterationCount");

			// TODO: Need start time stamp in the log.
			serializer.startElement("StartTime", null, true);
			// StartTime, EndTime and Duration each get a separate getCurrentTimeStamp call made
			// while the header is written.
			serializer.writeUTF(XmlFragmentUtility.getCurrentTimeStamp());
			serializer.endElement("StartTime");

			// TODO: Need end time stamp in the log.
			serializer.startElement("EndTime", null, true);
			serializer.writeUTF(XmlFragmentUtility.getCurrentTimeStamp());
			serializer.endElement("EndTime");

			serializer.startElement("Duration", null, true);
			serializer.writeUTF(XmlFragmentUtility.getCurrentTimeStamp());
			serializer.endElement("Duration");


			// Dump applications info.
			serializer.startElement("ApplicationsInfo", null, true);
			serializer.endElement("ApplicationsInfo");

			// Machine/OperatingSystem/Arch.
			XmlFragmentUtility.persistMachine(InetAddress.getLocalHost().getHostName(), "Windows", "32", serializer);

			// Username
			serializer.startElement("Username", null, true);
			serializer.writeUTF(System.getProperty("user.name"));
			serializer.endElement("Username");


			XmlFragmentUtility.persistFtProductVersion("2", "5", "90", serializer);

			// Dump pre-execution info.
			serializer.startElement("PreExecutionInfo", null, true);
			serializer.endElement("PreExecutionInfo");

			// Dump post-execution info.
			serializer.startElement("PostExecutionInfo", null, true);
			serializer.endElement("PostExecutionInfo");

			serializer.decrementNestingLevel();
			serializer.endElement("Summary");

			serializer.decrementNestingLevel();
			serializer.endElement("Metadata");

			serializer.decrementNestingLevel();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates fresh stacks and maps on every call. FileOutputStream truncates an existing file,
	 * and an IOException is rethrown as a LogException naming the path. The TestScript element
	 * opened here stays open until closeLog.
	 */
	public void initLog() throws LogException {
		rollUpVerdict = new ReliableHashMap();
		logDirectory = getLogDirectory();
		logFileName = getLogFilename();
		groupStack = new Stack<TestElementGroup>();
		scriptStack = new Stack<String>();
		appsInfo = new Stack<ApplicationInfo>();
		if (logDirectory != null) {
			logFile = new File(logDirectory, logFileName);
		} else {
			logFile = new File(logFileName);
		}

		try {
			FileOutputStream outStream = new FileOutputStream(logFile);
			output = new BufferedOutputStream(outStream);

			if (output != null) {
				serializer = new XmlUtfSerializer(output, true);
				serializer.startDocument();

				// Write start event. <TestScript>
				serializer.startElement("TestScript" , new String[0] , true);
				
				// Not lowered in this method; closeLog's decrement balances it.
				serializer.incrementNestingLevel();
				writeMetadata();

			}
		} catch (IOException exc) {
			throw new LogException(Message.fmt("htmltextlog.ioexception", logFile.getPath(), exc.toString()));
		}
	}

	/**
	 * True only for event code 0; a null message gives false, as in the other event tests.
	 */
	private boolean isScriptStart(ILogMessage message) {
		if (message != null && message.getEvent() == 0) {
			return true;
		}
		return false;
	}

	private boolean isScriptEnd(ILogMessage message) {
		if (message != null && message.getEvent() == 1) {
			return true;
		}
		return false;
	}

	private boolean isApplicationStart(ILogMessage logMessage) {
		if (logMessage != null && logMessage.getEvent() == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Null messages are ignored.
	 */
	private void populateApplicationInfo(ILogMessage logMessage) {
		if (logMessage != null) {
			appsInfo.push(new ApplicationInfo(logMessage));
		}
	}

	Stack<ApplicationInfo> getApplicationsInfo() {
		return appsInfo;
	}

	// Upon close event we have to close all open tags.
	private Stack<TestElementGroup> groupStack;

	/**
	 * Holds script_name values pushed on each start event. At an end event one is popped only
	 * while more than one remains, so the outermost name is never removed.
	 */
	private Stack<String> scriptStack;

	/**
	 * On a code-0 event it writes Script, an optional DatapoolID and an Iteration that stays open.
	 * Next, rollUpVerdict syncs group tags and verdicts, then the Event is written. A code-1 event
	 * closes the open groups and iterations of the ending script.
	 */
	public void writeLog(ILogMessage logMessage) {
		boolean isCallScript = isCallScript(logMessage);

		if (isScriptStart(logMessage)) {
			// <Script> ... </Script>
			XmlFragmentUtility.persistScript(getScriptName(), null, "java", serializer);

			// <DatapoolID/>
			Object obj = logMessage.getPropertyValue("scriptDpName");
			if (obj != null && obj instanceof String) {
				XmlFragmentUtility.persistDatapoolInfo((String)obj, true, true, serializer);
			}

			// <Iteration>. One iteration at a time. Other iterations called within
			// simplified script.

			persistIteration(logMessage);

			Object scriptName = logMessage.getPropertyValue("script_name");
			if (scriptName != null && scriptName instanceof String) {
				scriptStack.add((String)scriptName);
			}
		}

		rollUpVerdict(logMessage);

		// Populate appsInfo.
		if (isApplicationStart(logMessage)) {
			populateApplicationInfo(logMessage);
		}

		// Put event in log.
		serializer.incrementNestingLevel();
		// The third argument is false for code-3 events; their Event is closed later by the
		// endElement("Event") call under the script-end branch, and the extra level raised just
		// below is lowered there.
		XmlFragmentUtility.persistEvent(logMessage, serializer, !isCallScript(logMessage));
		if (isCallScript) {
			serializer.incrementNestingLevel();
		}
		serializer.decrementNestingLevel();

		// The innermost group is popped first. If no containing script is found, the method
		// returns before any Iteration is closed. Further groups are popped while they belong to
		// the same script, and each gets </Iteration></SimplifiedScriptGroup>. The first group
		// from another script is pushed back and stops the loop.
		if (isScriptEnd(logMessage)) {
			// Close open tags.
			int size = groupStack.size();
			if (size > 0) {
				TestElementGroup tge = groupStack.pop();
				size--;
				RFTScript script = getRFTScript(tge);
				if (script == null) {
					return;
				}
				// Take care of </SSG#>
				for (int i = 0; i < size; ++i ) {
					tge = groupStack.pop();
					if (getRFTScript(tge) != script) {
						groupStack.push(tge);
						break;
					}
					try {
						// </Iteration>
						closeIteration(logMessage);

						serializer.decrementNestingLevel();
						serializer.endElement("SimplifiedScriptGroup");
					} catch (Exception e){
					}
				}
			}
			// </Iteration>
			closeIteration(logMessage);
			// Only when a nested script's name is still stacked does this close the Event left
			// open by the call-script message.
			if (scriptStack.size() > 1) {
				// </event>.
				try {
					serializer.decrementNestingLevel();
					serializer.endElement("Event");
				} catch (Exception e) {
				}
				scriptStack.pop();
			}
		}
	}

	/**
	 * Pairs with persistIteration's increment; IOException is ignored.
	 */
	private void closeIteration(ILogMessage logMessage) {
		try {
			serializer.decrementNestingLevel();
			serializer.endElement("Iteration");
		} catch (IOException e) {
		}
	}

	/**
	 * Leaves Iteration open for closeIteration. When dpStore is present, the scriptDpName property
	 * is cast to String, so it must be a String or null.
	 */
	private void persistIteration(ILogMessage logMessage) {
		try {
			// Start for each occurrence.
			serializer.startElement("Iteration", null, true);
			serializer.incrementNestingLevel();

			// <Id>
			serializer.startElement("Id", null, true);
			int iteration = getIterationCount(logMessage);
			serializer.writeUTF(Integer.toString(iteration));
			serializer.endElement("Id");

			// <IterID>
			String timeStamp = Long.toString(System.currentTimeMillis());
			serializer.startElement("IterID", null, true);
			serializer.writeUTF(timeStamp);
			serializer.endElement("IterID");

			// Datapool store, if present.
			Object obj = logMessage.getPropertyValue("dpStore");
			if (obj != null && obj instanceof DatapoolStore) {
				DatapoolStore dpStore = (DatapoolStore) obj;
				obj = logMessage.getPropertyValue("scriptDpName"); 
				serializer.incrementNestingLevel();
				XmlFragmentUtility.persistDatapoolStore((String)obj, true, true, dpStore, serializer);
				serializer.decrementNestingLevel();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * script_iter_count is zero-based: a value of 2 yields Id 3, and a missing or non-Integer
	 * value yields 1.
	 */
	private int getIterationCount(ILogMessage logMessage) {
		if (logMessage != null) {
			Object obj = logMessage.getPropertyValue("script_iter_count");
			if (obj != null && obj instanceof Integer) {
				return ((Integer)obj).intValue() + 1;
			}
		}
		return 1;
	}

	/**
	 * Climbs EMF containers until an RFTScript is reached, returning null when the chain ends
	 * first.
	 */
	private RFTScript getRFTScript(TestElementGroup tge) {
		Object o = tge;
		while ( o != null && !( o instanceof RFTScript )) {
			o = ((EObject)o).eContainer();
		} 
		if ( o != null && (o instanceof RFTScript)){
			return (RFTScript)o;
		}
		return null;
	}

	private RFTScript getRFTScript(TestElement te) {
		if ( te != null ){
			Object o = te;
			while ( o != null && !( o instanceof RFTScript )) {
				o = ((EObject)o).eContainer();
			} 
			if ( o != null && (o instanceof RFTScript)){
				return (RFTScript)o;
			}
		}
		return null;
	}

	/**
	 * True only for event code 3.
	 */
	private boolean isCallScript(ILogMessage logMessage) {
		if (logMessage != null) {
			if (logMessage.getEvent() == 3) {
				return true;
			}
		}	
		return false;
	}

	/**
	 * Keeps groupStack matching the group of the current message. Stack.search returns a 1-based
	 * distance from the top, or -1. Example: with B on top of A and tge = A, search gives 2, so
	 * only B is popped and closed, and a group already on top pops nothing. Otherwise the
	 * container is handled first by recursion, so outer groups are opened before inner ones.
	 */
	private void processGroup(ILogMessage logMessage, TestElementGroup tge) {
		if (tge == null) {
			return;
		} 

		if (isScriptEnd(logMessage)) {
			return;
		}

		int found = groupStack.search(tge);

		// If the given group exists in the stack, close all inner tags.
		if (found != -1) {
			// +1 for the element whose name is tge.
			found--;

			for (int i = found; i > 0; i--) {
				tge = groupStack.pop();
				// Marks the popped group's verdict complete before its tags are closed.
				rollUpVerdict.get(tge).setComplete();
				try {
					if (!(tge instanceof RFTScript)) {
						closeIteration(logMessage);
						
						serializer.decrementNestingLevel();
						serializer.endElement("SimplifiedScriptGroup");
					}
				} catch (IOException e) {
				}
			}
			return;
		}
	
		// Group is not yet on the stack: open its containers first, then push it and start an iteration.
		processGroup(logMessage, (TestElementGroup)tge.eContainer());	// Recursive call.
	
		groupStack.push(tge);		// Push current element.
	
		// Opening nets two nesting levels, SimplifiedScriptGroup and the inner Iteration, which
		// the closing code lowers with its two decrements.
		try {
			if (!(tge instanceof RFTScript)) {
				serializer.incrementNestingLevel();
				serializer.startElement("SimplifiedScriptGroup", null, true);
				serializer.incrementNestingLevel();
				// <Name>
				serializer.startElement("Name", null, true);
				serializer.writeUTF(tge.getGroupName());
				serializer.endElement("Name");
				serializer.decrementNestingLevel();

				// <Id>
				serializer.incrementNestingLevel();
				serializer.startElement("Id", null, true);
				// Same hash that getGroupVerdict passes when creating this group's GroupVerdict.
				serializer.writeUTF(Integer.toString(tge.hashCode()));
				serializer.endElement("Id");
				serializer.decrementNestingLevel();

				// <Iteration>
				serializer.incrementNestingLevel();
				persistIteration(logMessage);
				serializer.decrementNestingLevel();
			}
		} catch (IOException e){

		}
	}
	
	/**
	 * Caches one model-less RFTScript per script_name, so messages from a script with no model
	 * element share one verdict entry.
	 */
	private HashMap<String,RFTScript> scriptToRFTScriptMap = new HashMap<String,RFTScript>();
	
	private void rollUpVerdict(ILogMessage logMessage) {
		int ssLineNumber = getSSLineNum(logMessage);
		TestElementGroup tge;
		if (ssLineNumber != -1) {
			TestElement te = getSimplifiedScriptElement(ssLineNumber);
			if (te instanceof TestElementGroup) {
				tge = (TestElementGroup)te;
			} else {
				tge = getTestElementGroup(te);
			}
			
			GroupVerdict gv = rollUpVerdict.get(tge);
			boolean isNewGroup = (gv == null);
			if (isNewGroup) {
				gv = rollUpVerdict.reliableGet(tge);
			}
			
			processGroup(logMessage, tge);
			
			gv.processLogMessage(logMessage);
		} else {
			// Message has no simplified script line number; attribute it to the script itself.
			TestElement te = getSimplifiedScriptElement(1);
			RFTScript script = null;
			if ( te != null ){
				script = getRFTScript(te);
			} else {
				String key = (String)logMessage.getPropertyValue("script_name");
				script = scriptToRFTScriptMap.get(key);
				if ( script == null ){
					script = VisualscriptFactory.eINSTANCE.createRFTScript();
					script.setName(key);
					scriptToRFTScriptMap.put(key, script);
				}
			}
			GroupVerdict gv = rollUpVerdict.reliableGet(script);
			gv.processLogMessage(logMessage);
		}
	}

	// Returns -1 when the message carries no simplified script line number.
	private int getSSLineNum(ILogMessage logMessage) {
		// Values that are missing or not Integer both yield -1.
		Object ssLineNumber = logMessage.getPropertyValue("simplifiedscript_line_number");
		if (ssLineNumber != null) {
			if (ssLineNumber instanceof Integer) {
				return ((Integer)ssLineNumber).intValue();
			}
		}
		return -1;
	}
	
	/**
	 * Returns the direct container only when it is a group; otherwise null.
	 */
	private TestElementGroup getTestElementGroup(TestElement te) {
		if (te != null ){
			Object obj = te.eContainer();
			if (obj instanceof TestElementGroup) {
				return (TestElementGroup)obj;
			}
		}
		return null;
	}
	
	private TestElementGroup getTestElementGroup(TestElementGroup te) {
		if (te != null ){
			Object obj = te.eContainer();
			if (obj instanceof TestElementGroup) {
				return (TestElementGroup)obj;
			}
		}
		return null;
	}
	
	/**
	 * reliableGet creates missing verdicts bottom-up along the container chain. Example: for group
	 * B inside group A, whose container is not a group, A's verdict is created with a null parent,
	 * then B's with A's as parent.
	 */
	private class ReliableHashMap extends HashMap<TestElementGroup, GroupVerdict>{
		public GroupVerdict reliableGet(Object key){
			if ( key == null ){
				return null;
			}
			GroupVerdict gv = super.get(key);
			if ( gv != null ){
				return gv;
			}
			return getGroupVerdict(key);
		}
		
		/**
		 * Returns null for null or non-group keys, which ends the parent recursion.
		 */
		private GroupVerdict getGroupVerdict(Object key){
			if ( ( key != null ) && ( key instanceof TestElementGroup ) ){
				GroupVerdict val = super.get(key);
				if ( val != null ){
					return val;
				} else {
					GroupVerdict parent = getGroupVerdict(NewXmlLog.this.getTestElementGroup((TestElementGroup)key));
					GroupVerdict gv = new GroupVerdict(key.hashCode(), parent);
					super.put((TestElementGroup)key, gv);
					return gv;
				}
			}
			return null;
		}
		
		/**
		 * Flattens every stored iteration into a map keyed by its decimal uniqueId. Iterations of
		 * parentless verdicts are also concatenated into the OVERALL_VERDICT entry. For duplicate
		 * ids the last one visited wins, and HashMap iteration order is unspecified.
		 */
		public HashMap<String, IterationVerdict> getAllIterations(){
			
			HashMap<String, IterationVerdict> verdictList = new HashMap<String, IterationVerdict>();
			Iterator<TestElementGroup> iterator  = this.keySet().iterator();
			IterationVerdict finalVerdict = new IterationVerdict(null);
			verdictList.put(OVERALL_VERDICT, finalVerdict);
			while ( iterator.hasNext() ){
				GroupVerdict gv = this.get(iterator.next());
				if ( gv != null ){
					Stack<IterationVerdict> st = gv.getIterationStack();
					if ( ( st != null ) && ( st.size() > 0 ) ){
						int size = st.size();
						for ( int i = 0 ; i <size ; ++i ){
							IterationVerdict iterVerdict = st.get(i);
							if ( iterVerdict != null ){
								if ( gv.getParent() == null ){
									// That is top level.
									finalVerdict.concatVerdict(iterVerdict);
								}
								verdictList.put(Long.toString(iterVerdict.getUniqueId()), iterVerdict);
							}
						}
					}
				}
			}
			return verdictList;
		}
	}
	
	/**
	 * Both summary getters look up an event by key through the inherited getSummaryEvent.
	 */
	ILogMessage getPreExecutionInfo(){
		return getSummaryEvent("key_pre_execution_start");
	}
	
	ILogMessage getPostExecutionInfo(){
		return getSummaryEvent("key_post_execution_end");
	}

}
