/*
 * Each parsed key passes through createKeyFromXml, which checks the key's first code and stores a
 * match in a field. If a layout has two keys with the same code, the later one overwrites the
 * earlier.
 */
package com.common.keyboard.ime.core.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * A key layout that remembers its enter, mode-change (-2) and language-switch (-101) keys, with
 * copies of the last two as parsed so the service can put their size and icons back.
 */
public class KeyboardLayout extends Keyboard {

    // Set while the super constructor parses the XML, so these fields take no initializers.
    public Key enterKey, modeChangeKey, languageSwitchKey, savedModeChangeKey, savedLanguageSwitchKey;

    public KeyboardLayout(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    @Override
    protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
        Key key = super.createKeyFromXml(res, parent, x, y, parser);
        // The enter key is the one the KeysTest enter tests read back after the service relabels
        // it for the editor's action.
        if (key.codes[0] == 10) {
            enterKey = key;
        } else if (key.codes[0] == KEYCODE_MODE_CHANGE) {
            modeChangeKey = key;
            // A separate Key object read from the same XML element, so changes made to
            // modeChangeKey do not reach it.
            savedModeChangeKey = super.createKeyFromXml(res, parent, x, y, parser);
        } else if (key.codes[0] == -101) {
            languageSwitchKey = key;
            savedLanguageSwitchKey = super.createKeyFromXml(res, parent, x, y, parser);
        }
        return key;
    }
}
