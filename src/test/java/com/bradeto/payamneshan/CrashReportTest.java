package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Model.TProperty;

import Service.Utility;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.StandIn;

public class CrashReportTest extends AppTestSupport {

    private static final String BUG_FORM = "YOUR_BUG_REPORT_FORM_ID";

    private static Map<String, String> report(String marker) throws Exception {
        List<Map<String, String>> records = StandIn.formRecords(BUG_FORM);
        // Searches newest first, so the latest report whose trace holds the marker is returned;
        // null if none matches.
        for (int i = records.size() - 1; i >= 0; i--) {
            String trace = records.get(i).get("entry.611544986");
            if (trace != null && trace.contains(marker))
                return records.get(i);
        }
        return null;
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedToThePreviousHandler() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Set before the app starts, so the test expects the app's handler to keep this stub as
        // the one it hands exceptions on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        try {
            signIn("crash.tester@example.com");
            TProperty.set(TProperty.PROPERTY.GCM_REG_ID, "APA91b-crash");
            // Starting the splash screen is what brings the app's crash reporter into play in this
            // test.
            start(SplashScreen.class);

            // A random marker in the message ties the stored report to this one throw.
            final String marker = "crash " + UUID.randomUUID();
            final RuntimeException crash = new RuntimeException(marker);
            Thread worker = new Thread(new Runnable() {
                public void run() {
                    throw crash;
                }
            });
            worker.start();
            // Joining makes sure the handler has run on the worker; the form record may still
            // arrive later, so it is waited for.
            worker.join();

            waitFor(new Condition() {
                public boolean done() throws Exception {
                    return report(marker) != null;
                }
            });
            Map<String, String> record = report(marker);
            assertEquals("report bug", record.get("entry.1215839669"));
            // The trace names this test class because the exception was created here.
            assertTrue(record.get("entry.611544986").contains("CrashReportTest"));
            assertEquals("crash.tester@example.com", record.get("entry.1100466220"));
            assertEquals(Utility.getDeviceName(), record.get("entry.350227112"));
            assertEquals("com.bradeto.payamneshan", record.get("entry.36567512"));
            assertEquals("APA91b-crash", record.get("entry.507648012"));
            // assertSame needs the exact exception object to be passed on, not a copy or a
            // wrapper.
            assertSame(crash, handedOn[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
