/*
 * Stand-in for com.goofans.gootool.util.DebugUtil, outside code that no registry serves. Written
 * from its callers in SnaxeGame.main, with only the two members they use.
 */
package com.goofans.gootool.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DebugUtil
{
    private DebugUtil()
    {
    }

    /**
     * Turns java.util.logging up to log everything: the root logger and its handlers.
     */
    public static void setAllLogging()
    {
        Logger root = Logger.getLogger("");
        root.setLevel(Level.ALL);
        for (Handler handler : root.getHandlers())
        {
            handler.setLevel(Level.ALL);
        }
    }

    /**
     * Gives the root logger's handlers a short one-line format: level, logger, message, and the
     * stack trace of a thrown exception.
     */
    public static void setTerseLogFormatter()
    {
        Formatter formatter = new Formatter()
        {
            public String format(LogRecord record)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(record.getLevel()).append(' ').append(record.getLoggerName()).append(": ").append(formatMessage(record)).append(System.lineSeparator());
                if (record.getThrown() != null)
                {
                    StringWriter sw = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(sw));
                    sb.append(sw);
                }
                return sb.toString();
            }
        };
        for (Handler handler : Logger.getLogger("").getHandlers())
        {
            handler.setFormatter(formatter);
        }
    }
}
