/*
 * Robolectric test of the region setting screen. It opens the region choice dialog and cancels it,
 * then checks that the stored region stays 0 and the label stays Global. It then picks the second
 * entry, accepts the confirmation and checks that China shows here and on a newly created screen.
 * Dialogs are read with ShadowDialog.getLatestDialog, so each step idles the main looper first.
 */
package com.lanmetro.base.ui.activity.region;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.util.QCL_RegionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegionSettingActivityTest {

    private AlertDialog openChoices(RegionSettingActivity activity) {
        activity.findViewById(R.id.region_select).performClick();
        // Runs the work the click posted so the choice dialog exists before getLatestDialog reads
        // it. Without this step the earlier dialog, or null, would come back.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String label(RegionSettingActivity activity) {
        return ((TextView) activity.findViewById(R.id.region_name)).getText().toString();
    }

    @Test
    public void cancelKeepsRegionAndChinaIsStoredAfterConfirmation() {
        RegionSettingActivity activity = Robolectric.setupActivity(RegionSettingActivity.class);
        assertEquals("Global", label(activity));

        openChoices(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, QCL_RegionUtil.getCurrenttSelectRegionFromDB(activity));
        assertEquals("Global", label(activity));

        ListView choices = openChoices(activity).getListView();
        // Clicks position 1, the second entry, which the later assertions expect to be China. The
        // adapter builds a row view here only so performItemClick has one to pass.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.qbu_region_select_confirm_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("China", label(activity));

        // Stored: a new screen (as after a restart) reads it back.
        assertEquals("China", label(Robolectric.setupActivity(RegionSettingActivity.class)));
    }
}
