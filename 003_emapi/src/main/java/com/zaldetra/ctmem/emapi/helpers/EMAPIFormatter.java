package com.zaldetra.ctmem.emapi.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Log format of the EM/API configure tool: one line a record, with time, level and message.
 */
public class EMAPIFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis()));
		return time + " " + record.getLevel() + " " + formatMessage(record).trim() + System.lineSeparator();
	}
}
