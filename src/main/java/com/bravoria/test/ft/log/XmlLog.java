package com.bravoria.test.ft.log;

import com.ibm.rational.test.ft.web.WebServer;
import com.bravoria.test.ft.services.DatapoolStore;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.services.ImageMetadata;
import com.bravoria.test.ft.services.LogException;
import com.bravoria.test.ft.services.LogExtensionAdapter;
import com.bravoria.test.ft.services.LogManager;
import com.bravoria.test.ft.services.LogMessageProperty;
import com.bravoria.test.ft.sys.OperatingSystem;
import com.bravoria.test.ft.sys.XmlUtfSerializer;
import com.bravoria.test.ft.util.FtClassLoader;
import com.bravoria.test.ft.util.FtDebug;
import com.bravoria.test.ft.util.Message;
import com.bravoria.test.ft.util.OptionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** Log extension that writes the log messages to an xml file.
 * This file is converted to html by an xsl transform operation
*/
 public class XmlLog extends LogExtensionAdapter
{
	private String logDirectory=null;
	private String logFileName=null;
	private XmlUtfSerializer serializer;
	BufferedOutputStream output;
	private Stack callScriptList = new Stack();
	private Stack grpStack = new Stack();
	private Stack grpStackOfStack = new Stack();
	private File logFile = null;
	
	/**
     * debugging class, keeps track of information for debugging this class
     */
    private static FtDebug debug = new FtDebug("xmlLog");	
	private final String EVENT = "Event";
	private final String EVENT_TYPE = "Type";
	private final String EVENT_RESULT = "Result";
	private final String EVENT_HEADLINE = "Headline";
	private final String EVENT_TIMESTAMP = "Timestamp";
	private final String PROPERTY = "Property";
	private final String TESTLOG = "TestLog";
	private final String DATAPOOLSTORE = "dpStore";
	private final String DP_VARIABLE = "dpVariable";
	private final String DP_ITER = "dpIter";
	private final String TRANSFORMATION_RESULT_FILE = "rational_ft_log.html";
	private final String RQM_STYLESHEET = "rational_ft_log_rqm.xsl";
	private final String RFT_STYLESHEET = "rational_ft_log.xsl";
	private final String RQM_ZIP = "log.rftlog";
	private final String NLS = "nl";
	private final String RFT_LOG_LOCALE = "rftLog";
	private final String SCRIPT_START = "Script Start";
	private final String SCRIPT_END = "Script End";
	private final String VP = "Verification Point";
	private final String CALL_SCRIPT = "Call Script";
	private final String APPLICATION_START = "Application Start";
	private final String APPLICATION_END = "Application End";
	private final String TIMER_START = "Timer Start";
	private final String TIMER_END = "Timer End";
	private final String CONFIGURATION = "Configuration";
	private final String EXPORT = "Export Event";
	private final String GENERAL = "General";
	private final String PASS = "PASS";
	private final String FAIL = "FAIL";
	private final String WARNING = "WARNING";
	private final String INFORMATION = "INFORMATION";
	private final String internalImageWidthProperty = "image_width";
	private final String internalImageHeightProperty = "image_height";
	private final String SS_GROUP = "Simplified Script Group";

	public XmlLog()
	{
     	logFileName=null;
     	logDirectory=null;
     	output=null;	
	}
	/**
	  * This method allows you to specify the name of the LogFile
	  * for the current extension
	  */
	  public String getLogFilename()
	  	 { 	 	
	 	   	return "rational_ft_log.xml";
	  	 }
	/**
	  * This method gets called on closing the log.
	  * The extension must do the necessary actions required
	  * to close the Log
	*/	
	public void closeLog()
	{
		try
		{
			if(serializer!=null)
			{
				// The nesting decrement and the end of TestLog pair with the start in initLog. The
				// stream must be flushed and closed before transformToHTML reads the file from
				// disk.
				serializer.decrementNestingLevel();
				serializer.endElement(TESTLOG);
				serializer.endDocument();	
			}
			if (output != null)
			{
		  		output.flush();
		  		output.close();
			}
		} catch (Exception exc) {
		    exc.printStackTrace();
		}
		// The transform, the copying and the zipping each catch their own failures, so closeLog
		// never throws.
		transformToHTML();
		if(!isRQM())
			copyFiles();
		else
			zipFile();
	}
	
	/**
	 * The archive is written into the log directory it zips.
	 */
	private void zipFile() {
		File logDir = new File(getLogDirectory());
		File zipFile = new File(logDir, RQM_ZIP);
		try {
			zipLogFolder(logDir, zipFile);
		
		} catch(Exception e) {
			debug.stackTrace("Error in zipping file", e, 0);
		}
		return;

	}
	
	public void zipLogFolder(File directory, File zipfile)
	{	
	      try {
	    	  OutputStream out = new FileOutputStream(zipfile);
	    	  ZipOutputStream zip = new ZipOutputStream(out);
	    	  zipRecursive(directory, directory, zip);
	    	  zip.finish();
	    	  zip.close();
	    	  out.close();
    	  } catch(IOException e) {
    		  debug.stackTrace("Error in zipping folder", e, 0);
    	  }
    	  return;
	}
	
	public void zipRecursive(File baseDir, File sourceDir, ZipOutputStream zip) {
		URI base = baseDir.toURI();
		   
	      File[] children = sourceDir.listFiles();
	      for(int i = 0; i < children.length; i++) {
	    	  if(children[i] == null) {
	    		  break;
	    	  }
	    	  
	         // Entry names are relative to the base directory, using the "/" separators of the URI
	         // path.
	         String relativePath =  base.relativize(children[i].toURI()).getPath();
	         if(children[i].isDirectory()) {
	        	 
	        	 // A ZIP entry name ending in "/" marks a directory.
	        	 relativePath = relativePath.endsWith("/") ? relativePath : relativePath + "/";
	        	 
	        	 try {
	        		 zip.putNextEntry(new ZipEntry(relativePath));
				} catch (IOException e) {
					debug.stackTrace("Error in recursive zip", e, 0);
				}
	        	// The subdirectory is rebuilt from the base directory and the relative path, so
	        	// nested entries stay relative to the same base.
	        	zipRecursive(baseDir, new File(baseDir.getPath() + System.getProperty("file.separator") + relativePath), zip);
	         } else {
	            int len;
	            byte[] buf = new byte[1024];
	            try {
	            	// the html result and the zip itself are left out of the archive
	            	if(children[i].getAbsolutePath().endsWith(TRANSFORMATION_RESULT_FILE) || children[i].getName().compareTo(RQM_ZIP) == 0) {
	            		
	            	} else {
	            		FileInputStream in = new FileInputStream(children[i]);
	            		zip.putNextEntry(new ZipEntry(relativePath));
		            	while ((len = in.read(buf)) > 0) {
		            		zip.write(buf, 0, len);	            		            		
		            	}
		            	in.close();            		
	            	}                     
	            	zip.closeEntry();	                  	                
	            } catch (Exception ex) {
	               debug.stackTrace("Error in recursive zip", ex, 0);
	            }
	         }
	         
	      }
	}
	
	private ArrayList deepRecurseUnderDirectory(File dir)
	{
		ArrayList fileList = new ArrayList();
		if(dir.exists() && dir.isDirectory())
		{
			File[] list = dir.listFiles();
			for(int i = 0; i < list.length; i++)
			{
				if(list[i].isDirectory())
					fileList.addAll(deepRecurseUnderDirectory(list[i]));
				else
					fileList.add(list[i]);
			}
			return fileList;
		}
		return fileList;
	}
	
	private void transformToHTML()
	{
		try
	      {
	    	  debug.debug("Starting Transformation");
	      
	      // RQM playback uses its own stylesheet. Both are read from the install directory.
	      String styleSheet = isRQM() ? RQM_STYLESHEET : RFT_STYLESHEET;
	      File xsltFile = new File(OperatingSystem.getIvoryInstall(), styleSheet);
	      File resultFile = new File(logFile.getParent(), TRANSFORMATION_RESULT_FILE);
	      // Nothing is written when the stylesheet or the XML log is missing.
	      if(xsltFile.exists() && logFile.exists()){
	    	  FileOutputStream fos = new FileOutputStream(resultFile);
	    	  // The HTML result is written as UTF-8 next to the XML log.
	    	  OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			  PrintWriter pw = new PrintWriter(osw);
	    	  Source xmlLog = new StreamSource(logFile);
	    	  Source xslLog =  new StreamSource(xsltFile);
	    	  Result result = new StreamResult(pw);
	    	  // Generate the transformer.
	    	  TransformerFactory transFact = TransformerFactory.newInstance();
	    	  Transformer trans = transFact.newTransformer(xslLog);
	    	  // Set the parameters into the transform
	    	  setXSLParameters(trans);
	    	  trans.transform(xmlLog, result);	    	  
	    	  pw.close();
	    	  debug.debug("Ending Transformation");
	    	  
	      }
	      }
	      catch(Throwable e)
	      {
	    	  // Throwable is caught so that a transform failure still lets closeLog copy or zip
	    	  // the files.
	    	  debug.stackTrace("Error in Transformation", e, 0);
	      }	
		
	}
	
	private void setXSLParameters(Transformer trans)
	{
		File logAssistiveDir = new File(OperatingSystem.getIvoryInstall(), "Log_Assistive_Files");
		if(logAssistiveDir.exists())
		{
			File nlsDir = new File(logAssistiveDir, NLS);
			if(nlsDir.exists() && nlsDir.isDirectory())
			{
				/**
		    	  *  the localized strings for the stylesheet are read from
		    	  *  the rftLog property files in the nl directory
		    	  **/
				FtClassLoader ftcl = new FtClassLoader(nlsDir.getAbsolutePath());
				try
				{
					// Every key of the rftLog bundle in the nl directory is passed to the
					// stylesheet as a parameter of the same name. Any failure leaves these
					// parameters unset without a message.
					ResourceBundle rb = ResourceBundle.getBundle(RFT_LOG_LOCALE, Locale.getDefault(), ftcl);
					if(rb != null && (rb instanceof PropertyResourceBundle))
					{
						Enumeration keys = rb.getKeys();
						String key = null;
						while(keys.hasMoreElements())
						{
							key = (String)keys.nextElement();
							trans.setParameter(key, rb.getString(key));
						}
					}
				}catch(Exception e){
				}
				
			}
		}
		
		
		String archive = getAppletArchive();
		trans.setParameter("archive", archive);
		// Visual Studio playback uses its own view result message
		if(isVisualStudioPlayback())
		{
			// This reads a parameter that the bundle loop above set, so it has to run after that
			// loop.
			handleVisualStudioMessage(trans);
		}
	}
	
	private static void handleVisualStudioMessage(Transformer trans) {
		if(trans==null) {
			 return;
		 }
		 Object message_vb = trans.getParameter("rft.testlog.rpane.resulttable.vp.viewresult.message.vb");
		 trans.setParameter("rft.testlog.rpane.resulttable.vp.viewresult.message", message_vb);
	}
	
	
	private String getAppletArchive()
	{
		// The web server is enabled so the applet archive URL given to the stylesheet can be
		// served on the configured port.
		WebServer.getInstance().enable();
		int port = OptionManager.getInteger("rt.webserverport");
		return "http://localhost:" + port + "/rational_ft_applets" + ".jar";
	}
	
	/**
	  Initializes the Log, and is called before saving any log messages
	  This is used to serialize the xml
	*/
	public void initLog() throws LogException 
	{
		this.logDirectory=getLogDirectory();
		this.logFileName=getLogFilename();
		if(this.logDirectory!=null) {
			// Without a log directory, the file name is resolved against the working directory.
			logFile = new File(this.logDirectory,this.logFileName);
		} else {
			logFile = new File(this.logFileName);
		}
		try
		{
			FileOutputStream outStream=new FileOutputStream(logFile);
			output = new BufferedOutputStream(outStream);
			if(output!=null)
			{
				// The TestLog root and its nesting increment are undone in closeLog.
				serializer=new XmlUtfSerializer(output,true);
				serializer.startDocument();
				serializer.startElement(TESTLOG,new String[0], true);
				serializer.incrementNestingLevel();
			}
		}
		catch(IOException exc)
		{
			// A failure to open the file is reported as LogException. The serializer then stays
			// null, and writeLog catches the resulting exceptions.
			throw new LogException(Message.fmt("htmltextlog.ioexception", logFile.getPath(), exc.toString()));
	    }
	}
	
	private String getResult(ILogMessage message)
	{
		String result=null;
		// Result codes: 0 is FAIL, 1 is WARNING, 2 is PASS, and any other value is INFORMATION.
		switch (message.getResult())
		{
			case 0:
				result=FAIL;
				break;
			case 1:
				result=WARNING;
				break;
			case 2:
				result=PASS;
				break;
			default:
				result=INFORMATION;
				break;
		}		
		return result;
	}
	private String getEventType(ILogMessage message)
	{
		String eventType=null;
		// Codes 9, 10 and anything above 11 map to General.
		switch (message.getEvent()) 
		{
			case 0:
				eventType=SCRIPT_START;
				break;
			case 1:
				eventType=SCRIPT_END;
				break;
			case 2:
				eventType=VP;
				break;
			case 3:
				eventType=CALL_SCRIPT;
				break;
			case 4:
				eventType=APPLICATION_START;
				break;
			case 5:
				eventType=APPLICATION_END;
				break;
			case 6:
				eventType=TIMER_START;
				break;
			case 7:
				eventType=TIMER_END;
				break;
			case 8:
				eventType=CONFIGURATION;
				break;
			case 11:
				eventType=EXPORT;
				break;
			default:
				eventType=GENERAL;
				break;
		}	
		return eventType;
	}
	
    public void writeLog(ILogMessage message)
    {
        try
        {
			String result = getResult(message);
			String event_type = getEventType(message);
			String headline = getHeadline(message);
			String timestamp = getTimestamp();
			
			//If the event_type of current log event is one among the below events,
			//then the group names are not read for it
			String currentScriptName = getScriptName(message);
			boolean isGroupOp = true;
			ArrayList groupNames = null;
			// Script Start, Script End and Call Script never read group names. The "no groups"
			// branch below therefore never closes groups for them; Script End closes its groups
			// explicitly instead.
			if(event_type.equals(SCRIPT_START) || 
		  			event_type.equals(SCRIPT_END) ||
		  			event_type.equals(CALL_SCRIPT))	{
					isGroupOp = false;

			}
			if(isGroupOp)
				groupNames = getSSGrpName(message);
			
			//Pop the rest of the groups off the stack, these have closed
			if(groupNames == null || groupNames.isEmpty()) {
				
				// A message without group names ends every open Simplified Script Group event,
				// innermost first, before this message's own event is written.
				if(grpStack.size() > 0 && isGroupOp) {
					while(grpStack.size() > 0) {
						 grpStack.pop();
						 serializer.decrementNestingLevel();
						 serializer.endElement(EVENT);
					}
				}				
			} 	
			
			//If Script Ends, but the groups have not closed, then let's find them and pop them all
			if(event_type.equals(SCRIPT_END))
			{
				if(grpStack.size() > 0 ) {
					while(grpStack.size() > 0) {
						grpStack.pop();					
						serializer.decrementNestingLevel();
						serializer.endElement(EVENT);					
					}
				}
				// Each Script Start saved the caller's group stack. Script End restores it so the
				// caller's open groups are matched again by later messages.
				if(!grpStackOfStack.isEmpty()) {
					grpStack=(Stack) grpStackOfStack.pop();
				}
			}
			//if the called script is back on top, end its event (</Event>)
			if(!callScriptList.isEmpty() && currentScriptName != null && ((String) callScriptList.peek()).equalsIgnoreCase(currentScriptName))
			{
				// The comparison ignores case and only looks at the top entry. A pending call
				// script is closed only when its callees have already been closed.
				serializer.decrementNestingLevel();
				serializer.endElement(EVENT);
				callScriptList.pop();
			}
			// Groups are opened only after stale groups and a finished call script have been
			// ended, so the new group events nest inside the right parent.
			if(groupNames != null && groupNames.size()>=1)
			{
				performGroupNamesOperation(groupNames, timestamp, message);
			}
			//each script start gets its own group stack and an iteration event around the script events
			if(event_type.equals(SCRIPT_START))
			{	
				// Each script gets a fresh group stack, so a called script's groups never match or
				// close the caller's groups.
				grpStackOfStack.push(grpStack);
				grpStack = new Stack();
				Integer iterationCount = new Integer(0);
				// The iteration count defaults to 0 when the property is missing or is not an
				// Integer.
				Object tempObject = message.getPropertyValue("script_iter_count");
				if(tempObject!=null && tempObject instanceof Integer)
					iterationCount = (Integer)tempObject;
				serializer.startElement(EVENT, new String[]{DP_ITER, iterationCount.toString()}, true);
				serializer.incrementNestingLevel();
			}
			// Attributes go as alternating name/value pairs. Elements started with true are
			// matched by a later endElement in this class; those started with false are never
			// ended here.
			serializer.startElement(EVENT, new String[]{EVENT_TIMESTAMP,timestamp,EVENT_TYPE,event_type,EVENT_HEADLINE,headline,EVENT_RESULT,result}, true);	        
		  	Vector properties = message.getProperties();
			String propertyName=null;
			Object propertyValue=null;
			
			// Nesting is raised only when there are properties, and is lowered again after the
			// loop. This keeps the increments and decrements paired.
			if( (properties != null ) && (properties.size() > 0) )
			{
			    serializer.incrementNestingLevel();
			  	int size = properties.size();
			  	for(int i=0; i<size; i++)
			  	{
					LogMessageProperty property = (LogMessageProperty)properties.elementAt(i);
					// Masked and null properties are not written to the log.
					if(property!=null && !property.isMasked())
					{
						propertyName=property.getName();
						propertyValue=property.getValue();
						// A null name or value becomes an empty string, so the checks below never
						// see null.
						propertyName = (propertyName!=null)?propertyName:"";
						propertyValue = (property.getValue()!=null)?propertyValue:"";
						if(propertyName!=null && propertyValue!=null)
						{
							if(propertyName.equalsIgnoreCase(DATAPOOLSTORE) && (propertyValue instanceof DatapoolStore))
							{
								persistDatapoolStore((DatapoolStore)propertyValue);
							}
							else if ((propertyValue != null) && (propertyValue instanceof ImageMetadata))
							{
								ImageMetadata imgData = (ImageMetadata) propertyValue;
			                    // An image property carries its own width and height as extra
			                    // attributes next to the image text.
			                    serializer.startElement(PROPERTY, new String[] { removeCTRLMChars(propertyName), removeCTRLMChars(imgData.toString()), removeCTRLMChars(internalImageWidthProperty),
			                            String.valueOf(imgData.getImageWidth()), removeCTRLMChars(internalImageHeightProperty),
			                            String.valueOf(imgData.getImageHeight()) }, false);
							}
							else
							{
								int line = -1;
								//the line number property is only logged when the line is known (greater than 0)
								if (propertyName.equalsIgnoreCase("line_number"))
								{							
									try
									{
										// A line number that is not an Integer leaves line at -1,
										// so the property is skipped.
										line = ((Integer)(propertyValue)).intValue();
									}
									catch(ClassCastException e)
									{
										if(FtDebug.DEBUG)
											debug.stackTrace("Error in type casting line number", e, 2);
									}
									if (line <= 0)
										continue;
								}
								serializer.startElement(PROPERTY,new String[]{removeCTRLMChars(propertyName),removeCTRLMChars(propertyValue.toString())}, false);
							}       			
						}
					}					
			  	}
                serializer.decrementNestingLevel();
			}

			// A Call Script event (event 3) stays open so the called script's messages nest inside
			// it. Its name is pushed and the element is ended when a later message carries the
			// same script name while it is on top of callScriptList. Every other event is ended at
			// once.
			if(message.getEvent()==3)
			{
				if(currentScriptName!=null)
				{
					callScriptList.push(currentScriptName);
					serializer.incrementNestingLevel();
				}
			} else {
				serializer.endElement(EVENT); //need to end every msg except when call script !!!!
			}
					
			// close the iteration event opened at script start
			if(event_type.equals(SCRIPT_END)) {
				serializer.decrementNestingLevel();
            	serializer.endElement(EVENT);
            }
		} catch(Exception exc) {
            exc.printStackTrace();
        }
    }   
    
	private void persistDatapoolStore(DatapoolStore dpStore)
	{
		// The if covers the whole try, so an empty or null store writes nothing, not even an empty
		// dpStore element. Any failure is swallowed and leaves the element possibly unclosed.
		if(dpStore != null && dpStore.getTotalRecords()>0)
		try
		{
			if(serializer != null)
			{
				serializer.startElement(DATAPOOLSTORE, null, true);
				int count = dpStore.getTotalRecords();
				String dpVariable = null;
				String dpValue = null;
				int dpIndex = 0;
				for(;dpIndex < count; dpIndex++)
				{
					dpVariable = dpStore.getDpVariableNameAtIndex(dpIndex);
					dpVariable = removeCTRLMChars(dpVariable);
					// The variable name becomes an attribute name, so spaces are removed.
					dpVariable = removeWhitespace(dpVariable);
					//check whether dpVariable is int type
					try
					{
						// An XML name may not start with a digit. A name that parses as an int is
						// prefixed with the String class name, for example "12" becomes
						// "java.lang.String12" and "-3" becomes "java.lang.String-3".
						Integer.parseInt(dpVariable);
						//parsed successfully, now we have to prepend the string with var-type
						dpVariable = dpVariable.getClass().getName() + dpVariable;
						debug.debug("datapool attribute name is integer");
					}
					catch(Exception e)
					{
						//error encountered while parsing, hence no need to do anything
						debug.debug("datapool attribute name is not integer");
					}
					dpValue = dpStore.getDpVariableValueAtIndex(dpIndex);
					dpValue = removeCTRLMChars(dpValue);
					serializer.startElement(DP_VARIABLE, new String[]{dpVariable, dpValue}, false);
				}
				serializer.endElement(DATAPOOLSTORE);
			}
		}
		catch(Exception e)
		{
			//no need to propogate the failure of Datapool persistence
			//to parent
		}
	}
	
	/**
	 * Only CRLF pairs are reduced. A lone CR is left as it is.
	 */
	private String removeCTRLMChars(String str)
	{
		//CRLF sequences are reduced to LF so that the log transforms
		//to HTML without stray CTRL-M characters
		if (str != null)
			str = str.replace("\r\n","\n");	
		return str;
	}
	
	private String removeWhitespace(String str)
	{
		//to format the datapool variable tags in XML files,
		//removing the whitespaces would help
		if (str != null)
			str = str.replace(" ","");	
		return str;
	}
	
	private String getScriptName(ILogMessage message)
	{
		String scriptName = null;
		Object obj=null;
		Vector properties = message.getProperties();
		if(properties != null)
		  	{
		  		int size = properties.size();
		  		for(int i=0; i<size; i++)
			  	{
			  		LogMessageProperty property = (LogMessageProperty)properties.elementAt(i);
			  		// When both script_id and script_name are present, the last matching property
			  		// in the list wins.
			  		String propName = property.getName();
			  		if( propName!=null && 
			  			(propName.equalsIgnoreCase("script_id") ||
							propName.equalsIgnoreCase("script_name")))
			  		{
			  			obj = property.getValue();
			  			if (obj!=null)
			  				scriptName = obj.toString();
			  		}
			  	}
			}
		return removeCTRLMChars(scriptName);
	}
	private ArrayList getSSGrpName(ILogMessage message)
	{
		Vector properties = message.getProperties();
		Object obj=null;
		if(properties != null)
		  {
				int size = properties.size();
				for(int i=0; i<size; i++)
		  		{
		  			LogMessageProperty property = (LogMessageProperty)properties.elementAt(i);
		  			// When more than one property matches, the last one wins. Its value must be an
		  			// ArrayList; otherwise the cast fails and writeLog drops the message.
		  			if (property.getName().equalsIgnoreCase("simplifiedscript_group_name")) {
		  				obj = property.getValue();
		  			}
		  		}
		  	}
		return (ArrayList) obj;
	}
	
	private String getHeadline(ILogMessage message)
	{
		String headline = message.getHeadline();
		// CRLF is reduced first, so "a\r\nb" becomes "a<br/>b" with no stray CR.
		headline = removeCTRLMChars(headline);
		//each line break is replaced with <br/> so the headline shows correctly in the HTML file
		if (headline != null)
			headline = headline.replace("\n", "<br/>");
		return headline;
	}
    
    private void copyFiles()
	{	
    	// The assistive files go to a directory next to the log directory. Nothing is copied when
    	// that directory cannot be provided.
    	File destDir = getAssistiveDirectory();
		if(destDir !=null  && destDir.exists() && destDir.isDirectory())
		{
			String destination = destDir.getPath(); 
			 copyToDestination(ImageUtil.getResourcePath("passIcon_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("failIcon_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("infoIcon_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("warnIcon_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("vpPass_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("vpFail_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("logTree_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("scriptStart_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("banner.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("product_logo_banner.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("log.css"), destination);
			// custom images in Log Viewer
			 copyToDestination(ImageUtil.getResourcePath("rftcustfail_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("rftcustpass_obj.gif"), destination);
			 copyToDestination(ImageUtil.getResourcePath("rftcustwarn_obj.gif"), destination);
			 // Copy Dojo specified files to the log assistive directory for JS-rendered log viewers .
			 copyToDestination(LogManager.getDojoJSLocation(), destination);
		}
	}
    
    private void copyToDestination(String srcFile, String destDir)
	{
		if(srcFile != null && destDir != null)
		{
			File sourceFile = new File(srcFile);
			File destFile = new File(destDir, sourceFile.getName());
			// Files already present are never overwritten, so the copying runs at most once per
			// destination.
			if(!destFile.exists() && sourceFile.exists())
				OperatingSystem.copyFile(srcFile, destFile.getPath(), true);
		}		
	}	
    
    private File getAssistiveDirectory()
	{		
    	if(logDirectory == null)
			logDirectory = getLogDirectory();
		final File logDir = new File(logDirectory); 
		if(logDir.exists())
		{
			File iconsDirectory = new File(logDir.getParent(), "Log_Assistive_Files");			
			// A plain file with the directory's name is deleted so the directory can be created.
			if(iconsDirectory.exists() && iconsDirectory.isFile())
				iconsDirectory.delete();			
			if(!iconsDirectory.exists())
				iconsDirectory.mkdir();
			return iconsDirectory;
		}
		return null;
	}
    
    private boolean isRQM = false;
    private boolean isRQMCheckSuccess = false;
    
    private boolean isRQM()
    {
    	// The launcher mode is read once and then cached for the rest of the log.
    	if(!isRQMCheckSuccess)
    	{
    		String launcherMode = getScriptPlaybackParams().getLauncher_mode();
    		isRQM = ((launcherMode != null) && (launcherMode.equalsIgnoreCase("rqm")));
    		isRQMCheckSuccess = true;
    	}
    	return isRQM;
    }
    
    /**
	 * <p>Opens the log viewer. Overriding from LogExtensionAdapter to display
	 * the log file that is saved by the logger.</p>
	 * 
     * @return returns a boolean which states if everything went OK or not
	 * @see com.bravoria.test.ft.services.LogExtensionAdapter#openLogViewer()
	 */
	public boolean openLogViewer(){
		if(FtDebug.DEBUG)
			debug.debug("XML Log: opening the log");
		// This returns false when initLog never created the file.
		if(logFile != null && logFile.exists())
			return LogManager.openLog(logFile.getAbsolutePath());
		debug.debug("XML Log: error in opening log viewer");
		return false; //log file has not been created
	}
    
	
	/*Logic to insert groups
	 * 
	 * Initially, make sure the groupNames array contains the groupNames
	 * IF the groupStack is empty
	 * 	add all the groups to the stack
	 * ELSE
	 * 	compare with groupNames
	 * 	if ALL match, break out
	 * 	if the NONE ,or some of them match
	 *  pop off until number match or until stack empty (no matches)
	 *  end those groups at this time
	 *  add new groups
	 *  IF DOES NOT match due to number difference, add to stack
	 */
	private void performGroupNamesOperation(ArrayList groupNames, String timestamp, ILogMessage message)
	{
		// groupNames lists the innermost group first. grpStack holds the outermost group at index
		// 0 and the innermost on top. Example: names [A, B] push B then A, giving a stack of [B,
		// A].
		int i,matches,noOfGrpsInStack,noOfGrps;
		matches = 0;
		i = 0;
		noOfGrpsInStack=grpStack.size();
		noOfGrps=groupNames.size();
		String result = INFORMATION;
		// The script_name property of each group event is the script name cut at the first dot,
		// for example "Test1.java" becomes "Test1". It is empty when no name is found.
		String propertyValue = getScriptName(message);
		if(propertyValue != null)
		{
			int index = propertyValue.indexOf('.');
			if (index >= 0)
				propertyValue = propertyValue.substring(0, propertyValue.indexOf('.'));
		}
		else 
			propertyValue = "";
	  	//Logic to push
		//Case a) add all to the stack
		if(noOfGrpsInStack==0)
		{  
			//loop through the groups in groupNames and open an event for each
			for(int j=noOfGrps-1; j>=0;j--)
			{//starting from the end to the beginning
				try
				{
					// Names are pushed from last to first, so the outermost group is opened first
					// and the events nest outermost to innermost.
					grpStack.push(groupNames.get(j));
					serializer.startElement(EVENT, new String[]{EVENT_TIMESTAMP,timestamp,EVENT_TYPE,SS_GROUP,EVENT_HEADLINE,(groupNames.get(j)).toString(),EVENT_RESULT,result}, true);
					serializer.incrementNestingLevel();
                    serializer.startElement(PROPERTY,new String[]{removeCTRLMChars("script_name"),removeCTRLMChars(propertyValue)}, false);
				}
				catch(IOException e)
				{
					if(FtDebug.DEBUG)
						debug.error("IOException making XML log file" + e);
				}
			}
			return;
		}
		//Case b: If they all match or none of them match
		//works as long as there is no name duplicates
		if (grpStack.get(i) != null && groupNames.get(noOfGrps-i-1) != null)
		{
			// This counts the matching outer groups: stack index i is compared with name index
			// noOfGrps-i-1. Example: stack [B, A] against names [C, A, B] gives matches = 2.
			while(i<noOfGrps && i<noOfGrpsInStack && (grpStack.get(i).equals(groupNames.get(noOfGrps-i-1))))
                	i++;
		}

		matches = i;
		
		try
		{
			//if they all match, break out
			if(matches == noOfGrps && matches == noOfGrpsInStack)
			{
				return;
				//No change needed if they all match because the stack will be fine
				//Remember this group operation is called everytime some additional logging
				//happen within in any specific group including descendants.
			}
			//same number of groups but not all of them match
			if(matches != noOfGrps && noOfGrps == noOfGrpsInStack)
			//eg: grpStack: Group_1(last in), group_2 (first in)
			//groupNames: group_3, group_2, group_1 
			//case:	grpStack (group_1) < groupName (group_3), group2
			{
				int k;
				// With equal counts, the unmatched inner groups are popped and ended, then the
				// remaining names are opened. Example: stack [B, A] against names [X, B] gives
				// matches = 1, so A is popped and X is pushed.
				for(k=0; k<(noOfGrps-matches);k++)
				{
					grpStack.pop(); 
					serializer.decrementNestingLevel();
					serializer.endElement(EVENT);
				}
				for(k=noOfGrps-matches-1;k>=0;k--)
				// the other groups that were not on the group stack, so let's add all to the stack
				{
					grpStack.push(groupNames.get(k)); 
					serializer.startElement(EVENT, new String[]{EVENT_TIMESTAMP,timestamp,EVENT_TYPE,SS_GROUP,EVENT_HEADLINE,(groupNames.get(k)).toString(),EVENT_RESULT,result}, true);
					serializer.incrementNestingLevel();
	                serializer.startElement(PROPERTY,new String[]{removeCTRLMChars("script_name"),removeCTRLMChars(propertyValue)}, false);
				}	
				return;
			} else if (matches == 0) {//need to pop them all
				int j;
				for(j=0;j<noOfGrpsInStack;j++)
				{
					grpStack.pop();
					serializer.decrementNestingLevel();
					serializer.endElement(EVENT);
				}
				
				for(j=noOfGrps-1; j>=0;j--)
				{//starting from the end to the beginning
					grpStack.push(groupNames.get(j));
					serializer.startElement(EVENT, new String[]{EVENT_TIMESTAMP,timestamp,EVENT_TYPE,SS_GROUP,EVENT_HEADLINE,(groupNames.get(j)).toString(),EVENT_RESULT,result}, true);
					serializer.incrementNestingLevel();
					serializer.startElement(PROPERTY,new String[]{removeCTRLMChars("script_name"),removeCTRLMChars(propertyValue)}, false);
				}
				return;	
			}
			//Case c) the number of groups is different
			//end the stacked groups past the matching ones, then add the rest of groupNames to the top of stack
			//eg: grpStack: Group_1(top), group_2
			//groupNames: group_3, [group_2, group_1] 
			//case:	grpStack  < groupNames then add the group3 to the top of the grpStack
			//if the grpStack > groupNames. ie  grpStack: Group_1(top), group_2
			//groupNames: [group_2, group_1]
			else
			{
				// This pops everything above the matched outer groups (possibly nothing), then
				// opens the names not yet on the stack. Example: stack [B, A] against names [C, A,
				// B] pops none and pushes C.
				for(int j=grpStack.size()-matches;j>=1;j--)
				{	//end those groups at this time
					grpStack.pop(); 
					serializer.decrementNestingLevel();
					serializer.endElement(EVENT);
				}
				for(int j=groupNames.size()-matches-1; j>=0;j--)
				//starting from the end to the beginning
				{
					grpStack.push(groupNames.get(j)); 
					serializer.startElement(EVENT, new String[]{EVENT_TIMESTAMP,timestamp,EVENT_TYPE,SS_GROUP,EVENT_HEADLINE,(groupNames.get(j)).toString(),EVENT_RESULT,result}, true);
					serializer.incrementNestingLevel();
                    serializer.startElement(PROPERTY,new String[]{removeCTRLMChars("script_name"),removeCTRLMChars(propertyValue)}, false);
				}	
			}
		}
		catch(IOException e)
		{
			if(FtDebug.DEBUG)
				debug.error("IOException making XML log file" + e);
		}
	}
    
}
