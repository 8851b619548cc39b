/*
 * Lists the songs recorded on the device, read from the local database through OceanKTVDao, and
 * keeps an empty-list message in step with the list. The fragment is retained, so recordSongModels
 * survives recreation; onCreateView then builds a fresh adapter for the new activity around that
 * same list. Loading clears and refills the list in place. When the adapter reports a deletion
 * through onOk, the entry is removed and the message is updated.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.app.Activity;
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
import com.zendavel.mobile.oceanktv.Adapters.RecordedSongListAdapter;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.RecordSongModel;

import java.util.ArrayList;

public class RecordedSongListFragment extends AbstractFragment implements AdapterView.OnItemClickListener, RecordedSongListAdapter.ResultOk {
    private final static String TAG = "RecordedSongListFragment";

    private View mView;
    private Activity mActivity;
    private ListView mLvAllSongs;
    private TextView txtErrorMsg;


    private RecordedSongListAdapter recordedSongListAdapter;
    private RecordedSongListFragment mFragment;
    /**
     * Shared with the adapter by reference; every change is made to this list object and followed
     * by notifyDataSetChanged.
     */
    ArrayList<RecordSongModel> recordSongModels;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        setRetainInstance(true);
        // Initialised with the application context before getDownloadSongs touches the database.
        DbHelper.init(getActivity().getApplicationContext());
        // When a current StandAloneFragment exists, its record-history entry is marked as the
        // active one.
        if (StandAloneFragment.getCurrentInstance() != null) {
            StandAloneFragment.getCurrentInstance().clearActivatedViews();
            StandAloneFragment.getCurrentInstance().mRelativeRecordHistory.setActivated(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Retained path: the view and the list survive, but the adapter is rebuilt with the
        // current activity; the list is not reloaded from the database here.
        if (mView != null) {
            mActivity = getActivity();
            recordedSongListAdapter = new RecordedSongListAdapter(mActivity, recordSongModels, this);
            mLvAllSongs.setAdapter(recordedSongListAdapter);
            setTitle();
            return mView;
        } else {
            mView = inflater.inflate(R.layout.history_fragment, container, false);
            mActivity = getActivity();
            initUI();
            setTitle();
            return mView;
        }
    }

    private void setTitle() {
        String title = getString(R.string.stand_alone_record_history);
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("title")))
                title = getArguments().getString("title");
        }
        activityInteraction.setActionBarTitle(title);
    }

    private void initUI() {
        mLvAllSongs = (ListView) mView.findViewById(R.id.listview_history);
        txtErrorMsg = (TextView) mView.findViewById(R.id.txt_error_message);
        txtErrorMsg.setText(getResources().getString(R.string.no_recorded_song));
        recordSongModels =new ArrayList<RecordSongModel>();
        recordedSongListAdapter=new RecordedSongListAdapter(mActivity,recordSongModels,this);
        mLvAllSongs.setAdapter(recordedSongListAdapter);
            // Loaded once per instance, from initUI, after txtErrorMsg and the adapter it relies
            // on are set up.
            getDownloadSongs();

    }

    public void getDownloadSongs() {
        SQLiteDatabase db;
        // Each openDatabase is paired with closeDatabase in finally, whether the query succeeds or
        // throws.
        db = DbHelper.sharedDbHelper().openDatabase();
        try {
            OceanKTVDao dao = new OceanKTVDao(db);
            // Cleared and refilled rather than replaced, because the adapter holds this list
            // object.
            recordSongModels.clear();
            recordSongModels.addAll( dao.getRecordSongDBList());
            if (recordSongModels.size() != 0) {
                if (txtErrorMsg.getVisibility() == View.VISIBLE) {
                    txtErrorMsg.setVisibility(View.GONE);
                }
                showSongsList();
            } else {
                if (txtErrorMsg.getVisibility() == View.GONE) {
                    txtErrorMsg.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // On a failure the list may be left cleared or partly filled, and the message
            // visibility is not changed.
            e.printStackTrace();
        } finally {
            DbHelper.sharedDbHelper().closeDatabase();
        }

    }

    private void showSongsList() {
        recordedSongListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps give only haptic feedback; nothing opens.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

    }

    @Override
    public void onOk(int position) {
        Logger.debug(TAG,"onOk");
       // position must be a valid index into recordSongModels, or remove throws; for example,
       // deleting the only entry leaves size 0 and shows the empty message.
       recordSongModels.remove(position);
        if (recordedSongListAdapter!=null)
        {
            recordedSongListAdapter.notifyDataSetChanged();
        }
        if (recordSongModels.size()<=0)
        {
            if (txtErrorMsg.getVisibility() == View.GONE) {
                txtErrorMsg.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            Logger.debug(TAG,"onOk else "+" recordSongModels.size() < 0  "+recordSongModels.size());
            if (txtErrorMsg.getVisibility() == View.VISIBLE) {
                txtErrorMsg.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(TAG,"Recorded fragment detached");
    }
}
