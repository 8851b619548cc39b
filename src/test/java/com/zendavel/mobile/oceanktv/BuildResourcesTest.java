/*
 * Checks the merged manifest and resources. Exactly one activity of this package answers the
 * MAIN/LAUNCHER intent, it is the naslogin SplashActivity, and the app_name string loads.
 */
package com.zendavel.mobile.oceanktv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuildResourcesTest {

    @Test
    public void launcherResolvesToSplashAndResourcesLoad() {
        // setPackage limits the query to this app, so launcher activities of other packages in the
        // environment cannot change the count of one.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals("com.zendavel.mobile.login.naslogin.SplashActivity", found.get(0).activityInfo.name);
        assertEquals("OceanKTV", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
