package com.ibm.rational.test.ft.log;

import com.bravoria.test.ft.services.ILogMessage;

import java.util.Stack;

/**
 * GroupVerdict holds iteration wise verdict for
 * a complex event.
 * 
 */
public class GroupVerdict {
	private long id;
	private String groupName;
	private Stack<IterationVerdict> iterVerdict;
	private GroupVerdict parent;

	/**
	 * Starts with one open IterationVerdict so the stack is never empty and peek in
	 * getCurrentIteration cannot throw.
	 */
	public GroupVerdict(int tgeCode, GroupVerdict parentGV) {
		/*
		 * Create a new GroupVerdict for this complex event
		 */
		setId(tgeCode);
		iterVerdict  = new Stack<IterationVerdict>();
		parent = parentGV;
		iterVerdict.add(new IterationVerdict(parent));
	}
	
	final GroupVerdict getParent() {
		return parent;
	}	

	/**
	 * A null argument leaves the current parent in place, so this cannot detach a group from its
	 * parent.
	 */
	final void setParent(GroupVerdict gvParent) {
		if (gvParent != null) {
			parent = gvParent;
		}
	}

	final long getId() {
		return id;
	}

	final void setId(long id) {
		this.id = id;
	}
	
	final String getGroupName() {
		return groupName;
	}
	
	final void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * A message counts toward at most one category; result codes other than 0 to 3 are ignored and
	 * add nothing to the totals.
	 */
	final void processLogMessage(ILogMessage logMessage) {		
		
		if (logMessage != null){
			
			IterationVerdict iterationVer = getCurrentIteration();
			// The id is retried on every message until one parses to a non-zero value, so the
			// first well-formed iterId wins.
			if (!iterationVer.isUniqueIdSet()) {
				assignIterationUniqueId(logMessage);
			}			

			// Result codes: 0 = fail, 2 = pass, 1 = warning, 3 = info
			int result = logMessage.getResult();
			if (result == 0){
				iterationVer.incrementFailEvent();
			} else if (result == 2){
				iterationVer.incrementPassEvent();
			} else if (result == 1){
				iterationVer.incrementWarningEvents();
			} else if (result == 3){
				iterationVer.incrementInfoEvents();
			}
		}		
	}
	
	/**
	 * A missing, non-String or non-numeric iterId leaves the id unset; an iterId of "0" also reads
	 * as unset.
	 */
	private void assignIterationUniqueId(ILogMessage logMessage) {
		IterationVerdict iterVerdict = getCurrentIteration();
		Object obj = logMessage.getPropertyValue("iterId");
		try{
			if (obj != null && obj instanceof String){
				iterVerdict.setUniqueId(Long.parseLong((String)obj));
			}
		} catch (NumberFormatException ex){
			//Supress number format exception. Will reattempt to get uniqueId in next event, if it is not set.
		}
	}

	/**
	 * Calling this after setComplete pushes a fresh verdict, so even read-only callers such as
	 * getUniqueId can grow the stack.
	 */
	IterationVerdict getCurrentIteration(){
		/*
		 * Returns the current iteration to which the verdict for the next log message
		 * needs to be accounted. The logic inspects the top IterationVerdict object,
		 * if it seems been complete then a new verdict is added to handle the subsequent log events.
		 */
		IterationVerdict iter = iterVerdict.peek();
		
		if (iter.isComplete()){
			// The new iteration links to the parent's current iteration, so its counts also roll
			// up into the enclosing group.
			iter = new IterationVerdict(parent);
			iterVerdict.push(iter);
		}
		
		return iter;
	}
	
	void setComplete(){
		/*
		 * Mark the current IterationVerdict as complete.
		 */		
		iterVerdict.peek().setComplete();
	}
	
	/**
	 * Plain concatenation with no separator, e.g. id 12 and hash 345 give "12345", the same as id
	 * 123 and hash 45.
	 */
	public String getUniqueId(){
		/*
		 * The uniqueId is the group id followed by the hash code
		 * of the current iteration verdict.
		 */	
		return Long.toString(id) + getCurrentIteration().hashCode();
	}
	
	Stack<IterationVerdict> getIterationStack(){
		return iterVerdict;
	}
}
