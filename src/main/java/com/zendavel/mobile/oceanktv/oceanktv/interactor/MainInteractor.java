package com.zendavel.mobile.oceanktv.oceanktv.interactor;

import android.content.Context;

import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import java.util.ArrayList;

/**
 * The main screen's work behind MainPresenterImpl: login bookkeeping, the socket, the download
 * service and the stand-alone files.
 */
public interface MainInteractor {
    void onLoginSuccess(AppPreferences appPreferences);

    void setUpSocket(AppPreferences appPreferences);

    void initiateKrExecution();

    void initiateKtExecution();

    void stopKrExecution();

    void stopKtExecution();

    void unBindService();

    DownloadingService getDownloadService();

    void deleteFiles(Context context);

    void destroySocket();

    /**
     * Callers use the returned list; whether mSongsModel itself is changed is up to the
     * implementation.
     */
    ArrayList<SongsModel> removeYouTubeSongs(ArrayList<SongsModel> mSongsModel);
}
