package com.zendavel.mobile.oceanktv.Adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.dao.DbHelper;
import com.zendavel.mobile.oceanktv.dao.OceanKTVDao;
import com.zendavel.mobile.oceanktv.models.DownloadDBModel;
import com.zendavel.mobile.oceanktv.models.SearchResponceModel;
import com.zendavel.mobile.oceanktv.models.SongsModel;
import com.zendavel.mobile.oceanktv.oceanktv.SearchActivity;
import com.zendavel.mobile.oceanktv.oceanktv.activity.PreRecordingActivity;
import com.zendavel.mobile.oceanktv.service.DownloadingService;

/**
 * Search adapter for stand-alone mode; song rows let the user download a song, cancel the
 * download, or start singing.
 */
public class StandAloneSearchSongListAdapter extends BaseAdapter {

    private static String TAG = "StandAloneAllSongListAdapter";
    private final LayoutInflater mLayoutInflater;
    private SearchResponceModel songsListModel;
    private SearchActivity mActivity;
    ViewHolder viewHolder;
    private Bundle mBundle;

    public StandAloneSearchSongListAdapter(SearchActivity context, SearchResponceModel searchResponceModel) {

        this.songsListModel = searchResponceModel;
        this.mActivity = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return songsListModel.getSongsModels().size();
    }

    @Override
    public Object getItem(int position) {
        return songsListModel.getSongsModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        return songsListModel.getSongsModels().get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Rows are never recycled: a new view is inflated on every call, because load-more, plain
        // and song rows use different layouts.
        if (songsListModel.getSongsModels().get(position).isLoadMore()) {

            view = mLayoutInflater.inflate(R.layout.load_more_item, null);
        } else {
            // Type 0 rows use a plain one-line layout that shows only the song name and has no
            // buttons.
            if (songsListModel.getSongsModels().get(position).getType() == 0) {
                view = mLayoutInflater.inflate(R.layout.list_item, null);
            } else {
                view = mLayoutInflater.inflate(R.layout.stand_alone_list_item, null);
            }

            viewHolder = new ViewHolder();
            if (songsListModel.getSongsModels().get(position).getType() == 0) {
                viewHolder.mTextView = (TextView) view.findViewById(android.R.id.text1);
                viewHolder.mTextView.setText(songsListModel.getSongsModels().get(position).getSongName());
            } else {
                viewHolder.imgNowPlaying = (ImageView) view.findViewById(R.id.img_now_playing);
                viewHolder.txtSongName = (TextView) view.findViewById(R.id.txt_song_name);
                viewHolder.ibtnMore = (ImageButton) view.findViewById(R.id.ibtn_more_song_menu);
                viewHolder.ibtnSing = (ImageButton) view.findViewById(R.id.ibtn_start_sing);
                viewHolder.txtAirtistName = (TextView) view.findViewById(R.id.txt_artist_name);
                viewHolder.pbDownloading = (ProgressBar) view.findViewById(R.id.pb_downloading);
                viewHolder.ibtnStop = (ImageButton) view.findViewById(R.id.ibtn_stop);
                // The row state comes from three sources: the activity's downloaded list, the
                // model's completed flag and the ids held by the caching service.
                boolean isDownloaded = mActivity.mDownloadedSongList.contains(songsListModel.getSongsModels().get(position).getId());
                boolean isCompleted = songsListModel.getSongsModels().get(position).isCompleted();
                boolean isDownloading = mActivity.mCachingService.getSongIds().contains(songsListModel.getSongsModels().get(position).getId());
                // Download button only when the song is neither available nor downloading; sing only once available
                viewHolder.ibtnMore.setVisibility(isDownloaded || isCompleted || isDownloading ? View.GONE : View.VISIBLE);
                // Sing shows only when the song is available and not downloading at the same time;
                // in every other case it is hidden but keeps its space.
                viewHolder.ibtnSing.setVisibility(isDownloaded || isCompleted ? isDownloading ?  View.INVISIBLE : View.VISIBLE : View.INVISIBLE);
                // The progress bar and stop button show only while a song that is not yet
                // available is downloading.
                viewHolder.pbDownloading.setVisibility(isDownloaded || isCompleted ? View.INVISIBLE : isDownloading ? View.VISIBLE : View.INVISIBLE);
                viewHolder.ibtnStop.setVisibility(isDownloaded || isCompleted ? View.INVISIBLE : isDownloading ? View.VISIBLE : View.INVISIBLE);
                viewHolder.txtSongName.setText(songsListModel.getSongsModels().get(position).getSongName());
                viewHolder.txtAirtistName.setText(songsListModel.getSongsModels().get(position).getArtistName());
                viewHolder.ibtnMore.setOnClickListener(new DownloadClicked(songsListModel.getSongsModels().get(position), viewHolder.pbDownloading, viewHolder.ibtnMore, viewHolder.ibtnSing, viewHolder.ibtnStop));
                // The progress bar and the stop button both cancel the download, so each gets its
                // own listener bound to the same song.
                viewHolder.pbDownloading.setOnClickListener(new CancelDownloadClicked(viewHolder.pbDownloading, viewHolder.ibtnMore, songsListModel.getSongsModels().get(position), viewHolder.ibtnStop));
                viewHolder.ibtnStop.setOnClickListener(new CancelDownloadClicked(viewHolder.pbDownloading, viewHolder.ibtnMore, songsListModel.getSongsModels().get(position), viewHolder.ibtnStop));
                viewHolder.ibtnSing.setOnClickListener(new SingClicked(songsListModel.getSongsModels().get(position)));
            }
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {

        // Only delegates to super; rows are rebuilt anyway because getView inflates a new view
        // each time.
        super.notifyDataSetChanged();
    }

    private class ViewHolder {

        public TextView mTextView;
        public ImageButton ibtnMore;
        public ImageView imgNowPlaying;
        public TextView txtSongName;
        public TextView txtAirtistName;
        public ProgressBar pbDownloading;
        public ImageButton ibtnStop;
        public ImageButton ibtnSing;

    }

    /**
     * Starts a download by sending the song id to the downloading service, then switches the row
     * to its downloading state.
     */
    private class DownloadClicked implements View.OnClickListener {

        private SongsModel songsModel;
        ProgressBar pdDownloading;
        ImageButton ibtnMore;
        ImageButton ibtnSing;
        ImageButton ibtnStop;

        public DownloadClicked(SongsModel songsModel, ProgressBar pbDownloading, ImageButton ibtnMore, ImageButton ibtnSing, ImageButton ibtnStop) {
            this.songsModel = songsModel;
            this.pdDownloading = pbDownloading;
            this.ibtnMore = ibtnMore;
            this.ibtnSing = ibtnSing;
            this.ibtnStop = ibtnStop;
        }

        @Override
        public void onClick(View v) {
            songsModel.setProgressVIsible(true);
            // The bundle is created once and shared by every click in this adapter; songId is
            // overwritten before each intent is sent.
            if (mBundle == null) {
                mBundle = new Bundle();
            }
            mBundle.putInt("songId", songsModel.getId());

            Intent intent = new Intent(mActivity, DownloadingService.class);
            intent.setAction("com.oceantktv.download.ADD_SONG_ID");
            intent.putExtras(mBundle);
            mActivity.startService(intent);

            // Only the views are changed here; the row's real state is rebuilt from the service
            // and the lists on the next getView.
            v.setVisibility(View.GONE);
            pdDownloading.setVisibility(View.VISIBLE);
            ibtnStop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the service to drop the song id, then returns the row to its download-button state.
     */
    private class CancelDownloadClicked implements View.OnClickListener {

        private SongsModel songsModel;
        ProgressBar pdDownloading;
        ImageButton ibtnMore;
        ImageButton ibtnStop;

        public CancelDownloadClicked(ProgressBar pbDownloading, ImageButton ibtnMore, SongsModel songsModel, ImageButton ibtnStop) {
            this.pdDownloading = pbDownloading;
            this.ibtnMore = ibtnMore;
            this.songsModel = songsModel;
            this.ibtnStop = ibtnStop;
        }

        @Override
        public void onClick(View v) {
            Toast.makeText(mActivity, "Download Canceled.", Toast.LENGTH_LONG).show();
            songsModel.setProgressVIsible(false);
            if (mBundle == null) {
                mBundle = new Bundle();
            }
            mBundle.putInt("songId", songsModel.getId());

            Intent intent = new Intent(mActivity, DownloadingService.class);
            intent.setAction("com.oceantktv.download.REMOVE_SONG_ID");
            intent.putExtras(mBundle);

            mActivity.startService(intent);
            // v is either the progress bar or the stop button, and both are hidden along with it.
            v.setVisibility(View.GONE);
            pdDownloading.setVisibility(View.GONE);
            ibtnStop.setVisibility(View.GONE);
            ibtnMore.setVisibility(View.VISIBLE);
        }
    }

    private class SingClicked implements View.OnClickListener {

        private SongsModel songsModel;

        public SingClicked(SongsModel songsModel) {
            this.songsModel = songsModel;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(mActivity, PreRecordingActivity.class);
            bundle.putInt("song_id", songsModel.getId());
            bundle.putString("song_name", songsModel.getSongName());
            bundle.putString("artist_name", songsModel.getArtistName());
            // The video file name is the song id followed by ".mp4"; for example, id 42 gives
            // "42.mp4".
            bundle.putString("video_name", songsModel.getId() + ".mp4");
            // The downloaded files, as the song book's and the downloaded list's sing put them.
            DownloadDBModel downloaded = new OceanKTVDao(DbHelper.sharedDbHelper().openDatabase()).getDownloadDB(String.valueOf(songsModel.getId()));
            DbHelper.sharedDbHelper().closeDatabase();
            bundle.putString("video_path", downloaded.getVideoPath());
            bundle.putString("audio_path", downloaded.getAudioPath());
            bundle.putString("audio_01_path", downloaded.getAudioPath1());
            intent.putExtras(bundle);
            // The request code lets the activity recognise the result when the recorder screen
            // returns.
            mActivity.startActivityForResult(intent, 15664);
        }
    }
}
