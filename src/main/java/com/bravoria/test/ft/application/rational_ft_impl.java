package com.bravoria.test.ft.application;

/**
 * State of the current playback, set by the playback engine.
 */
public class rational_ft_impl {
	/**
	 * Null until setDatastore is called. It is static, so one value serves every log.
	 */
	private static String datastore = null;

	/** @return the datastore (project folder) of the current playback */
	public static String getDatastore() {
		return datastore;
	}

	public static void setDatastore(String datastore) {
		rational_ft_impl.datastore = datastore;
	}
}
