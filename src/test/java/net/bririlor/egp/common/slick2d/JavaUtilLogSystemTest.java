/*
 * Installs JavaUtilLogSystem as Slick's log system and captures records on this class's
 * java.util.logging logger with an in-memory handler. It then checks each record's level, message,
 * source class and method, and thrown exception. The finally block removes the handler and
 * restores Slick's DefaultLogSystem, so later tests see the usual setup.
 */
package net.bririlor.egp.common.slick2d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.newdawn.slick.util.DefaultLogSystem;
import org.newdawn.slick.util.Log;

class JavaUtilLogSystemTest
{
    @Test
    void slickLogLinesGoToTheCallingClassLogger()
    {
        final List<LogRecord> records = new ArrayList<LogRecord>();
        // Collects records in order; flush and close have nothing to do.
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                records.add(record);
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        // The handler sits on the logger named after this class, because records are sent to the
        // logger of the class that called Log.
        Logger logger = Logger.getLogger(JavaUtilLogSystemTest.class.getName());
        logger.addHandler(handler);
        JavaUtilLogSystem.installLogSystem();
        try
        {
            // warn becomes WARNING. error with only an exception becomes SEVERE, with a null
            // message and the exception attached.
            Log.warn("careful");
            IllegalStateException thrown = new IllegalStateException();
            Log.error(thrown);

            assertEquals(2, records.size());
            assertEquals(Level.WARNING, records.get(0).getLevel());
            assertEquals("careful", records.get(0).getMessage());
            assertEquals(JavaUtilLogSystemTest.class.getName(), records.get(0).getSourceClassName());
            // The source method is this test method, not a method inside Slick's Log.
            assertEquals("slickLogLinesGoToTheCallingClassLogger", records.get(0).getSourceMethodName());
            assertEquals(Level.SEVERE, records.get(1).getLevel());
            assertNull(records.get(1).getMessage());
            assertEquals(thrown, records.get(1).getThrown());
        }
        finally
        {
            logger.removeHandler(handler);
            Log.setLogSystem(new DefaultLogSystem());
        }
    }
}
