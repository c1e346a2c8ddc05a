package com.misatia.bodytemperatureinterval;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;

/** Extends the AppCompatSeekBar
 *  Takes a list of percent values and colors and draws them into the seekbar
 */
public class SeekbarSpecial extends AppCompatSeekBar {
    // List of items
    private ArrayList<SeekbarItem> items;
    public SeekbarSpecial(Context context) {
        super(context);
    }
    public SeekbarSpecial(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public SeekbarSpecial(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // Initialize the list
    public void initData(ArrayList<SeekbarItem> items) {
        // Must be called before the first draw; onDraw reads items without a null check.
        this.items = items;
    }
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // If at least one elements exists
        if (items.size() > 0) {
            // Some margin
            int thumbOffset = getThumbOffset();
            // The bounds of the inner element
            int xStart;
            int xEnd;
            int yStart;
            int yEnd;
            int xPos = 0;
            // Total Width
            final int totWidth = getWidth();
            // Total Height
            final int totHeight = getHeight();
            // Draw each subelement
            for (int i = 0; i < items.size(); i++) {
                // Paint for the element
                Paint paint = new Paint();
                // Bounds
                Rect rectangle = new Rect();
                // Get the current item
                SeekbarItem item = items.get(i);
                // Set a color
                paint.setColor(getResources().getColor(item.colorRes));
                // Calculate its width
                int localwidth = (int) (totWidth * item.percent / 100f);
                xStart = xPos;
                xEnd = xStart + localwidth;
                xPos += localwidth;
                // Rounding can leave a gap, so the last element is stretched to the end
                if (xPos != totWidth && i == items.size() - 1) {
                    xEnd = totWidth;
                }
                // Each bar is inset vertically by half the thumb offset at top and bottom.
                yStart = thumbOffset / 2;
                yEnd = totHeight - yStart;
                rectangle.set(xStart, yStart, xEnd, yEnd);
                canvas.drawRect(rectangle, paint);
            }
        }
        // draw the seekbar element last
        super.onDraw(canvas);
    }
}
