package com.bravoria.test.ft.services;

/**
 * Constants of the execution history log.
 */
public class ExecutionHistoryLogConstants {
	/**
	 * The execution history event type of each event code 0 to 12, in the order of
	 * XmlLogConstants.eventTypes.
	 */
	public static final String[] RftExecutionHistoryEventTypes = {
		"ft.event.script_start",
		"ft.event.script_end",
		"ft.event.verification_point",
		"ft.event.call_script",
		"ft.event.application_start",
		"ft.event.application_end",
		"ft.event.timer_start",
		"ft.event.timer_end",
		"ft.event.configuration",
		"ft.event.general",
		"ft.event.application_action",
		"ft.event.export",
		"ft.event.custom"
	};
}
