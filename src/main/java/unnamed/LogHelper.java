package unnamed;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrapper class on java.util.logging.Logger.
 */
public final class LogHelper {
	public final Logger logger;
	public final String tag;
	public final boolean verbose;
	public final PrintStream stream;
	
	/**
	 * log message, message format supported.
	 */
	public void log(Level level, String msg, Object arg) {
		// Verbose output goes to the stream even when the logger rejects the level, so console
		// printing does not depend on the logging setup.
		if (verbose) {
			// In verbose mode msg is replaced by its formatted text before it is also passed to
			// the logger along with arg.
			msg = MessageFormat.format(msg, arg);
			print(msg);
		}
		if (!logger.isLoggable(level)) {
			return;
		}
		// Caller lookup runs only after the level check, so the stack walk is skipped for records
		// that will be dropped.
		StackTraceElement caller = callerElement();
		logger.logp(level, caller.getClassName(), caller.getMethodName(), msg, arg);
	}
	
	/**
	 * log error.
	 */
	public void log(Level level, String msg, Throwable error) {
		if (verbose) {
			// With an error, the stack trace is printed to the same stream right after the
			// message.
			if (error != null) {
				print(msg + ", THROW: ");
				error.printStackTrace(stream);
			} else {
				print(msg);
			}
		}
		if (!logger.isLoggable(level)) {
			return;
		}
		StackTraceElement caller = callerElement();
		logger.logp(level, caller.getClassName(), caller.getMethodName(), msg, error);
	}
	
	/**
	 * log message. log level: CONFIG.
	 */
	public void logConfig(String msg) {
		final Level level = Level.CONFIG;
		if (verbose) {
			print(msg);
		}
		if (!logger.isLoggable(level)) {
			return;
		}
		StackTraceElement caller = callerElement();
		logger.logp(level, caller.getClassName(), caller.getMethodName(), msg);
	}
	
	/**
	 * test if verbose is enabled or target logger accept the level.
	 */
	public boolean isLoggable(Level level) {
		return verbose || logger.isLoggable(level);
	}
	
	public final void print(String msg) {
		if (tag != null) {
			stream.println(tag + ": " + msg);
		} else {
			stream.println(msg);
		}
	}
	
	/**
	 * Returns the first frame that is outside this class and below a frame of this class, so the
	 * record names the code that called the helper. If no such frame is found, it returns a
	 * synthetic frame with line -1.
	 */
	public final StackTraceElement callerElement() {
		int i;
		StackTraceElement[] eles = new Throwable().getStackTrace();
		// find the first frame of this class.
		for (i = 0; i < eles.length; i++) {
			String clsName = eles[i].getClassName();
			if (LogHelper.class.getName().equals(clsName)) {
				break;
			}
		}
		// then return the first frame outside of it.
		for (; i < eles.length; i++) {
			StackTraceElement ele = eles[i];
			String clsName = ele.getClassName();
			if (!LogHelper.class.getName().equals(clsName)) {
				return ele;
			}
		}
		// in case not catch the caller element, return me.
		return new StackTraceElement(LogHelper.class.getName(), "log", LogHelper.class.getName(), -1);
	}
	
	/**
	 * 
	 * @param cls use this class's package to decide root logger
	 * @param tag a prefix add to printed message.
	 * @param verbose print message always if verbose==true
	 * @param stream printed message write to this stream.
	 */
	public LogHelper(Class<?> cls, String tag, boolean verbose, PrintStream stream) {
		// The logger name is the package of cls, e.g. "a.b" for class "a.b.C". A class with no dot
		// in its name gets "", the root logger.
		String logName;
		Package pkg = cls.getPackage();
		if (pkg != null) {
			logName = pkg.getName();
		} else {
			// in case getPackage() return null.
			String clsName = cls.getName();
			int i = clsName.lastIndexOf('.');
			logName = i > 0 ? clsName.substring(0, i) : "";
		}
		this.logger = Logger.getLogger(logName);
		this.tag = tag;
		this.verbose = verbose;
		// A null stream falls back to System.out.
		this.stream = stream == null ? System.out : stream;
	}
}
