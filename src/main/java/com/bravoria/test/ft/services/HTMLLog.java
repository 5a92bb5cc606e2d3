/*
 * Writes a test run log as HTML in two files: a frame page with one table row per logged message,
 * and a frameset page built at close that adds a title frame and a navigation frame. initLog must
 * run first to open the frame page. writeLog then adds rows, writing the page header before the
 * first one. It also collects JavaScript option lines for the failure, warning and
 * verification-point lists, numbered by counters that match the row anchor IDs. closeLog finishes
 * and closes the frame page, writes the frameset page from those buffers, and points the writer
 * back at the console.
 */
package com.bravoria.test.ft.services;

import com.ibm.rational.test.ft.web.WebServer;
import com.bravoria.test.ft.util.FileManager;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

public class HTMLLog extends LogExtensionAdapter {
	private String script = null;
	private String logDirectory = null;
	/**
	 * initLog points this first at the console and then at the frame file, and closeLog points it
	 * back at the console; every _write call goes to whichever target is current.
	 */
	private Writer writer = null;
	/**
	 * Opened and closed inside _writeMainFile, so _writeMain and _writeLineMain work only during
	 * that call.
	 */
	private Writer mainWriter = null;
	/**
	 * True whenever writer is the console; closeLog checks it so the file close and frameset build
	 * happen only after initLog has opened the frame file.
	 */
	private boolean isSystemOut = true;
	private boolean printTime = true;
	/**
	 * Cleared after the first logged entry so initFile writes the page header only once, ahead of
	 * the first row.
	 */
	private boolean firstEntry = true;
	/**
	 * Set by viewResults; endFile reads it to decide whether to add the comparator applet tag at
	 * the end of the page.
	 */
	private boolean viewResultsUsed = false;
	private static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * Written raw to each output stream and flushed before the UTF-8 writer wraps it, so these
	 * bytes come before all text in both files.
	 */
	private static final byte[] utfEightHeader = new byte[]{(byte)0xef, (byte)0xbb, (byte)0xbf};
	/**
	 * Each buffer holds ready-made w2('<OPTION ...>') script lines, one per matching entry, which
	 * are copied as they are into the navigation frame script when the frameset page is written.
	 */
	private StringBuffer navFailures = new StringBuffer("");
	private StringBuffer navWarnings = new StringBuffer("");
	private StringBuffer navVPs = new StringBuffer("");
	/**
	 * The row ID and the option VALUE are built from the same counter value before it is
	 * incremented: the first failure gets ID fail0 and VALUE fail0, which leaves failCount at 1.
	 */
	private int vpCount = 0;
	private int warnCount = 0;
	private int failCount = 0;
	
	/**
	 * Name of the frameset page that openLogViewer opens; it is written into the log directory at
	 * close.
	 */
	public String getLogFilename() {
		return	"rational_ft_log.html";
	}
	
	/**
	 * The navigation script in _writeMainHeader spells this file name out literally in its anchor
	 * jump, so the two must change together.
	 */
	private String getLogFrameFilename() {
		return	"rational_ft_logframe.html";
	}

	public void initLog() throws LogException {
		String logFrameFile = ensureLogDirectory() + File.separator + getLogFrameFilename();
		script = getScriptName();
		// The console writer is set before the file is opened, so if opening throws, writer stays
		// on the console and isSystemOut stays true; closeLog then skips closing the file and
		// building the frameset page.
		writer = new PrintWriter(System.out);
		isSystemOut = true;
		viewResultsUsed = false;
		
		FileOutputStream outFile;
		// Creates any missing parent folders of the frame file before the stream is opened.
		FileManager.ensurePath(new File(logFrameFile));
		try {
			outFile = new FileOutputStream(logFrameFile);
			outFile.write(utfEightHeader);
			outFile.flush();
			writer = new OutputStreamWriter(outFile, "UTF-8");
		} catch (IOException exc) {
			throw new LogException(Message.fmt("htmltextlog.ioexception", logFrameFile, exc.toString())); //$NON-NLS-1$
		}
		isSystemOut = false;
	}

	public void closeLog() {
		// endFile runs in both cases, so without an open file the closing tags go to the console.
		// The frameset page is built after the close because it needs the navigation buffers that
		// every entry has filled.
		endFile();
		if (!isSystemOut) {
			_close();
			_writeMainFile();
			writer = new PrintWriter(System.out); // back to console for system messages
			isSystemOut = true;
		}
	}

	/**
	 * I/O errors are dropped so a failed write never interrupts the test; _flush and _close do the
	 * same.
	 */
	private void _write(String s) {
		try {
			writer.write(s);
		} catch (IOException e) {
			// ignore
		}
	}

	private void _writeLine(String s) {
		_write(s + lineSeparator);
	}

	/**
	 * Replaces the five HTML special characters with entities, so a<b & 'c' becomes a&lt;b &amp;
	 * &#39;c&#39;; a null string throws NullPointerException at s.length().
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * writer is cleared only when close succeeds; after an IOException it keeps the closed writer
	 * until closeLog replaces it with the console.
	 */
	private void _close() {
		try {
			writer.close();
			writer = null;
		} catch (IOException e) {
		}
	}
	
	private void _flush() {
		try {
			writer.flush();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Builds the frameset page in one pass: header bytes first, then the head with its generating
	 * scripts, then the frameset body, then the close. A failure to open raises LogException with
	 * the file name.
	 */
	private void _writeMainFile() {
		String mainFileName = getLogDirectory() + File.separator + getLogFilename();
		FileOutputStream outFile;
		try {
			outFile = new FileOutputStream(mainFileName);
			outFile.write(utfEightHeader);
			outFile.flush();
			mainWriter = new OutputStreamWriter(outFile, "UTF-8");
		} catch (IOException exc) {
			throw new LogException(Message.fmt("htmltextlog.ioexception", mainFileName, exc.toString())); //$NON-NLS-1$
		}
		_writeMainHeader();
		_writeMainBody();
		try {
			mainWriter.close();
		}
		catch (IOException e) {}
	}
	
	/**
	 * The head defines writeTitle and writeNavFrame, which fill the about:blank title and
	 * navigation frames through document.writeln at load time. That is why all their HTML is
	 * written here as JavaScript string literals inside w1(...) and w2(...) calls.
	 */
	private void _writeMainHeader() {
		_writeLineMain("<HTML>");
		_writeLineMain("<HEAD>");
		_writeLineMain("<TITLE>" + Message.fmt("log.html.log_title", script) + "</TITLE>");
		_writeLineMain("<SCRIPT>");
		_writeLineMain("<!--");
		_writeLineMain("function w1(str) { logtitle.document.writeln(str) }");
		_writeLineMain("function w2(str) { navframe.document.writeln(str) }");
		_writeLineMain("function writeTitle()");
		_writeLineMain("{");
		_writeLineMain("	logtitle.document.open(\"text/html\", \"replace\")");
		_writeLineMain("	w1('<HTML>')");
		_writeLineMain("	w1('<HEAD>')");
		_writeLineMain("	w1('<STYLE TYPE=\"text/css\">')");
		_writeLineMain("	w1('<!--')");
		_writeLineMain("	w1('	p {color: #FFFFFF; font-size: 20pt; font-weight: bold}')");
		_writeLineMain("	w1('	select {width: 100%; font-size: 8pt}')");
		_writeLineMain("	w1('//--\\>')");
		_writeLineMain("	w1('</STYLE>')");
		_writeLineMain("	w1('</HEAD>')");
		_writeLineMain("	w1('<BODY BGCOLOR=#0099CC>')");
		_writeLineMain("	w1('<TABLE BORDER=0 WIDTH=\"100%\" HEIGHT=\"100%\"><TR VALIGN=CENTER><TD ALIGN=CENTER><P>" + Message.fmt("log.html.log_caption", script) + "</TD></TR></TABLE>')");
		_writeLineMain("	w1('</BODY>')");
		_writeLineMain("	w1('</HTML>')");
		_writeLineMain("	logtitle.document.close()");
		_writeLineMain("}");
		_writeLineMain("");
		_writeLineMain("function writeNavFrame()");
		_writeLineMain("{");
		_writeLineMain("	navframe.document.open(\"text/html\", \"replace\")");
		_writeLineMain("	w2('<HTML>')");
		_writeLineMain("	w2('<HEAD>')");
		_writeLineMain("	w2('<STYLE TYPE=\"text/css\">')");
		_writeLineMain("	w2('<!--')");
		_writeLineMain("	w2('	div#return {text-decoration: none; font-size: 10pt; color: black;}')");
		_writeLineMain("	w2('	div#return:hover {text-decoration: underline;}')");
		_writeLineMain("	w2('	select {width: 100%; font-size: 8pt}')");
		_writeLineMain("	w2('//--\\>')");
		_writeLineMain("	w2('</STYLE>')");
		_writeLineMain("	w2('<SCRIPT>')");
		_writeLineMain("	w2('<!--')");
		_writeLineMain("	w2('function gotoLogAnchor(hash,text)')");
		_writeLineMain("	w2('{')");
		// The placeholder option holds the none text between &lt; and &gt;, which the browser
		// shows inside angle brackets, so this comparison stops a pick on an empty list from
		// jumping.
		_writeLineMain("	w2('	if (text != \"<" + Message.fmt("log.html.none") + ">\") {')");
		// The hash is an option VALUE such as fail0 or vp3 that matches an ID in the frame page,
		// so the log frame scrolls to that row.
		_writeLineMain("	w2('		parent.log.location.replace(\"rational_ft_logframe.html#\"+hash)')");
		_writeLineMain("	w2('		window.status=text')");
		_writeLineMain("	w2('	} else {')");
		_writeLineMain("	w2('		window.status=\"\"')");
		_writeLineMain("	w2('	}')");
		_writeLineMain("	w2('}')");
		// Clears the selection in the other two lists so only the list just used shows a
		// selection.
		_writeLineMain("	w2('function clearOtherLists(listbox)')");
		_writeLineMain("	w2('{')");
		_writeLineMain("	w2('	if (document.failures.list != listbox)')");
		_writeLineMain("	w2('		document.failures.list.selectedIndex = -1;')");
		_writeLineMain("	w2('	if (document.warnings.list != listbox)')");
		_writeLineMain("	w2('		document.warnings.list.selectedIndex = -1;')");
		_writeLineMain("	w2('	if (document.vps.list != listbox)')");
		_writeLineMain("	w2('		document.vps.list.selectedIndex = -1;')");
		_writeLineMain("	w2('}')");
		_writeLineMain("	w2('//--\\>')");
		_writeLineMain("	w2('</SCRIPT>')");
		_writeLineMain("	w2('</HEAD>')");
		_writeLineMain("	w2('<BODY BGCOLOR=#EEEEEE>')");
		// The three lists are written inside the writeNavFrame body, so their buffered option
		// lines run as part of that function.
		_writeFailureList();
		_writeWarningList();
		_writeVPList();
		_writeLineMain("	w2('</BODY>')");
		_writeLineMain("	w2('</HTML>')");
		_writeLineMain("	navframe.document.close()");
		_writeLineMain("}");
		_writeLineMain("//-->");
		_writeLineMain("</SCRIPT>");
		_writeLineMain("</HEAD>");
	}
	
	/**
	 * The NOFRAMES block links straight to the frame page. The outer frameset's onLoad fills the
	 * 70px title row and the 20% navigation column, while the 80% column loads the frame page
	 * directly.
	 */
	private void _writeMainBody() {
		_writeLineMain("<NOFRAMES>");
		_writeLineMain("<H2>" + Message.fmt("log.html.frame_alert") + "</H2>");
		_writeLineMain("<P>");
		_writeLineMain(Message.fmt("log.html.no_frames") + "</P>");
		_writeLineMain("<A HREF=\"" + getLogFrameFilename() + "\">" + Message.fmt("log.html.non_frame_version") + "</A>");
		_writeLineMain("</NOFRAMES>");
		_writeLineMain("<FRAMESET ROWS=\"70px,*\" FRAMEBORDER=0 onLoad=\"writeTitle(); writeNavFrame();\");>");
		_writeLineMain("  <FRAME NAME=\"logtitle\" SRC=\"about:blank\" TITLE=\"Log Title\">");
		_writeLineMain("  <FRAMESET COLS=\"20%,80%\">");
		_writeLineMain("	<FRAME NAME=\"navframe\" SRC=\"about:blank\" TITLE=\"Navigation Frame\">");
		_writeLineMain("	<FRAME NAME=\"log\" SRC=\"" + getLogFrameFilename() + "\" TITLE=\"Log Frame\">");
		_writeLineMain("  </FRAMESET>");
		_writeLineMain("</FRAMESET>");
		_writeLineMain("</HTML>");
	}
	
	/**
	 * Writes one named form whose select list jumps to the chosen row; when the buffer is empty, a
	 * single option with an empty VALUE stands in.
	 */
	private void _writeFailureList() {
		_writeLineMain("	w2('<FORM NAME=failures>')");
		_writeLineMain("	w2('	<FONT COLOR=darkred><B>" + Message.fmt("log.html.failures") + "</B></FONT><BR>')");
		_writeLineMain("	w2('	<SELECT WIDTH=\"100%\" SIZE=8 NAME=list')");
		_writeLineMain("	w2('	 onChange=\"gotoLogAnchor(this.options[this.selectedIndex].value,this.options[this.selectedIndex].text); clearOtherLists(this);\">')");
		if (navFailures.length() > 0) {
			// _writeMain is used rather than _writeLineMain because each buffered line already
			// ends with a line separator.
			_writeMain(navFailures.toString());
		}
		else {
			_writeLineMain("	w2('<OPTION VALUE=\"\">&lt;" + Message.fmt("log.html.none") + "&gt;</OPTION>')");
		}
		_writeLineMain("	w2('	</SELECT>')");
		_writeLineMain("	w2('</FORM>')");
		_writeLineMain("	w2('</P>')");
	}
	
	/**
	 * Same layout as the failure list, filled from navWarnings.
	 */
	private void _writeWarningList() {
		_writeLineMain("	w2('<FORM NAME=warnings>')");
		_writeLineMain("	w2('	<FONT COLOR=darkgoldenrod><B>" + Message.fmt("log.html.warnings") + "</B></FONT><BR>')");
		_writeLineMain("	w2('	<SELECT WIDTH=\"100%\" SIZE=8 NAME=list')");
		_writeLineMain("	w2('	 onChange=\"gotoLogAnchor(this.options[this.selectedIndex].value,this.options[this.selectedIndex].text); clearOtherLists(this);\">')");
		if (navWarnings.length() > 0) {
			_writeMain(navWarnings.toString());
		}
		else {
			_writeLineMain("	w2('<OPTION VALUE=\"\">&lt;" + Message.fmt("log.html.none") + "&gt;</OPTION>')");
		}
		_writeLineMain("	w2('	</SELECT>')");
		_writeLineMain("	w2('</FORM>')");
		_writeLineMain("	w2('</P>')");
	}
	
	/**
	 * Same layout again, filled from navVPs; the form names failures, warnings and vps are the
	 * ones clearOtherLists refers to.
	 */
	private void _writeVPList() {
		_writeLineMain("	w2('<FORM NAME=vps>')");
		_writeLineMain("	w2('	<FONT COLOR=#222222><B>" + Message.fmt("log.html.vps") + "</B></FONT><BR>')");
		_writeLineMain("	w2('	<SELECT WIDTH=\"100%\" SIZE=8 NAME=list')");
		_writeLineMain("	w2('	 onChange=\"gotoLogAnchor(this.options[this.selectedIndex].value,this.options[this.selectedIndex].text); clearOtherLists(this);\">')");
		if (navVPs.length() > 0) {
			_writeMain(navVPs.toString());
		}
		else {
			_writeLineMain("	w2('<OPTION VALUE=\"\">&lt;" + Message.fmt("log.html.none") + "&gt;</OPTION>')");
		}
		_writeLineMain("	w2('	</SELECT>')");
		_writeLineMain("	w2('</FORM>')");
		_writeLineMain("	w2('</P>')");
	}
	
	/**
	 * Both main-page writers drop IOExceptions and expect mainWriter to be open.
	 */
	private void _writeMain(String s) {
		try {
			mainWriter.write(s);
		} catch (IOException e) {
			// ignore
		}
	}

	private void _writeLineMain(String s) {
		try {
			mainWriter.write(s + lineSeparator);
		} catch (IOException e) {
			// ignore
		}
	}
	
	/**
	 * Controls whether writeLogEntry adds the timestamp cell to later rows.
	 */
	public void setPrintDateTime(boolean print) {
		printTime = print;
	}
	
	/** 
	 *  Adds the message to the log if the Result and Event of the message are allowed by filtering rules.
	 *  
	 *  @param message the message to be logged
	 */
	public void writeLog(ILogMessage message) {

		// setTopResult sees every message's result, including results the filter then keeps off
		// the page.
		int resultCode = message.getResult();
		setTopResult(resultCode);

		if (isLoggingEnabled(message.getResult(),message.getEvent())) {
			writeLogEntry(message.getResult(), message.getEvent(), message.getHeadline());
			writeDetails(message);
			// Flushing after each accepted message keeps the frame file up to date while the test
			// is still running.
			_flush();		
		}
	}

	/*
	 *	1.	result (pass/fail)
	 *	2.	optional time stamp
	 *	3.	headline
	 */	
	private void writeLogEntry(int resultCode, int eventCode, String note) {
		
		// A null headline becomes an empty string, so the escaping and the character iterator
		// below always get a string.
		if (note == null){
			note = "";
		}
		// The page header is written here, before the first row, so a log with no accepted
		// messages gets only the closing tags from endFile.
		if(firstEntry){
			initFile();
			firstEntry = false;
		}
		
		_write("<TR");
		// Rows with event code 2 carry a vp anchor; vpCount has not been incremented yet, so it
		// equals the VALUE given to the matching option below.
		if(eventCode == 2){
			_write(" ID=\"vp" + vpCount + "\"");
		}
		_writeLine(">");
		// The result code picks the cell: 0 fail, 1 warn, 2 pass, 3 an empty cell, and anything
		// else an unknown label; the CLASS names match the styleSheet rules.
		switch (resultCode){
			case 0:
				_write("<TD ");
				// A headline containing Script end marks its cell with the result ID; only fail
				// and pass rows check for it.
				if(note.contains("Script end")) { 
					_write("ID=\"result\" ");
				}
				// Entries with event code 1 get no fail or warn anchor and, further down, no
				// option in those lists.
				if (eventCode != 1) {
					_write("ID=\"fail" + (failCount) + "\" ");
				}
				_writeLine("CLASS=\"fail\">" + Message.fmt("iscriptlog.fail") + "</TD>"); //$NON-NLS-1$
				break;
			case 1:
				_write("<TD ");
				if (eventCode != 1) {
					_write("ID=\"warn" + (warnCount) + "\" ");
				}
				_writeLine("CLASS=\"warn\">" + Message.fmt("iscriptlog.warn") + "</TD>");
				break;
			case 2:
				_write("<TD ");
				if(note.contains("Script end")) { 
					_write("ID=\"result\" ");
				}
				_writeLine(" CLASS=\"pass\">" + Message.fmt("iscriptlog.pass") + "</TD>");
				break;
			case 3:
				_writeLine("<TD>&nbsp;</TD>");
				break;
			default:
				_writeLine("<TD CLASS=\"unkn\">" + Message.fmt("log.html.unknown") + "</TD>");
		}
		
		if (printTime) {
			_writeLine("<TD CLASS=\"time\">" + getTimestamp() + "</TD>");
		}	
		if(note != null){
			// HTML doesn't normally render new line characters, so convert them
			note = escapeHtml(note).replaceAll("(\r\n|\r|\n|\n\r)", "<BR>");
		}	
		if(note != null){
			String headline = note;
			_write("<TD ");
			// For event code 2, only pass and fail results get a VP-specific headline; a warning
			// keeps the plain note.
			if(eventCode == 2){
				if (resultCode == 2) {
					headline = Message.fmt("iscriptlog.note_vp_pass", note); //$NON-NLS-1$
				}
				else if (resultCode == 0) {
					headline = Message.fmt("iscriptlog.note_vp_fail", note); //$NON-NLS-1$
				}
			}
			_writeLine("CLASS=\"note\">" + headline + "</TD>");
		}
		_writeLine("</TR>");
		
		// escape backslashes and single quotes for the JavaScript option lists
		StringBuffer noteBuf = new StringBuffer("");
		// The note here is already HTML-escaped, so this pass only escapes backslashes and single
		// quotes to keep the text valid inside the w2('...') JavaScript string literals of the
		// navigation frame. Double quotes were already turned into &quot; and cannot break the
		// TITLE attribute.
		StringCharacterIterator iter = new StringCharacterIterator(note);
		// Each backslash is doubled and each single quote gets a leading backslash, so C:\x
		// becomes C:\\x.
		char c = iter.first();
		while (c != CharacterIterator.DONE) {
			if (c == '\\') {
				noteBuf.append("\\\\");
			}
			else if (c != '\'') {
				noteBuf.append(c);
			} 
			else {
				noteBuf.append("\\'");
			}
			c = iter.next();
		}
		note = noteBuf.toString();
		// For event code 2, any result other than 2, warnings included, takes the VP failure
		// wording in the VP list.
		if (eventCode == 2) {
			if (resultCode == 2) {
				note = Message.fmt("log.html.option_vp_pass", note);
			}
			else {
				note = Message.fmt("log.html.option_vp_fail", note);
			}
			// vpCount++ supplies the value already used in the row ID and then moves it on.
			navVPs.append("w2('<OPTION TITLE=\"" + note + "\" VALUE=\"vp" + vpCount++ + "\">" + note + "</OPTION>')" + lineSeparator);
		}
		// A failing VP goes into both the VP list and the failure list, and each option points at
		// its own anchor in the same row.
		if (eventCode != 1) {
			switch (resultCode) {
				case 0:
					navFailures.append("w2('<OPTION TITLE=\"" + note + "\" VALUE=\"fail" + failCount++ + "\">" + note + "</OPTION>')" + lineSeparator);
					return;
				case 1:
					navWarnings.append("w2('<OPTION TITLE=\"" + note + "\" VALUE=\"warn" + warnCount++ + "\">" + note + "</OPTION>')" + lineSeparator);
					return;
			}
		}
	}

	/* 
	 * The details section contains
	 * 1.	any properties names and values that were added by the original message creator
	 * 2.   screen snapshot, if one had been taken
	 */
	private void writeDetails(ILogMessage message){

		// Writes nothing when the message has no properties; otherwise each property, except those
		// skipped below, becomes one list item in a full-width row under the entry.
		Vector details = message.getProperties(); 
		LogMessageProperty property;
		Object value;
		String name;
		boolean hasActual = false;
		boolean hasExpected = false;
		
		if(details != null){ 
			int size = details.size();
			_writeLine("<TR><TD COLSPAN=3><UL>");
		
			for (int i=0; i<size; i++) {
				property = (LogMessageProperty)details.elementAt(i);
				name = property.getName();
				// Masked properties are skipped entirely, so they never reach the page or set the
				// actual/expected flags.
				if(!property.isMasked()){
					value = property.getValue();
					// String values are escaped once here, which is why the generic item below
					// does not escape them again.
					if (value instanceof String) {
						value = escapeHtml((String)value);
					}
					if( (value != null) && (value instanceof String) && (((String)value).indexOf('\n') > 0) ){
						int index;
						// Each pass replaces the first remaining newline with <BR>, so a\nb\nc
						// becomes a<BR>b<BR>c after two passes; carriage returns are left in
						// place.
						while ((index = ((String)value).indexOf('\n')) != -1)
						{
							value = ((String)value).substring(0, index) + "<BR>" + ((String)value).substring(index + 1);
						}
					}							
				}else{
					continue;
				}
				// A line number is listed only when it is a positive Integer: null, another type,
				// or a value of zero or less drops the item, while 42 appears as line_number = 42.
				if(name.equals("line_number")){
					if (value == null)
						continue;
					
					int line = -1;
					try {
						line = (Integer)value;
					} catch (ClassCastException e) {
						// ignore
					}
					
					if (line <= 0)
						continue;
				}else if(name.equals("actual")){
					// Actual and expected values are still listed as items; the flags only add the
					// view-results paragraph after the list.
					hasActual = true;
				}else if(name.equals("expected")){
					hasExpected = true;
				}else if(name.equals("screen_snapshot")){
					// The snapshot may be a BufferedImage or an ImageMetadata object
					if(value instanceof BufferedImage){
						// A BufferedImage snapshot is saved under one fixed JPEG name in the log
						// directory and shown as a 160 by 120 thumbnail that links to that file.
						String snapshotFile = getLogDirectory() + File.separator + "rational_ft_screensnapshot.jpg";
					  	try {
							// ImageIO saves the image in plain JPEG (JFIF) format
							ImageIO.write(((BufferedImage) value), "jpeg", new File(snapshotFile));
							// link properly captioned in output HTML file
						  	String anchorText = Message.fmt("htmltextlog.snapshot_link");
						  	_writeLine("<LI><I>" + property.getName() + " = </I><A href=" + "rational_ft_screensnapshot.jpg" + "><IMG src=" + "rational_ft_screensnapshot.jpg" + " height=120" + " width=160" + " align=middle></IMG> " + anchorText + "</A></LI>");					  		
					  	} catch (Exception e) {
					  		//write a message but do not fail the log write.
					    	new FtDebug("html_log").error("Error Adding Snapshot to HTML log: " + e.toString());       
					    }
					}
					// An ImageMetadata snapshot is not saved here; the link and the thumbnail use
					// its getName value as the file reference.
					if(value instanceof ImageMetadata){
						try{
							// link properly captioned in output HTML file
						  	String anchorText = Message.fmt("htmltextlog.snapshot_link");
							_writeLine("<LI><I>" + property.getName() + " = </I><A href=" + ((ImageMetadata)value).getName() + "><IMG src=" + ((ImageMetadata)value).getName() + " height=120" + " width=160" + " align=middle></IMG> " + anchorText + "</A></LI>");
					  	} catch (Exception e) {
					  		//write a message but do not fail the log write.
					    	new FtDebug("html_log").error("Error Adding Snapshot to HTML log: " + e.toString());       
					    }
					}
					// Snapshot items end here so the image object is never printed as text by the
					// generic item below.
					continue;
				}else if(name.equals("user_buffered_snapshot")){
					// Buffered user snapshots are left off the page.
					continue;
				}else if(name.equals("user_screen_snapshot")){
					// The snapshot may be a BufferedImage or an ImageMetadata object
					if(value instanceof BufferedImage){
						// Each user snapshot gets its own file name from getNextUserSnapshotName,
						// unlike the fixed name used for screen snapshots.
						String snapshotFileName = getNextUserSnapshotName();
						String snapshotFile = getLogDirectory() + File.separator + snapshotFileName;
					  	try {
							// ImageIO saves the image in plain JPEG (JFIF) format
							ImageIO.write(((BufferedImage) value), "jpeg", new File(snapshotFile));
							// link properly captioned in output HTML file
						  	float imageWidth =  ((BufferedImage) value).getWidth();
						  	float imageHeight = ((BufferedImage) value).getHeight();
						  	// The longer side is scaled down to 160 pixels with the aspect ratio
						  	// kept: 1280 by 1024 gives a factor of 0.125 and a 160 by 128
						  	// thumbnail, and images up to 160 keep their size.
						  	float maxDimension = imageWidth > imageHeight ? imageWidth : imageHeight;
						  	if(maxDimension != 0f && maxDimension > 160f){
						  		imageWidth = imageWidth * (160f/maxDimension);
						  		imageHeight = imageHeight * (160f/maxDimension);
						  	}
						  	String anchorText = Message.fmt("htmltextlog.snapshot_link");
						  	_writeLine("<LI><I>" + property.getName() + " = </I><A href=" + snapshotFileName + "><IMG src=" + snapshotFileName + " height=" + ((int)imageHeight) + " width=" + ((int)imageWidth) + " align=middle></IMG> " + anchorText + "</A></LI>");					  		
					  	} catch (Exception e) {
					  		//write a message but do not fail the log write.
					    	new FtDebug("html_log").error("Error Adding User Snapshot to HTML log: " + e.toString());       
					    }
					}
					if(value instanceof ImageMetadata){
							// Here the link target comes from toString and the size from the
							// stored image width and height, scaled the same way as above.
							String snapshotFileName = ((ImageMetadata)value).toString();
							try{
							// link properly captioned in output HTML file
						  	float imageWidth =  ((ImageMetadata)value).getImageWidth();
						  	float imageHeight = ((ImageMetadata)value).getImageHeight();
						  	float maxDimension = imageWidth > imageHeight ? imageWidth : imageHeight;
						  	if(maxDimension != 0f && maxDimension > 160f){
						  		imageWidth = imageWidth * (160f/maxDimension);
						  		imageHeight = imageHeight * (160f/maxDimension);
						  	}
						  	String anchorText = Message.fmt("htmltextlog.snapshot_link");
						  	_writeLine("<LI><I>" + property.getName() + " = </I><A href=" + snapshotFileName + "><IMG src=" + snapshotFileName + " height=" + ((int)imageHeight) + " width=" + ((int)imageWidth) + " align=middle></IMG> " + anchorText + "</A></LI>");					  		
					  	} catch (Exception e) {
					  		//write a message but do not fail the log write.
					    	new FtDebug("html_log").error("Error Adding User Snapshot to HTML log: " + e.toString());
					    }
					}
					continue;
				}
				
				// HashMap values are not written to the log
				if (value instanceof HashMap<?,?>){
					continue;
				}else{
					// Names are always escaped; a null value prints as null, and values that are
					// not Strings go through String.valueOf before escaping.
					_writeLine("<LI><I>" + escapeHtml(String.valueOf(property.getName())) + " = </I>" + (value instanceof String ? value : escapeHtml(String.valueOf(value))) + "</LI>");
				}
			}
		    // When either flag was set, the view-results paragraph is written inside the list,
		    // after all items.
		    if(hasActual || hasExpected){
		    	viewResults(message);
		    }
			_writeLine("</UL>");
			_writeLine("</TD></TR>");
		}
    }
		
	/**
	 * Resolved once when the instance is created, so every view-results paragraph shows the same
	 * text.
	 */
	private String viewResults = Message.fmt("log.html.viewresults.messages"); //$NON-NLS-1$
	
	/**
	 * Sets viewResultsUsed so endFile adds the comparator applet; the message argument does not
	 * change the text written.
	 */
	private void viewResults(ILogMessage message)
	{
		viewResultsUsed = true;
		StringBuffer sb = new StringBuffer(512);
		sb.append("\n\n");
		sb.append("<P style=\"color:#FFBF00\">");
		sb.append(viewResults);
		sb.append("</P>");
		_writeLine(sb.toString());
	}

	/**
	 * Appends a single-quoted path with backslashes turned into forward slashes, so C:\vp\a.xml
	 * becomes 'C:/vp/a.xml', or the bare word null when the property is absent, giving a
	 * JavaScript argument.
	 */
	private void appendVP(StringBuffer sb, ILogMessage message, String vpFileType){
		String filename = (String)message.getPropertyValue(vpFileType);
		if(filename == null){
			sb.append("null"); //$NON-NLS-1$
		}
		else{
			sb.append("'"); //$NON-NLS-1$
			sb.append(filename.replace('\\', '/'));
			sb.append("'"); //$NON-NLS-1$
		}
	}
		
	/**
	 * These classes match the ones writeLogEntry writes: fail, warn, pass, unkn, time and note.
	 */
	private void styleSheet(){
		_writeLine("<STYLE TYPE=\"text/css\">");
		_writeLine("<!--");
		_writeLine("  table caption {color: darkblue; font-size: x-large; font-weight: bold}");
		_writeLine("  td {align: left; font-weight: bold}");
		_writeLine("  td.fail {color: darkred; width: 10% }");
		_writeLine("  td.warn {color: darkgoldenrod; width: 10% }");
		_writeLine("  td.pass {color: darkgreen; width: 10% }");
		_writeLine("  td.unkn {color: darkcyan; width: 10% }");
		_writeLine("  td.info {width: 10% }");
		_writeLine("  td.time {width: 30%; font-weight: normal}");
		_writeLine("  td.note {align: left; font-weight: bold}");
		_writeLine("  li {font-weight: normal}");
		_writeLine("-->");
		_writeLine("</STYLE>");
	}
	
	/**
	 * Loads a zero-size comparator applet from the archive served by the local web server; the
	 * comparator script calls it by the name ComparatorApplet.
	 */
	private void applet(){
		String appletArchive = getAppletArchive();
		_writeLine("<APPLET ARCHIVE=\"" + appletArchive + "\" CODE=\"com/ibm/rational/test/ft/applets/HtmlLogComparatorApplet.class\" NAME=\"ComparatorApplet\" WIDTH=0 HEIGHT=0></APPLET>");
	}

	private String getAppletArchive(){
		WebServer.getInstance().enable();
		int port = OptionManager.getInteger("rt.webserverport"); //$NON-NLS-1$

		return "http://localhost:" + port + "/" + "rational_ft_applets.jar";
	}
	
	/**
	 * Defines comparator, which passes its arguments on to the applet; when that call throws, the
	 * alert text depends on whether the browser reports MSIE or a documentMode.
	 */
	private void script(){
		_writeLine("<SCRIPT>");
		_writeLine("<!--");
		_writeLine("function comparator(logDir,base,exp,act)");
		_writeLine("{");
		_writeLine("	try{");
		_writeLine("		document.ComparatorApplet.startComparatorEx(base,exp,act,logDir);");
		_writeLine("	}");
		_writeLine("	catch(e){");
		_writeLine("	if( (navigator.userAgent.indexOf(\"MSIE\") != -1) || (!!document.documentMode == true) )");
		_writeLine("	{"); //$NON-NLS-1$
		_writeLine("		alert(\"" + Message.fmt("log.html.vp_failure1") + "\\n" + Message.fmt("log.html.vp_failure2") + "\");"); //$NON-NLS-1$
		_writeLine("	}");
		_writeLine("	else"); //$NON-NLS-1$
		_writeLine("	{");
		_writeLine("		alert(\"" + Message.fmt("log.html.vp_failure3") + "\");");
		_writeLine("	}");
		_writeLine("	}");
		_writeLine("}");
		_writeLine("//-->"); //$NON-NLS-1$
		_writeLine("</SCRIPT>"); //$NON-NLS-1$
	}
	
	/**
	 * Called from writeLogEntry before the first row; it opens the table that endFile closes, with
	 * the head, styles and comparator script written first.
	 */
	private void initFile(){
		_writeLine("<HTML>");
		_writeLine("<HEAD>");
		_writeLine("<META HTTP-EQUIV=\"charset\" CONTENT=\"utf-8\">");
		_writeLine("<TITLE>" + Message.fmt("log.html.log_title", script) + "</TITLE>");
		
		styleSheet();
		script();
		_writeLine("</HEAD>");
		_writeLine("<BODY>");
		_writeLine("<TABLE WIDTH=\"100%\" border=\"1\" rules=\"rows\" summary=\"" + Message.fmt("log.html.log_table_summary") + "\">");
		_writeLine("<SCRIPT>");
		_writeLine("<!--");
		// The caption is written only when the page is viewed on its own, since inside the
		// frameset the title frame shows the same caption.
		_writeLine("if (self == top)");
		_writeLine("	document.write('<CAPTION>" + Message.fmt("log.html.log_caption", script) + "</CAPTION>')");
		_writeLine("//-->"); //$NON-NLS-1$
		_writeLine("</SCRIPT>"); //$NON-NLS-1$
	}
	
	/**
	 * Closes the table that initFile opened, and adds the applet tag only if some entry produced a
	 * view-results paragraph.
	 */
	private void endFile(){
		
		_writeLine("</TABLE>");
		if(viewResultsUsed){
			applet();
		}
		_writeLine("</BODY>");
		_writeLine("</HTML>");
	}

	public boolean viewerKnowsHowToBringUpComparator() {
		return true;
	}

	/**
	 * Opens the frameset page, not the frame page, through LogManager and returns its result.
	 */
	public boolean openLogViewer() {
		String filename = getLogDirectory() + File.separator + getLogFilename();
		return LogManager.openLog(filename);
	}
}
