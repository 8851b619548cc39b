/*
 * Lists downloaded songs from the download table and refreshes when downloads finish. The first
 * onCreateView inflates the layout, binds an adapter to a shared list and loads it through
 * getDownloadSongs; later views on the retained instance get a new adapter over the same list. A
 * broadcast receiver is registered in onResume and unregistered in onPause and onDetach. On
 * SUCCESS it reloads the list, and on FAILED_UNSUPPORTED it shows an alert. Each database access
 * opens the shared DbHelper database and closes it in a finally block.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.Adapters.DownloadListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;
import com.zendavel.mobile.oceanktv.service.DownloadingService;
import com.zendavel.mobile.oceanktv.utils.AlertMessage;

import java.util.ArrayList;

public class DownloadFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        DownloadListAdapter.ResultOk {
    private static final String TAG = "DownloadFragment";
    private TextView txtErrorMsg;
    private DownloadFragment mFragment;
    private ListView mLvAllSongs;
    private Activity mActivity;
    private View mView;
    /**
     * This is the single list handed to every adapter. It is assigned only in initUI and
     * afterwards cleared and refilled in place, so adapters see each update.
     */
    ArrayList<DownloadDBModel> downloadDBList;
    private DownloadListAdapter downloadListAdapter;
    /**
     * This flag lets unregisterReceiver run after both onPause and onDetach without unregistering
     * twice, which Android rejects with IllegalArgumentException.
     */
    private boolean mReceiversRegistered;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the list view can use this fragment as its item click listener.
        mFragment = this;
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mActivity is refreshed on every call so that a retained instance uses the current
        // activity.
        mActivity = getActivity();
        if (mView != null) {
            // A new adapter is bound to the current activity, but it wraps the same list, so no
            // reload is needed.
            downloadListAdapter = new DownloadListAdapter(mActivity, downloadDBList, this);
            mLvAllSongs.setAdapter(downloadListAdapter);
            return mView;
        }

        mView = inflater.inflate(R.layout.history_fragment, container, false);
        initUI();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle();
    }

    private void setTitle() {
        String title = getString(R.string.stand_alone_downloaded);
        // A non-empty title argument overrides the default downloaded-songs string.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title"))) {
            title = getArguments().getString("title");
        }

        activityInteraction.setActionBarTitle(title);
    }

    private void initUI() {
        mLvAllSongs = (ListView) mView.findViewById(R.id.listview_history);
        txtErrorMsg = (TextView) mView.findViewById(R.id.txt_error_message);
        txtErrorMsg.setText(getResources().getString(R.string.no_downloaded_song));
        downloadDBList = new ArrayList<>();
        downloadListAdapter = new DownloadListAdapter(mActivity, downloadDBList, this);
        mLvAllSongs.setAdapter(downloadListAdapter);
        setListener();
        // Loading runs after the adapter is set, because a non-empty result calls
        // notifyDataSetChanged on it.
        getDownloadSongs();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver();
    }

    private void setListener() {
        mLvAllSongs.setOnItemClickListener(mFragment);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap only gives haptic feedback; it opens nothing.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void getDownloadSongs() {
        // If the read throws, the stack trace is printed and the list may stay cleared. With three
        // stored rows, the empty message is hidden and the adapter is notified; with none, the
        // message is shown.
        SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
        try {
            OceanKTVDao oceanKTVDao = new OceanKTVDao(db);
            downloadDBList.clear();
            downloadDBList.addAll(oceanKTVDao.getDownloadDBList());
            if (downloadDBList.size() != 0) {
                if(txtErrorMsg.getVisibility() == View.VISIBLE)
                    txtErrorMsg.setVisibility(View.GONE);
                showSongsList();
            } else {
                if(txtErrorMsg.getVisibility() == View.GONE)
                    txtErrorMsg.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }
    }

    private void showSongsList() {
        downloadListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onOk(int position) {
        Logger.debug(TAG, "position:" + position);
        Logger.debug(TAG, "downloadDBList.get(position) :" + downloadDBList.get(position));
        downloadDBList.remove(position);
        if (downloadListAdapter != null) {
            downloadListAdapter.notifyDataSetChanged();
        }
        txtErrorMsg.setVisibility(downloadDBList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCancel() {

    }

    private void registerReceiver() {
        // The same mActivity is used to register and unregister, and onCreateView refreshes it for
        // the current host.
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("com.oceantktv.download.SONG_DOWNLOAD_COMPLETE");
        mActivity.registerReceiver(mDownloadingStopReceiver, intentToReceiveFilter);
        mReceiversRegistered = true;
    }

    private void unregisterReceiver() {
        if (mReceiversRegistered) {
            mActivity.unregisterReceiver(mDownloadingStopReceiver);
            mReceiversRegistered = false;
        }
    }

    private final BroadcastReceiver mDownloadingStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "BroadcastReceiver onReceive");
            // The status comes from the message extra; an intent without that extra yields -1.
            int status = intent.getIntExtra("message", -1);
            Logger.debug(TAG, "BroadcastReceiver status: " + status);
            switch (status) {
                // download complete
                case DownloadingService.SUCCESS:
                    SQLiteDatabase db = DbHelper.sharedDbHelper().openDatabase();
                    try {
                        OceanKTVDao oceanKTVDao = new OceanKTVDao(db);
                        // Refilled in place: the adapter holds this list object.
                        downloadDBList.clear();
                        downloadDBList.addAll(oceanKTVDao.getDownloadDBList());
                        if (downloadListAdapter != null) {
                            downloadListAdapter.notifyDataSetChanged();
                        } else {
                            showSongsList();
                        }
                        txtErrorMsg.setVisibility(downloadDBList.size() == 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        DbHelper.sharedDbHelper().closeDatabase();
                    }
                    break;
                // unsupported codec
                case DownloadingService.FAILED_UNSUPPORTED:
                    // The alert is shown only while the fragment is not detached, because it needs
                    // getActivity and string resources.
                    if (!isDetached()) {
                        AlertMessage.showAlert(getActivity(), getString(R.string.error), getString(R.string.str_codec_unsupported), false);
                    }
                    break;
            }
        }
    };
}
