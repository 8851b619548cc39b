/*
 * Pages through a string array of tutorial texts with one button, and saves a done flag in private
 * preferences when the last page's button is pressed. isFirstLaunchApp reads that same flag. Each
 * tap either advances mPage and calls showPage, which also relabels the button, or calls
 * finishTutorial. finishTutorial saves the flag and then decides whether to start the login
 * selection screen before closing.
 */
package com.zendavel.mobile.login.naslogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendavel.mobile.login.R;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;

/**
 * The introduction: a few pages, then "Start". Opened by the splash on first launch it leads on to
 * the first login screen; opened from the about page (action "aboutpage") or the landing screen
 * (extra "last_activity") it just closes.
 */
public class TutorialActivity extends AppCompatActivity {
    private static final String PREFERENCES = "qvideo_preferences";
    private static final String KEY_TUTORIAL_DONE = "tutorial_done";
    private String[] mPages;
    private int mPage = 0;
    private TextView mText;
    private Button mNext;

    /**
     * Stays true until finishTutorial has stored the flag, because a missing key counts as not
     * done.
     */
    public static boolean isFirstLaunchApp(Context context) {
        return !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_TUTORIAL_DONE, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        mPages = getResources().getStringArray(R.array.tutorial_pages);
        mText = (TextView) findViewById(R.id.tutorial_text);
        mNext = (Button) findViewById(R.id.tutorial_next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three pages, the taps on pages 0 and 1 advance and the tap on page 2
                // finishes. mPages must hold at least one entry, since showPage reads mPages[0].
                if (mPage < mPages.length - 1) {
                    mPage++;
                    showPage();
                } else {
                    finishTutorial();
                }
            }
        });
        showPage();
    }

    private void showPage() {
        mText.setText(mPages[mPage]);
        mNext.setText(mPage < mPages.length - 1 ? R.string.tutorial_next : R.string.tutorial_start);
    }

    private void finishTutorial() {
        // apply writes to disk in the background but updates the in-memory value at once, so
        // isFirstLaunchApp sees true right away.
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(KEY_TUTORIAL_DONE, true).apply();
        Intent intent = getIntent();
        // Both checks must fail before the login selection opens, because either marker means the
        // tutorial was opened only to be seen again.
        if (!"aboutpage".equals(intent.getAction()) && intent.getStringExtra("last_activity") == null) {
            startActivity(new Intent(this, LoginUserSelection.class));
        }
        finish();
    }
}
