/*
 * Runs on each global layout of the popup's view tree and applies the popup size again through
 * setPopupSize.
 */
package emoji;

import android.view.ViewTreeObserver;

/**
 * Keeps the emoji popup the keyboard's size whenever its view is laid out.
 */
public class EmojiLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final EmojiPopupWindow popup;

    public EmojiLayoutListener(EmojiPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        // Passing the current width leaves the width unchanged, so only the height follows the
        // keyboard view.
        popup.setPopupSize(popup.getWidth());
    }
}
