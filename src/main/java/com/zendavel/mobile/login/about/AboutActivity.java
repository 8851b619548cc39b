/*
 * Shows an About screen with a version line and four tappable rows. A single shared listener maps
 * each row's view id to the screen it opens, and only the introduction row sets an action on its
 * intent. The options menu adds a feedback entry that calls sendFeedbackMail. sendFeedbackMail is
 * a static helper that takes any Context; it fills an email draft with app version, device and
 * Android release, then opens a chooser. ininLayout has to run after setContentView, because it
 * looks the rows up in the inflated layout.
 */
package com.zendavel.mobile.login.about;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zendavel.mobile.login.R;
import com.zendavel.mobile.login.base.AbstractActionBarActivity;
import com.zendavel.mobile.login.naslogin.TutorialActivity;
import com.zendavel.common.debug.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends AbstractActionBarActivity {
    /**
     * Holds the activity itself, so the anonymous listener can pass it as the intent context.
     */
    private Context mContext = this;
    private static final String TAG = "AboutActivity - ";
    private TextView mTextViewIntroduction;
    private TextView mTextViewRequirements;
    private TextView mTextViewDisclaimer;
    private TextView mTextViewAboutQnap;
    /**
     * Same string that the introduction branch sets as the intent action below.
     */
    public static final String ACTION_ABOUT_PAGE = "aboutpage";

    private View.OnClickListener infoClickEvent = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            DebugLog.log("AboutActivity - infoClickEvent, v.getId(): " + v.getId());
            int id = v.getId();
            // Rows are matched by view id; a click from any other view does nothing.
            if (id == R.id.introduction_text) {
                Intent intent = new Intent();
                // Only this branch sets an action; the other three start their screens by class
                // alone.
                intent.setAction("aboutpage");
                intent.setClass(AboutActivity.this.mContext, TutorialActivity.class);
               AboutActivity.this.startActivity(intent);

            } else if (id == R.id.requirement_text) {
                Intent intent2 = new Intent();
                intent2.setClass(AboutActivity.this.mContext, RequirementsActivity.class);
                AboutActivity.this.startActivity(intent2);
            } else if (id == R.id.disclaimer_text) {
                Intent intent3 = new Intent();
                intent3.setClass(AboutActivity.this.mContext, DisclaimerActivity.class);
                AboutActivity.this.startActivity(intent3);
            } else if (id == R.id.aboutqnap_text) {
                Intent intent4 = new Intent();
                intent4.setClass(AboutActivity.this.mContext, AboutQNAPActivity.class);
                AboutActivity.this.startActivity(intent4);
            }
        }
    };

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_login);
        // Must follow setContentView; if run earlier, findViewById returns null and setting a
        // listener throws.
        ininLayout();
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Joins the version label, the colon text and versionName, so "Version", ":" and
            // "2.1.0" show as "Version:2.1.0".
            String appversion = getResources().getString(R.string.version) + getResources().getString(R.string.colon) + pInfo.versionName;
            TextView version_info = (TextView) findViewById(R.id.version_text);
            version_info.setText(appversion);
        } catch (PackageManager.NameNotFoundException ex) {
            // If the package lookup fails, the version row keeps its layout text and the exception
            // is only logged.
            DebugLog.log(ex);
        }
        setDisplayHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.about));
    }

    /**
     * These three lifecycle overrides only call the superclass.
     */
    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        int id = item.getItemId();
        // The feedback item is consumed here by returning true; every other item goes to the
        // superclass.
        if (id == R.id.action_feedback) {
            sendFeedbackMail(this);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.about_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Static so any screen can start it with its own Context; the user writes above the app,
     * device and OS details placed at the end of the body.
     */
    public static void sendFeedbackMail(Context context) {
        try {
            // A failed package lookup skips the whole email, and the user sees nothing.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            DebugLog.log("AboutActivity - sendFeedbackMail");
            Intent sendEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Gives a bracketed year/month/day hour:minute:second stamp in the default locale and
            // time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("[yyyy/MM/dd HH:mm:ss]");
            String stringDateFormat = simpleDateFormat.format(new Date());
            String appName = context.getResources().getString(R.string.app_name);
            String title = appName + " issue report " + stringDateFormat;
            String str = "\n" + context.getString(R.string.qbu_str_please_provide_detail_information) + "\n\n";
            // The body is a blank line, the request text and another blank line, then one
            // bracketed line each for app version, manufacturer with model, and Android release.
            String text = (str + "[" + appName + " Version: " + pInfo.versionName + "]\n") + "[Device Information: " + Build.MANUFACTURER + " " + Build.MODEL + "]\n";
            String text2 = text + "[Android version: " + Build.VERSION.RELEASE + "]\n";
            sendEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
            sendEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text2);
            String[] emailTo = {"feedback@mail.example"};
            sendEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailTo);
            // The message/rfc822 type steers the chooser toward apps that handle email messages.
            sendEmailIntent.setType("message/rfc822");
            // A null title leaves the chooser with the system's default heading.
            context.startActivity(Intent.createChooser(sendEmailIntent, null));
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLog.log(ex);
        }
        return;
    }

    /**
     * All four rows share infoClickEvent, which tells them apart by id.
     */
    private void ininLayout() {
        this.mTextViewIntroduction = (TextView) findViewById(R.id.introduction_text);
        this.mTextViewIntroduction.setOnClickListener(this.infoClickEvent);
        this.mTextViewRequirements = (TextView) findViewById(R.id.requirement_text);
        this.mTextViewRequirements.setOnClickListener(this.infoClickEvent);
        this.mTextViewDisclaimer = (TextView) findViewById(R.id.disclaimer_text);
        this.mTextViewDisclaimer.setOnClickListener(this.infoClickEvent);
        this.mTextViewAboutQnap = (TextView) findViewById(R.id.aboutqnap_text);
        this.mTextViewAboutQnap.setOnClickListener(this.infoClickEvent);
    }
}
