/*
 * Holds two constant boolean switches, both set to false.
 */
package com.bradeto.tutorialview.object;

public class Debug {
    public static final boolean TutorialIntentBuilder = false;
    public static final boolean TutorialActivity = false;
}
