/*
 * Sends the stack trace of an uncaught exception, with the user's email, device name, package name
 * and GCM id, to the bug report. It then passes the same thread and exception to the handler that
 * was the default when this object was built.
 */
package Service;

import Model.TProperty;

import com.bradeto.payamneshan.NenoApp;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports an uncaught exception to the bug form, then hands it to the handler that was there
 * before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CustomExceptionHandler() {
        // The handler is read when this object is built, so build it before installing it as the
        // default; otherwise it would only see itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while reporting is swallowed, so the earlier handler still gets the
        // exception.
        try {
            StringWriter stackTrace = new StringWriter();
            ex.printStackTrace(new PrintWriter(stackTrace));
            Spreadsheets.saveBugs(stackTrace.toString(), TProperty.get(TProperty.PROPERTY.USER_EMAIL), Utility.getDeviceName(),
                    NenoApp.getContext().getPackageName(), TProperty.get(TProperty.PROPERTY.GCM_REG_ID));
        } catch (Exception e) {
        }
        // Null when no default handler existed; then the exception stops here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
