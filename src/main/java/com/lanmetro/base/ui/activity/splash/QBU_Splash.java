/*
 * Fills the screen with a center-cropped splash picture chosen by the current orientation, then
 * after one second starts the Intent the subclass supplies and finishes. Subclasses give only the
 * two image resources and the next Intent, and the timing and hand-off happen here.
 */
package com.lanmetro.base.ui.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Splash base: shows the subclass's picture for the orientation, then opens getNextPageIntent()
 * and closes.
 */
public abstract class QBU_Splash extends Activity {
    private static final long SPLASH_TIME_MS = 1000;

    protected abstract int getIDimgLandscapeSplash();

    protected abstract int getIDimgProtraitSplash();

    protected abstract Intent getNextPageIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The landscape picture is used only for ORIENTATION_LANDSCAPE; portrait and any other
        // orientation value get the portrait one.
        image.setImageResource(landscape ? getIDimgLandscapeSplash() : getIDimgProtraitSplash());
        setContentView(image);
        // The Handler is created in onCreate, so it posts to the main thread's looper, and the
        // start runs on the UI thread SPLASH_TIME_MS (1000 ms) later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A subclass may have finished itself in onCreate (a second launcher start).
                if (!isFinishing()) {
                    startActivity(getNextPageIntent());
                    finish();
                }
            }
        }, SPLASH_TIME_MS);
    }
}
