/*
 * Builds a popup whose content view holds an emoji grid plus delete and close buttons. The grid is
 * filled once in the constructor. The three click handlers look up the listener fields when a tap
 * happens, so those fields must be non-null by the first tap. setPopupSize ties the popup's height
 * to the service's keyboard view.
 */
package emoji;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.common.keyboard.ime.core.views.EmojiClickListener;
import com.common.keyboard.ime.core.views.EmojiDeleteListener;
import com.common.keyboard.ime.core.views.EmojiPopupListener;
import com.mireno.keyboard.app.free.R;
import com.mireno.keyboard.app.free.activities.My_KeyBoard;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji popup over the keyboard. Its views reach the listeners through the public fields,
 * which the service sets after showing it.
 */
public class EmojiPopupWindow extends PopupWindow {

    public View rootView;
    public EmojiPopupListener popupListener;
    public EmojiClickListener clickListener;
    public EmojiDeleteListener deleteListener;
    private final My_KeyBoard service;

    public EmojiPopupWindow(View rootView, My_KeyBoard service) {
        super(rootView);
        this.rootView = rootView;
        this.service = service;
        // The Unicode Emoticons block, U+1F600..U+1F64F.
        List<String> emoji = new ArrayList<>();
        // 0x1F64F - 0x1F600 + 1 gives 80 entries. Every one is above U+FFFF, so Character.toChars
        // returns a surrogate pair and each string is two chars long.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            emoji.add(new String(Character.toChars(codePoint)));
        }
        GridView grid = rootView.findViewById(R.id.emoji_grid);
        // getItemAtPosition returns these same strings, which the click listener commits.
        grid.setAdapter(new ArrayAdapter<>(rootView.getContext(),
                android.R.layout.simple_list_item_1, emoji));
        // The lambda reads clickListener on each tap rather than capturing it now.
        grid.setOnItemClickListener((parent, view, position, id) ->
                clickListener.onItemClick(parent, view, position, id));
        rootView.findViewById(R.id.emoji_delete).setOnClickListener(v -> deleteListener.onClick(v));
        rootView.findViewById(R.id.emoji_close).setOnClickListener(v -> popupListener.onClick(v));
    }

    /**
     * Sizes the popup to the given width and the keyboard's height, at once if it is showing.
     */
    public void setPopupSize(int width) {
        int height = service.keyboardView.getHeight();
        // Does nothing when neither size changed, so repeated layout callbacks with the same size
        // cost nothing.
        if (width != getWidth() || height != getHeight()) {
            setWidth(width);
            setHeight(height);
            // A hidden popup picks up setWidth and setHeight on its next show; a showing one needs
            // update() to resize now.
            if (isShowing()) {
                update(width, height);
            }
        }
    }
}
