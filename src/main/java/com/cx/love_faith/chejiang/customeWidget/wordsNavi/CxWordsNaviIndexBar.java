/*
 * Draws the 26 letters in equal-height rows down the view and turns touches into letter picks.
 * onTouchEvent maps the finger's y to a row, stores it in touchIndex, tells the listener and
 * redraws. onDraw then reads touchIndex to colour that letter blue and the others grey. Lifting or
 * cancelling the touch resets touchIndex to -1 and fires no callback.
 */
package com.cx.love_faith.chejiang.customeWidget.wordsNavi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cx.love_faith.chejiang.R;

/**
 * 字母索引条,竖直排列A-Z,手指按下或滑过某个字母时通知监听者
 */
public class CxWordsNaviIndexBar extends View {

    /*字母被选中时的回调*/
    public interface onWordsChangeListener {
        void wordsChange(String words);
    }

    private String[] words = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private Paint paint;
    // 当前选中的字母下标,-1表示没有选中
    private int touchIndex = -1;
    private onWordsChangeListener listener;

    public CxWordsNaviIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnWordsChangeListener(onWordsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slice of the height. The text size is 70% of the smaller of
        // slice height and view width: a view 520px tall and 40px wide gives 20px slices and 14px
        // text.
        float itemHeight = (float) getHeight() / words.length;
        paint.setTextSize(Math.min(itemHeight * 0.7f, getWidth() * 0.7f));
        for (int i = 0; i < words.length; i++) {
            if (i == touchIndex) {
                paint.setColor(getResources().getColor(R.color.colorLightBlue));
            } else {
                paint.setColor(getResources().getColor(R.color.colorDarkGrey));
            }
            // 文字竖直居中于每一格
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(words[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The share of the height times 26 gives the row: y=130 on a 520px bar is 6.5,
                // which truncates to 6, "G". A y past the bottom gives 26 or more and is skipped.
                // Staying on the same row fires no repeat callback.
                int index = (int) (event.getY() / getHeight() * words.length);
                if (index >= 0 && index < words.length && index != touchIndex) {
                    touchIndex = index;
                    if (listener != null) {
                        listener.wordsChange(words[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchIndex = -1;
                invalidate();
                break;
        }
        // Returning true for every event keeps the later MOVE and UP events of the gesture coming
        // to this view.
        return true;
    }
}
