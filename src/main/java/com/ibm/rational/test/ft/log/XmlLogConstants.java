/*
 * Holds the XML element names, the event-type and verdict texts, and the timestamp pattern used by
 * the log serializer. The two arrays turn integer codes into text by position, so their order
 * defines what each logged code means. Fields declared in an interface are implicitly public,
 * static and final. The NON-NLS markers tell Eclipse tooling that these literals are not to be
 * translated.
 */
package com.ibm.rational.test.ft.log;

public interface XmlLogConstants {
	
    /**
     * Element names follow; each constant's value is the exact tag text that appears in the log,
     * so changing a value changes the log format.
     */
    public static final String TESTSCRIPT                   = "TestScript";        //$NON-NLS-1$
    public static final String SCRIPT                       = "Script";            //$NON-NLS-1$
    /**
     * Name is reused under Script, Machine, Project, DatapoolInfo, Property and CustomProperties.
     * The reader has to use the parent element to tell them apart.
     */
    public static final String NAME                         = "Name";              //$NON-NLS-1$
    public static final String DESCRIPTION                  = "Description";       //$NON-NLS-1$    
    public static final String TYPE                         = "Type";              //$NON-NLS-1$    
    public static final String VERDICT                      = "Verdict";           //$NON-NLS-1$
    public static final String STATUS                       = "Status";            //$NON-NLS-1$
    public static final String PASSEVENTS                   = "PassEvents";        //$NON-NLS-1$
    public static final String FAILEVENTS                   = "FailEvents";        //$NON-NLS-1$
    public static final String TOTALEVENTS                  = "TotalEvents";       //$NON-NLS-1$
    public static final String WARNEVENTS                   = "WarnEvents";        //$NON-NLS-1$
    public static final String INFOEVENTS                   = "InfoEvents";        //$NON-NLS-1$
    public static final String DATAPOOL_INFO                = "DatapoolInfo";      //$NON-NLS-1$
    public static final String IS_PRIVATE                   = "IsPrivate";         //$NON-NLS-1$
    public static final String IS_ASSOCIATED_TO_SCRIPT      = "IsAssociatedToScript";      //$NON-NLS-1$
    public static final String ITERATION                    = "Iteration";         //$NON-NLS-1$
    public static final String ITERATION_COUNT              = "IterationCount";    //$NON-NLS-1$
    public static final String ID                           = "Id";                //$NON-NLS-1$
    /**
     * A DatapoolStore element holds one DatapoolInfo element followed by a Cells element for each
     * datapool record.
     */
    public static final String DATAPOOL_STORE               = "DatapoolStore";     //$NON-NLS-1$
    /**
     * Each Cells element pairs one DatapoolVariable with its DatapoolValue.
     */
    public static final String CELLS                        = "Cells";             //$NON-NLS-1$
    public static final String DATAPOOL_VARIABLE            = "DatapoolVariable";  //$NON-NLS-1$
    public static final String DATAPOOL_VALUE               = "DatapoolValue";     //$NON-NLS-1$
    /**
     * An Event contains Time, EventType, an optional EventSubType, Description, Headline, Result,
     * LineNumber, SimplifiedScriptLineNumber, a Properties element, and any CustomProperties
     * elements.
     */
    public static final String EVENT                        = "Event";             //$NON-NLS-1$
    public static final String TIME                         = "Time";              //$NON-NLS-1$
    public static final String EVENT_TYPE                   = "EventType";         //$NON-NLS-1$
    public static final String EVENT_SUB_TYPE               = "EventSubType";      //$NON-NLS-1$
    public static final String HEADLINE                     = "Headline";          //$NON-NLS-1$
    public static final String RESULT                       = "Result";            //$NON-NLS-1$    
    public static final String LINE_NUMBER                  = "LineNumber";        //$NON-NLS-1$    
    /**
     * Holds the line number in the simplified script, written only when the message carries an
     * Integer for it.
     */
    public static final String SIMPLIFIED_SCRIPT_LINE_NUMBER   = "SimplifiedScriptLineNumber";   //$NON-NLS-1$
    public static final String SIMPLIFIED_SCRIPT_GROUP         = "SimplifiedScriptGroup";   

    public static final String STARTTIME                    = "StartTime";         //$NON-NLS-1$
    public static final String ENDTIME                      = "EndTime";           //$NON-NLS-1$
    public static final String DURATION                     = "Duration";          //$NON-NLS-1$
    public static final String ITERATION_ID                 = "IterId";            //$NON-NLS-1$
    public static final String PRE_EXECUTION_EVENT          = "PreExecutionInfo";  //$NON-NLS-1$
    public static final String POST_EXECUTION_EVENT         = "PostExecutionInfo";  //$NON-NLS-1$
    public static final String METADATA                     = "Metadata";           //$NON-NLS-1$
    public static final String SUMMARY                      = "Summary";            //$NON-NLS-1$
    public static final String PROJECT                      = "Project";
    public static final String APPLICATION                  = "Application";        //$NON-NLS-1$
    public static final String APPLICATIONS_INFO            = "ApplicationsInfo";   //$NON-NLS-1$
    public static final String CONFIGURED_NAME              = "ConfiguredName";     //$NON-NLS-1$
    public static final String DOMAIN                       = "Domain";             //$NON-NLS-1$
    public static final String ARGS                         = "Args";               //$NON-NLS-1$
    public static final String EXECUTABLE                   = "Executable";         //$NON-NLS-1$
    public static final String WORKINGDIRECTORY             = "WorkingDirectory";   //$NON-NLS-1$

    public static final String MACHINE                      = "Machine";            //$NON-NLS-1$
    public static final String OPERATING_SYSTEM             = "OperatingSystem";    //$NON-NLS-1$
    public static final String USERNAME                     = "Username";            //$NON-NLS-1$
    public static final String PRODUCT_VERSION              = "ProductVersion";     //$NON-NLS-1$
    public static final String MAJOR_VERSION                = "MajorVersion";       //$NON-NLS-1$
    public static final String MINOR_VERSION                = "MinorVersion";       //$NON-NLS-1$
    public static final String RELEASE_VERSION              = "ReleaseVersion";     //$NON-NLS-1$      
    /**
     * CustomProperties wraps one named map-valued property, whose entries are written as Property
     * children.
     */
    public static final String CUSTOM_PROPERTIES            = "CustomProperties";   //$NON-NLS-1$    
    /**
     * The constant name differs from its tag text: standard properties are written under a
     * Properties element.
     */
    public static final String STANDARD_PROPERTIES          = "Properties";         //$NON-NLS-1$
    public static final String PROPERTY                     = "Property";           //$NON-NLS-1$
    public static final String VALUE                        = "Value";              //$NON-NLS-1$  
    

     // Event Types
     public static final String EVENT_TYPE_SCRIPT_START            = "Script Start";          //$NON-NLS-1$
     /**
      * These are the display texts for event codes. Their positions in eventTypes below, not their
      * order here, fix which code each one stands for.
      */
     public static final String EVENT_TYPE_SCRIPT_END              = "Script End";              //$NON-NLS-1$
     public static final String EVENT_TYPE_VERIFICATION_POINT      = "Verification Point";          //$NON-NLS-1$
     public static final String EVENT_TYPE_CALL_SCRIPT             = "Call Script";          //$NON-NLS-1$
     public static final String EVENT_TYPE_APPLICATION_START       = "Application Start";         //$NON-NLS-1$
     public static final String EVENT_TYPE_APPLICATION_END         = "Application End";         //$NON-NLS-1$
     public static final String EVENT_TYPE_TIMER_START             = "Timer Start";          //$NON-NLS-1$
     public static final String EVENT_TYPE_TIMER_END               = "Timer End";            //$NON-NLS-1$
     public static final String EVENT_TYPE_CONFIGURATION           = "Configuration";           //$NON-NLS-1$
     public static final String EVENT_TYPE_GENERAL                 = "General";              //$NON-NLS-1$
     public static final String EVENT_TYPE_APPLICATION_ACTION      = "Application Action";        //$NON-NLS-1$
     public static final String EVENT_TYPE_EXPORT                  = "Export";               //$NON-NLS-1$
     public static final String EVENT_TYPE_CUSTOM                  = "Custom";              //$NON-NLS-1$

    /**
     * PASS and FAIL are the only values written to a Verdict's Status. All four appear as event
     * results through the result array.
     */
    public static final String VERDICT_PASS                 = "PASS";                //$NON-NLS-1$
    public static final String VERDICT_FAIL                 = "FAIL";               //$NON-NLS-1$
    public static final String VERDICT_WARNING              = "WARNING";              //$NON-NLS-1$
    public static final String VERDICT_INFO                 = "INFO";               //$NON-NLS-1$

    /**
     * Index equals the event code: 0 is Script Start, 2 is Verification Point and 12 is Custom.
     * Inserting or reordering entries would change the text written for codes that are already in
     * use.
     */
    static String[] eventTypes = { 
									EVENT_TYPE_SCRIPT_START,
									EVENT_TYPE_SCRIPT_END,
									EVENT_TYPE_VERIFICATION_POINT,
									EVENT_TYPE_CALL_SCRIPT,
									EVENT_TYPE_APPLICATION_START,
									EVENT_TYPE_APPLICATION_END,
									EVENT_TYPE_TIMER_START,
									EVENT_TYPE_TIMER_END,
									EVENT_TYPE_CONFIGURATION,
									EVENT_TYPE_GENERAL,
									EVENT_TYPE_APPLICATION_ACTION,
									EVENT_TYPE_EXPORT,
									EVENT_TYPE_CUSTOM
									};
    
    /**
     * Index equals the result code: 0 is FAIL, 1 is WARNING, 2 is PASS and 3 is INFO. This order
     * differs from the order in which the verdict constants are declared above.
     */
    static String[] result  = {
    							VERDICT_FAIL,
    							VERDICT_WARNING,
    							VERDICT_PASS,
    							VERDICT_INFO
    };
    
    /**
     * Gives a four-digit year, month and day, a literal T, then 24-hour time with milliseconds.
     * The pattern carries no time-zone offset.
     */
    static String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";//$NON-NLS-1$
}
