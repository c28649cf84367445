// Stand-in for the logging helpers of an outside utility library that no registry serves; it
// hands on to java.util.logging.
package com.common.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtils {
    private static final Logger STATEMACHINE = Logger.getLogger("statemachine");
    private static final Logger SQL_DATA_SOURCE = Logger.getLogger("sqldatasource");
    private static final Logger URL_MATCHER = Logger.getLogger("urlmatcher");

    public static void logStatemachine(String message) {
        STATEMACHINE.fine(message);
    }

    public static void logSqlDataSource(String message) {
        SQL_DATA_SOURCE.fine(message);
    }

    public static void logUrlMatcher(String message) {
        URL_MATCHER.fine(message);
    }

    public static void logException(String message, Throwable throwable) {
        Logger.getGlobal().log(Level.SEVERE, message, throwable);
    }
}
