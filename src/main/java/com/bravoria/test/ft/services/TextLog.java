package com.bravoria.test.ft.services;

import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * TextLog is a log extension that writes a simple functional log
 * as a plain text file.
 */
public class TextLog extends LogExtensionAdapter 
{
	/** the fully-qualified path to the log text file */
	private String logFileName = null;

	/** the file descriptor to the output file */
	private PrintWriter outFile = null;

	/** system out flag */
	private boolean isSystemOut = true;

	private boolean printDate = true;

	/** 
	 * creates a new TextLog.
	 * @param theScriptName name of the script
	 * @param theLogName name of the log, or null to use the script name
	 */
	public TextLog(String theScriptName, String theLogName)
	{
		super(theLogName == null? theScriptName : theLogName);
		outFile = new PrintWriter(System.out);
		isSystemOut = true;
	}
	
	public TextLog()
	{
		super();
	}

	/** gets the name of the log file */
	public String getLogFilename() {
		return "rational_ft_log.txt";
	}
	
	/** 
	 * initializes this log extension.
	 * @throws com.bravoria.test.ft.services.LogException 
	 */
	public void initLog() throws LogException
	{
		// A file writer left open by an earlier initLog is closed first.
		if (!isSystemOut)
			outFile.close();
		// Falls back to System.out first, so a failure to open the file below still leaves a
		// usable writer.
		outFile = new PrintWriter(System.out);
		isSystemOut = true;
		// A file name already set is kept, so initLog can be called again without moving the log.
		if (logFileName == null)
			logFileName = ensureLogDirectory()+File.separator+getLogFilename();
		// ensure that we can place a log file here
		FileManager.ensurePath(new File(logFileName));
		try
		{
			outFile = new PrintWriter(new FileOutputStream(logFileName));
		}
		catch(IOException exc)
		{
			throw new LogException(Message.fmt("htmltextlog.ioexception", logFileName, exc.toString()));
		}
		// Set only after the file opened, so closeLog never closes System.out.
		isSystemOut = false;
	}

	/** 
	 * closes this log file.
	 */
	public void closeLog()
	{
		// The shared System.out writer is left open; a file writer is closed and replaced so later
		// writes still go somewhere.
		if(!isSystemOut)
		{
			outFile.close();
			outFile = new PrintWriter(System.out);
			isSystemOut = true;
		}
	}
	
	public void setPrintDateTime(boolean print) {
		printDate = print;
	}

	/**
	 * Adds a log message to the log file. 
	 * @param theMessage a log message
	 */
	public void writeLog(ILogMessage theMessage)
	{
		int result = theMessage.getResult();
		// keep the top result
		setTopResult(result);

		if(isLoggingEnabled(result,theMessage.getEvent()))
		{
			// write the first line of the log entry
			writeLogEntry(result, theMessage.getEvent(), theMessage.getHeadline());
			// now write any details that are contained in the body
			writeDetails(theMessage);
			// write a blank line between entries
			outFile.println("");
			// Flushing after every entry keeps the file complete if the run stops before
			// closeLog().
			outFile.flush();
		}
	}

	/**
	 * writes an entry to the log file
	 * @param theResult TestStatus code
	 * @param theEvent IScriptLogMessage.Event code
	 * @param theHeadline the headline for this log entry
	 */
	private void writeLogEntry(int theResult, int theEvent, String theHeadline)
	{
		StringBuffer it = new StringBuffer(getResultImage(theResult));
		if (printDate)
			it.append(" "+getTimestamp());
		if(theHeadline != null)
		{
			// verification point event: 2 is pass, 0 is fail
			if (theEvent == 2)
			{
				// Results other than pass (2) and fail (0) keep their headline without the
				// verification point note.
				if (theResult == 2)
					theHeadline = Message.fmt("iscriptlog.note_vp_pass", theHeadline);
				else
					if (theResult == 0)
						theHeadline = Message.fmt("iscriptlog.note_vp_fail", theHeadline);
			}
			it.append("   "+theHeadline);
		}
		// The entry line looks like "+++ <pass text> <timestamp>   <headline>", with a three-space
		// gap before the headline.
		outFile.println(it);
	}

	/**
	 * writes all the details from this log message to the log file
	 * @param theMessage the message to write
	 */
	private void writeDetails(ILogMessage theMessage)
	{
		Vector details = theMessage.getProperties();
		if(details == null)
			return;

		int size = details.size();

		for(int i = 0; i < size; i++)
		{
			LogMessageProperty property = (LogMessageProperty)details.elementAt(i);

			// skip over properties we don't want in the report
			if(property.isMasked())
				continue;

			// handle line number 0 and -1 cases
			if(property.getName().equals("line_number")) {
				Object obj = property.getValue();
				if(obj == null) 
					continue;
				// A value that is not an Integer stays at -1 and is skipped by the check below, so
				// only positive line numbers reach the log.
				int value = -1;
				try {value = ((Integer)property.getValue()).intValue();}
				catch (ClassCastException cce) {}
				if(value <= 0) 
					continue;
			}

			else
			if(property.getName().equals("screen_snapshot")) {
				Object it = property.getValue();
				if (it instanceof BufferedImage) {
					// Every screen_snapshot is written to this one fixed file name, so each new
					// snapshot overwrites the file written by the one before it.
					String name = getLogDirectory()+File.separator+"rational_ft_screensnapshot.jpg";
					try {ImageIO.write((BufferedImage)it, "jpeg", new File(name));}
					catch (Exception exc) {
						new FtDebug("text_log").error("Error Adding Snapshot to Text log: "+exc.toString());
						continue;
					}
					outFile.println("\t"+property.getName()+" = "+name);
					continue;
				}
				// An ImageMetadata value is never written to disk here; only its toString() is
				// joined to the log directory to record the image path.
				if (it instanceof ImageMetadata) {
					String name = getLogDirectory()+File.separator+it.toString();
					try {
						outFile.println("\t"+property.getName()+" = "+name);
					}
					catch (Exception exc) {
						new FtDebug("text_log").error("Error Adding Snapshot to Text log: "+exc.toString());
					}
					continue;
				}
			}
			
			else
			if(property.getName().equals("user_screen_snapshot")) {
				Object it = property.getValue();
				if (it instanceof BufferedImage) {
					String name = getLogDirectory()+File.separator+getNextUserSnapshotName();
					try {ImageIO.write((BufferedImage)it, "jpeg", new File(name));}
					catch (Exception exc) {
						new FtDebug("text_log").error("Error Adding User Snapshot to Text log: "+exc.toString());
						continue;
					}
					outFile.println("\t"+property.getName()+" = "+name);
					continue;
				}
				if (it instanceof ImageMetadata) {
					String name = getLogDirectory()+File.separator+it.toString();
					try {
						outFile.println("\t"+property.getName()+" = "+name);
					}
					catch (Exception exc) {
						new FtDebug("text_log").error("Error Adding User Snapshot to Text log: "+exc.toString());
					}
					continue;
				}
			}

			// A property whose value is a HashMap is never printed. This includes line_number
			// entries that passed the check above, and snapshot values that are neither
			// BufferedImage nor ImageMetadata.
			if(!(property.getValue() instanceof HashMap)){
				outFile.println("\t"+property.getName()+" = "+property.getValue());
			}
		}
	}

	/** gets the string version of the result code */
	private String getResultImage(int theResult) {
		switch(theResult)
		{
			case 0 : // fail
				return "*** "+Message.fmt("iscriptlog.fail");
			case 2 : // pass
				return "+++ "+Message.fmt("iscriptlog.pass");
			case 1 : // warning
				return ">>> "+Message.fmt("iscriptlog.warn");
			case 3 : // info
				return "--- "+Message.fmt("iscriptlog.info");
		}

		// This is returned for any result code other than 0 to 3.
		return "??? UNKN";
	}

	/** returns false since we can't tell the viewer to do a before/after */
	public boolean viewerKnowsHowToBringUpComparator()
	{
		return false;
	}

	/**
	 * Opens the log viewer.
	 */
	public boolean openLogViewer()
	{
		if(OperatingSystem.isWindows())
			OperatingSystem.shellExecute(logFileName);
		else
			OperatingSystem.exec("xterm -e vi "+logFileName, ".");

		return true;
	}
}
