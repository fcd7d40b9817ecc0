/*
 * Static logger that tags each message with the caller's simple class name, method and line
 * number, read from the current stack, and sends it to one sink: a file writer when writeToFile is
 * set, else standard output when printToConsole is set, else Android's Log at the given level.
 * info and warn format their arguments only when some are given.
 */
package cn.uc.android.library.easylog;

import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
	
	private static PrintWriter writer;

    private static boolean writeToFile;
	
	private static boolean printToConsole;

    private static SimpleDateFormat dateFormat;

    private static void logWithLevel(int level, String msg) {

        // Which stack frame counts as the caller depends on printToConsole, one frame further out
        // when it is false; the class name is cut after its last dot, so a.b.Foo becomes Foo.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[printToConsole ? 3 : 4];
        String className = caller.getClassName();
        final String callerClassName = className.substring(className.lastIndexOf('.') + 1);
        final String callerMethodName = caller.getMethodName();
        final String callerLineNumber = Integer.toString(caller.getLineNumber());
        final String TAG = callerClassName + "" + callerMethodName + "" + callerLineNumber;

        switch (level) {

        case Log.VERBOSE:

        	// File output takes precedence over both other sinks and passes an empty tag, so file
        	// lines carry no caller information.
        	if (writeToFile) {
        		writeLine("", msg);
			}
        	else
        		if (printToConsole)
        			System.out.println(TAG + "" + msg);
        		else
        			Log.v     (TAG, msg);

        	break;

        case Log.DEBUG:

			if (writeToFile) {
				writeLine("", msg);
			}
			else
        		if (printToConsole)
        			System.out.println(TAG + "" + msg);
        		else
        			Log.d     (TAG, msg);

        	break;

        case Log.INFO:

			if (writeToFile) {
				writeLine("", msg);
			}
			else
				if (printToConsole)
					System.out.println(TAG + "" + msg);
				else
					Log.i     (TAG, msg);

        	break;

        case Log.WARN:

			if (writeToFile) {
				writeLine("", msg);
			}
			else
				if (printToConsole)
					System.out.println(TAG + "" + msg);
				else
					Log.w     (TAG, msg);

        	break;

        case Log.ERROR:

			if (writeToFile) {
				writeLine("", msg);
			}
			else
				if (printToConsole)
					System.out.println(TAG + "" + msg);
				else
					Log.e     (TAG, msg);

        	break;
        }
    }

	/**
	 * The body is empty, so debug messages reach no sink.
	 */
	public static void debug(String fmt, Object... args) {
	}

	public static void info(String fmt, Object... args) {

        // With no arguments fmt is logged as is, so a literal % in it is not read as a format
        // specifier.
        if (args == null || args.length == 0)
            logWithLevel(Log.INFO, fmt);
        else
            logWithLevel(Log.INFO, String.format(fmt, args));
    }

	public static void warn(String fmt, Object... args) {

        if (args == null || args.length == 0)
            logWithLevel(Log.WARN, fmt);
        else
            logWithLevel(Log.WARN, String.format(fmt, args));
	}

	/**
	 * Needs writer and dateFormat set whenever writeToFile is true; each line is the formatted
	 * time, tag and message with no separators, then a newline, flushed at once.
	 */
	private static void writeLine(String TAG, String msg) {

    	writer.write(dateFormat.format(new Date()));
    	writer.write(TAG);
    	writer.write(msg);
    	writer.write('\n');
    	writer.flush();
	}

}
