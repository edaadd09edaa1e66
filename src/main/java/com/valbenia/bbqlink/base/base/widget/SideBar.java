/*
 * Splits the view's height into 26 equal bands, one per letter, and draws each letter centred in
 * its band, with the touched one in a highlight colour. A touch is mapped to a band; each change
 * of band reports the letter to the listener, shows it in the optional dialog text view and
 * redraws. Lifting or cancelling the touch clears the highlight and hides that text view.
 */
package com.valbenia.bbqlink.base.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index A-Z beside a list. Touching or dragging over a letter reports it to the
 * listener and shows it large in the dialog text view until the finger lifts.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onLetterTouchedChangeListener listener;
    private TextView textViewDialog;
    /**
     * Index of the letter under the finger, or -1 when none is touched.
     */
    private int touchedIndex = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setTextViewDialog(TextView textViewDialog) {
        this.textViewDialog = textViewDialog;
    }

    public void setOnLetterTouchedChangeListener(onLetterTouchedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float letterHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#2F80ED") : Color.parseColor("#666666"));
            // Ascent is negative, so subtracting half of descent plus ascent puts each letter's
            // middle on the centre of its band.
            float y = letterHeight * i + letterHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a 520 px view each band is 20 px, so y = 45 gives index 2, "C". Indexes outside 0-25,
        // from a finger dragged off the view, fail the bounds check below and are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Going back to -1 means the next touch is reported again, even on the letter
                // touched last.
                touchedIndex = -1;
                if (textViewDialog != null) {
                    textViewDialog.setVisibility(View.GONE);
                }
                invalidate();
                break;
            default:
                // Down and move: report each new letter once.
                if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onTouchedLetterChange(LETTERS[index]);
                    }
                    if (textViewDialog != null) {
                        textViewDialog.setText(LETTERS[index]);
                        textViewDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event, ACTION_DOWN included, is what keeps the moves and the
        // final up of the gesture coming to this view.
        return true;
    }

    public interface onLetterTouchedChangeListener {
        void onTouchedLetterChange(String letter);
    }
}
