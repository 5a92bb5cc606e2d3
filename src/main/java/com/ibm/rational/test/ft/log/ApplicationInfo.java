/*
 * Holds the settings of one started application, read from the properties of a log message, for
 * later output. The constructor pulls six string properties out of the message, and the
 * package-private accessors hand them to other classes in this package. LogParser's
 * application-info listener reads them from each entry of NewXmlLog's application stack and passes
 * them to XmlFragmentUtility.persistApplication.
 */
package com.ibm.rational.test.ft.log;

import com.bravoria.test.ft.services.ILogMessage;

import java.util.HashMap;

/**
 * Application Info structure.
 */
public class ApplicationInfo {
	private String configuredName;
	private String desc;
	private String domain;
	private String args;
	private String exec;
	private String workDir;
	/**
	 * Not filled by the constructor; it stays null until setCustomProps is called.
	 */
	private HashMap<String, String> customProps;
	
	/**
	 * A null message leaves every field null, and so does any property that is missing or not a
	 * String, because each value is copied only after the instanceof check.
	 */
	public ApplicationInfo(ILogMessage logMessage){
		if(logMessage != null){
			Object obj = logMessage.getPropertyValue("name");
			if(obj != null && obj instanceof String){
				setConfiguredName((String)obj);
			}
			
			obj = logMessage.getPropertyValue("failure_description");
			if(obj != null && obj instanceof String){
				setDesc((String)obj);
			}
			
			obj = logMessage.getPropertyValue("startapp_type");
			if(obj != null && obj instanceof String){
				setDomain((String)obj);
			}
			
			obj = logMessage.getPropertyValue("startapp_executable");
			if(obj != null && obj instanceof String){
				setExec((String)obj);
			}
			
			obj = logMessage.getPropertyValue("startapp_working_directory");
			if(obj != null && obj instanceof String){
				setWorkDir((String)obj);
			}
			
			obj = logMessage.getPropertyValue("startapp_arguments");
			if(obj != null && obj instanceof String){
				setArgs((String)obj);
			}
		}
	}

	final String getConfiguredName() {
		return configuredName;
	}

	final void setConfiguredName(String configuredName) {
		this.configuredName = configuredName;
	}

	final String getDesc() {
		return desc;
	}

	final void setDesc(String desc) {
		this.desc = desc;
	}

	final String getDomain() {
		return domain;
	}

	final void setDomain(String domain) {
		this.domain = domain;
	}

	final String getArgs() {
		return args;
	}

	final void setArgs(String args) {
		this.args = args;
	}

	final String getExec() {
		return exec;
	}

	final void setExec(String exec) {
		this.exec = exec;
	}

	final String getWorkDir() {
		return workDir;
	}

	final void setWorkDir(String workDir) {
		this.workDir = workDir;
	}

	/**
	 * Returns the stored map itself, so changes made by the caller show in this object.
	 */
	final HashMap<String, String> getCustomProps() {
		return customProps;
	}

	final void setCustomProps(HashMap<String, String> customProps) {
		this.customProps = customProps;
	}	
}
