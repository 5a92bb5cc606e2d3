package com.bravoria.test.ft.services;

import com.bravoria.test.ft.application.rational_ft_impl;
import com.bravoria.test.ft.script.impl.HyadesAssetManager;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.eclipse.hyades.execution.harness.IDataProcessorObservable;
import org.eclipse.hyades.execution.harness.XMLExecutionDataProcessor;
import org.eclipse.hyades.loaders.util.LoaderExtensions;
import org.eclipse.hyades.loaders.util.XMLFragmentLoader;
import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;
import org.eclipse.hyades.test.common.event.EventAnnotation;
import org.eclipse.hyades.test.common.event.EventProperty;
import org.eclipse.hyades.test.common.event.ExecutionEvent;
import org.eclipse.hyades.test.common.event.MessageEvent;
import org.eclipse.hyades.test.common.event.TypedEvent;
import org.eclipse.hyades.test.common.event.VerdictEvent;

/**
 *   Create a RFT log file in the Hyades Execution History format.
 *   This class encapsulates the logic of translating log events
 *   into XML, based on the 
 *   org.eclipse.hyades.test.common.event.ExecutionEvent
 *   model.
 *   
 *   The ExecutionHistoryLog class does a best effort to:
 *   <ul>
 *   <li>Generate eventType and severity attributes for ExecutionEvent
 *   <li>Generate useful name and text strings for ExecutionEvent
 *   <li>Convert logged images into annotations
 *   <li>Preserve text based user properties as Hyades property elements.
 *   </ul>
 */
public class ExecutionHistoryLog extends LogExtensionAdapter {
	// The class variables.
	private final FtDebug debug = new FtDebug( "exec" );
	// Persists the ExecutionEvents; unless a remote log is supplied
	// this is an ExecutionHistoryAdapter around an XMLExecutionDataProcessor.
	private IExecutionHistoryLog executionHistory = null;
	
	// Set once the Hyades event loaders have been registered.
	private static boolean loadersInitialized = false;
	// The log file suffix and the base name of the log file.
	private static final String LOG_NAME_EXTENSION = ".execution";
	private String logName = "rational_ft";
	
	// Hex timestamp that makes event ids unique per session.
	private String eventTimestamp = null;
	
	// The current script name, used to build event ids.
	private String scriptName = null;
	
	// The id of the top level test suite loaded for 
	// the script playback.
	private String topTestSuiteId = null;
	
	// The event number to count events by.
	private int eventCount = 0;
	
	// Ids of the root, start and stop events.
	private static final String ROOT = "ROOT";
	private static final String START = Message.fmt("log.execution_history.start");
	private static final String STOP = Message.fmt("log.execution_history.stop");
	
	// A static reference to the active log 
	private static ExecutionHistoryLog current = null;

	private boolean isOpen = false;

	/**
	 * Returns the current active logger
	 * @return the current active logger
	 */
	public static ExecutionHistoryLog getActiveLog() {
		return current;
	}
	
	/**
	 * The constructor.
	 */
	public ExecutionHistoryLog() {
		// do nothing
	} // ExecutionHistoryLog

	/**
	 * The constructor.
	 */
	public ExecutionHistoryLog( String project, String script, String filename, String logDirectory ) {
		// The log name falls back to the script name when no file name is given; both the
		// superclass and this field get the same value.
		super( filename == null ? script : filename );
		logName = filename == null ? script : filename;
		// The history writes <logDirectory>/<logName>.execution; initialize() reads it.
		executionHistory = new ExecutionHistoryAdapter( project, script, logDirectory, logName );
		setLogDirectory( logDirectory );
		ensureLogDirectory();         // ensure the path
		initialize();
	} // ExecutionHistoryLog

	/**
	 * Constructs a new <tt>ExecutionHistoryLog</tt> with an <tt>IExecutionHistoryLog</tt>
	 * @param executionHistory the <tt>IExecutionHistoryLog</tt> interface that
	 * will perform the logging.
	 */
	public ExecutionHistoryLog( IExecutionHistoryLog executionHistory ) {
		this.executionHistory = executionHistory;
		// Set the log name based on the additional information.
		logName = FileManager.stripDirectory( executionHistory.getLogDirectory() );
		// Assign the log.
		setLogDirectory( executionHistory.getLogDirectory() );
		// Must run after setLogDirectory so the directory taken from the history exists before any
		// event is written.
		ensureLogDirectory();         // ensure the path
		initialize();
	}
	
	private void initialize() {
		// Script name seeds event ids until the first script-start event replaces it.
		scriptName = executionHistory.getScriptName();
		// unique per-session part of the event ids
		eventTimestamp = "_" + Long.toHexString(System.currentTimeMillis()) + "_";
	} // initialize

	public String getLogFilename() {
		return getLogFilename(true);
	} // getLogFileName

	private String getLogFilename(boolean appendSuffix) {
		// With the suffix, a log name of "rational_ft" yields "rational_ft.execution"; without it,
		// the bare name is passed to the data processor, which adds its own suffix.
		return appendSuffix ? logName + LOG_NAME_EXTENSION : logName;
	}
	
	private void initializeExecutionHistoryLogger() {
		IScriptPlaybackParams playbackParams = this.getScriptPlaybackParams();
		// A remote history log, when supplied, replaces local file output entirely and no log file
		// path is built.
		if (playbackParams.getRemoteExecutionHistoryLog() != null ) {
			this.executionHistory = playbackParams.getRemoteExecutionHistoryLog();
		} else {
			// Assign the log.
			// Get the log directory.
			String logFilePath = ensureLogDirectory() + File.separator + getLogFilename();
			File file = new File(logFilePath);
			// Creates missing parent directories so the data processor can write into the
			// directory.
			FileManager.ensurePath(file);                 // ensure the path
			
			// Set the log file for writing.
			this.executionHistory = new ExecutionHistoryAdapter(playbackParams.getDatastore(), playbackParams.getScriptName(), file.getParentFile().getPath(), getLogFilename(false));
		}
	}
	
	/**
	 * Starts the log by opening the output.
	 * Writes a 'log started' log message.
	 */
	public void initLog() throws LogException {
		// Create the log file object, unless a constructor gave or built one.
		if (executionHistory == null) {
			initializeExecutionHistoryLogger();
			initialize();
		}
		// Make a 'log started' message.
		if (!isOpen) {
			// Any failure while opening, including a test suite that cannot be loaded, becomes a
			// LogException and leaves isOpen false.
			try {
				if ( FtDebug.DEBUG )
					debug.debug("ExecutionHistoryLog: startLogging");
				executionHistory.startLogging();
				
				// Create a manual ExecutionEvent
				if ( FtDebug.DEBUG )
					debug.debug("ExecutionHistoryLog: create TypeEvent");
				TypedEvent te = new TypedEvent();
				// Type 0 marks the start event and type 1 marks the stop event in closeLog; they
				// bracket all other events under ROOT.
				te.setType( 0 );
				te.setEventType( getEventType(11)); // put in a message
				te.setParentId( ROOT );
				te.setId( START );
				te.setName( START );
				te.setText( Message.fmt("log.execution_history.start.description", executionHistory.getScriptName()) );
				te.setTimestamp(System.currentTimeMillis()); 
				// ROOT must be on the parent stack before any script event, because createLogEvent
				// reads the top of the stack for every event's parent id.
				pushParentId( ROOT );
				
				// write the event
				if ( FtDebug.DEBUG )
					debug.debug("ExecutionHistoryLog: write TypeEvent");
				executionHistory.writeExecutionEvent(te);
				
				//  Mark it as active.
				current = this;
				
				// Mark it as opened.
				isOpen = true;
			} // try
			catch (Exception exc) {
				if ( FtDebug.DEBUG )
					debug.stackTrace("ExecutionHistoryLog: exception in open()", exc, 0 );
				throw new LogException(Message.fmt("htmltextlog.ioexception", executionHistory.getLogDirectory() , exc.toString()));
			} // catch
		} // if
	} // initLog

	/**
	 * Closes the log and writes the closing event.
	 */
	public void closeLog() {
		// Close the log file.
		if (isOpen) {
			// This event will signal the end of the XML processing
			TypedEvent te = new TypedEvent();
			// Written before stopLogging so the closing event reaches the processor ahead of the
			// closing EXECUTION tag.
			te.setType( 1 );
			te.setParentId( ROOT );
			te.setId( STOP );
			te.setName( STOP );
			te.setEventType( getEventType(12));

			te.setText( Message.fmt("log.execution_history.stop.description", executionHistory.getScriptName()) );
			
			// Give the stop event the owner id of the top level test suite.
			if (topTestSuiteId != null) {
				// Without a loaded top test suite the stop event carries no owner id.
				te.setOwnerId(topTestSuiteId);
			}
			if (FtDebug.DEBUG) {
				debug.debug("Set Stop Event Owner ID: " + topTestSuiteId);
			}
			
			te.setTimestamp(System.currentTimeMillis()); 
			executionHistory.writeExecutionEvent(te);

			// pop the 'started' event's ID, clear the local one
			this.popParentId();
			
			executionHistory.stopLogging();
			
			// Mark it as inactive if it is.
			if (this == current) {
				current = null;
			}
			
			// Mark it as closed.
			isOpen = false;
		} // if
		else { 
			if ( FtDebug.DEBUG ) debug.warning( "ExecutionHistory: close: log closed twice" );
		} // if
	} // closeLog
	
	/**
	 * Does nothing; the events carry their own timestamps.
	 * @param printDateTime the print time.
	 */
	public void setPrintDateTime (boolean printDateTime) {
	} // setPrintDateTime
	
	/**
	 * Writes a message to the log file.  The message is written with
	 * a time stamp in an ExecutionEvent form.
	 *
	 * @param message the message to be written to the log file.
	 */
	public void writeLog(ILogMessage message) {
		// capture the top log result
		setTopResult(message.getResult());
		
		if ( isLoggingEnabled( message.getResult(),
												message.getEvent() ) ) {

			// Must precede addDetails so that image properties have already become file names or
			// strings when they are copied as event properties.
			persistImageProperties(message);
		
			ExecutionEvent ee = createLogEvent(message.getResult(), 
															  message.getEvent(),
															  message.getHeadline(),
															  getNameText(message));
		
			addDetails(message, ee);
			
			executionHistory.writeExecutionEvent(ee);
			
			if ( FtDebug.DEBUG )
				debug.debug("ExecutionHistoryLog: " + ee.toString() );
		} // if
	} // writeLog

	private String getNameText(ILogMessage message) {
		String result = null;
		// Picks which message property supplies the event's name text; codes not listed give null,
		// so the event name or headline is used instead.
		switch( message.getEvent() ) {
			case 0 : // fall through
			case 1 : // fall through
			case 8 : // fall through
			case 10 :
				result=toString(message.getPropertyValue("script_name"));
				break;
			case 2 : // fall through
			case 3 : // fall through 
			case 4 : // fall through
			case 5 : // fall through 
			case 6 : // fall through 
			case 7 :
				result=toString(message.getPropertyValue("name"));
				break;
			case 9 : {
				result=toString(message.getPropertyValue("exception_name"));
				if (result!=null) {
					// An empty exception name is treated as absent.
					result=result.equals("")?null:Message.fmt("log.execution_history.exception", result);
				}
				break;
			}
			default :
				break;
		}
		return result;
	}
	
	private String toString(Object value) {
		return value != null ? value.toString() : null;
	}

	private ExecutionEvent createLogEvent(int severity, int event, 
					String headline, String nameText) {
		ExecutionEvent result = null;
		// Checked before the event is built so the directory is scanned for annotation files only
		// once per event.
		boolean addAnnotations = hasAnnotations();
		// classify as fail/pass for verdictEvent
		if (severity == 0 || severity == 2 ) {
			VerdictEvent vpevent = new VerdictEvent();
			vpevent.setVerdict( severity == 0 ? 2 : 1 );
			vpevent.setReason( 2 );
			result = vpevent;
		} // end if else
		else if ( severity == 1 ) {
			result=new MessageEvent();
			((MessageEvent)result).setSeverity(2); 
		}
		else
		{
			result=new MessageEvent();
			((MessageEvent)result).setSeverity(0); 
		} // end else
		
		if ( addAnnotations ) {
			addAnnotations(result);
		}

		// Event 0 starts a nested script: its name becomes the id prefix and is stacked so event 1
		// can restore the outer name.
		if (event == 0) {
			// capture the script name
			scriptName = nameText;
			// maintain the parent name stack
			pushParentName(nameText);
			String ownerId = this.getOwnerId(nameText);
			if (ownerId != null) {
				result.setOwnerId( ownerId );
				if (FtDebug.DEBUG) {
					debug.debug("Set Script Owner ID: " + ownerId);
				}
				
				// Only the first script with a loadable test suite sets the owner id later used
				// for the stop event.
				if (topTestSuiteId == null) {
					topTestSuiteId = result.getOwnerId();
				}
			}
		}

		// use a timestamp for event uniqueness across a session
		String eventId = scriptName + eventTimestamp + eventCount;
		eventCount++; // update the event counter
		
		String eventName = getEventName(event);
		result.setEventType(getEventType(event));
		
		String eventText = "";
		if ( headline != null ) {
			eventText = headline + " ";
		} else if (eventName != null) {
			eventText = eventName + " ";
		} else {
			eventText = Message.fmt("log.execution_history.misc_event");
		} // end if 
		if (severity == 2) { // handle verdict pass
			result.setText(Message.fmt("log.html.option_vp_pass",
								         eventText));
		}
		else if (severity == 0) { // handle verdict fail
			result.setText(Message.fmt("log.html.option_vp_fail",
								         eventText));
		} else {
			result.setText( eventText );
		} // end if

		if (nameText != null) {
			result.setName(eventName != null ?	(eventName + " : " + nameText) : nameText);
		} else if (eventName != null) {
			result.setName( eventName );
		} else {
			result.setName( headline != null ? headline : Message.fmt("log.execution_history.misc_event"));
		} // end if 

		// Read before any push, so a script-start event's parent is the enclosing container rather
		// than itself.
		result.setParentId( getParentId() );
		result.setId( eventId );
		result.setTimestamp( System.currentTimeMillis() ); 
		
		// push or pop if it's a container event.
		if (event == 0 ) {
			pushParentId( eventId );
			
		} // end if begin container
		else if (event == 1 ) {			
			// Event 1 with no matching event 0 would pop ROOT or an empty stack and fail.
			popParentId();
			popParentName();
			// the ended script's caller, if any, names the next events again
			if (!parentNameStack.isEmpty())
				scriptName = (String)parentNameStack.lastElement();
		} // end if end container
		
		return result;
	} // createLogEvent

	
	// Internal support
	// Maps an RFT event code to an execution history event type; unknown codes get the last entry
	private String getEventType( int event ) {
		String result;
		// Negative or out-of-range codes fall back to the last entry.
		if ( event >= 0 && event < RftExecutionHistoryEventTypes.length )
			result = RftExecutionHistoryEventTypes[event];
		else // default
			result = RftExecutionHistoryEventTypes[RftExecutionHistoryEventTypes.length - 1];
		return result;
	} // getEventType

	public static final String[] RftExecutionHistoryEventTypes = ExecutionHistoryLogConstants.RftExecutionHistoryEventTypes;

	private String getEventName( int event ) {
		// Built lazily and cached statically, so messages are formatted in the locale active at
		// first use.
		if (eventNames == null) {
			eventNames = new String[] {
				Message.fmt("log.execution_history.script_start"),
				Message.fmt("log.execution_history.script_end"),
				Message.fmt("log.execution_history.vp"),
				Message.fmt("log.execution_history.call_script"),
				Message.fmt("log.execution_history.app_start"),
				Message.fmt("log.execution_history.app_end"),
				Message.fmt("log.execution_history.timer_start"),
				Message.fmt("log.execution_history.timer_end"),
				Message.fmt("log.execution_history.config"),
				Message.fmt("log.execution_history.misc_event"),		
				Message.fmt("log.execution_history.gui_action"),	
				Message.fmt("log.execution_history.export_action"),
				null // unnamed events
			};
		} // end if
		
		// The trailing null makes unknown codes, and code 12, unnamed.
		return 	event >= 0 && event < eventNames.length ? eventNames[event] : eventNames[eventNames.length - 1];
	} // getEventName
	private static String[] eventNames = null;
	
	private String getOwnerId( final String script ) {
		String result = null;
		try {
				// Any failure, including an unknown script, gives a null owner id and is only
				// traced in debug mode.
				ITestSuite testSuite = HyadesAssetManager.get().loadTestSuite(rational_ft_impl.getDatastore(), script, false);
				result = testSuite.getId();
				if (FtDebug.DEBUG) {
					debug.debug("Script TestSuite ID: " + result);
				}
		} catch (Throwable t) {
			if (FtDebug.DEBUG) {
				debug.stackTrace("Error loading test suite during playback", t, 1);
			}
		}
		return result;
	}

	private boolean hasAnnotations() {
		boolean result=false;
		File logDir = new File(executionHistory.getLogDirectory());
		File[] files=logDir.listFiles();		
		// listFiles returns null for a missing or unreadable directory; that counts as no files.
		for(int i=0,len=files!=null?files.length:0;i<len;i++) {
			String filename=files[i].getName();
			// Execution history logs are never treated as annotations.
			if (filename!=null && !files[i].isDirectory() && FileManager.getFileType(FileManager.getFileSuffix(filename)) != FileManager.EXECUTION) {
					result = true;
					break;
			}
		}
		return result;
	}

	
	private void addAnnotations( ExecutionEvent ee ) {
		File logDir = new File(executionHistory.getLogDirectory());
		File[] files=logDir.listFiles();
		for(int i=0,len=files!=null?files.length:0;i<len;i++) {
			String filename=files[i].getName();
			if (filename!=null && !files[i].isDirectory() && FileManager.getFileType(FileManager.getFileSuffix(filename)) != FileManager.EXECUTION) {		
				String ext=FileManager.getFileSuffix(filename);
				// Only image-type files, snapshot or user files by prefix, and png files are
				// attached; other files stay in the directory.
				if (FileManager.getFileType(ext) == FileManager.IMAGE || filename.startsWith( "rational_ft_screensnapshot.jpg" ) ||
						filename.startsWith( "rational_ft_user" ) || "png".equalsIgnoreCase(ext)) {
					try {
						EventAnnotation annotation=new EventAnnotation();
						annotation.setFile(files[i]);
						annotation.setContents(annotation.getContents());
						annotation.setType(Message.fmt("log.execution_history.annotation"));
						ee.getAnnotations().add(annotation);	
						if ( FtDebug.DEBUG )
							debug.debug("ExecutionHistoryLog: delete: " + files[i]);
						// Deleting the file keeps it from being attached again to the next event.
						files[i].delete(); 
						if ( FtDebug.DEBUG )
							debug.debug("ExecutionHistoryLog: delete on exit");
					} catch(Exception e) {
						debug.stackTrace("Exception adding annotation ", e, 0);
						// A file that cannot be attached is recorded as a property on the event
						// instead.
						EventProperty p=new EventProperty();
						p.setName("file.load.failure."+filename);
						p.setValue(Message.fmt("log.execution_history.file_annotation_failure",filename,e.getMessage()));	
						ee.getProperties().add(p);
					}
				}
			}
		}
	}
	
	/**
	 * Writes user snapshot images to the log directory and replaces the
	 * property value with the snapshot file name; image metadata values
	 * are replaced with their string form.
	 * @param msg the source event message
	 */
	private void persistImageProperties(ILogMessage msg) {
		Vector properties = msg.getProperties();
		if ( properties != null) {
			for (int i=0, len=properties.size(); i < len; i++) {
				LogMessageProperty lmp = (LogMessageProperty)properties.elementAt(i);
				Object userData = lmp.getValue();
				if (userData != null) {
					if (userData instanceof BufferedImage) {
						String snapshotName = getNextUserSnapshotName();
						String snapshotFile = getLogDirectory() + File.separator + snapshotName;
						try {
							// Written as JPEG into the log directory so the next annotation scan
							// attaches it; on failure the property keeps the image object.
							ImageIO.write((BufferedImage)userData, "jpeg", new File(snapshotFile));
							lmp.setValue(snapshotName);
						}
						catch (Exception ioe) {
							debug.error("Error Adding User Snapshot to ExecutionHistory log: " + ioe.toString());
						}
					} else if (userData instanceof ImageMetadata) {
						lmp.setValue(userData.toString());
					}				
				}
			}		
		} // properties
	}

	/**
	 * Adds the details collected for the event to the event.
	 */
	private void addDetails(ILogMessage msg, ExecutionEvent ee) {
		// Add the properties.
		Vector details = msg.getProperties();
		if ( details != null ) {
			ArrayList properties=ee.getProperties();
			int size=details.size();
			for (int i=0; i < size;i++) {
				LogMessageProperty lmp=(LogMessageProperty)details.elementAt(i);
				String key=lmp.getName();
					// Masked properties are skipped
					if (!lmp.isMasked()) {
						Object val=lmp.getValue();
						// only keep positive line numbers
						if (key.equals("line_number")) {
							if (val==null) {
								continue;
							} else { // validate the value
								int lineNum = -1;
								try {
									// A non-Integer value stays at -1 and is dropped along with
									// zero and negative values.
									lineNum = (Integer)val;
								}
								catch (ClassCastException noop) {
										// noop
								}
								if (lineNum <= 0) {
									continue;
								}
							}
						} else if (key.equals("failure_description") || key.equals("exception_context") || key.equals("exception_stack")||key.equals("exception_message")) {
							// failure details go into the event text
							ee.setText(ee.getText()+"\n"+val); 
							continue; 
						}
						// Map values are dropped; everything else becomes a string property, with
						// null written as "null".
						if (!(val instanceof HashMap)) {
							EventProperty prop=new EventProperty();
							prop.setName(key);
							prop.setValue(val!=null?val.toString():"null");
							properties.add(prop);
						}
					}
				}
			} // end if properties	
	} // addDetails

	/**
	* Returns whether this extension knows how to compare two files of same name
	*/
	public boolean viewerKnowsHowToBringUpComparator() {
		return false;
	} // viewerKnowsHowToBringUpComparator
	
	private Vector parentIdStack = new Vector( 42 );
	
	private String getParentId() { 
		return (String)parentIdStack.get( parentIdStack.size() - 1 ); 
	}
		
	private void pushParentId( String parentId ) {
		if ( FtDebug.DEBUG )
			debug.debug("ExecutionHistoryLog: push: " + parentId);
		parentIdStack.addElement( parentId );
		executionHistory.setParentId(parentId);
	} // pushParentId 

	private void popParentId() {
		int index = parentIdStack.size();
		if ( FtDebug.DEBUG )
			debug.debug("ExecutionHistoryLog: pop: " + parentIdStack.elementAt( index - 1 ));
		parentIdStack.removeElementAt( index - 1 );
		// When the last entry is removed the history receives null as the parent id.
		executionHistory.setParentId(index > 1 ? getParentId() : null );
	} // popParentId
	
	private Vector parentNameStack = new Vector( 42 );
	
	private void pushParentName( String parentName ) {
		parentNameStack.addElement( parentName );
	} // pushParentName 

	private String popParentName() {
		int index = parentNameStack.size();
		return (String)parentNameStack.remove( index - 1 );
	} // popParentName
	
	/**
	 * Convenience class to wrap instantiation of the XML producer
	 *
	 */
	private class ExecutionHistoryAdapter implements IExecutionHistoryLog, IDataProcessorObservable.Observer {
		// the datastore
		private String project = null;
		// the script name
		private String script = null;
		// the log directory
		private String logDirectory = null;
		private String logName = null;
		private boolean isLogComplete = false;
		private XMLExecutionDataProcessor processor = null;
		
		public ExecutionHistoryAdapter( String project, String script, String logDirectory, String logName ) {
			this.project = project;
			this.script = script;
			this.logDirectory = logDirectory;
			this.logName = logName;
		} // ExecutionHistoryAdapter
		
		public void startLogging() {
			initializeLoader();
			ITestSuite testSuite =  HyadesAssetManager.get().loadTestSuite(project , script, true);
			processor = new XMLExecutionDataProcessor();
			processor.addObserver(this);
			// The final true together with the observer lets stopLogging wait for the processor's
			// clean callback.
			processor.setInitData(testSuite, "localhost", logName, logDirectory, true, null, null);

			processor.init();
			// Opening tag matched by the closing tag in stopLogging; events in between are XML
			// fragments.
			writeExecutionEvent("<EXECUTION>");
		} // startLogging
		
		public void stopLogging() {
			writeExecutionEvent("</EXECUTION>");
			try {
				// pick up the name of the log file actually written
				FilenameFilter ff = new FilenameFilter() {
					public boolean accept(File filePath, String filename) {
						// Always returns false; the filter is used only to find the written file
						// and adopt its name in both this adapter and the outer log.
						if (filename.startsWith(logName) && filename.endsWith(LOG_NAME_EXTENSION)) {
							logName = FileManager.stripFileSuffix(filename);
							ExecutionHistoryLog.this.logName = logName;
							if (FtDebug.DEBUG) {
								debug.debug("log : " + filename);
							}
						}
						return false;
					}
				};
				File logLocation = new File(logDirectory);
				logLocation.listFiles(ff);
				processor.dataServerExited();	
				int testDelay = 0;
				// wait up to ten seconds for the processor to finish
				while( !isLogComplete() && testDelay < 10) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						//noop
					}
					testDelay++;
				}
				processor.removeObserver(this);
			} catch (Throwable ft) {
				debug.stackTrace( "ExecutionHistoryLog failure" , ft, 0 );
			}                                                                     
		}

		private static final String ENCODING_FORMAT = "UTF-8";
		/**
		 * Passes an XML fragment to the data processor as UTF-8 bytes.
		 *
		 * @param s the fragment to be written.
		 */
		public void writeExecutionEvent( String s ) {
			if (s != null) {
				byte[] data = null;
				try {
					data = s.getBytes(ENCODING_FORMAT);
				} catch (UnsupportedEncodingException uee) {
					// Falls back to the platform default charset if UTF-8 is unavailable.
					data = s.getBytes();
				}
				processor.loadEvent(data, data.length);
			}
			if (FtDebug.DEBUG) {
				debug.debug("ExecutionHistoryAdapter: " + s);
			}
		} // write

		/**
		 * Writes an event to the log file in XML format.
		 *
		 */
		public void writeExecutionEvent( ExecutionEvent ee ) {
			writeExecutionEvent(ee.toString());
		} // write
		
		public void setParentId( String id ) { 
			//noop
		}
		
		public String getLogDirectory() {
			return logDirectory;
		}
		
		public String getScriptName() {
			return script;
		}
		/**
		 * Initialize the Hyades loader extensions
		 */
		private void initializeLoader() {
			// Runs once per class load; the flag is set even when registration fails, so a failed
			// registration is not retried.
			if (!ExecutionHistoryLog.loadersInitialized) {
				try {
					System.setProperty("eclipse.tptp.application.workspace.mode", "false");					
				} catch (Exception e) {
					debug.stackTrace("Failure initializing WORKSPACE_MODE=false ", e, 0);
				}
				
				// register the event loaders
				try {
					if ( FtDebug.DEBUG )
						debug.debug("ExecutionHistoryLog: initialize LoaderExtensions");
					LoaderExtensions.getInstance().put("typedEvent", (XMLFragmentLoader) Class.forName("org.eclipse.hyades.loaders.common.XMLtypedEventLoader").newInstance());
					LoaderExtensions.getInstance().put("messageEvent", (XMLFragmentLoader) Class.forName("org.eclipse.hyades.loaders.common.XMLmessageEventLoader").newInstance());
					LoaderExtensions.getInstance().put("verdictEvent", (XMLFragmentLoader) Class.forName("org.eclipse.hyades.loaders.common.XMLverdictEventLoader").newInstance());
					LoaderExtensions.getInstance().put("invocationEvent", (XMLFragmentLoader) Class.forName("org.eclipse.hyades.loaders.common.XMLinvocationEventLoader").newInstance());
					LoaderExtensions.getInstance().put("loopEvent", (XMLFragmentLoader) Class.forName("org.eclipse.hyades.loaders.common.XMLloopEventLoader").newInstance());
					LoaderExtensions.getInstance().put("waitEvent", (XMLFragmentLoader) Class.forName("org.eclipse.hyades.loaders.common.XMLwaitEventLoader").newInstance());
					LoaderExtensions.getInstance().put("timedEvent", (XMLFragmentLoader) Class.forName("org.eclipse.hyades.loaders.common.XMLtimedEventLoader").newInstance());
				} catch (Exception e) {
					debug.stackTrace("Failure initializing LoaderExtensions ", e, 0);
				}
				
				ExecutionHistoryLog.loadersInitialized = true;
			}
		}
		
		/**
		 * Synchronized because the processor may call clean from another thread while stopLogging
		 * polls.
		 */
		private synchronized void setLogComplete(boolean val) {
			isLogComplete = val;
		}
		
		private synchronized boolean isLogComplete() {
			return isLogComplete;
		}
		
		public void clean(IDataProcessorObservable obs) {
			setLogComplete(true);		
		}
		
		public void start(IDataProcessorObservable obs) {
			setLogComplete(false);
		}
		
		public void stop(IDataProcessorObservable obs) {
		}	
	}
		
}
