/*
 * Tests suggestions end to end through KeyboardHost: words learned from typing and looked up by
 * prefix for each subtype, editor completions shown in fullscreen, and password fields that never
 * open a suggestion database. The tap helper picks an entry on the strip by moving a touch to the
 * right until the strip's selectedIndex reaches the wanted entry.
 */
package com.mireno.keyboard.app.free.activities;

import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.inputmethod.CompletionInfo;

import com.common.keyboard.ime.core.views.CandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Suggestions learned, looked up, shown and picked through My_KeyBoard. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    @Test
    public void learnedWordsAreSuggestedPerLocaleMostCountedFirstAndATapCommitsOne() {
        KeyboardHost host = new KeyboardHost("en_US");
        CandidateView strip = host.service.candidatesView;
        host.type("help hello hello he");
        // Each finished word is learned, so for the prefix "he" "hello" (counted twice) comes
        // before "help" (counted once).
        assertEquals(List.of("hello", "help"), strip.suggestions);
        // Index 1 is "help", which replaces the partial "he", as the final text below shows.
        tap(strip, 1);

        // Words are learned per locale, so after the switch only words typed under "fa_AF" can be
        // suggested.
        host.inputMethod.changeInputMethodSubtype(KeyboardHost.subtype(host.activity, "fa_AF"));
        host.type("কর ক");
        assertEquals(List.of("কর"), strip.suggestions);
        // The English words learned earlier are not looked up under this subtype, so the strip
        // stays empty.
        host.type(" he");
        assertTrue(strip.suggestions.isEmpty());
        assertEquals("help hello hello help কর ক he", host.text());
    }

    @Test
    @Config(qualifiers = "land")
    public void editorCompletionsShowInFullscreenAndATapOrSwipeRightCommitsOne() {
        KeyboardHost host = new KeyboardHost("en_US", TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_COMPLETE, 0);
        // The service learns of fullscreen once its window has been shown: from the next start on.
        host.restart(TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_AUTO_COMPLETE, 0);
        CompletionInfo[] completions = {new CompletionInfo(0, 0, "apple"), new CompletionInfo(1, 1, "apricot")};
        host.service.onDisplayCompletions(completions);
        assertEquals(List.of("apple", "apricot"), host.service.candidatesView.suggestions);
        tap(host.service.candidatesView, 1);
        assertEquals("apricot", host.text());
        // The completions are shown again so that the swipe below has an entry to commit, and the
        // editor then holds only "apple".
        host.service.onDisplayCompletions(completions);
        host.service.swipeRight();
        assertEquals("apple", host.text());
    }

    @Test
    public void passwordsAreNotLookedUp() {
        KeyboardHost host = new KeyboardHost("en_US", TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, 0);
        host.type("hello he");
        // No suggestion database is opened for a password field, so nothing can be learned or
        // looked up.
        assertNull(host.service.suggestionDb);
        assertTrue(host.service.candidatesView.suggestions.isEmpty());
    }

    /** A finger moves along the strip until it is on the suggestion at index, and lifts. */
    private static void tap(CandidateView strip, int index) {
        // The touch starts at x = 1, y = 1 and moves one pixel per ACTION_DOWN.
        int x = 0;
        do {
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ++x, 1, 0));
        } while (strip.selectedIndex != index && x < 1000);
        // The lift happens at the last x, where the wanted entry is selected.
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        KeyboardHost.idle();
    }
}
