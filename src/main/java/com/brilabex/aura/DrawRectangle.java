/*
 * Custom view that draws a black 3-pixel square outline centered in the preview layout, sizing the
 * square from that layout's current width and height on every draw.
 */
package com.brilabex.aura;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

class DrawRectangle extends View {
    private Activity m_activity;

    public DrawRectangle(Context context) {
        super(context);
        // The context must be an Activity, or this cast fails; the activity is needed to look up
        // the preview layout.
        m_activity = (Activity)context;

        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        int width = 0;
        int height = 0;
        final int OFFSET = 3;
        // Before layout, both sizes are 0.
        width = ((LinearLayout)m_activity.findViewById(R.id.preview)).getWidth();
        height = ((LinearLayout)m_activity.findViewById(R.id.preview)).getHeight();
        
        // draw a centered square frame inside the preview area
        if (width < height) {
            // Portrait case, e.g. width 300 and height 500: left 3, top 3+100=103, right 294,
            // bottom 103+294=397.
            canvas.drawRect(OFFSET, 
                    OFFSET + (height-width)/2, 
                    width - 2 * OFFSET, 
                    OFFSET + (height-width)/2 + width - 2 * OFFSET, 
                    paint);
        } else {
            canvas.drawRect(OFFSET + (width-height)/2, 
                    OFFSET, 
                    OFFSET + (width-height)/2 + height - 2 * OFFSET, 
                    height - 2 * OFFSET, 
                    paint);
        }
        
        super.onDraw(canvas);
    }
}
