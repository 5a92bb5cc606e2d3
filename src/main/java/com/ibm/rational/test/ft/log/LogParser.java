/*
 * Rewrites an XML log by streaming it through a SAX parser and echoing each element and text chunk
 * to a second file with an XmlUtfSerializer, while four tag names get special handling. IterId
 * text is replaced by the matching IterationVerdict from the given map; PreExecutionInfo and
 * PostExecutionInfo gain a summary event from NewXmlLog after their start tag; ApplicationsInfo
 * gains one entry per ApplicationInfo. Callbacks pick a FragmentListener list by qualified tag
 * name, falling back to a copying default. Build the parser, then call parse once; when the
 * document ends, the output file replaces the source log.
 */
package com.ibm.rational.test.ft.log;

import com.bravoria.test.ft.sys.XmlUtfSerializer;
import com.bravoria.test.ft.util.FtDebug;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * LogParser updates XML events with iteration wise verdict for 
 * complex events.
 *
 */
public class LogParser extends DefaultHandler  {
	
	/**
	 * Shared by all instances and created at class load, so the settings in the constructor's null
	 * branch apply only if this field is later set to null; otherwise the factory keeps the
	 * library defaults.
	 */
	static SAXParserFactory parserFactory = SAXParserFactory.newInstance();
	
	final FtDebug debug = new FtDebug("log");
	
	XMLReader xmlReader;
	XmlUtfSerializer serializer;
	BufferedOutputStream  output;
	FileInputStream fis;
	
	/**
	 * Keyed by qualified tag name, and each list holds one listener; element names not in the map
	 * go to defaultListener.
	 */
	HashMap<String, ArrayList<FragmentListener>> fragsListeners;
	ArrayList<FragmentListener> defaultListener;
	/**
	 * Listeners for the last start tag seen; it is null until the first one, which also makes
	 * endElement skip work before then.
	 */
	ArrayList<FragmentListener> currentListeners;
	/**
	 * Maps the text of an IterId element to the verdict written in its place.
	 */
	HashMap<String, IterationVerdict> allVerdictMap;
	File xmlLog;
	File destLog;
	
	NewXmlLog logStruct; 
	
	/**
	 * Open failures are only logged, leaving serializer null; parse then does nothing.
	 */
	public LogParser(File srcLog, File outputFile, HashMap<String, IterationVerdict> verdictMap, NewXmlLog xmlLogStruct) {
		try {
			xmlLog = srcLog;
			allVerdictMap = verdictMap;
			logStruct = xmlLogStruct;
			destLog = outputFile;
						
			//Open the XmlUtfSerializer
			FileOutputStream outStream = new FileOutputStream(destLog);
			// The FileOutputStream above creates or truncates the output file at construction,
			// before anything is parsed.
			output = new BufferedOutputStream(outStream);
		
			if (output != null) {
				serializer = new XmlUtfSerializer(output, true);
			}
		} catch (IOException exc) {
			debug.stackTrace("Error in LogParser", exc, 0);
		}
		
		try {
			if (parserFactory == null) {
				parserFactory = SAXParserFactory.newInstance();
				parserFactory.setNamespaceAware(true);
				parserFactory.setValidating(false);
			}
			
			SAXParser parser = parserFactory.newSAXParser();
			xmlReader = parser.getXMLReader();
			disableExternalEntities(xmlReader);
			xmlReader.setContentHandler(this);	
			// Listeners must exist before parsing, since every callback looks them up in
			// fragsListeners.
			registerFragmentListeners();
		} catch (ParserConfigurationException e) {
			debug.stackTrace("Error in obtaining SAXParser", e, 0);		
		} catch (SAXException e) {
			debug.stackTrace("Error in obtaining SAXParser", e, 0);			
		}
	}
	
	/*
	 * Keeps the parser from resolving external entities and DTDs.
	 * Features the parser does not know are skipped.
	 */
	private static void disableExternalEntities(XMLReader reader) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				// Unknown or unsupported features raise SAXNotRecognizedException or
				// SAXNotSupportedException, both SAXException subclasses.
				reader.setFeature(feature, false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
		}
	}
	
	/**
	 * Does nothing when the source log is missing or the reader or output could not be built, so
	 * the output file stays empty. The streams are closed in every case.
	 */
	public void parse(){
		if(xmlReader != null && xmlLog != null && serializer != null){
			if(xmlLog.exists()){
				try {
					fis = new FileInputStream(xmlLog);
					// Drives all handler callbacks; a parse that reaches the end runs endDocument,
					// which already closes both streams and moves the output over the source.
					xmlReader.parse(new InputSource(fis));
				} catch (FileNotFoundException e) {
					debug.stackTrace("Error in parsing log file", e, 0);
				} catch (IOException e) {
					debug.stackTrace("Error in parsing log file", e, 0);
				} catch (SAXException e) {
					debug.stackTrace("Error in parsing log file", e, 0);
				}
			}
		}
		// This close also covers early exits: a parse error before endDocument, a missing source,
		// or no reader.
		try {
			if (output != null)
				output.close();
			if (fis != null)
				fis.close();
		} catch (IOException e) {
			debug.stackTrace("Error in closing log files", e, 0);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node across several calls; each chunk is trimmed and handled on
		// its own, and whitespace-only chunks such as indentation are dropped and never copied.
		String data = new String(ch, start, length);
		data = data.trim();
		if(data.length() > 0) {
			if(currentListeners != null){
				for(FragmentListener fragLis: currentListeners){
					fragLis.run(data);
				}
			}			
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
		try {
			// Order matters: the serializer finishes, the buffer is flushed and both files are
			// closed before the move, so the moved file holds every byte and the source is no
			// longer open when it is replaced.
			serializer.endDocument();
			
			//Close the output stream
			output.flush();
			output.close();
			//Close input stream
			fis.close();
			
			//Store output file data back to intermediate xml, replacing it
			Files.move(destLog.toPath(), xmlLog.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// An I/O failure at any step skips the rest, including the move, leaving the source
			// log as it was.
			debug.stackTrace("Error in endDocument", e, 0);			
		}
	}

	@Override
	public void startDocument() throws SAXException {
		try {
			// Opens the serializer's document before any element is echoed.
			serializer.startDocument();
		} catch (IOException e) {
			debug.stackTrace("Error in startDocument", e, 0);
		}
		super.startDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(currentListeners != null) {
			// End tags pick their listeners by their own name rather than from currentListeners,
			// so a registered element is closed by its own listener even after nested children.
			for(FragmentListener fragLis : getFragListeners(name)){
				fragLis.endElement(uri, localName, name);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The listener is chosen per start tag and kept until the next one, so text after a nested
		// close goes to the innermost element's listeners; end tags go to their own element's.
		currentListeners = getFragListeners(name);
		if(currentListeners != null){
			for(FragmentListener fragLis : currentListeners){
				fragLis.startElement(uri, localName, name, attributes);
			}
		}
	}
	
	private void registerFragmentListeners() {
		fragsListeners = new HashMap<String, ArrayList<FragmentListener>>();
		FragmentListener genericFragLis = new IterationVerdictListener();
		ArrayList<FragmentListener> fListeners = new ArrayList<LogParser.FragmentListener>(1);
		fListeners.add(genericFragLis);
		// Each fragment name maps to a fresh one-element list; a second listener with the same
		// name would replace the first.
		fragsListeners.put(genericFragLis.getFragmentName(), fListeners);
		
		genericFragLis = new PreExecutionEventFragmentListener();
		fListeners = new ArrayList<LogParser.FragmentListener>(1);
		fListeners.add(genericFragLis);
		fragsListeners.put(genericFragLis.getFragmentName(), fListeners);
		
		genericFragLis = new PostExecutionEventFragmentListener();
		fListeners = new ArrayList<LogParser.FragmentListener>(1);
		fListeners.add(genericFragLis);
		fragsListeners.put(genericFragLis.getFragmentName(), fListeners);
		
		genericFragLis = new ApplicationInfoFragmentListener();
		fListeners = new ArrayList<LogParser.FragmentListener>(1);
		fListeners.add(genericFragLis);
		fragsListeners.put(genericFragLis.getFragmentName(), fListeners);
		
		/*
		 * Since all the XML will be copied, almost all XML elements
		 * will have this event listener.
		 */
		defaultListener = new ArrayList<LogParser.FragmentListener>(1);
		// Its getFragmentName value is never used as a key; the fallback happens in
		// getFragListeners.
		defaultListener.add(new DefaultFragmentListener());
	}
	
	private ArrayList<FragmentListener> getFragListeners(String fragName) {
		ArrayList<FragmentListener> retVal = fragsListeners.get(fragName);
		if(retVal != null){
			return retVal;
		}
		
		return defaultListener;
	}
	
	/**
	 * startElement, run and endElement mirror the SAX callbacks; run receives the trimmed,
	 * non-empty text of the element whose start tag came last.
	 */
	private interface FragmentListener{		
		public void startElement(String uri, String localName, String name,
				Attributes attributes);
		public void run(String data);
		public void endElement(String uri, String localName, String name);
		public String getFragmentName();
	}
	
	private class IterationVerdictListener implements FragmentListener {
		
		public void run(String data) {
			// The IterId tags are neither started nor ended here, so the element itself is dropped
			// from the output; when its text matches a map key the verdict takes its place, and
			// unmatched text is dropped.
			IterationVerdict iterVerdict = allVerdictMap.get(data);
			if(iterVerdict != null) {
				XmlFragmentUtility.persistVerdict(iterVerdict, serializer);
			}
		}
		
		public void endElement(String uri, String localName, String name)
		{
			//Don't do anything. 
		}
		
		public void startElement(String uri, String localName, String name,
				Attributes attributes){
			//Dont' do anything.
		}	
		
		@Override
		public String getFragmentName() {
			return "IterId";
		}
	}
	
	private class PreExecutionEventFragmentListener implements FragmentListener {

		@Override
		public void endElement(String uri, String localName, String name) {
			try {
				// Closes the element opened in startElement; the children in between are copied by
				// the default listener.
				serializer.endElement(name);
			} catch (IOException e) {
				debug.stackTrace("Error in endElement", e, 0);
			}			
		}

		@Override
		public String getFragmentName() {
			return "PreExecutionInfo";
		}

		/**
		 * Text directly inside PreExecutionInfo is not copied.
		 */
		@Override
		public void run(String data) {
			//Don't handle text here. 
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) {
			
			try {
				// The summary event is written right after the start tag, so it comes before any
				// copied children.
				serializer.startElement(name, null, true);
				
				//Output pre-execution event
				XmlFragmentUtility.persistEvent(logStruct.getSummaryEvent("key_pre_execution_start"), 
												serializer, true);
			} catch (IOException e) {
				debug.stackTrace("Error in PreExecutionEventFragmentListener", e, 0);
			}	
		}
	}
	
	private class PostExecutionEventFragmentListener implements FragmentListener{

		@Override
		public void endElement(String uri, String localName, String name) {
				try {
					serializer.endElement(name);
				} catch (IOException e) {
					debug.stackTrace("Error in PostExecutionEventFragmentListener endElement", e, 0);
				}			
		}

		@Override
		public String getFragmentName() {
			return "PostExecutionInfo";
		}

		@Override
		public void run(String data) {
			//Don't handle text here
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) {
			
			try {
				serializer.startElement(name, null, true);
				
				//output post-execution event
				XmlFragmentUtility.persistEvent(logStruct.getSummaryEvent("key_post_execution_end"), 
												serializer, true);
			} catch (IOException e) {
				debug.stackTrace("Error in PostExecutionEventFragmentListener startElement", e, 0);
			}		
		}
	}
	
	private class ApplicationInfoFragmentListener implements FragmentListener {

		@Override
		public void endElement(String uri, String localName, String name) {
				try {
					serializer.endElement(name);
				} catch (IOException e) {
					debug.stackTrace("Error in ApplicatoinInfoFragmentListener endElement", e, 0);
				}							
		}

		@Override
		public String getFragmentName() {
			return "ApplicationsInfo";
		}

		@Override
		public void run(String data) {
			//Don't handle text here
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) {
			try {
				// Every ApplicationInfo in the stack is written after the start tag, in the
				// stack's iteration order, which for Stack runs bottom to top.
				serializer.startElement(name, null, true);
				
				//Get all the settings and output
				Stack<ApplicationInfo> appInfoStack = logStruct.getApplicationsInfo();
				for(ApplicationInfo app : appInfoStack){
					XmlFragmentUtility.persistApplication(app.getConfiguredName(), app.getDesc(), app.getDomain(), app.getArgs(), app.getExec(), app.getWorkDir(), serializer);
				}
			} catch (IOException e) {
			debug.stackTrace("Error in ApplicationInfoFragmentListener startElement", e, 0);
			}		
		}
	}
	
	/*
	 * Default handler will do the default handling of start element and end element and
	 * also a generic text data handling.
	 * 
	 * It is used for every element that has no registered listener.
	 * 
	 */
	private class DefaultFragmentListener implements FragmentListener {

		@Override
		public void endElement(String uri, String localName, String name) {
				try {
					serializer.endElement(name);
				} catch (IOException e) {
					debug.stackTrace("Error in endElement", e, 0);
				}			
		}

		@Override
		public String getFragmentName() {
			return ".*";
		}

		@Override
		public void run(String data) {
			try {
				// Text is written trimmed, so surrounding whitespace from the source is lost.
				serializer.writeUTF(data);
			} catch (IOException e) {
				debug.stackTrace("Error in FragmentListener run", e, 0);
			}
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) {
			
			try {
				serializer.startElement(name, null, true);
			} catch (IOException e) {
				debug.stackTrace("Error in startElement", e, 0);
			}			
		}
		
	}	

}
