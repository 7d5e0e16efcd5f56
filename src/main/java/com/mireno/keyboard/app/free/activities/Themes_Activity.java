/*
 * Holds one process-wide static int and is never instantiated here.
 */
package com.mireno.keyboard.app.free.activities;

public class Themes_Activity {

    /**
     * While 1, a new input view keeps the background of its inflated layout.
     */
    public static int themeState;
}
