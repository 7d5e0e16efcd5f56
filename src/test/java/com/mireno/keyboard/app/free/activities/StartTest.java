/*
 * Starts the keyboard through KeyboardHost for an English and an "fa_AF" subtype and checks the
 * layout each one selects, that the candidate strip is a CandidateView, and that typed text
 * reaches the editor.
 */
package com.mireno.keyboard.app.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;

import com.common.keyboard.ime.core.views.CandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsWithTheSubtypesLayoutAndTypesIntoTheEditor() {
        // commit() writes the theme value synchronously, so it is already stored when the host is
        // created right after.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("keyboard_theme_key", 11).commit();
        KeyboardHost host = new KeyboardHost("en_US");
        assertTrue(host.service.isInputViewShown());
        assertSame(host.service.englishKeyboard, host.keyboard());
        assertTrue(host.service.candidatesView instanceof CandidateView);
        host.type("hi there");
        assertEquals("hi there", host.text());

        KeyboardHost bangla = new KeyboardHost("fa_AF");
        assertSame(bangla.service.banglaKeyboard, bangla.keyboard());
        for (Keyboard.Key key : bangla.keyboard().getKeys()) {
            // Only keys whose first code is a space are checked, so the loop also passes when a
            // layout has no such key.
            if (key.codes[0] == ' ') {
                assertEquals("Bangla", String.valueOf(key.label));
            }
        }
    }
}
