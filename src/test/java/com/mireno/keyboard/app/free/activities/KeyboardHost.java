/*
 * Builds each stage in the order an input session needs. The editor must have focus and an
 * InputConnection before startInput. The subtype is set before the service is created. The window
 * token is in place before showWindow. The helpers then press keys, restart input and read text,
 * idling the main looper so that posted work has run before each assertion.
 */
package com.mireno.keyboard.app.free.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import com.common.keyboard.ime.core.views.KeyboardLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Hosts My_KeyBoard as Android does: an editor in an activity, the subtype of a locale from the
 * project's method.xml, the service created and initialised, input started on the editor's
 * InputConnection and the keyboard window shown.
 */
public class KeyboardHost {

    public final Activity activity;
    public final EditText editText;
    public final My_KeyBoard service;
    public final InputMethod inputMethod;
    public final InputConnection ic;
    public final EditorInfo editorInfo = new EditorInfo();

    public KeyboardHost(String locale, int inputType, int imeOptions) {
        // setup() drives the activity to the resumed state, so its window can hold a focused view.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // A plain EditText ignores onCommitCompletion; overriding it makes committed completions
        // show in the text.
        editText = new EditText(activity) {
            // As an auto-complete editor does, a committed completion replaces the text.
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                setText(completion.getText());
            }
        };
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        activity.setContentView(editText);
        editText.requestFocus();
        // Robolectric does not give the window focus on its own.
        controller.windowFocusChanged(true);
        // Fills editorInfo from the editor's input type and IME options; restart() reuses this
        // same object.
        ic = editText.onCreateInputConnection(editorInfo);

        // Set before the service exists, so any subtype the service asks the manager for is this
        // locale's.
        shadowOf(activity.getSystemService(InputMethodManager.class))
                .setCurrentInputMethodSubtype(subtype(activity, locale));
        // The suggestion task runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // create() runs onCreate only; onInitializeInterface is called by hand.
        service = Robolectric.buildService(My_KeyBoard.class).create().get();
        service.onInitializeInterface();
        Binder token = new Binder();
        // Sets InputMethodService's private mToken and the window's token to the same Binder. This
        // lets the window be shown and gives switchToNextInputMethod a token to pass.
        ReflectionHelpers.setField(service, "mToken", token);
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, token));
        // startInput, restartInput and changeInputMethodSubtype all reach the service through this
        // interface.
        inputMethod = (InputMethod) service.onCreateInputMethodInterface();
        inputMethod.startInput(ic, editorInfo);
        service.showWindow(true);
        // Runs the work that startInput and showWindow posted, including suggestion results.
        idle();
    }

    public KeyboardHost(String locale) {
        this(locale, EditorInfo.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_UNSPECIFIED);
    }

    /** The editor's next field starts: the host restarts input with its type and options. */
    public KeyboardHost restart(int inputType, int imeOptions) {
        // Only the shared EditorInfo is edited, so the EditText keeps the input type it was built
        // with.
        editorInfo.inputType = inputType;
        editorInfo.imeOptions = imeOptions;
        inputMethod.restartInput(ic, editorInfo);
        idle();
        return this;
    }

    public KeyboardLayout keyboard() {
        return (KeyboardLayout) service.keyboardView.getKeyboard();
    }

    public static InputMethodSubtype subtype(Activity activity, String locale) {
        // Finds the app's own input method service with its meta-data, so InputMethodInfo can read
        // the subtypes from it; get(0) takes the first match.
        ResolveInfo resolveInfo = activity.getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE).setPackage(activity.getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        try {
            InputMethodInfo info = new InputMethodInfo(activity, resolveInfo);
            for (int i = 0; i < info.getSubtypeCount(); i++) {
                if (info.getSubtypeAt(i).getLocale().equals(locale)) {
                    return info.getSubtypeAt(i);
                }
            }
        } catch (Exception e) {
            // The InputMethodInfo constructor can throw on bad meta-data; wrapping the exception
            // fails the test with its cause.
            throw new AssertionError(e);
        }
        // A locale missing from the subtypes fails here, before any key is pressed.
        throw new AssertionError("no subtype " + locale);
    }

    /** Presses and releases each key as the keyboard view does. */
    public KeyboardHost keys(int... codes) {
        // Each code serves as both the primary code and the whole codes array, as for a key with a
        // single code.
        for (int code : codes) {
            service.onPress(code);
            service.onKey(code, new int[]{code});
            service.onRelease(code);
        }
        // The looper idles once, after all keys, so work posted by an early key runs only after
        // the later keys have been pressed.
        idle();
        return this;
    }

    public KeyboardHost type(String text) {
        // Each UTF-16 char becomes one key code: 'a' is 97, ' ' is 32 and '\n' is 10. A char above
        // U+FFFF would arrive as two surrogate codes.
        return keys(text.chars().toArray());
    }

    public String text() {
        // Idles first, so commits posted by the service are in the editor before it is read.
        idle();
        return editText.getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
