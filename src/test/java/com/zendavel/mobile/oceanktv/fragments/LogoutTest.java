package com.zendavel.mobile.oceanktv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.PopupMenu;

import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.oceanktv.LoginUserSelection;
import com.zendavel.mobile.oceanktv.oceanktv.activity.MainActivity;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** A guest (QR login, no NAS session) signs out from the stand-alone menu (NAS logout: MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void guestSignOutFromStandAloneMenuReturnsToUserSelection() {
        AppPreferences prefs = AppPreferences.getAppPreferences(RuntimeEnvironment.getApplication());
        prefs.putString("login_type", "scan");
        prefs.putString(AppPreferences.IP, "127.0.0.1");
        CommonResource.selectedSession = null;
        DbHelper.init(RuntimeEnvironment.getApplication()); // as DownloadingServiceTest: the stand-alone song book reads downloads
        DownloadingService downloads = Robolectric.buildService(DownloadingService.class).create().get(); // the service the mode binds
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadingService.class), downloads.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent("action_stand_alone_mode")).setup().get();
        assertTrue(prefs.getBoolean("isLogin", false));

        main.findViewById(R.id.frame_left_drawer).findViewById(R.id.img_settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(2));
        assertEquals(LoginUserSelection.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(prefs.getBoolean("isLogin", true));
        assertNull(prefs.getString(AppPreferences.IP, null));
    }
}
