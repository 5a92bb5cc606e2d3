/*
 * Counts the fail, pass, warning and info events of one iteration of a complex event, plus their
 * total. Every count is also forwarded to an iteration of the enclosing group, so outer groups add
 * up all nested results. GroupVerdict keeps these on a stack, feeds them per log message, marks
 * them complete and tags them with an iteration id.
 */
package com.ibm.rational.test.ft.log;

/**
 * Data structure to hold iteration wise verdict for an event
 */
public class IterationVerdict {
	final long getTotalEvents() {
		return totalEvents;
	}

	final long getFailEvents() {
		return failEvents;
	}

	final long getPassEvents() {
		return passEvents;
	}

	final long getInfoEvents() {
		return infoEvents;
	}

	final long getWarnEvents() {
		return warnEvents;
	}

	private long totalEvents;
	private long failEvents;
	private long passEvents;
	private long infoEvents;
	private long warnEvents;
	private IterationVerdict parentVerdict;
	
	/**
	 * The parent link is the parent group's current iteration at creation time; fetching it may
	 * push a fresh iteration on that group's stack if its top one is complete.
	 */
	IterationVerdict(GroupVerdict gV) {
		totalEvents = 0;
		failEvents = 0;
		passEvents = 0;
		infoEvents = 0;
		warnEvents = 0;
		
		if(gV != null) {
			parentVerdict = gV.getCurrentIteration(); 
		}
	}

	void incrementFailEvent() {
		// Each increment climbs the whole parent chain: one fail two groups deep adds 1 to fail
		// and total here, in the parent and in the grandparent.
		failEvents ++;
		incrementTotalEvents();
		incrementParentFailEvent();
	}

	void incrementPassEvent() {
		passEvents ++;
		incrementTotalEvents();
		incrementParentPassEvent();
	}
	
	void incrementWarningEvents(){
		warnEvents ++;
		incrementTotalEvents();
		incrementParentWarnEvent();
	}

	void incrementInfoEvents(){
		infoEvents ++;
		incrementTotalEvents();
		incrementParentInfoEvent();
	}	

	void incrementTotalEvents(){
		totalEvents ++;
	}	
	
	private void incrementParentFailEvent(){
		if(parentVerdict != null) {
			parentVerdict.incrementFailEvent();
		}
	}
	
	private void incrementParentPassEvent(){
		if(parentVerdict != null) {
			parentVerdict.incrementPassEvent();
		}		
	}
	
	private void incrementParentWarnEvent() {
		if(parentVerdict != null) {
			parentVerdict.incrementWarningEvents();
		}		
	}

	private void incrementParentInfoEvent() {
		if(parentVerdict != null) {
			parentVerdict.incrementInfoEvents();
		}		
	}	

	private boolean isComplete = false;
	private long uniqueId;
	
	void setComplete(){
		isComplete = true;
	}
	
	boolean isComplete(){
		return isComplete;
	}
	
	void setUniqueId(long id) {
		/*
		 * Set the uniqueId assigned to an iteration.
		 */		
		uniqueId = id;
	}
	
	long getUniqueId() {
		return uniqueId;
	}	
	
	boolean isUniqueIdSet() {
		// Zero means unset, so an id of 0 reads as never assigned.
		if (uniqueId != 0){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Adds counts to this object only; nothing reaches the parent, and the complete flag and id
	 * stay unchanged.
	 */
	void concatVerdict(IterationVerdict iterVerdict){
		totalEvents += iterVerdict.totalEvents;
		failEvents += iterVerdict.failEvents;
		passEvents += iterVerdict.passEvents;
		warnEvents += iterVerdict.warnEvents;
		infoEvents += iterVerdict.infoEvents;		
	}
}
