package com.bravoria.test.ft.services;

import java.util.ArrayList;

/**
 * The datapool records of a script iteration, in the order they were added.
 */
public class DatapoolStore {
	/**
	 * Both lists grow together, so index i of each is one record. A repeated variable stays a
	 * separate record.
	 */
	private final ArrayList<String> variables = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	/** Adds a record; called by the playback engine. */
	public void addRecord(String variable, String value) {
		variables.add(variable);
		values.add(value);
	}

	public int getTotalRecords() {
		return variables.size();
	}

	/**
	 * Valid indexes run from 0 to getTotalRecords() - 1. Others throw IndexOutOfBoundsException.
	 */
	public String getDpVariableNameAtIndex(int index) {
		return variables.get(index);
	}

	public String getDpVariableValueAtIndex(int index) {
		return values.get(index);
	}

	/** @return the records as variable=value, ... */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < variables.size(); i++)
			sb.append(i > 0 ? ", " : "").append(variables.get(i)).append('=').append(values.get(i));
		return sb.toString();
	}
}
