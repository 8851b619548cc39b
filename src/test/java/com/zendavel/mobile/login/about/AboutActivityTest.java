/*
 * Checks the About screen. The version label shows the package's versionName, each entry starts
 * its own page, and the introduction starts TutorialActivity with the action aboutpage. The
 * feedback menu item starts a chooser that wraps a mail intent. Started intents come from the
 * shadow's queue through getNextStartedActivity, which removes each one it returns, so every click
 * is followed by exactly one read.
 */
package com.zendavel.mobile.login.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zendavel.mobile.login.R;
import com.zendavel.mobile.login.naslogin.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private Intent open(AboutActivity about, int entry) {
        about.findViewById(entry).performClick();
        // Returns the intent the click started, or null if it started none. A null makes the
        // caller fail on getComponent.
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void entriesOpenTheirPagesAndFeedbackSendsMail() throws Exception {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("Version: " + versionName, ((TextView) about.findViewById(R.id.version_text)).getText().toString());

        assertEquals(RequirementsActivity.class.getName(), open(about, R.id.requirement_text).getComponent().getClassName());
        assertEquals(DisclaimerActivity.class.getName(), open(about, R.id.disclaimer_text).getComponent().getClassName());
        assertEquals(AboutQNAPActivity.class.getName(), open(about, R.id.aboutqnap_text).getComponent().getClassName());

        // The introduction opened from here closes when finished, without going on to a login screen.
        Intent intro = open(about, R.id.introduction_text);
        assertEquals("aboutpage", intro.getAction());
        // Builds the tutorial from the very intent the About screen started, so the tutorial sees
        // the aboutpage action.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intro).setup().get();
        tutorial.findViewById(R.id.tutorial_next).performClick();
        tutorial.findViewById(R.id.tutorial_next).performClick();
        // Two next clicks reach the end of the tutorial. With the aboutpage action it finishes and
        // starts nothing, unlike the launcher path in StartTest, where the same clicks lead on to
        // LoginUserSelection.
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        ShadowActivity shadow = shadowOf(about);
        shadow.clickMenuItem(R.id.action_feedback);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: " + versionName));
    }
}
