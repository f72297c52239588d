/*
 * Routes Slick2D's Log output into java.util.logging. Each error, warn, info and debug method
 * picks a level (SEVERE, WARNING, INFO or FINE) and hands off to logInternal. logInternal finds
 * the first stack frame outside this class and Slick's Log class. It then logs a record under a
 * logger named after that caller's class, with the caller's class and method as the source.
 * installLogSystem registers a new instance with Log, after which Slick's logging takes this path.
 */
package net.bririlor.egp.common.slick2d;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.newdawn.slick.util.Log;
import org.newdawn.slick.util.LogSystem;

/**
 * This class implements a logging system for <code>org.newdawn.slick.util.Log</code> using the
 * Java Util Logging package.
 *
 * @see org.newdawn.slick.util.Log
 */
public class JavaUtilLogSystem implements LogSystem
{
    /**
     * Stack frames belonging to these classes are ignored when trying to infer the caller.
     */
    private static final String IGNORE_CLASS_US = JavaUtilLogSystem.class.getName();
    private static final String IGNORE_CLASS_SLICK_LOG = Log.class.getName();

    public void error(String message, Throwable e)
    {
        logInternal(Level.SEVERE, message, e);
    }

    public void error(Throwable e)
    {
        // The message is null here, so the record carries only the throwable.
        logInternal(Level.SEVERE, null, e);
    }

    public void error(String message)
    {
        logInternal(Level.SEVERE, message, null);
    }

    public void warn(String message, Throwable e)
    {
        logInternal(Level.WARNING, message, e);
    }

    public void warn(String message)
    {
        logInternal(Level.WARNING, message, null);
    }

    public void info(String message)
    {
        logInternal(Level.INFO, message, null);
    }

    public void debug(String message)
    {
        logInternal(Level.FINE, message, null);
    }

    protected void logInternal(Level level, String message, Throwable e)
    {
        // Infer caller
        StackTraceElement[] stelems = (new Throwable()).getStackTrace();
        StackTraceElement caller = null;
        // The first frames belong to logInternal, the public method and Log itself. Skipping those
        // classes leaves the code that called Slick's Log, e.g. logInternal, error, Log.error,
        // Game.update yields Game.update.
        for (StackTraceElement stelem : stelems)
        {
            String stelemCn = stelem.getClassName();
            if (!stelemCn.equals(IGNORE_CLASS_US) && !stelemCn.equals(IGNORE_CLASS_SLICK_LOG))
            {
                caller = stelem;
                break;
            }
        }
        // Only reached if every frame on the stack belongs to one of the two ignored classes.
        if (caller == null)
        {
            throw new RuntimeException("Cannot infer caller from stack trace");
        }

        // Create logger
        String loggerName = caller.getClassName();
        LogRecord logRecord = new LogRecord(level, message);
        // The record's logger name matches the logger it is published to below, so levels and
        // handlers set for the caller's class apply to it.
        logRecord.setLoggerName(loggerName);
        logRecord.setThrown(e);
        logRecord.setSourceClassName(caller.getClassName());
        logRecord.setSourceMethodName(caller.getMethodName());
        Logger.getLogger(loggerName).log(logRecord);
    }

    public static void installLogSystem()
    {
        Log.setLogSystem(new JavaUtilLogSystem());
    }
}
