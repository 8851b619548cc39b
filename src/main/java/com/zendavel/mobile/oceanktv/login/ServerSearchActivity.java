/*
 * Lets the user find servers on the network and pick one, or add one by hand. reScan resets the
 * views and state, then runs searchServer on a background thread. The SearchController sends
 * result lists to updateServerListHandler on the main thread, which copies new entries into
 * mArrayServerData, the list behind the adapter. Timed runnables on mHandler show a not-found view
 * when nothing arrives. Tapping a row or the manual-add button opens EditServerActivity for a
 * result, and a RESULT_OK or 100 reply is passed back to this activity's caller before it closes.
 * mServerList is shared with the search thread and locked when it is cleared or copied.
 */
package com.zendavel.mobile.oceanktv.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.common.controller.SearchController;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.AbstractActionBarActivity;
import com.zendavel.mobile.login.about.AboutActivity;

import java.util.ArrayList;

public class ServerSearchActivity extends AbstractActionBarActivity {

    /**
     * Request code for opening EditServerActivity with a server picked from the list;
     * onActivityResult handles it together with REQUESTCODE_ADDSERVERMANUALLY.
     */
    public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;

    public static final int REQUESTCODE_ADDSERVERMANUALLY = 1;
    public static final int RESULT_JUMP_TO_ADDMANUALLY = 2;

    /**
     * The what values that mProgressDialog acts on; it ignores any other value.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;

    /**
     * Created with the activity on the main thread, so runnables that searchServer posts from its
     * background thread run on the main thread and may change views.
     */
    private Handler mHandler = new Handler();

    private SearchController mSearchController;
    /**
     * Latest results from the search. updateServerListHandler replaces this list as a whole, and
     * it is locked while it is cleared or copied.
     */
    private ArrayList<Server> mServerList = null;
    private int mSearchMethod = SearchController.UDP_ASYNC_SEARCH;

    /**
     * Backing list of mServerListAdapter; it only grows by appending, and only reScan empties it.
     */
    private ArrayList<Server> mArrayServerData = null;
    private AutoScanServerListAdapter mServerListAdapter = null;
    private ListView mListViewAutoSearchedServer;
    private FrameLayout mBtnAddNasManually;
    private Context mContext = this;
    private RelativeLayout mProgressLayout;
    private ImageButton iBtnRefresh;
    private LinearLayout mServerNotFoundView;

    private boolean isFromNotification;
    private Handler mProgressDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case PROGRESS_DIALOG_SHOW:
                        if(mProgressLayout != null)
                            mProgressLayout.setVisibility(View.VISIBLE);
                        break;
                    case PROGRESS_DIALOG_DISMISS:
                        if(mProgressLayout != null)
                            mProgressLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private Runnable waitResultRunnable = new Runnable() {
        @Override
        public void run() {
            // Timeout path for the UDP async search and the failure path of reScan. It changes the
            // screen only when no server has arrived; otherwise the list already shown stays.
            if (mServerList == null || mServerList.isEmpty()) {
                mListViewAutoSearchedServer.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.GONE);
                mServerNotFoundView.setVisibility(View.VISIBLE);
                if (mSearchController != null)
                    mSearchController.stop();

            }
        }
    };

    private Runnable foundServerRunnable = new Runnable() {
        @Override
        public void run() {
            // Used for search methods other than UDP async: the controller's list is read once
            // after the delay, and the search is stopped either way.
            mServerList = mSearchController.getServerList();
            mListViewAutoSearchedServer.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.GONE);
            if (mSearchController != null)
                mSearchController.stop();
            if (mServerList != null && mServerList.size() > 0) {
                updateServerListView();
            } else {
                mServerNotFoundView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_search);

        if (getIntent() != null)
            isFromNotification = getIntent().getBooleanExtra("from_notification", false);

        mProgressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        findViewById(R.id.manualAddServerButton).setOnClickListener(new BtnServerAddManuallyListener());
        mListViewAutoSearchedServer = (ListView) findViewById(R.id.listView_mainmenu_commonlist);

        // setup server_not_find view
        mServerNotFoundView = (LinearLayout) findViewById(R.id.linearLayout_ServerNotFound);
        mServerNotFoundView.setVisibility(View.GONE);
        TextView textView = new TextView(ServerSearchActivity.this);
        textView.setOnClickListener(null);
        textView.setText(" ");

        iBtnRefresh = (ImageButton) findViewById(R.id.ibtn_refresh);
        iBtnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reScan();

            }
        });

        // The first search starts only after the views are found, because reScan changes their
        // visibility at once.
        reScan();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        int i = item.getItemId();
        switch (i) {
            case R.id.action_inforamtion:
                openAboutUs();
                break;
            case R.id.action_refresh:
                reScan();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void openAboutUs() {
        Intent aboutIntent = new Intent(this, AboutActivity.class);
        startActivity(aboutIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.server_search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    class BtnServerAddManuallyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the editor with no server so one can be typed in; its result comes back to
            // onActivityResult under REQUESTCODE_ADDSERVERMANUALLY.
            Intent i = EditServerActivity.createIntent(mContext, null, true, 0);
            i.setAction("addservermanually");
            startActivityForResult(i, REQUESTCODE_ADDSERVERMANUALLY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Releases the controller in mSearchController, which is the one the latest searchServer
        // call created.
        if (mSearchController != null) {
            mSearchController.destroy();
        }
        super.onDestroy();
    }

    class TitlebarLeftBtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ServerSearchActivity.this.setResult(RESULT_CANCELED);
            ServerSearchActivity.this.finish();
        }
    }


    /**
     * Runs on the background thread started by reScan. Results come back through
     * updateServerListHandler, and one timeout runnable is posted on mHandler. Failures are logged,
     * the controller stopped and the exception passed on, so reScan's catch shows the not-found state.
     */
    public void searchServer() throws Exception {
        try {
            mSearchController = new SearchController(this, mSearchMethod);
            mSearchController.setUpdateUIHandler(updateServerListHandler);
            mSearchController.start();
            mSearchController.search();
            // UDP async search gets 10 * 1000 = 10000 ms before waitResultRunnable checks for an
            // empty result. Other methods get 3000 ms before foundServerRunnable reads the
            // controller's list. Both are posted from this background thread but run on the main
            // thread.
            if (mSearchMethod == SearchController.UDP_ASYNC_SEARCH) {
                mHandler.postDelayed(waitResultRunnable, 10 * 1000);
            } else {
                mHandler.postDelayed(foundServerRunnable, 3 * 1000);
            }
        } catch (Exception e) {
            DebugLog.log(e);
            if (mSearchController != null) {
                mSearchController.stop();
            }
            throw e;
        }
    }

    private void updateServerListView() {
        boolean isDataChanged = false;

        if (mArrayServerData == null) {
            mArrayServerData = new ArrayList<Server>();
        }

        // Needs mServerList to be non-null; both callers check that first. This is the same lock
        // reScan takes when it clears the list.
        synchronized (mServerList) {
            if (mArrayServerData.size() > 0) {
                // Appends only the tail that the display list lacks, assuming earlier entries keep
                // their positions. For example, with 2 rows shown and 5 results, indices 2, 3 and
                // 4 are added; a shorter result list adds nothing.
                int newServerCount = mServerList.size() - mArrayServerData.size();
                for (int k = mArrayServerData.size(); k < mServerList.size(); k++) {
                    isDataChanged = true;
                    mArrayServerData.add((Server) mServerList.get(k));
                }
            } else {
                // First fill, or refill after a rescan.
                for (Server server : mServerList) {
                    isDataChanged = true;
                    mArrayServerData.add(server);
                }
            }
        }
        // The adapter is built once over mArrayServerData, so later calls only notify it, and only
        // when rows were added.
        if (mServerListAdapter == null) {
            mServerListAdapter = new AutoScanServerListAdapter(this, mArrayServerData);
            mServerListAdapter.setClickItemNotifyHandler(this.clickServerItemHandler);
            mListViewAutoSearchedServer.setAdapter(mServerListAdapter);
            mListViewAutoSearchedServer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            if (isDataChanged) mServerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the screen back in the searching state and drops what the previous search left, so old
     * results can't mix with new rows, then starts a new search on a background thread.
     */
    private void reScan() {
        mListViewAutoSearchedServer.setVisibility(View.GONE);
        mServerNotFoundView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);

        // The old controller is stopped and reset before searchServer replaces it with a new one.
        if (mSearchController != null) {
            mSearchController.stop();
            mSearchController.reset();
        }
        // Removing the pending timeout keeps an earlier scan's runnable from showing the not-found
        // view during this one; queued update messages with what 0 are dropped as well.
        if (mHandler != null)
            mHandler.removeCallbacks(waitResultRunnable);
        if (updateServerListHandler != null)
            updateServerListHandler.removeMessages(0);

        if (mServerList != null && mServerList.size() > 0) {
            synchronized (mServerList) {
                // Results from the previous scan are dropped before the new search starts.
                mServerList.clear();
            }
        }
        // Emptying the display list sends updateServerListView down its full-copy branch on the
        // next result.
        if (mArrayServerData != null) {
            mArrayServerData.clear();
            if (mServerListAdapter != null) mServerListAdapter.notifyDataSetChanged();
        }


        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    searchServer();
                } catch (Exception e) {
                    DebugLog.log(e);
                    // Posted to the main thread because views can't be changed from here; with the
                    // lists just emptied, it normally ends in the not-found view.
                    mHandler.post(waitResultRunnable);

                }
            }
        });
        t.start();


    }

    private Handler updateServerListHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg != null) {
                // A non-empty list in msg.obj replaces mServerList; a null message, a null list or
                // an empty list keeps the current results.
                ArrayList<Server> serverList = (ArrayList<Server>) msg.obj;
                if (serverList != null && serverList.size() > 0) {
                    if (mServerList != null) {
                        mServerList.clear();
                    }
                    mServerList = serverList;
                }
            }
            // The screen switches to the list only when there is at least one server; otherwise
            // the progress view stays until a timed runnable acts.
            if (mServerList != null && mServerList.size() > 0) {
                mProgressDialog.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                mServerNotFoundView.setVisibility(View.GONE);
                mListViewAutoSearchedServer.setVisibility(View.VISIBLE);
                updateServerListView();
            }
        }
    };
    private Handler clickServerItemHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The tapped row's position arrives in arg1.
            int position = msg.arg1;
            listItemClickProcess(position);
        }
    };

    private boolean listItemClickProcess(int position) {
        // Indexes mArrayServerData, the list the rows display.
        Server server = mArrayServerData.get(position);

        String action = "addserverfromserversearch";
        // The from_notification flag read in onCreate is passed on unchanged; the editor's result
        // returns under REQUESTCODE_ADDSERVERFROMSERVERSEARCH.
        Intent intent = EditServerActivity.createIntent(this, server, true, 0);
        intent.putExtra("from_notification", isFromNotification);
        intent.setAction(action);
        startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both editor paths share one rule: a result of 100 or RESULT_OK is handed to this
        // activity's caller and the activity closes, while RESULT_CANCELED or any other code
        // leaves the search screen open.
        if((requestCode == REQUESTCODE_ADDSERVERFROMSERVERSEARCH || requestCode == REQUESTCODE_ADDSERVERMANUALLY) && resultCode != RESULT_CANCELED)
        {
            if( resultCode == 100){
            	setResult(100);
                finish();
            }else if( resultCode == RESULT_OK){
            	setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The progress view is hidden on every key release, before the key itself is handled.
        mProgressDialog.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes without setResult, so the caller gets whatever result was set
                // earlier, which is RESULT_CANCELED by default.
                finish();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
