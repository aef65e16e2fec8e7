/*
 * Starts the splash screen under Robolectric and checks which screen it opens next. A fresh start
 * opens the login screen, and once signedOut has run it opens the main screen instead. The first
 * test also waits for the splash to finish, so the update check is done before it reads the stored
 * category version and the installed default exception handler.
 */
package com.bradeto.payamneshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Model.TProperty;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void firstStartRoutesToLoginAfterTheUpdateCheck() throws Exception {
        final SplashScreen splash = start(SplashScreen.class);
        assertEquals(actLogin.class.getName(), nextStarted(splash).getComponent().getClassName());
        waitFor(new Condition() {
            public boolean done() {
                return splash.isFinishing();
            }
        });
        // the update check brought the server's categories
        assertEquals("2", TProperty.get(TProperty.PROPERTY.CATEGORY_VERSION));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Service.CustomExceptionHandler);
    }

    @Test
    public void aUserWhoChoseRoutesToMain() throws Exception {
        signedOut();
        SplashScreen splash = start(SplashScreen.class);
        assertEquals(actMain.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
