/*
 * Loads every layout XML through KeyboardLayout and checks that each one holds the key codes the
 * service handles. A layout edit that drops a needed key fails here.
 */
package com.mireno.keyboard.app.free.activities;

import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;

import com.common.keyboard.ime.core.views.KeyboardLayout;
import com.mireno.keyboard.app.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** A layout and the codes of the keys the service acts on; 0 marks a key with output text. */
    private static final int[][] LAYOUTS = {
            {R.xml.english_keyboard_keys, -1, -5, 502, -2, -101, -10000, 32, 10},
            {R.xml.english_symbol_keyboard, '1', '0', 0, -10002, 323, -1, -5, 502, -2, -101, 32, 10},
            {R.xml.english_symbol_shifted_keyboard, -10003, -3, -1, -5, 502, -2, -101, 32, 10},
            {R.xml.bangla_keyboard_keys, -10001, -1, -5, 501, -2, -101, -10000, 32, 10},
            {R.xml.bangla_extras_keys, -1, -5, 501, -2, -101, 32, 10},
            {R.xml.bangla_symbols_keyboard, 1567, 323, -1, -5, 501, -2, -101, 32, 10},
            {R.xml.bangla_symbols_shift_keyboard, -3, -1, -5, 501, -2, -101, 32, 10},
            {R.xml.number_keyboard, '0', '9', '.', -5, 10, -3, -2, -101},
            {R.xml.phone_keyboard, '0', '9', '*', '#', '+', 32, -5, 10, -3, -2, -101},
    };

    @Test
    public void everyLayoutHoldsTheKeysThatTheServiceActsOn() {
        for (int[] layout : LAYOUTS) {
            // Parsing sends every key through KeyboardLayout's createKeyFromXml.
            KeyboardLayout keyboard = new KeyboardLayout(RuntimeEnvironment.getApplication(), layout[0]);
            List<Integer> codes = new ArrayList<>();
            for (Keyboard.Key key : keyboard.getKeys()) {
                // Keys with output text are recorded as 0, so a 0 in a row only asks for at least
                // one text key. Char literals such as '1' compare as their int codes.
                codes.add(key.text != null ? 0 : key.codes[0]);
            }
            for (int i = 1; i < layout.length; i++) {
                // The message names the missing code and the layout's resource id.
                assertTrue(layout[i] + " on " + layout[0], codes.contains(layout[i]));
            }
        }
    }
}
