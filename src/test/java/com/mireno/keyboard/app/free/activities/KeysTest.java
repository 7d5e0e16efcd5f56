/*
 * Exercises My_KeyBoard through KeyboardHost with one session per test. It covers composing,
 * delete and swipes, layout switching by key, subtype and field type, the enter key's label,
 * themes, hardware keys, sounds and the end of input. Two shadows record calls that would
 * otherwise leave no trace: audio effects and the switch to the next input method.
 */
package com.mireno.keyboard.app.free.activities;

import static android.text.InputType.TYPE_CLASS_DATETIME;
import static android.text.InputType.TYPE_CLASS_NUMBER;
import static android.text.InputType.TYPE_CLASS_PHONE;
import static android.text.InputType.TYPE_CLASS_TEXT;
import static android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE;
import static android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
import static android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.mireno.keyboard.app.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

/** Keys, layouts and hardware keys through My_KeyBoard as the host drives it. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    private static final int SHIFT = Keyboard.KEYCODE_SHIFT;
    private static final int DELETE = Keyboard.KEYCODE_DELETE;
    /**
     * Named for its use here: in layoutKeysSwitchBetweenThePages the mode-change key moves between
     * the Bangla and English letter layouts.
     */
    private static final int LANGUAGE = Keyboard.KEYCODE_MODE_CHANGE;

    @Test
    public void shiftCapitalisesOneLetterAndADoubleTapLocksCaps() throws InterruptedException {
        // A password field has suggestions off (see theFieldTypePicksTheLayoutAndSuggestions), so
        // this test is about shift alone.
        KeyboardHost host = new KeyboardHost("en_US", TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, 0);
        // One shift press capitalises only the next letter, so "hi" comes out as "Hi".
        host.keys(SHIFT).type("hi");
        // The pause separates the single shift from the next two presses, so only that pair counts
        // as a double tap.
        Thread.sleep(900);
        // Two quick presses lock caps, so both letters come out upper case.
        host.keys(SHIFT, SHIFT).type("ok");
        assertEquals("HiOK", host.text());
    }

    @Test
    public void enterAndDigitsGoAsKeyEventsAndOtherSeparatorsAsThemselves() {
        // The field is multi-line, so enter inserts a newline instead of running an editor action.
        KeyboardHost host = new KeyboardHost("en_US", TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE, 0);
        List<Integer> keyCodes = new ArrayList<>();
        // Records the down events that reach the editor. Returning false leaves the editor to
        // handle them, so the text still changes.
        host.editText.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keyCodes.add(keyCode);
            }
            return false;
        });
        host.type("ok,5\n");
        assertEquals("ok,5\n", host.text());
        // Only the digit and enter arrive as key events; the letters and the comma are committed
        // as text.
        assertEquals(List.of(KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_ENTER), keyCodes);
    }

    @Test
    public void deleteShortensTheComposingWordThenDeletesInTheEditor() {
        KeyboardHost host = new KeyboardHost("en_US");
        // "cd" is the composing word, so delete takes its last letter: "ab c".
        host.type("ab cd").keys(DELETE);
        assertEquals("ab c", host.text());
        // swipeLeft removes what is left of the composing word.
        host.service.swipeLeft();
        assertEquals("ab ", host.text());
        // With nothing composing, delete goes to the editor and removes the space.
        host.keys(DELETE);
        assertEquals("ab", host.text());
        host.type("x");
        // A hardware delete while "x" is composing is consumed and removes it.
        assertTrue(host.service.onKeyDown(KeyEvent.KEYCODE_DEL, down(KeyEvent.KEYCODE_DEL, 0)));
        assertEquals("ab", host.text());
    }

    @Test
    @Config(shadows = RecordingInputMethodManager.class)
    public void layoutKeysSwitchBetweenThePages() {
        // A fa_AF subtype starts on the Bangla letters.
        KeyboardHost host = new KeyboardHost("fa_AF");
        My_KeyBoard service = host.service;
        // From the Bangla letters, shift opens the extras page and a second shift comes back.
        assertSame(service.banglaExtrasKeyboard, host.keys(SHIFT).keyboard());
        assertSame(service.banglaKeyboard, host.keys(SHIFT).keyboard());
        // 501 opens the Bangla symbols page and toggles back.
        assertSame(service.banglaSymbolsKeyboard, host.keys(501).keyboard());
        assertSame(service.banglaKeyboard, host.keys(501).keyboard());
        // LANGUAGE moves from the Bangla letters to the English letters.
        assertSame(service.englishKeyboard, host.keys(LANGUAGE).keyboard());
        // 502 opens the English symbols page; shift there toggles its shifted page.
        assertSame(service.englishSymbolKeyboard, host.keys(502).keyboard());
        assertSame(service.englishSymbolShiftedKeyboard, host.keys(SHIFT).keyboard());
        assertSame(service.englishSymbolKeyboard, host.keys(SHIFT).keyboard());
        // From the English symbols page, LANGUAGE returns to the English letters, not to Bangla.
        assertSame(service.englishKeyboard, host.keys(LANGUAGE).keyboard());
        assertSame(service.englishSymbolKeyboard, host.keys(502).keyboard());
        assertSame(service.englishKeyboard, host.keys(502).keyboard());
        assertSame(service.banglaKeyboard, host.keys(LANGUAGE).keyboard());

        // A subtype change alone picks the family: en_US gives the English letters, fa_AF the
        // Bangla letters, and the static currentLocale follows.
        host.inputMethod.changeInputMethodSubtype(KeyboardHost.subtype(host.activity, "en_US"));
        assertSame(service.englishKeyboard, host.keyboard());
        host.inputMethod.changeInputMethodSubtype(KeyboardHost.subtype(host.activity, "fa_AF"));
        assertSame(service.banglaKeyboard, host.keyboard());
        assertEquals("fa_AF", My_KeyBoard.currentLocale);

        // -101 asks the input method manager for the next input method, passing the token the host
        // set on the service's window.
        host.keys(-101);
        assertSame(service.getWindow().getWindow().getAttributes().token, RecordingInputMethodManager.token);
    }

    @Test
    public void specialKeysTypeTheirCharacters() {
        KeyboardHost host = new KeyboardHost("en_US");
        // The expected text is the outputs of the four keys, then ".com", then "x", in press
        // order.
        host.keys(-10001, -10002, -10003, 1567).service.onText(".com");
        assertEquals("\u200cẋẊ؟.comx", host.type("x").text());
    }

    @Test
    public void aWordTypedInsideTheTextLeavesTheCursorRightAfterIt() {
        KeyboardHost host = new KeyboardHost("en_US");
        host.editText.setText("ab");
        host.editText.setSelection(1);
        // The word goes in at the cursor with its space: "a" + "hi " + "b".
        assertEquals("ahi b", host.type("hi ").text());
        // Positions are a=0, h=1, i=2 and space=3, so the cursor sits at 4, after the space and
        // before b.
        assertEquals(4, host.editText.getSelectionStart());
    }

    @Test
    public void theFieldTypePicksTheLayoutAndSuggestions() {
        KeyboardHost host = new KeyboardHost("fa_AF");
        // A fa_AF plain-text field has suggestions on.
        assertTrue(host.service.suggestionEnabled);
        // Number and phone fields get their own layouts; here a date field gets the Bangla symbols
        // page.
        assertSame(host.service.numberKeyboard, host.restart(TYPE_CLASS_NUMBER, 0).keyboard());
        assertSame(host.service.phoneKeyboard, host.restart(TYPE_CLASS_PHONE, 0).keyboard());
        assertSame(host.service.banglaSymbolsKeyboard, host.restart(TYPE_CLASS_DATETIME, 0).keyboard());
        // An e-mail field switches to the English letters and turns suggestions off.
        host.restart(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS, 0);
        assertSame(host.service.englishKeyboard, host.keyboard());
        assertFalse(host.service.suggestionEnabled);
        // A password field keeps the Bangla letters but also has no suggestions.
        host.restart(TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, 0);
        assertSame(host.service.banglaKeyboard, host.keyboard());
        assertFalse(host.service.suggestionEnabled);
    }

    @Test
    public void theEnterKeyShowsTheEditorsAction() {
        KeyboardHost host = new KeyboardHost("en_US");
        int[] actions = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEND, EditorInfo.IME_ACTION_NEXT};
        String[] labels = {"Go", "Send", "Next"};
        for (int i = 0; i < actions.length; i++) {
            // Each restart relabels enterKey on the layout now shown: these three actions give a
            // text label and no icon.
            Keyboard.Key enter = host.restart(TYPE_CLASS_TEXT, actions[i]).keyboard().enterKey;
            assertEquals(labels[i], String.valueOf(enter.label));
            assertNull(enter.icon);
        }
        // Search shows an icon and no label; IME_ACTION_NONE shows the return icon.
        Keyboard.Key enter = host.restart(TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH).keyboard().enterKey;
        assertNull(enter.label);
        assertEquals(R.drawable.ic_search, shadowOf(enter.icon).getCreatedFromResId());
        enter = host.restart(TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NONE).keyboard().enterKey;
        assertEquals(R.drawable.ic_return, shadowOf(enter.icon).getCreatedFromResId());
    }

    @Test
    public void theThemeKeyCyclesAndTheNextInputViewKeepsTheTheme() {
        KeyboardHost host = new KeyboardHost("en_US");
        // Two presses of 323 give theme 2, both on the view's background and in the "Theme"
        // preferences file.
        host.keys(323, 323);
        assertEquals(R.drawable.theme_2, shadowOf(host.service.keyboardView.getBackground()).getCreatedFromResId());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("Theme", Context.MODE_PRIVATE)
                .getInt("Theme", 0));
        // The input view after the restart shows the stored theme, not a default.
        host.restart(TYPE_CLASS_TEXT, 0);
        assertEquals(R.drawable.theme_2, shadowOf(host.service.keyboardView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void hidingCommitsTheComposingWord() {
        KeyboardHost host = new KeyboardHost("en_US");
        // KEYCODE_CANCEL commits "ab". "cd" then starts a new composing word, which swipeDown
        // commits as well.
        host.type("ab").keys(Keyboard.KEYCODE_CANCEL).type("cd").service.swipeDown();
        assertEquals("abcd", host.text());
        // -1 means the editor holds no composing span.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
    }

    @Test
    public void hardwareKeys() {
        KeyboardHost host = new KeyboardHost("en_US");
        // Back is consumed while the keyboard window is shown.
        assertTrue(host.service.onKeyDown(KeyEvent.KEYCODE_BACK, down(KeyEvent.KEYCODE_BACK, 0)));
        // Enter with nothing typed is not consumed, so the editor handles it itself.
        assertFalse(host.service.onKeyDown(KeyEvent.KEYCODE_ENTER, down(KeyEvent.KEYCODE_ENTER, 0)));
        // Alt+space is consumed, and the field is expected to read "android".
        assertTrue(host.service.onKeyDown(KeyEvent.KEYCODE_SPACE, down(KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON)));
        assertEquals("android", host.text());
        // A hardware letter starts a composing word, just like a tap.
        assertTrue(host.service.onKeyDown(KeyEvent.KEYCODE_H, down(KeyEvent.KEYCODE_H, 0)));
        assertEquals("androidh", host.text());
        assertEquals("h", host.service.composingText.toString());
    }

    @Test
    public void leavingTheComposingWordOrTheFieldDropsIt() {
        KeyboardHost host = new KeyboardHost("en_US");
        // The arguments are old selection 3..3, new selection 0..0 and composing region 0..3. The
        // cursor jumps away from the end of the word, and the word stops being composed.
        host.type("hel").service.onUpdateSelection(3, 3, 0, 0, 0, 3);
        assertEquals("", host.service.composingText.toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        host.type("lo");
        // onFinishInput clears the composing word and the suggestion list, and closes the
        // suggestion database.
        host.service.onFinishInput();
        assertEquals("", host.service.composingText.toString());
        assertTrue(host.service.candidates.isEmpty());
        assertFalse(host.service.suggestionDb.database.isOpen());
    }

    @Test
    @Config(shadows = RecordingAudioManager.class)
    public void keySoundsFollowThePreference() {
        KeyboardHost host = new KeyboardHost("en_US");
        // Delete, enter (10), space (32) and a letter each play their own effect, in press order.
        host.keys(DELETE, 10, 32, 'a');
        assertEquals(List.of(AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN,
                AudioManager.FX_KEYPRESS_SPACEBAR, AudioManager.FX_KEYPRESS_STANDARD), RecordingAudioManager.effects);
        // commit() writes at once, and the restart comes before the next keys, so the new
        // preference is in effect for them.
        PreferenceManager.getDefaultSharedPreferences(host.service).edit().putBoolean("keyboard_sound", false).commit();
        host.restart(TYPE_CLASS_TEXT, 0).keys(DELETE, 'a');
        // Still four effects: with keyboard_sound false, the two presses play nothing.
        assertEquals(4, RecordingAudioManager.effects.size());
    }

    private static KeyEvent down(int keyCode, int metaState) {
        // Builds a single, non-repeating down event with the given meta state.
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, metaState);
    }

    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        /**
         * Static so the test can read it without the shadow instance; nothing in this class clears
         * it.
         */
        static final List<Integer> effects = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effectType) {
            // Records the effect instead of playing it, in call order.
            effects.add(effectType);
        }
    }

    @Implements(InputMethodManager.class)
    public static class RecordingInputMethodManager extends ShadowInputMethodManager {
        static IBinder token;

        @Implementation
        protected boolean switchToNextInputMethod(IBinder imeToken, boolean onlyCurrentIme) {
            // Keeps the token for the assertion; returning false reports that no switch took
            // place.
            token = imeToken;
            return false;
        }
    }
}
