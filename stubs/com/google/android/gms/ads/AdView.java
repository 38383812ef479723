/*
 * Stand-in for Google Play services' com.google.android.gms.ads.AdView. Google Play services is an
 * app on the device that these machines lack. This AdView only draws a banner-sized placeholder
 * (a grey bar with the word "Ad"); no ad is ever requested or served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    // AdSize.BANNER, in dp
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentDescription("Ad");
    }

    /**
     * Empty here, unlike the library's AdView, which requests an ad and shows it.
     */
    public void loadAd(AdRequest request) {
        // No ad is served: the placeholder stays.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (BANNER_WIDTH * density), widthMeasureSpec),
                resolveSize((int) (BANNER_HEIGHT * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFBDBDBD);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xFF616161);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
