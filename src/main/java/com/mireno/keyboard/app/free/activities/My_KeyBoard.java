/*
 * Runs a soft-keyboard input method that switches between English and Bangla-named layout sets,
 * holds typed characters as composing text before committing them, and offers word suggestions
 * from a local database. The framework builds all layouts in onInitializeInterface,
 * onCreateInputView inflates a themed Keyboard_View_Cls, and onStartInput picks a layout and an
 * enter-key label from the field's input type and the active subtype. Taps arrive in onKey, which
 * either commits text at once or grows composingText, shown as the editor's composing region.
 * updateSuggestions then runs a SuggestionTask that queries suggestionDb off the main thread and
 * hands the rows to the CandidateView. The KeyboardSettings flags record which layout is showing,
 * so they are rewritten next to each applyKeyboard call that switches language or symbols.
 */
package com.mireno.keyboard.app.free.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.core.content.res.ResourcesCompat;

import com.common.keyboard.ime.core.views.CandidateView;
import com.common.keyboard.ime.core.views.EmojiClickListener;
import com.common.keyboard.ime.core.views.EmojiDeleteListener;
import com.common.keyboard.ime.core.views.EmojiPopupListener;
import com.common.keyboard.ime.core.views.KeyboardLayout;
import com.common.keyboard.ime.core.data.KeyboardSettings;
import com.common.keyboard.ime.core.data.SuggestionDatabase;

import com.mireno.keyboard.app.free.R;

import emoji.EmojiLayoutListener;
import emoji.EmojiPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class My_KeyBoard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    /**
     * Characters from the word_separators string resource; onKey treats any code whose char form
     * appears here as the end of a word, committing composingText before the separator itself.
     */
    public String wordSeparators;


    public InputMethodManager inputMethodManager;


    /**
     * Caps lock state for the English layout; toggleCapsLock flips it only when two shift taps
     * land within 800 ms.
     */
    public boolean capsLock = false;
    /**
     * Time of the last single shift tap; zeroed after a caps toggle so a third tap starts a new
     * pair.
     */
    public long lastShiftTime;
    /**
     * Hardware meta-key state tracked through MetaKeyKeyListener in onKeyDown and onKeyUp while
     * suggestions are on; cleared when a new input starts and kept on a restart.
     */
    public long metaState;

    public Keyboard_View_Cls keyboardView;

    public CandidateView candidatesView;
    /**
     * Text typed but not yet committed; each change is pushed with setComposingText, and
     * commitComposing, handleBackspace, onUpdateSelection and onFinishInput empty it.
     */
    public StringBuilder composingText = new StringBuilder();
    /**
     * Suggestions for the current word: updateSuggestions seeds it with the typed word,
     * SuggestionTask replaces it with the database rows, and pickCandidate reads from it by index.
     */
    public ArrayList<String> candidates;
    public SuggestionDatabase suggestionDb;
    /**
     * Editor-supplied completions, stored by onDisplayCompletions only in fullscreen mode and
     * committed by index in pickCandidate.
     */
    public CompletionInfo[] completions;
    /**
     * Set per field in onStartInput; gates database lookups, word recording on space and
     * hardware-key composition in onKeyDown.
     */
    public boolean suggestionEnabled;
    public boolean fullscreenMode;
    /**
     * Locale tag written by chooseKeyboardForLocale, the subtype callback and onStartInput, and
     * passed with every word to the database and to each SuggestionTask.
     */
    public static String currentLocale;
    /**
     * Next theme to apply when key code 323 is pressed; starts at 1 and is advanced or reset in
     * onKey.
     */
    public int themeIndex = 1;
    public SharedPreferences.Editor themeEditor;
    public SharedPreferences themePrefs;
    /**
     * Width recorded by onInitializeInterface so layouts are rebuilt only when the available width
     * changes.
     */
    public int maxWidth;
    public SharedPreferences defaultPrefs;
    /**
     * Layout flags read by onPress and onKey to decide where a toggle key goes; a new instance is
     * made in each onCreateInputView.
     */
    public KeyboardSettings settings;
    public KeyboardLayout currentKeyboard;
    public boolean soundEnabled;
    /**
     * Most recently opened emoji popup; onStartInputView dismisses it when a new input view
     * starts.
     */
    public EmojiPopupWindow emojiPopup = null;
    public KeyboardLayout englishKeyboard, englishSymbolKeyboard,
            englishSymbolShiftedKeyboard, banglaKeyboard, banglaExtrasKeyboard,
            banglaSymbolsKeyboard, banglaSymbolsShiftKeyboard, numberKeyboard,
            phoneKeyboard;

    /**
     * Keyboard view layouts, one per keyboard theme; the keyboard_theme_key preference (default 0)
     * indexes this array, so only values 0 to 11 select a layout.
     */
    public int[] keyboardLayouts = {
            R.layout.keyboard_view1, R.layout.keyboard_view2,
            R.layout.keyboard_view3, R.layout.keyboard_view4,
            R.layout.keyboard_view5, R.layout.keyboard_view6,
            R.layout.keyboard_view7, R.layout.keyboard_view8,
            R.layout.keyboard_view9, R.layout.keyboard_view10,
            R.layout.keyboard_view11, R.layout.keyboard_view12};

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate() {
        super.onCreate();

        inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);

        wordSeparators = getResources().getString(R.string.word_separators);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);


        // The Theme preferences file and a single editor over it are opened once;
        // onCreateInputView reads the saved theme and key code 323 writes through this same
        // editor.
        themePrefs = getSharedPreferences("Theme", MODE_PRIVATE);
        themeEditor = themePrefs.edit();


    }

    @Override
    public View onCreateCandidatesView() {
        candidatesView = new CandidateView(this);
        candidatesView.setService(this);
        return candidatesView;
    }

    @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    @Override
    public View onCreateInputView() {
        // Settings and the view are rebuilt on every call, and onStartInput calls this for each
        // field, so the theme and layout flags follow the current preferences.
        settings = new KeyboardSettings(getApplicationContext());
        int theme = defaultPrefs.getInt("keyboard_theme_key", 0);
        // The cast requires the root of each theme layout to be a Keyboard_View_Cls.
        keyboardView = (Keyboard_View_Cls) getLayoutInflater().inflate(keyboardLayouts[theme], null);
        keyboardView.setOnKeyboardActionListener(this);
        // closing() runs on every finger down; returning false lets the view still handle the
        // touch as a key press.
        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    keyboardView.closing();
                }
                return false;
            }
        });
        // The saved Theme background is applied only while Themes_Activity.themeState is not 1; an
        // index outside 1 to 12 leaves the layout's own background. The index-to-drawable mapping
        // is not in numeric order (8 uses theme_9, 11 uses theme_8) and matches the table in
        // onKey's 323 branch, so the two must be changed together.
        if (Themes_Activity.themeState != 1) {

            switch (themePrefs.getInt("Theme", themeIndex)) {
                case 1:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_4));
                    break;
                case 2:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_2));
                    break;
                case 3:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_3));
                    break;
                case 4:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_4));
                    break;
                case 5:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_5));
                    break;
                case 6:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_6));
                    break;
                case 7:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_7));
                    break;
                case 8:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_9));
                    break;
                case 9:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_11));
                    break;
                case 10:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_10));
                    break;
                case 11:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_8));
                    break;
                case 12:
                    keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_12));
                    break;
            }
        }
        // Needs the layouts built in onInitializeInterface and the settings object created above,
        // since chooseKeyboardForLocale writes the layout flags.
        applyKeyboard(chooseKeyboardForLocale());

        return keyboardView;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // A fresh input view is built for every field so theme changes take effect; the layout
        // applied inside it is later replaced by the one chosen below, applied at the end of this
        // method.
        setInputView(onCreateInputView());
        updateSuggestions();
        if (!restarting) {
            metaState = 0;
        }
        suggestionEnabled = false;
        fullscreenMode = false;
        completions = null;
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
                // Numbers use the dedicated number keyboard.
                currentKeyboard = numberKeyboard;
                break;
            case InputType.TYPE_CLASS_PHONE:
                // Phones use the dedicated phone keyboard.
                currentKeyboard = phoneKeyboard;
                break;
            case InputType.TYPE_CLASS_DATETIME:
                // Dates and times use the Bangla symbols keyboard.
                currentKeyboard = banglaSymbolsKeyboard;
                break;
            case InputType.TYPE_CLASS_TEXT:
                // This is general text editing.  We will default to the
                // keyboard of the current locale and show suggestions
                // if the user enabled them.
                currentKeyboard = chooseKeyboardForLocale();
                suggestionEnabled = defaultPrefs.getBoolean("suggestion", true);

                // We now look for a few special variations of text that will
                // modify our behavior.
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                // Password variations keep the locale layout but turn suggestions off, which also
                // stops space from recording the word in the database.
                switch (variation) {
                    case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                        suggestionEnabled = false;
                        break;
                }
                // Email, URI and filter fields force the English layout and the en_US locale on
                // top of the choice made above.
                switch (variation) {
                    case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    case InputType.TYPE_TEXT_VARIATION_URI:
                    case InputType.TYPE_TEXT_VARIATION_FILTER:
                        suggestionEnabled = false;
                        currentLocale = "en_US";
                        currentKeyboard = englishKeyboard;
                        break;
                }

                // Auto-complete editors supply their own completions, which
                // are only shown in fullscreen mode.
                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    suggestionEnabled = false;
                    fullscreenMode = isFullscreenMode();
                }
                updateShiftState(attribute);
                break;
            default:
                currentKeyboard = chooseKeyboardForLocale();
                updateShiftState(attribute);
                break;
        }
        // A new database helper is opened for each field with suggestions. onFinishInput closes
        // its cursor and database; a restart skips onFinishInput, so the one before is closed here.
        if (suggestionEnabled) {
            if (suggestionDb != null) {
                suggestionDb.close();
            }
            suggestionDb = new SuggestionDatabase(this);
        }
        Resources res = getResources();
        // Update the label on the enter key, depending on what the application
        // says it will do.
        int imeOptions = attribute.imeOptions;
        // The label is edited on the Key object of currentKeyboard, and the applyKeyboard call at
        // the end shows it. Both mask bits are kept, so a field with IME_FLAG_NO_ENTER_ACTION
        // never equals a bare action constant: IME_ACTION_GO plus that flag falls to default and
        // gets the return icon.
        if (currentKeyboard.enterKey != null) {
            // updating enter key labels using imeOptions

            switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    currentKeyboard.enterKey.iconPreview = null;
                    currentKeyboard.enterKey.icon = null;
                    currentKeyboard.enterKey.label = res.getText(R.string.label_go_key);
                    break;
                case EditorInfo.IME_ACTION_SEARCH:
                    currentKeyboard.enterKey.icon = res
                            .getDrawable(R.drawable.ic_search);
                    currentKeyboard.enterKey.label = null;
                    break;
                case EditorInfo.IME_ACTION_SEND:
                    currentKeyboard.enterKey.iconPreview = null;
                    currentKeyboard.enterKey.icon = null;
                    currentKeyboard.enterKey.label = res.getText(R.string.label_send_key);
                    break;
                case EditorInfo.IME_ACTION_NEXT:
                    currentKeyboard.enterKey.iconPreview = null;
                    currentKeyboard.enterKey.icon = null;
                    currentKeyboard.enterKey.label = res.getText(R.string.custom_label_next_key);
                    break;
                default:
                    currentKeyboard.enterKey.icon = res
                            .getDrawable(R.drawable.ic_return);
                    currentKeyboard.enterKey.label = null;
                    break;
            }
        }


        // Read per field, so a change to the keyboard_sound preference applies from the next
        // field; defaults to on.
        soundEnabled = defaultPrefs.getBoolean("keyboard_sound",
                true);


        // Applied last so the view shows the layout and enter-key label chosen above.
        applyKeyboard(currentKeyboard);
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        // An emoji popup left open from the previous field is dismissed before the view is shown
        // again.
        if (emojiPopup != null) {
            emojiPopup.dismiss();
        }

        keyboardView.closing();
        // The space key is relabelled for the active subtype each time the input view starts.
        final InputMethodSubtype subtype = inputMethodManager.getCurrentInputMethodSubtype();
        keyboardView.setSubtypeOnSpaceKey(subtype);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // Clears the word, the candidates and the strip, and leaves banglaKeyboard as
        // currentKeyboard until the next onStartInput picks one.
        if (candidates != null) {
            candidates.clear();
        }
        composingText.setLength(0);
        updateSuggestions();
        setCandidatesViewShown(false);
        currentKeyboard = banglaKeyboard;
        if (keyboardView != null) {
            keyboardView.closing();
        }
        // Only the cursor and the database are closed; the SuggestionDatabase object stays
        // referenced, and onStartInput closes it and makes a new one when the next field wants
        // suggestions.
        if (suggestionDb != null) {
            Cursor cursor = suggestionDb.cursor;
            if (cursor != null) {
                cursor.close();
            }
            SQLiteDatabase database = suggestionDb.database;
            if (database != null) {
                database.close();
            }
        }
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        // Uses keyboardView and settings, so an earlier onCreateInputView must have created both.
        keyboardView.setSubtypeOnSpaceKey(subtype);
        // Same locale rule as chooseKeyboardForLocale. Both reset all four layout flags so the
        // shift and symbol keys start from the base layout.
        if ("fa_AF".equals(subtype.getLocale())) {
            currentLocale = "fa_AF";
            currentKeyboard = banglaKeyboard;
            settings.setEnglish(false);
            settings.setBanglaSymbols(false);
            settings.setEnglishSymbols(false);
            settings.setBangla(true);
        } else {
            currentLocale = "en_US";
            currentKeyboard = englishKeyboard;
            settings.setEnglish(true);
            settings.setBanglaSymbols(false);
            settings.setEnglishSymbols(false);
            settings.setBangla(false);
        }
        applyKeyboard(currentKeyboard);
    }

    @Override
    public void onPress(int primaryCode) {
        // Key previews are on for every key except shift. A shift press while a Bangla flag is set
        // is handled here, before onKey: it swaps banglaKeyboard and banglaExtrasKeyboard and
        // flips the flags, and onKey's shift branch then matches neither layout, so it only
        // refreshes the shift icon.
        keyboardView.setPreviewEnabled(true);
        if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            keyboardView.setPreviewEnabled(false);
            if (settings.isBangla() && !settings.isBanglaSymbols()) {
                applyKeyboard(banglaExtrasKeyboard);
                settings.setBanglaSymbols(true);
                settings.setBangla(false);

            } else if (!settings.isBangla() && settings.isBanglaSymbols()) {
                applyKeyboard(banglaKeyboard);
                settings.setBanglaSymbols(false);
                settings.setBangla(true);

            }


        }
    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // A code counts as a separator when its char form occurs in wordSeparators; the pending
        // word is committed first so the separator lands after it.
        if (wordSeparators.contains(String.valueOf((char) primaryCode))) {
            if (composingText.length() > 0) {
                commitComposing(getCurrentInputConnection());
            }

            // On space (32) the word is read before the space itself is committed, so
            // getWordBeforeCursor returns the word just committed above. Its stored count is
            // updated when above zero, otherwise it is inserted for the current locale; any
            // database error is printed and typing goes on. Example: text 'I said hello' records
            // 'hello'.
            if (primaryCode == 32) {
                if (candidates != null) {
                    candidates.clear();
                }
                try {
                    if (suggestionEnabled && !getWordBeforeCursor().isEmpty()) {

                        int number = suggestionDb.getWordCount(getWordBeforeCursor(), currentLocale);
                        if (number > 0) {
                            suggestionDb.updateWordCount(getWordBeforeCursor(), number, currentLocale);
                        } else {
                            suggestionDb.insertWord(getWordBeforeCursor(), currentLocale);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // 10 goes out as an Enter key event and ASCII digits as key events, so editors see
            // real key presses; e.g. '7' is 55, and 55 - 48 + KEYCODE_0 gives KEYCODE_7. Other
            // separators are committed as text.
            if (primaryCode == 10) {
                sendKeyPress(KeyEvent.KEYCODE_ENTER);
            } else if (primaryCode > 47 && primaryCode < 58) {
                sendKeyPress(primaryCode - 48 + KeyEvent.KEYCODE_0);
            } else {
                getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
            }
            updateShiftState(getCurrentInputEditorInfo());
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            handleBackspace();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
            if (keyboardView != null) {

                // This local shadows the field and holds the layout the view shows right now.
                Keyboard currentKeyboard = keyboardView.getKeyboard();
                // English shift runs toggleCapsLock first, then sets shift to capsLock or the
                // opposite of the current state. From unshifted, one tap gives a one-shot shift
                // and a second tap within 800 ms sets capsLock; with capsLock set a lone tap keeps
                // shift on, and only another quick double tap clears capsLock and turns shift off.
                if (englishKeyboard == currentKeyboard) {
                    toggleCapsLock();
                    keyboardView.setShifted(capsLock || !keyboardView.isShifted());
                } else if (englishSymbolKeyboard == currentKeyboard) {
                    englishSymbolKeyboard.setShifted(true);
                    applyKeyboard(englishSymbolShiftedKeyboard);
                    englishSymbolShiftedKeyboard.setShifted(true);
                } else if (banglaSymbolsKeyboard == currentKeyboard) {
                    banglaSymbolsKeyboard.setShifted(true);
                    applyKeyboard(banglaSymbolsShiftKeyboard);
                    banglaSymbolsShiftKeyboard.setShifted(true);
                } else if (englishSymbolShiftedKeyboard == currentKeyboard) {
                    englishSymbolShiftedKeyboard.setShifted(false);
                    applyKeyboard(englishSymbolKeyboard);
                    englishSymbolKeyboard.setShifted(false);
                } else if (banglaSymbolsShiftKeyboard == currentKeyboard) {
                    banglaSymbolsShiftKeyboard.setShifted(false);
                    applyKeyboard(banglaSymbolsKeyboard);
                    banglaSymbolsKeyboard.setShifted(false);
                }
                updateShiftKeyIcon();
            }
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            // Cancel commits the pending word before hiding; the early return skips the key sound.
            commitComposing(getCurrentInputConnection());
            requestHideSelf(0);
            keyboardView.closing();
            return;
        } else if (primaryCode == -101) {
            // -101 moves to the next input method using the token of this service's window, or a
            // null token when no window is available; it returns early without a sound.
            IBinder token = null;
            Dialog dialog = getWindow();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    token = window.getAttributes().token;
                }
            }
            inputMethodManager.switchToNextInputMethod(token, true);
            return;
        } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && keyboardView != null) {
            // Mode change goes to englishKeyboard from any layout other than English, including
            // the symbol ones, and to banglaKeyboard from English; the flags are rewritten to
            // match.
            if (!settings.isEnglish()) {
                applyKeyboard(englishKeyboard);
                settings.setBangla(false);
                settings.setEnglish(true);
                settings.setBanglaSymbols(false);
                settings.setEnglishSymbols(false);


            } else {
                applyKeyboard(banglaKeyboard);
                settings.setBangla(true);
                settings.setEnglish(false);
                settings.setEnglishSymbols(false);
                settings.setEnglish(false);

            }
        } else if (primaryCode == 502) {
            // 502 toggles between the English and English symbol layouts, but both branches also
            // test the isAccepted preference: the symbol layout is applied only while it is false,
            // and the return to englishKeyboard only while it is true.
            if (settings.isEnglish() && !settings.preferences.getBoolean("isAccepted", false)) {
                applyKeyboard(englishSymbolKeyboard);
                settings.setEnglishSymbols(true);
                settings.setEnglish(false);
            } else if (!settings.isEnglish() && settings.preferences.getBoolean("isAccepted", false)) {
                applyKeyboard(englishKeyboard);

                settings.setEnglishSymbols(false);
                settings.setEnglish(true);

            }
        } else if (primaryCode == 501) {

            // 501 flips between banglaKeyboard and banglaSymbolsKeyboard using the same flag pair
            // that onPress uses for shift.
            if (settings.isBangla() && !settings.isBanglaSymbols()) {
                applyKeyboard(banglaSymbolsKeyboard);
                settings.setBanglaSymbols(true);
                settings.setBangla(false);

            } else if (!settings.isBangla() && settings.isBanglaSymbols()) {
                applyKeyboard(banglaKeyboard);
                settings.setBanglaSymbols(false);
                settings.setBangla(true);

            }

        } else if (primaryCode == 323) {
            // Each press applies the background for themeIndex, saves that index to the Theme
            // preferences, sets Themes_Activity.themeState to 0 and advances the index. At 13 the
            // default case shows theme_14, stores 1 and resets themeIndex to 1, and the labeled
            // break skips the save and increment below. Example: presses from the start show
            // indices 1 through 12, then theme_14, then index 1 again.
            themeSwitch:
            {
                switch (themeIndex) {
                    case 1:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_4));
                        break;
                    case 2:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_2));
                        break;
                    case 3:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_3));
                        break;
                    case 4:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_4));
                        break;
                    case 5:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_5));
                        break;
                    case 6:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_6));
                        break;
                    case 7:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_7));
                        break;
                    case 8:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_9));
                        break;
                    case 9:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_11));
                        break;
                    case 10:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_10));
                        break;
                    case 11:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_8));
                        break;
                    case 12:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_12));
                        break;
                    default:
                        keyboardView.setBackground(getResources().getDrawable(R.drawable.theme_14));
                        themeIndex = 1;
                        themeEditor.putInt("Theme", themeIndex);
                        themeEditor.commit();
                        Themes_Activity.themeState = 0;
                        break themeSwitch;
                }
                themeEditor.putInt("Theme", themeIndex);
                themeEditor.commit();
                Themes_Activity.themeState = 0;
                themeIndex++;
            }

        } else if (primaryCode == -10000) {
            // A new popup is built on each press, sized to full width and shown at the bottom of
            // the keyboard's root view; the layout listener watches the popup's root view, and the
            // three listeners get this service so they can act on its input.
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            if (layoutInflater != null) {
                @SuppressLint("InflateParams") View popupView = layoutInflater.inflate(R.layout.emoji_listview_layout, null);
                emojiPopup = new EmojiPopupWindow(popupView, this);
                emojiPopup.rootView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new EmojiLayoutListener(emojiPopup));
                emojiPopup.setPopupSize(ViewGroup.LayoutParams.MATCH_PARENT);
                emojiPopup.showAtLocation(keyboardView.getRootView(), Gravity.BOTTOM, 0, 0);

                emojiPopup.popupListener = new EmojiPopupListener(this);
                emojiPopup.clickListener = new EmojiClickListener(this);
                emojiPopup.deleteListener = new EmojiDeleteListener(this);
            }
        } else if (primaryCode == -10001) {
            // These codes add a fixed character to the composing word instead of committing it, so
            // it becomes part of the current word and backspace can remove it.
            composingText.append("\u200c");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == -10002) {
            composingText.append("ẋ");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == -10003) {
            composingText.append("Ẋ");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (primaryCode == 1567) {
            composingText.append("؟");
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else {
            // Any other code is a character: it is uppercased only while the view is visible and
            // shifted, and it is always appended to the composing word. With suggestions on,
            // letters refresh shift from the editor and start a lookup; otherwise shift is reset
            // to capsLock, which ends a one-shot shift.
            if (isInputViewShown()) {
                if (keyboardView.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
            }

            if (Character.isLetter(primaryCode) && suggestionEnabled) {
                composingText.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(
                        composingText, 1);
                updateShiftState(getCurrentInputEditorInfo());
                updateSuggestions();
            } else {
                composingText.append((char) primaryCode);
                getCurrentInputConnection().setComposingText(composingText, 1);
                keyboardView.setShifted(capsLock);
                updateShiftKeyIcon();
            }

        }
        // Sound plays on every path that did not return early: 10 and KEYCODE_DONE use the return
        // sound, 32 the spacebar sound, delete its own, all else the standard click.
        if (soundEnabled) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:
                        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                        break;
                    case 10:
                        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                        break;
                    case Keyboard.KEYCODE_DONE:
                        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                        break;
                    case 32:
                        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                        break;
                    default:
                        audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                        break;
                }
            }
        }
    }

    @Override
    public void onText(CharSequence text) {
        // Key output text is committed after any pending word inside one batch edit, so the editor
        // sees a single change; with no connection nothing happens.
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 1);
        ic.endBatchEdit();
        updateShiftState(getCurrentInputEditorInfo());
    }

    @Override
    public void swipeLeft() {
        handleBackspace();
    }

    @Override
    public void swipeRight() {
        // Picks the first completion only in fullscreen mode; elsewhere the swipe does nothing.
        if (fullscreenMode) {
            pickCandidate(0);
        }
    }

    @Override
    public void swipeDown() {
        // Same steps as the cancel key, but without the key sound.
        commitComposing(getCurrentInputConnection());
        requestHideSelf(0);
        keyboardView.closing();
    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
                                  int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        // When the cursor leaves the end of the composing region while a word is pending, the word
        // is dropped from composingText and the editor keeps the text as committed. Example:
        // composing 'ab' spans 0 to 2; a cursor at 2 keeps it, a cursor moved to 1 triggers
        // finishComposingText.
        if (composingText.length() > 0 && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {
            composingText.setLength(0);
            updateSuggestions();
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.finishComposingText();
            }
        }
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        // Editor completions are shown only in fullscreen mode; null entries are skipped, and a
        // null array clears the strip.
        if (fullscreenMode) {
            this.completions = completions;
            if (completions == null) {
                showCandidates(null, false);
                return;
            }
            List<String> stringList = new ArrayList<>();
            for (CompletionInfo ci : completions) {
                if (ci != null) stringList.add(ci.getText().toString());
            }
            showCandidates(stringList, true);
        }
    }

    /**
     * In fullscreen mode an in-range index commits the editor's completion and clears the
     * candidate view. Otherwise, when a word is pending, the candidate at viewIndex plus a space
     * replaces composingText and is committed; with nothing composed nothing happens.
     */
    public void pickCandidate(int viewIndex) {
        if (fullscreenMode) {
            if (completions != null && viewIndex >= 0
                    && viewIndex < completions.length) {
                CompletionInfo ci = completions[viewIndex];
                getCurrentInputConnection().commitCompletion(ci);
                if (candidatesView != null) {
                    candidatesView.suggestions = CandidateView.EMPTY_LIST;
                    candidatesView.touchX = -1;
                    candidatesView.selectedIndex = -1;
                    candidatesView.invalidate();
                }
                updateShiftState(getCurrentInputEditorInfo());
                return;
            }
        }

        if (composingText.length() > 0) {
            // Commit the chosen suggestion followed by a space.
            composingText.setLength(viewIndex);
            composingText = new StringBuilder(candidates.get(viewIndex) + " ");
            commitComposing(getCurrentInputConnection());
        }
    }

    @Override
    public void onInitializeInterface() {
        // Layouts are built on the first call; on later calls they are rebuilt only when
        // getMaxWidth differs from maxWidth. The first call does not record the width, so maxWidth
        // stays 0 until a later call sets it.
        if (banglaKeyboard != null) {
            // Configuration changes can happen after the keyboard gets
            // recreated,
            // so we need to be able to re-build the keyboards if the available
            // space has changed.
            int displayWidth = getMaxWidth();
            if (displayWidth == maxWidth) {
                return;
            }
            maxWidth = displayWidth;
        }
        englishKeyboard = new KeyboardLayout(this, R.xml.english_keyboard_keys);
        englishSymbolKeyboard = new KeyboardLayout(this,
                R.xml.english_symbol_keyboard);
        englishSymbolShiftedKeyboard = new KeyboardLayout(this,
                R.xml.english_symbol_shifted_keyboard);
        banglaKeyboard = new KeyboardLayout(this, R.xml.bangla_keyboard_keys);
        banglaSymbolsKeyboard = new KeyboardLayout(this,
                R.xml.bangla_symbols_keyboard);
        banglaExtrasKeyboard = new KeyboardLayout(this, R.xml.bangla_extras_keys);
        banglaSymbolsShiftKeyboard = new KeyboardLayout(this,
                R.xml.bangla_symbols_shift_keyboard);

        numberKeyboard = new KeyboardLayout(this, R.xml.number_keyboard);
        phoneKeyboard = new KeyboardLayout(this, R.xml.phone_keyboard);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is first offered to the keyboard view and passed on only when the view does
                // not consume it; repeated presses skip the view.
                if (event.getRepeatCount() == 0 && keyboardView != null) {
                    if (keyboardView.handleBack()) {
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_DEL:
                // Hardware delete edits the pending word through onKey; with nothing composed the
                // editor handles it.
                if (composingText.length() > 0) {
                    onKey(Keyboard.KEYCODE_DELETE, null);
                    return true;
                }
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_ENTER:
                // Let the underlying text editor always handle these.
                return false;

            default:


                // For all other keys, if we want to do transformations on
                // text being entered with a hard keyboard, we need to process
                // it and do the appropriate action.
                if (keyCode == KeyEvent.KEYCODE_SPACE
                        && (event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
                    // A silly example: in our input method, Alt+Space
                    // is a shortcut for 'android' in lower case.
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        // First, tell the editor that it is no longer in the
                        // alt state, since we are consuming this.
                        ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        sendKeyPress(KeyEvent.KEYCODE_A);
                        sendKeyPress(KeyEvent.KEYCODE_N);
                        sendKeyPress(KeyEvent.KEYCODE_D);
                        sendKeyPress(KeyEvent.KEYCODE_R);
                        sendKeyPress(KeyEvent.KEYCODE_O);
                        sendKeyPress(KeyEvent.KEYCODE_I);
                        sendKeyPress(KeyEvent.KEYCODE_D);
                        return true;
                    }
                }
        }

        // With suggestions on, hardware keys become characters using the tracked meta state and
        // then go through onKey like soft keys. A dead accent is reduced to its base with
        // COMBINING_ACCENT_MASK; if the last composed char combines with the new one through
        // getDeadChar, it is replaced by the combined char. A key with no character (c is 0) falls
        // through to the framework.
        if (suggestionEnabled) {
            metaState = MetaKeyKeyListener.handleKeyDown(metaState,
                    keyCode, event);
            int c = event.getUnicodeChar(MetaKeyKeyListener
                    .getMetaState(metaState));
            metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);
            InputConnection ic = getCurrentInputConnection();
            if (c != 0 && ic != null) {
                if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
                    c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
                }

                if (composingText.length() > 0) {
                    char accent = composingText.charAt(composingText.length() - 1);
                    int composed = KeyEvent.getDeadChar(accent, c);

                    if (composed != 0) {
                        c = composed;
                        composingText.setLength(composingText.length() - 1);
                    }
                }

                onKey(c, null);

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If we want to do transformations on text being entered with a hard
        // keyboard, we need to process the up events to update the meta key
        // state we are tracking.
        if (suggestionEnabled) {
            metaState = MetaKeyKeyListener.handleKeyUp(metaState,
                    keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Helper function to send key down / key up pair events.
     */
    public final void sendKeyPress(int keyEventCode) {
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }

    /**
     * Only banglaKeyboard's keys are searched for the first shift key. Shift icons on the
     * other layouts keep their XML look.
     */
    public final void updateShiftKeyIcon() {
        // updating shift key icon
        Keyboard.Key key = null;
        List<Keyboard.Key> keys = banglaKeyboard.getKeys();
        // The view is invalidated on each pass, so all keys redraw even when no shift key is found
        // before the loop ends.
        for (int i = 0; i < keys.size() - 1; i++) {
            key = keys.get(i);
            keyboardView.invalidateAllKeys();
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                // Clearing the label lets the icon draw instead of text.
                key.label = null;
                if (keyboardView.isShifted() || capsLock) {
                    key.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow, null);
                } else {
                    key.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow, null);
                }
                break;
            }
        }
    }

    /**
     * Acts only when the view shows banglaKeyboard; with no editor info, no view or another layout
     * it returns unchanged. Shift turns on when capsLock is set or the editor's cursor caps mode
     * for the field's input type is non-zero, e.g. at a sentence start in a field with
     * TYPE_TEXT_FLAG_CAP_SENTENCES.
     */
    public final void updateShiftState(EditorInfo attribute) {
        if (attribute == null || keyboardView == null
                || banglaKeyboard != keyboardView.getKeyboard()) {
            return;
        }
        int caps = 0;
        EditorInfo ei = getCurrentInputEditorInfo();
        if (ei != null && ei.inputType != InputType.TYPE_NULL) {
            caps = getCurrentInputConnection().getCursorCapsMode(attribute.inputType);
        }
        keyboardView.setShifted(capsLock || caps != 0);
        updateShiftKeyIcon();
    }

    /**
     * The fa_AF subtype locale selects banglaKeyboard with only the Bangla flag set, any other
     * locale selects englishKeyboard with only the English flag set. It updates currentLocale and
     * currentKeyboard as well as returning the layout, and needs settings to exist.
     */
    public final KeyboardLayout chooseKeyboardForLocale() {
        InputMethodSubtype subtype = inputMethodManager.getCurrentInputMethodSubtype();
        if ("fa_AF".equals(subtype.getLocale())) {
            currentLocale = "fa_AF";
            currentKeyboard = banglaKeyboard;
            settings.setEnglish(false);
            settings.setBanglaSymbols(false);
            settings.setEnglishSymbols(false);
            settings.setBangla(true);
        } else {
            currentLocale = "en_US";
            currentKeyboard = englishKeyboard;
            settings.setEnglish(true);
            settings.setBanglaSymbols(false);
            settings.setEnglishSymbols(false);
            settings.setBangla(false);
        }
        return currentKeyboard;
    }

    /**
     * Example: taps at 1000 and 1500 ms; the first stores 1000, the second sees 1800 > 1500, flips
     * capsLock and zeroes the time so the next tap only stores its own time.
     */
    public final void toggleCapsLock() {
        final long now = System.currentTimeMillis();
        if (lastShiftTime + 800 > now) {
            capsLock = !capsLock;
            lastShiftTime = 0;
        } else {
            lastShiftTime = now;
        }
    }

    /**
     * Removes the last composed char and shows the rest; removing the only char clears the
     * composing region by committing an empty string; with no pending word a real DEL key event
     * goes to the editor. Example: 'ab' becomes 'a', then nothing, then the editor deletes.
     */
    public final void handleBackspace() {
        final int length = composingText.length();
        if (length > 1) {
            composingText.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(composingText, 1);
            updateSuggestions();
        } else if (length > 0) {
            composingText.setLength(0);
            getCurrentInputConnection().commitText("", 0);
            updateSuggestions();
        } else {
            sendKeyPress(KeyEvent.KEYCODE_DEL);
        }
        updateShiftState(getCurrentInputEditorInfo());
    }

    /**
     * Before showing a layout, its mode-change and language-switch keys get back their saved
     * width, position and icons; any exception while copying is printed and the layout is still
     * shown. keyboardView must already exist from onCreateInputView.
     */
    public final void applyKeyboard(KeyboardLayout keyboardLayout) {
        try {
            keyboardLayout.modeChangeKey.width = keyboardLayout.savedModeChangeKey.width;
            keyboardLayout.modeChangeKey.x = keyboardLayout.savedModeChangeKey.x;
            keyboardLayout.languageSwitchKey.width = keyboardLayout.savedLanguageSwitchKey.width;
            keyboardLayout.languageSwitchKey.icon = keyboardLayout.savedLanguageSwitchKey.icon;
            keyboardLayout.languageSwitchKey.iconPreview = keyboardLayout.savedLanguageSwitchKey.iconPreview;
        } catch (Exception e) {
            e.printStackTrace();
        }
        keyboardView.setKeyboard(keyboardLayout);
    }

    /**
     * Looks at up to 50 characters before the cursor and returns the part after the last space;
     * with no space, lastIndexOf gives -1 and the whole text is returned. Example: 'I said hello'
     * gives 'hello'; text ending in a space gives an empty string.
     */
    public String getWordBeforeCursor() {
        String text = String.valueOf(getCurrentInputConnection().getTextBeforeCursor(50, 0));
        return text.substring(text.lastIndexOf(" ") + 1);
    }

    /**
     * Commits the pending word and empties it; when nothing is composed the receiver is not
     * touched.
     */
    public final void commitComposing(InputConnection receiver) {
        if (composingText.length() > 0) {
            receiver.commitText(composingText, 1);
            composingText.setLength(0);
            updateSuggestions();
        }
    }

    /**
     * The strip is shown when there are candidates or the extract view is visible, and never
     * hidden here. The view's selection and scroll are reset and the list is copied in, so later
     * changes to the caller's list do not change what is drawn.
     */
    public void showCandidates(List candidates, boolean typedWordValid) {
        // Send the suggestions to the candidates view
        if (candidates != null && candidates.size() > 0 || isExtractViewShown()) {
            setCandidatesViewShown(true);
        }
        if (candidatesView != null) {
            candidatesView.suggestions = CandidateView.EMPTY_LIST;
            candidatesView.touchX = -1;
            candidatesView.selectedIndex = -1;
            candidatesView.invalidate();
            if (candidates != null) {
                candidatesView.suggestions = new ArrayList(candidates);
            }
            candidatesView.typedWordValid = typedWordValid;
            candidatesView.scrollTo(0, 0);
            candidatesView.targetScrollX = 0;
            candidatesView.onDraw(null);
            candidatesView.invalidate();
            candidatesView.requestLayout();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void updateSuggestions() {
        // Runs only outside fullscreen with suggestions on. A non-empty word seeds candidates with
        // the typed word and starts a background lookup with the locale captured now; an empty
        // word clears the strip.
        if (!fullscreenMode && suggestionEnabled) {
            if (composingText.length() > 0) {
                SuggestionTask suggestionTask = new SuggestionTask();
                candidates = new ArrayList<>();
                candidates.add(composingText.toString());
                suggestionTask.locale = currentLocale;
                suggestionTask.execute(new String[]{composingText.toString()});
            } else {
                showCandidates(null, false);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SuggestionTask extends AsyncTask {
        public String locale;

        @Override
        public Object doInBackground(Object[] params) {
            // suggestionDb is read when the task runs, not when it was created. querySuggestions
            // fills database.cursor, and the first column of each row goes through Html.fromHtml
            // and becomes plain text. On any error the rows read so far are kept and still
            // returned.
            SuggestionDatabase database = suggestionDb;
            String word = (String) params[0];
            ArrayList<String> list = new ArrayList<>();
            try {
                // Read the first column of every matching row as a suggestion.
                database.querySuggestions(word, locale);
                database.cursor.moveToFirst();
                if (!database.cursor.isAfterLast()) {
                    do {
                        list.add(String.valueOf(Html.fromHtml(String.valueOf(database.cursor.getString(0)))));
                    } while (database.cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DB ERROR", e.toString());
            }
            // candidates is set here on the background thread and again in onPostExecute with the
            // same list.
            candidates = list;
            return candidates;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread, after doInBackground, and shows the list as valid
            // suggestions.
            candidates = (ArrayList<String>) result;
            showCandidates(candidates, true);
        }
    }

}
