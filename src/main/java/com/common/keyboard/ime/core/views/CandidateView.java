/*
 * Draws the current suggestions as one row of text slots and maps touches to a slot index. onDraw
 * does both the drawing and the hit test. onTouchEvent calls it with a null canvas so that both
 * use the same slot widths. On finger-up the picked index goes to the service's pickCandidate.
 */
package com.common.keyboard.ime.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.mireno.keyboard.app.free.activities.My_KeyBoard;

import java.util.Collections;
import java.util.List;

/**
 * The suggestion strip: the suggestions in one row, and a tap picks the one under the finger.
 */
public class CandidateView extends View {

    public static final List<String> EMPTY_LIST = Collections.emptyList();

    public List<String> suggestions = EMPTY_LIST;
    /** The x of the finger in the strip's content, or -1. */
    public int touchX = -1;
    /** The suggestion under touchX, worked out by onDraw, or -1. */
    public int selectedIndex = -1;
    public boolean typedWordValid;
    public int targetScrollX;

    private My_KeyBoard service;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;

    public CandidateView(Context context) {
        super(context);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        // Half the text size pads each side of a word and the top and bottom of the strip; for
        // example, 18px text gives 9px of padding.
        padding = (int) paint.getTextSize() / 2;
        setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
    }

    public void setService(My_KeyBoard service) {
        this.service = service;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one line of text plus top and bottom padding. resolveSize(0, …) asks for
        // no width of its own.
        int height = (int) (paint.descent() - paint.ascent()) + 2 * padding;
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Lays the suggestions out left to right and finds the one under touchX; with a canvas it
     * also draws them, the selected one highlighted.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Cleared on every pass. With touchX at -1 nothing is selected, because no slot starts
        // below 0.
        selectedIndex = -1;
        float x = 0;
        // ascent is negative, so this baseline centres the text line vertically in the strip.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        for (int i = 0; i < suggestions.size(); i++) {
            String word = suggestions.get(i);
            // A slot is the text width plus padding on both sides; for example, a 30px word with
            // 9px padding spans 48px, and the next slot starts 48px further right.
            float width = paint.measureText(word) + 2 * padding;
            // The range is half-open, so a touch on a shared edge belongs to the right-hand slot.
            if (touchX >= x && touchX < x + width) {
                selectedIndex = i;
            }
            if (canvas != null) {
                paint.setColor(i == selectedIndex ? Color.YELLOW : Color.WHITE);
                canvas.drawText(word, x + padding, y, paint);
            }
            x += width;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Adding getScrollX() turns the view position into strip content coordinates, the ones
        // onDraw lays the slots out in.
        touchX = (int) event.getX() + getScrollX();
        // Runs only the hit test, so selectedIndex follows the finger on down and move events, and
        // invalidate() then shows the highlight.
        onDraw(null);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The index is saved because touchX and selectedIndex are reset before the service is
            // called, which leaves no highlight after release; a release past the last word leaves
            // -1 and picks nothing.
            int picked = selectedIndex;
            touchX = -1;
            selectedIndex = -1;
            if (picked >= 0) {
                service.pickCandidate(picked);
            }
        }
        invalidate();
        return true;
    }
}
