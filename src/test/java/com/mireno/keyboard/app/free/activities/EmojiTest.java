/*
 * Drives the emoji popup end to end through KeyboardHost. Key -10000 opens it, a grid tap types an
 * emoji, delete removes it and close dismisses the popup. Reopening the popup and then restarting
 * input leaves it hidden.
 */
package com.mireno.keyboard.app.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mireno.keyboard.app.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    @Test
    public void theEmojiKeyOpensAPopupThatTypesDeletesAndCloses() {
        KeyboardHost host = new KeyboardHost("en_US");
        host.type("hi").keys(-10000);
        // Robolectric's application shadow records the last popup shown, which must be the
        // service's own emojiPopup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertSame(host.service.emojiPopup, popup);
        assertTrue(popup.isShowing());
        View view = popup.getContentView();
        ((GridView) view.findViewById(R.id.emoji_grid)).performItemClick(null, 0, 0);
        // Grid position 0 is U+1F600, which in UTF-16 is the pair D83D DE00, written after the
        // committed "hi".
        assertEquals("hi\uD83D\uDE00", host.text());
        view.findViewById(R.id.emoji_delete).performClick();
        // One delete removes both halves of the pair.
        assertEquals("hi", host.text());
        view.findViewById(R.id.emoji_close).performClick();
        assertFalse(popup.isShowing());

        // Restarting input while the popup is open must dismiss it.
        host.keys(-10000).restart(InputType.TYPE_CLASS_TEXT, 0);
        assertFalse(host.service.emojiPopup.isShowing());
    }
}
