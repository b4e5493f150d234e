/*
 * Wraps one shared log4j Logger behind static methods that choose a log4j level from a string
 * name. The logger is configured once, when the class first loads, from a properties file that
 * log4j then keeps watching, and every call below writes through that same static field.
 */
package com.solrevex.ansim.vbv_mpi;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log4jLogger
{
	public static final String LOG_ALL = "ALL";
	public static final String LOG_OFF = "OFF";
	public static final String LOG_DEBUG = "DEBUG";
	public static final String LOG_INFO = "INFO";
	public static final String LOG_WARN = "WARN";
	public static final String LOG_ERROR = "ERROR";
	public static final String LOG_FATAL = "FATAL";
	
	public static Logger logger;
	static 
	{	
		initLog();
	}
	private static void initLog()
	{
		String logPropFile = "/home/appuser/ansim/ansimWar/kmpi.properties";
		PropertyConfigurator.configure(logPropFile);
		logger = Logger.getLogger(Log4jLogger.class.getName());
		// The level is set to DEBUG here after the file is read, so this value does not come from
		// the file.
		String logLevel = "DEBUG";
		System.out.println("logLevel = " + logLevel);
		logger.setLevel(Level.toLevel(logLevel));
		// reload the properties file when it changes, checking every second
		PropertyConfigurator.configureAndWatch(logPropFile, 1000);
	}
	/**
	 * Matching is exact and case-sensitive: ALL logs as debug, while OFF, FATAL, null or any
	 * unknown name such as "info" falls through to fatal.
	 */
	public static void log(String level, String msg)
	{
		if (LOG_ALL.equals(level)) {
			logger.debug(msg);
		} else if (LOG_DEBUG.equals(level)) {
			logger.debug(msg);
		} else if (LOG_INFO.equals(level)) {
			logger.info(msg);
		} else if (LOG_WARN.equals(level)) {
			logger.warn(msg);
		} else if (LOG_ERROR.equals(level)) {
			logger.error(msg);
		} else {
			logger.fatal(msg);
		}
	}
	public static void log(String msg)
	{
		log(LOG_INFO, msg);
	}
	/**
	 * Logs at error with the throwable's message and stack trace, the same as the one-argument
	 * form.
	 */
	public static void log(int level, Throwable e) 
	{
		logger.error(e.getMessage(), e);
	}
	public static void log(Throwable e) 
	{
		logger.error(e.getMessage(), e);
	}
	public static Logger getLogger()
	{
		return logger;
	}		
}
