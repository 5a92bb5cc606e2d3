/*
 * Writes test-run records (script, application, verdict, product version, machine, project,
 * datapool and event) as nested XML elements through a caller-supplied XmlUtfSerializer, using the
 * element names and code tables from XmlLogConstants. Each public method opens a parent element
 * and raises the serializer's nesting level. It then writes text-bearing child elements, lowers
 * the level and closes the parent, so increment and decrement calls must stay paired. persistEvent
 * is the exception: it can leave its Event element open for the caller to finish. A null
 * serializer makes a method return without writing, and IOExceptions are caught inside rather than
 * passed to the caller. The only shared state is one static date formatter, reached through a
 * synchronized accessor.
 */
package com.ibm.rational.test.ft.log;

import com.bravoria.test.ft.services.DatapoolStore;
import com.bravoria.test.ft.services.ILogMessage;
import com.bravoria.test.ft.services.LogMessageProperty;
import com.bravoria.test.ft.sys.XmlUtfSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

/**
 * Internal utility class. It provides static methods to serialize runtime
 * information to xml format in UTF chars.
 *
 */

public class XmlFragmentUtility {

	/**
	 * This method writes the script info to UTF byte array.
	 * 
	 * @param script
	 * @param description
	 * @param type
	 * @param xmlSer    
	 */
	public static void persistScript(String script, String description, String type,
			XmlUtfSerializer xmlSer) {
		// With no serializer there is nowhere to write, so the call is a no-op rather than an
		// error.
		if (xmlSer == null)
			return;

		try {
			// The parent is opened before the nesting level rises, and the level is lowered before
			// the parent is closed. This keeps the children one level deeper than Script.
			xmlSer.startElement(XmlLogConstants.SCRIPT, null, true);
			xmlSer.incrementNestingLevel();

			xmlSer.startElement(XmlLogConstants.NAME, null, true);
			xmlSer.writeUTF(script);
			xmlSer.endElement(XmlLogConstants.NAME);

			// A null or empty description counts as absent. In that case Description is started
			// with false and gets neither text nor an end element. Any other text is written and
			// closed normally.
			boolean descExists = false;
			if (description != null) {
				descExists = !description.equals("");
			}

			xmlSer.startElement(XmlLogConstants.DESCRIPTION, null, descExists);
			if (descExists) {
				xmlSer.writeUTF(description);
				xmlSer.endElement(XmlLogConstants.DESCRIPTION);
			}

			xmlSer.startElement(XmlLogConstants.TYPE, null, true);
			xmlSer.writeUTF(type);
			xmlSer.endElement(XmlLogConstants.TYPE);
			
			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.SCRIPT);
		} catch (IOException e) {
		}

	}

	/**
	 * This method writes the runtime application info to UTF byte array
	 * 
	 * @param configName
	 * @param desc
	 * @param domain
	 * @param args
	 * @param executable
	 * @param workingDir
	 * @param xmlSer
	 */
	public static void persistApplication(String configName, String desc, String domain, String args, String executable,
			 String workingDir, XmlUtfSerializer xmlSer) {
		if (xmlSer == null)
			return;

		try {
			xmlSer.startElement(XmlLogConstants.APPLICATION, null, true);
			xmlSer.incrementNestingLevel();	
			
			xmlSer.startElement(XmlLogConstants.CONFIGURED_NAME, null, true);
			xmlSer.writeUTF(configName);
			xmlSer.endElement(XmlLogConstants.CONFIGURED_NAME);

			// Unlike persistScript, the description here is always written with content true,
			// whatever value desc holds.
			xmlSer.startElement(XmlLogConstants.DESCRIPTION, null, true);
			xmlSer.writeUTF(desc);
			xmlSer.endElement(XmlLogConstants.DESCRIPTION);

			xmlSer.startElement(XmlLogConstants.DOMAIN, null, true);
			xmlSer.writeUTF(domain);
			xmlSer.endElement(XmlLogConstants.DOMAIN);

			xmlSer.startElement(XmlLogConstants.ARGS, null, true);
			xmlSer.writeUTF(args);
			xmlSer.endElement(XmlLogConstants.ARGS);

			xmlSer.startElement(XmlLogConstants.EXECUTABLE, null, true);
			xmlSer.writeUTF(executable);
			xmlSer.endElement(XmlLogConstants.EXECUTABLE);

			xmlSer.startElement(XmlLogConstants.WORKINGDIRECTORY, null, true);
			xmlSer.writeUTF(workingDir);
			xmlSer.endElement(XmlLogConstants.WORKINGDIRECTORY);

			xmlSer.decrementNestingLevel();	
			xmlSer.endElement(XmlLogConstants.APPLICATION);
			
		} catch (IOException e) {
			// The exception is printed and the method returns normally, so the Application element
			// may be left partly written.
			e.printStackTrace();
		}

	}

	/**
	 * This method writes the verdict info to UTF byte array.
	 * 
	 * @param iterVerdict
	 * @param xmlSer
	 */
	public static void persistVerdict(IterationVerdict iterVerdict, XmlUtfSerializer xmlSer) {
		if (xmlSer == null)
			return;

		try {
			xmlSer.startElement(XmlLogConstants.VERDICT, null, true);
			xmlSer.incrementNestingLevel();	
						

			xmlSer.startElement(XmlLogConstants.STATUS, null, true);
			// Status depends only on fail events. For example, 0 fail and 3 warn events give PASS,
			// while 1 fail event gives FAIL whatever the other counts are.
			if (iterVerdict.getFailEvents() > 0)
				xmlSer.writeUTF(XmlLogConstants.VERDICT_FAIL);
			else
				xmlSer.writeUTF(XmlLogConstants.VERDICT_PASS);
			xmlSer.endElement(XmlLogConstants.STATUS);

			xmlSer.startElement(XmlLogConstants.TOTALEVENTS, null, true);
			// Each count is written as decimal text from the long value, for example 12 becomes
			// "12".
			xmlSer.writeUTF(Long.toString(iterVerdict.getTotalEvents()));
			xmlSer.endElement(XmlLogConstants.TOTALEVENTS);

			xmlSer.startElement(XmlLogConstants.PASSEVENTS, null, true);
			xmlSer.writeUTF(Long.toString(iterVerdict.getPassEvents()));
			xmlSer.endElement(XmlLogConstants.PASSEVENTS);

			xmlSer.startElement(XmlLogConstants.FAILEVENTS, null, true);
			xmlSer.writeUTF(Long.toString(iterVerdict.getFailEvents()));
			xmlSer.endElement(XmlLogConstants.FAILEVENTS);

			xmlSer.startElement(XmlLogConstants.WARNEVENTS, null, true);
			xmlSer.writeUTF(Long.toString(iterVerdict.getWarnEvents()));
			xmlSer.endElement(XmlLogConstants.WARNEVENTS);

			xmlSer.startElement(XmlLogConstants.INFOEVENTS, null, true);
			xmlSer.writeUTF(Long.toString(iterVerdict.getInfoEvents()));
			xmlSer.endElement(XmlLogConstants.INFOEVENTS);

			xmlSer.decrementNestingLevel();	
			xmlSer.endElement(XmlLogConstants.VERDICT);
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method writes out the product version info to UTF chars
	 * 
	 * @param majorVersion
	 * @param minorVersion
	 * @param releaseVersion
	 * @param xmlSer
	 */
	public static void persistFtProductVersion(String majorVersion, String minorVersion, String releaseVersion,
			XmlUtfSerializer xmlSer) {

		if (xmlSer == null)
			return;

		try {
			xmlSer.startElement(XmlLogConstants.PRODUCT_VERSION, null, true);
			xmlSer.incrementNestingLevel();
			
			xmlSer.startElement(XmlLogConstants.MAJOR_VERSION, null, true);
			xmlSer.writeUTF(majorVersion);
			xmlSer.endElement(XmlLogConstants.MAJOR_VERSION);

			xmlSer.startElement(XmlLogConstants.MINOR_VERSION, null, true);
			xmlSer.writeUTF(minorVersion);
			xmlSer.endElement(XmlLogConstants.MINOR_VERSION);

			xmlSer.startElement(XmlLogConstants.RELEASE_VERSION, null, true);
			xmlSer.writeUTF(releaseVersion);
			xmlSer.endElement(XmlLogConstants.RELEASE_VERSION);

			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.PRODUCT_VERSION);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method writes out the machine info to UTF bytes
	 * 
	 * @param name
	 * @param OS
	 * @param type
	 * @param xmlSer
	 */
	public static void persistMachine(String name, String OS, String type, XmlUtfSerializer xmlSer) {
		if (xmlSer == null)
			return;

		try {
			xmlSer.startElement(XmlLogConstants.MACHINE, null, true);
			xmlSer.incrementNestingLevel();
			
			// Name is the same element name used under Script, Project and DatapoolInfo. Its
			// parent element gives it its meaning.
			xmlSer.startElement(XmlLogConstants.NAME, null, true);
			xmlSer.writeUTF(name);
			xmlSer.endElement(XmlLogConstants.NAME);

			xmlSer.startElement(XmlLogConstants.OPERATING_SYSTEM, null, true);
			xmlSer.writeUTF(OS);
			xmlSer.endElement(XmlLogConstants.OPERATING_SYSTEM);

			xmlSer.startElement(XmlLogConstants.TYPE, null, true);
			xmlSer.writeUTF(type);
			xmlSer.endElement(XmlLogConstants.TYPE);

			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.MACHINE);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method writes out the project info to UTF bytes
	 * 
	 * @param projectName
	 * @param description
	 * @param xmlSer
	 */
	public static void persistProject(String projectName, String description, XmlUtfSerializer xmlSer) {
		
		if(xmlSer == null)
			return;
		
		try {
			xmlSer.startElement(XmlLogConstants.PROJECT,null, true);
			xmlSer.incrementNestingLevel();
			
			xmlSer.startElement(XmlLogConstants.NAME,null, true);
			xmlSer.writeUTF(projectName);
			xmlSer.endElement(XmlLogConstants.NAME);
			
			xmlSer.startElement(XmlLogConstants.DESCRIPTION,null, true);
			xmlSer.writeUTF(description);
			xmlSer.endElement(XmlLogConstants.DESCRIPTION);	
			
			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.PROJECT);
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * This method writes static and configuration info to the UTF byte array.
	 * 
	 * @param dpName
	 * @param isPrivate
	 * @param isAssociatedtoScript
	 * @param xmlSer
	 */
	public static void persistDatapoolInfo(String dpName, boolean isPrivate, boolean isAssociatedtoScript,
			XmlUtfSerializer xmlSer) {
		if (xmlSer == null)
			return;

		try {
			
			xmlSer.startElement(XmlLogConstants.DATAPOOL_INFO, null, true);
			xmlSer.incrementNestingLevel();
			
			xmlSer.startElement(XmlLogConstants.NAME, null, true);
			xmlSer.writeUTF(dpName);
			xmlSer.endElement(XmlLogConstants.NAME);

			xmlSer.startElement(XmlLogConstants.IS_PRIVATE, null, true);
			// The flags are written as the text "true" or "false".
			xmlSer.writeUTF(Boolean.toString(isPrivate));
			xmlSer.endElement(XmlLogConstants.IS_PRIVATE);

			xmlSer.startElement(XmlLogConstants.IS_ASSOCIATED_TO_SCRIPT, null, true);
			xmlSer.writeUTF(Boolean.toString(isAssociatedtoScript));
			xmlSer.endElement(XmlLogConstants.IS_ASSOCIATED_TO_SCRIPT);

			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.DATAPOOL_INFO);
		} catch (IOException e) {
		}

	}

	/**
	 * This method writes the datapool store along with its metadata to the UTF
	 * byte array
	 * 
	 * @param dpName
	 * @param isPrivate
	 * @param isAssociatedToScript
	 * @param dpStore
	 * @param xmlSer
	 */
	public static void persistDatapoolStore(String dpName, boolean isPrivate, boolean isAssociatedToScript,
			DatapoolStore dpStore, XmlUtfSerializer xmlSer) {

		if (xmlSer == null)
			return;

		try {
			xmlSer.startElement(XmlLogConstants.DATAPOOL_STORE, null, true);
			xmlSer.incrementNestingLevel();			
						
			// persistDatapoolInfo writes its own complete DatapoolInfo element one level inside
			// DatapoolStore. The level is then lowered before the cell data is written.
			persistDatapoolInfo(dpName, isPrivate, isAssociatedToScript,  xmlSer);
			xmlSer.decrementNestingLevel();			
			// persistDatapoolData raises the level again around each cell, so the cells sit at the
			// same depth as DatapoolInfo.
			persistDatapoolData(dpStore, xmlSer);

			xmlSer.endElement(XmlLogConstants.DATAPOOL_STORE);
		} catch (IOException e) {
		}

	}

	/**
	 * This method writes event message to the UTF byte array.
	 * 
	 * @param logMessage
	 * @param xmlSer
	 * @param endEvent
	 */
	public static void persistEvent(ILogMessage logMessage,
			XmlUtfSerializer xmlSer, boolean endEvent) {

		if (xmlSer == null)
			return;

		try {
			
			xmlSer.startElement(XmlLogConstants.EVENT, null, true);
			xmlSer.incrementNestingLevel();
			
			xmlSer.startElement(XmlLogConstants.TIME, null, true);
			// The time written is the moment this element is serialized, taken from the shared
			// formatter.
			xmlSer.writeUTF(getCurrentTimeStamp());
			xmlSer.endElement(XmlLogConstants.TIME);

			xmlSer.startElement(XmlLogConstants.EVENT_TYPE, null, true);
			// The numeric event code is turned into display text by position in
			// XmlLogConstants.eventTypes.
			xmlSer.writeUTF(mapEventType(logMessage.getEvent()));
			xmlSer.endElement(XmlLogConstants.EVENT_TYPE);

			// A null subtype leaves out the EventSubType element entirely. Description, LineNumber
			// and SimplifiedScriptLineNumber are instead started with content false when they have
			// no value.
			String eventSubType = logMessage.getEventSubType();
			if (eventSubType != null) {
				xmlSer.startElement(XmlLogConstants.EVENT_SUB_TYPE, null, true);
				xmlSer.writeUTF(eventSubType);
				xmlSer.endElement(XmlLogConstants.EVENT_SUB_TYPE);
			}

			// getDescription prefers a failure description over a test-case description. Either
			// one must be a String to count.
			String temp = getDescription(logMessage);
			boolean exists = false;
			if (temp != null) {
				exists = true;
			}

			xmlSer.startElement(XmlLogConstants.DESCRIPTION, null, exists);
			if (exists) {
				xmlSer.writeUTF(temp);
				xmlSer.endElement(XmlLogConstants.DESCRIPTION);
			}


			xmlSer.startElement(XmlLogConstants.HEADLINE, null, true);
			xmlSer.writeUTF(logMessage.getHeadline());
			xmlSer.endElement(XmlLogConstants.HEADLINE);

			xmlSer.startElement(XmlLogConstants.RESULT, null, true);
			// The result code is mapped by position in XmlLogConstants.result, for example 2 gives
			// PASS.
			xmlSer.writeUTF(getEventResult(logMessage.getResult()));
			xmlSer.endElement(XmlLogConstants.RESULT);

			
			temp = getLineNumber(logMessage);
			exists = false;
			if (temp != null) {
				exists = true;
			}

			xmlSer.startElement(XmlLogConstants.LINE_NUMBER, null, exists);
			if (exists) {
				xmlSer.writeUTF(temp);
				xmlSer.endElement(XmlLogConstants.LINE_NUMBER);
			}

			temp = getSSLineNumber(logMessage);
			exists = false;
			if (temp != null) {
				exists = true;
			}

			xmlSer.startElement(XmlLogConstants.SIMPLIFIED_SCRIPT_LINE_NUMBER,  null, exists);
			if (exists) {
				xmlSer.writeUTF(temp);
				xmlSer.endElement(XmlLogConstants.SIMPLIFIED_SCRIPT_LINE_NUMBER);
			}

			// The raw Vector may hold any objects. Only LogMessageProperty entries are used.
			Vector props = logMessage.getProperties();
			
			xmlSer.startElement(XmlLogConstants.STANDARD_PROPERTIES, null, true);
			xmlSer.incrementNestingLevel();
			ArrayList<LogMessageProperty> customProps = new ArrayList<>();
			if (props != null) {
				int propCount = props.size();

				for (int i = 0; i < propCount; i++) {
					Object obj = props.get(i);
					// Null entries, other types and masked properties are skipped, so they appear
					// in neither the standard nor the custom output.
					if (obj != null && obj instanceof LogMessageProperty
							&& !((LogMessageProperty) obj).isMasked()) {
						// Custom properties are held back because they belong outside the
						// Properties element. Standard ones are written at once inside it.
						if (((LogMessageProperty) obj).isCustom()){
							customProps.add((LogMessageProperty) obj);
						}else{
							persistProperty((LogMessageProperty) obj, xmlSer);
						}						
					}
				}
			}
			
			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.STANDARD_PROPERTIES);	
			
			// Each held-back custom property becomes its own CustomProperties element, written
			// after Properties closes and still inside Event, in the order they appeared in the
			// Vector.
			if (customProps.size() > 0) {
				int size = customProps.size();
				for (int i = 0; i < size; i++) {
					persistCustomProperty(customProps.get(i), xmlSer);
				}
			}
			
			// With endEvent false, the Event element stays open and the nesting level stays
			// raised. The caller must later lower the level and close Event itself.
			if (endEvent) {
				xmlSer.decrementNestingLevel();
				xmlSer.endElement(XmlLogConstants.EVENT);
			}
		} catch (Exception e) {
			
		}

	}

	/**
	 * Writes one CustomProperties element with the property name and then a Property child for
	 * each map entry. A null property, a null name or a value that is not a HashMap writes
	 * nothing.
	 */
	private static void persistCustomProperty(LogMessageProperty logMsgProp, XmlUtfSerializer xmlSer) {
		if (logMsgProp == null)
			return;

		String propName = logMsgProp.getName();
		if (propName == null) {
			return;
		}

		Object props = logMsgProp.getValue();
		if (props == null || !(props instanceof HashMap)) {
			return;
		}

		try {
			xmlSer.startElement(XmlLogConstants.CUSTOM_PROPERTIES, null, true);
			xmlSer.incrementNestingLevel();

			xmlSer.startElement(XmlLogConstants.NAME, null, true);
			xmlSer.writeUTF(propName);
			xmlSer.endElement(XmlLogConstants.NAME);

			// Keys and values of any type are written as their text.
			HashMap<?, ?> keyVal = (HashMap) props;

			// HashMap gives no set iteration order, so the order of Property children can change
			// between runs.
			for (Object key : keyVal.keySet()) {
				xmlSer.startElement(XmlLogConstants.PROPERTY, null, true);
				xmlSer.incrementNestingLevel();

				xmlSer.startElement(XmlLogConstants.NAME, null, true);
				// A null key or value is passed to writeUTF as null, not as the text "null".
				xmlSer.writeUTF(Objects.toString(key, null));
				xmlSer.endElement(XmlLogConstants.NAME);

				xmlSer.startElement(XmlLogConstants.VALUE, null, true);
				xmlSer.writeUTF(Objects.toString(keyVal.get(key), null));
				xmlSer.endElement(XmlLogConstants.VALUE);

				xmlSer.decrementNestingLevel();
				xmlSer.endElement(XmlLogConstants.PROPERTY);
			}
			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.CUSTOM_PROPERTIES);
		} catch (IOException e) {
		}
		catch (Exception e) {
			
		}

	}

	/**
	 * Writes a Property element only when the name is not null and the value is a String. Any
	 * other property is dropped without output.
	 */
	private static void persistProperty(LogMessageProperty logMsgProp, XmlUtfSerializer xmlSer) {
		if (logMsgProp == null)
			return;

		String propName = logMsgProp.getName();
		Object objValue = logMsgProp.getValue();

		try {
			if (objValue != null && (objValue instanceof String) && (propName != null)) {

				xmlSer.startElement(XmlLogConstants.PROPERTY, null, true);
				xmlSer.incrementNestingLevel();
				
				xmlSer.startElement(XmlLogConstants.NAME, null, true);
				xmlSer.writeUTF(propName);
				xmlSer.endElement(XmlLogConstants.NAME);

				xmlSer.startElement(XmlLogConstants.VALUE, null, true);
				xmlSer.writeUTF((String) objValue);
				xmlSer.endElement(XmlLogConstants.VALUE);

				xmlSer.decrementNestingLevel();
				xmlSer.endElement(XmlLogConstants.PROPERTY);
			}
		} catch (IOException e) {
		}

	}

	/**
	 * Reads the simplified-script line number property. Only an Integer value counts, for example
	 * 42 gives "42"; a missing or non-Integer value gives null, and the caller then writes an
	 * empty element.
	 */
	private static String getSSLineNumber(ILogMessage logMessage) {
		if (logMessage != null) {
			Object obj = logMessage.getPropertyValue("simplifiedscript_line_number");
			if (obj != null && obj instanceof Integer) {
				return ((Integer) obj).toString();
			}
		}
		return null;
	}

	/**
	 * Works the same way as getSSLineNumber but reads the line_number property.
	 */
	private static String getLineNumber(ILogMessage logMessage) {
		if (logMessage != null) {
			Object obj = logMessage.getPropertyValue("line_number");
			if (obj != null && obj instanceof Integer) {
				return ((Integer) obj).toString();
			}
		}
		return null;
	}

	/**
	 * There is no range check. A code outside 0 to 3 throws, and persistEvent's catch absorbs it,
	 * ending that event's output early.
	 */
	private static String getEventResult(int resultCode) {
		return XmlLogConstants.result[resultCode];
	}

	/**
	 * failure_description wins when both properties are Strings. A non-String failure description
	 * falls through to testcase_description, and null is returned when neither is a String.
	 */
	private static String getDescription(ILogMessage logMessage) {
		if (logMessage != null) {
			Object obj = logMessage.getPropertyValue("failure_description");
			if (obj != null && obj instanceof String) {
				return (String) obj;
			}

			obj = logMessage.getPropertyValue("testcase_description");
			if (obj != null && obj instanceof String) {
				return (String) obj;
			}
		}
		return null;
	}

	/**
	 * A code outside 0 to 12 throws in the same way as in getEventResult, and persistEvent's catch
	 * handles it.
	 */
	private static String mapEventType(int eventCode) {
		return XmlLogConstants.eventTypes[eventCode];
	}
	
	/**
	 * SimpleDateFormat keeps internal state and is not thread-safe, so this single shared instance
	 * is only used through the synchronized method below.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat( XmlLogConstants.dateTimePattern );
	

	/**
	 * The synchronization on the class lets concurrent event writers share the formatter. The time
	 * is formatted in the JVM's default time zone.
	 */
	static synchronized String getCurrentTimeStamp() {
		return sdf.format(Calendar.getInstance().getTime());		
	}

	//private methods for writing individual elements
	private static void persistDatapoolCell(String variableName, String variableValue, XmlUtfSerializer xmlSer) {

		if (xmlSer == null)
			return;

		try {
			
			// Each cell is a Cells element holding one variable name and its value as text.
			xmlSer.startElement(XmlLogConstants.CELLS, null, true);
			xmlSer.incrementNestingLevel();
			
			xmlSer.startElement(XmlLogConstants.DATAPOOL_VARIABLE, null, true);
			xmlSer.writeUTF(variableName);
			xmlSer.endElement(XmlLogConstants.DATAPOOL_VARIABLE);

			xmlSer.startElement(XmlLogConstants.DATAPOOL_VALUE, null, true);
			xmlSer.writeUTF(variableValue);
			xmlSer.endElement(XmlLogConstants.DATAPOOL_VALUE);

			xmlSer.decrementNestingLevel();
			xmlSer.endElement(XmlLogConstants.CELLS);

		} catch (IOException e) {
		}

	}

	/**
	 * Writes one cell for each record index. Nothing is written when the store is null or reports
	 * zero records. Any exception from the store or serializer stops the loop, leaving the cells
	 * written so far.
	 */
	private static void persistDatapoolData(DatapoolStore dpStore, XmlUtfSerializer xmlSer) {

		try {			
			if (xmlSer == null || dpStore == null)
				return;
			
			// The count is read once, so index runs from 0 to count minus 1. A count of 0 or less
			// writes no cells.
			int count = dpStore.getTotalRecords();
			int index = 0;
			while (index < count) {
				
				// The level is raised before each cell and lowered after it. This keeps the cells
				// one level inside DatapoolStore after persistDatapoolStore has lowered it.
				xmlSer.incrementNestingLevel();
				persistDatapoolCell(dpStore.getDpVariableNameAtIndex(index), dpStore.getDpVariableValueAtIndex(index),
						xmlSer);
				xmlSer.decrementNestingLevel();
				index++;
			}
		} catch (Exception e) {
		}

	}
}
