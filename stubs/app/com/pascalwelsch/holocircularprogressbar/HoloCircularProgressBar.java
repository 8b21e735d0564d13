// Stand-in of HoloCircularProgressBar (android-HoloCircularProgressBar), which no Maven repository
// serves: a plain ring view with only the members the app calls. "progress" is the property the
// scan screen animates.
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private float markerProgress;
    private int progressColor = Color.DKGRAY;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke width is fixed at 10 dp here and the view's XML attributes are not read,
        // unlike the library, which takes its width and colours from styled attributes.
        paint.setStrokeWidth(10 * context.getResources().getDisplayMetrics().density);
    }

    public float getProgress() {
        return progress;
    }

    /** @param progress 0..1 */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = markerProgress;
        invalidate();
    }

    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(bounds, -90, 360 * progress, false, paint);
        canvas.drawArc(bounds, -90 + 360 * markerProgress, 2, false, paint);
    }
}
