package com.zendavel.mobile.oceanktv.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.loginmanager.Session;
import com.zendavel.common.qtshttpapi.musicstation.AuthLoginResultInfo;
import com.zendavel.common.qtshttpapi.musicstation.ResultController;
import com.zendavel.mobile.oceanktv.common.CommonResource;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.function.BooleanSupplier;

import nasstub.NasStub;
import org.robolectric.Robolectric;

/** The state a NAS login leaves (session with its sid, IP and port), logged in through the app's ResultController. */
public final class NasSession {
    private NasSession() {
    }

    public static void login(Context context, NasStub nas) {
        String port = String.valueOf(nas.httpPort());
        Server server = new Server("nas", "127.0.0.1", "", "admin", "admin123", "0", "1", port);
        AuthLoginResultInfo info = (AuthLoginResultInfo) new ResultController(context)
                .Authentication("127.0.0.1", port, server, 5000, new CommandResultController()).getResultData();
        Session session = new Session();
        session.setServer(server);
        session.setSid(info.getSid());
        session.setServerHost("127.0.0.1");
        session.setPortInt(nas.httpPort());
        CommonResource.setSessionInfo(session);
        AppPreferences prefs = AppPreferences.getAppPreferences(context);
        prefs.putString(AppPreferences.IP, "127.0.0.1");
        prefs.putInt(AppPreferences.PORT, nas.httpPort());
        prefs.putString(AppPreferences.NAS_NAME, "nas");
        prefs.putString("login_type", "nas");
        prefs.putBoolean("isLogin", true);
    }

    /** A DownloadingService, handed to the screens' bindService as the system would; started intents go to it by hand. */
    public static DownloadingService boundDownloadService(Application app) {
        DownloadingService service = Robolectric.buildService(DownloadingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadingService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until done (background work: downloads, ffmpeg) or 20 s pass. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
