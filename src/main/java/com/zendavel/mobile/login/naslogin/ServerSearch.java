/*
 * Lists the servers found by a network search run through QCL_SearchController and lets the user
 * pick one or add one by hand; both paths open EditServer. reScan hides the list and the not-found
 * text, shows the progress layout, stops the old search, drops pending timeout and update
 * callbacks, clears the old list and starts searchServer on a new thread. The controller posts
 * result lists to updateServerListHandler, which stores them in serverList and copies them into
 * the adapter's list. A ten-second runnable on the main handler shows the not-found text if no
 * server has arrived by then. A RESULT_OK from either EditServer request finishes this activity.
 */
package com.zendavel.mobile.login.naslogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.mobile.login.R;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.login.util.Constants;
import com.zendavel.mobile.login.widget.AutoScanAdapter;
import com.lanmetro.base.ui.widget.listener.QBU_OnItemSingleClickListener;
import com.lanmetro.base.ui.widget.listener.QBU_OnSingleClickListener;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.search.udpsearch.QCL_SearchController;
import com.zendavel.common.debug.DebugLog;

import java.util.ArrayList;

public class ServerSearch extends BaseActivity {
    public static final String ACTION_SERVERSEARCH = "serversearch";
    /**
     * Request codes for startActivityForResult so onActivityResult can tell the launches apart: a
     * picked server uses 0 and a manual add uses 1.
     */
    public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;
    public static final int REQUESTCODE_ADDSERVERMANUALLY = 1;
    public static final int RESULT_JUMP_TO_ADDMANUALLY = 2;
    /**
     * The two msg.what values that mProgressDialog understands.
     */
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;

    private RelativeLayout mProgressLayout;
    private TextView btnAddServerManually;
    private ListView listViewAutoSearchedServer;
    private TextView serverNotFoundTextView;
    /**
     * Keeps focus on the selected row: the row that held focus becomes unfocusable and the new row
     * becomes focusable and takes focus, so only one row holds focus at a time.
     */
    AdapterView.OnItemSelectedListener autoSearchListOnItemSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // getFocusedChild is null when no row had focus yet, for example on the first
            // selection.
            if (parent.getFocusedChild() != null) {
                parent.getFocusedChild().setFocusable(false);
            }
            //and then focus newly selected view
            if (view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * A new controller is built on each searchServer call. onPause stops it and sets it to null;
     * onDestroy destroys it only if it is still set.
     */
    private QCL_SearchController searchController;
    /**
     * Built during construction on the main thread, so waitResultRunnable runs on the UI thread
     * even when the search thread posts it.
     */
    private Handler handler = new Handler();
    /**
     * Holds the latest non-empty result list. Each update replaces it rather than merging, and it
     * is also the lock used when it is copied or cleared.
     */
    private ArrayList<QCL_Server> serverList = null;
    /**
     * Opens EditServer for the server whose index arrives in msg.arg1. An index at or past the
     * list size is ignored, so arg1 of 3 with three servers does nothing.
     */
    public Handler clickServerItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.arg1;
            DebugLog.log("[QNAP]---clickServerItemHandler position: " + position);
            if (serverList != null && position < serverList.size()) {
                QCL_Server server = serverList.get(position);
                Intent intent = EditServer.createIntent(ServerSearch.this, server, true, 0);
                startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
            }
        }
    };
    private boolean isOnCreateExecutedBeforeonResume = false;//This variable for prevent that onResume() was called immediately after onCreate()
    /**
     * Passed unchanged to the QCL_SearchController constructor on every search.
     */
    private int mSearchMethod = 3;
    /**
     * The list the adapter holds. updateServerListView refills this same object in place, so the
     * adapter never needs a new list.
     */
    private ArrayList<QCL_Server> mArrayServerData = null;
    private AutoScanAdapter mServerListAdapter = null;
    private MenuItem menuItem = null;
    private QCL_Server serverSelected = null;
    /**
     * Shows or hides the progress layout by message; a change is applied only when the message is
     * handled on the main looper.
     */
    private Handler mProgressDialog = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {

                switch (msg.what) {
                    case PROGRESS_DIALOG_SHOW:
                        if (mProgressLayout != null) {
                            mProgressLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case PROGRESS_DIALOG_DISMISS:
                        if (mProgressLayout != null) {
                            mProgressLayout.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    };
    /**
     * Timeout path, also posted at once when searchServer throws. With no servers it hides the
     * list and progress, shows the not-found text and stops the search. With servers present it
     * changes nothing.
     */
    private Runnable waitResultRunnable = new Runnable() {

        @Override
        public void run() {
            if (serverList == null || serverList.isEmpty()) {
                listViewAutoSearchedServer.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.GONE);
                serverNotFoundTextView.setVisibility(View.VISIBLE);
                if (searchController != null) {
                    searchController.stop();
                }
            }
        }
    };
    private Handler updateServerListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                // A null or empty list leaves serverList as it was, so an earlier non-empty result
                // stays on screen.
                ArrayList<QCL_Server> arrayList = (ArrayList<QCL_Server>) msg.obj;
                if (arrayList != null && arrayList.size() > 0) {
                    if (serverList != null) {
                        serverList.clear();
                    }
                    serverList = arrayList;

                }
            }
            // The list is shown only when there is at least one server; the not-found state is
            // left to waitResultRunnable.
            if (serverList != null && serverList.size() > 0) {
                mProgressDialog.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                serverNotFoundTextView.setVisibility(View.GONE);
                listViewAutoSearchedServer.setVisibility(View.VISIBLE);
                updateServerListView();
            }
        }
    };
    /**
     * Stops the search, the timeout and queued update messages with what 0 before opening
     * EditServer, so no later result changes the list while the user edits the picked server.
     */
    AdapterView.OnItemClickListener autoSearchListOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DebugLog.log("position: " + position);
            if (serverList != null && position < serverList.size()) {
                serverSelected = serverList.get(position);
                if (serverSelected != null) {
                    stopUDPthread();
                    Intent intent = EditServer.createIntent(ServerSearch.this, serverSelected, true, 0);
                    startActivityForResult(intent, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
                }
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_layout_auto_search);
        // Custom the ActionBar
        initToolbar();
        setToolbarTitle(getString(R.string.str_add_nas));
        // Must follow setContentView, because initControl looks up its views with findViewById.
        initControl();
    }

    /**
     * Looks up the views, wires the manual-add button, writes second_launch = 1 to preferences and
     * starts the first scan. The flag set last makes the next onResume leave the progress layout
     * visible.
     */
    protected boolean initControl() {
        DebugLog.log("[QNAP]---ServerSearch onCreate()");
        mProgressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        btnAddServerManually = (TextView) findViewById(R.id.manualAddServerButton);
        btnAddServerManually.setOnClickListener(new QBU_OnSingleClickListener(new BtnServerAddManuallyListener()));
        listViewAutoSearchedServer = (ListView) findViewById(R.id.listView_mainmenu_commonlist);
        listViewAutoSearchedServer.setLongClickable(false);
        serverNotFoundTextView = (TextView) findViewById(R.id.textview_ServerNotFound);
        serverNotFoundTextView.setVisibility(View.GONE);
        SharedPreferences preference = getSharedPreferences("qvideo_preferences", Context.MODE_PRIVATE);
        // commit writes synchronously, here on the main thread.
        preference.edit().putInt("second_launch", 1).commit();
        reScan();
        isOnCreateExecutedBeforeonResume = true;
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.log("[QNAP]---ServerSearch onPause()");
        // The controller is stopped and cleared, and onResume does not search again, so no search
        // runs after returning until reScan is called.
        if (searchController != null) {
            searchController.stop();
            searchController = null;
        }
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.log("[QNAP]---ServerSearch onResume()");

        //This for prevent that onResume() was called immediately after onCreate()
        if (!isOnCreateExecutedBeforeonResume) {
            mProgressDialog.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
        } else {
            isOnCreateExecutedBeforeonResume = false;
        }
    } // end onResume()

    @Override
    protected void onDestroy() {
        if(searchController!=null){
            searchController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through checkServerLoginPage, refresh starts a new scan, and about opens an
        // activity by its action string. Any other id goes to the base class.
        boolean isProcessed = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            checkServerLoginPage();
        }else if (id == R.id.server_refresh_search) {
            reScan();
        } else if (id == R.id.aboutInfo) {
            Intent intent = new Intent("com.zendavel.mobile.oceanktv.About");
            startActivity(intent);
        } else {
            isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DebugLog.log("[QNAP]---ServerSearch onCreateOptionsMenu()");
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.server_search_menu, menu);
        menuItem = menu.findItem(R.id.server_refresh_search);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs on the thread that reScan starts. It registers the update handler before starting and
     * triggering the search, then schedules the timeout. On failure it stops the controller and
     * rethrows, so reScan's thread posts the timeout runnable at once.
     */
    public void searchServer() throws Exception {
        try {
            searchController = new QCL_SearchController(this, mSearchMethod);
            searchController.setUpdateUIHandler(updateServerListHandler);
            searchController.start();
            searchController.search();
            // 10000 ms gives the search ten seconds before the not-found check runs.
            handler.postDelayed(waitResultRunnable, 10000);
        } catch (Exception e) {
            DebugLog.log(e);
            if (searchController != null) {
                searchController.stop();
            }
            throw e;
        }
    }

    /**
     * The only caller has already checked that serverList is non-null and non-empty. The first
     * call creates the adapter and wires click, selection and focus handling; later calls only
     * notify the adapter.
     */
    private void updateServerListView() {

        if (mArrayServerData == null) {
            mArrayServerData = new ArrayList();
        } else {
            mArrayServerData.clear();
        }
        synchronized (serverList) {
            mArrayServerData.addAll(serverList);
        }

        if (mServerListAdapter == null) {
            mServerListAdapter = new AutoScanAdapter(this, mArrayServerData);
            listViewAutoSearchedServer.setAdapter(mServerListAdapter);
            listViewAutoSearchedServer.setOnItemClickListener(new QBU_OnItemSingleClickListener(autoSearchListOnItemClick));
            listViewAutoSearchedServer.setOnItemSelectedListener(autoSearchListOnItemSelected);
            listViewAutoSearchedServer.setItemsCanFocus(true);
            listViewAutoSearchedServer.setSelection(0);
            listViewAutoSearchedServer.setVisibility(View.VISIBLE);
        } else {
            mServerListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters: the UI is reset, then the old controller is stopped and its pending timeout
     * and update messages with what 0 are dropped, so results from the previous run cannot change
     * the screen. The old list is cleared before a new search thread starts.
     */
    private void reScan() {

        DebugLog.log("[QNAP]---ServerSearch reScan()");
        listViewAutoSearchedServer.setVisibility(View.GONE);
        serverNotFoundTextView.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        if (searchController != null) {
            searchController.stop();
        }
        if (handler != null) {
            handler.removeCallbacks(waitResultRunnable);
        }
        if (updateServerListHandler != null) {
            updateServerListHandler.removeMessages(0);
        }
        if (serverList != null && serverList.size() > 0) {
            synchronized (serverList) {
                serverList.clear();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    searchServer();
                } catch (Exception e) {
                    DebugLog.log(e);
                    // serverList has just been cleared, so running the runnable now shows the
                    // not-found text.
                    handler.post(waitResultRunnable);
                }
            }
        }).start();
    }

    /**
     * Same stop steps as reScan, but the UI and the list are left alone and the controller is not
     * set to null.
     */
    protected void stopUDPthread() {
        if (searchController != null) {
            searchController.stop();
        }
        if (handler != null) {
            handler.removeCallbacks(waitResultRunnable);
        }
        if (updateServerListHandler != null) {
            updateServerListHandler.removeMessages(0);
        }
    }

    /**
     * Only RESULT_OK closes this screen, for either request code; any other result leaves the list
     * open for another choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---ServerSearch onActivityResult requestCode:" + requestCode);
        DebugLog.log("[QNAP]---ServerSearch onActivityResult resultCode:" + resultCode);
        //If the resultCode is 0 than means cancel in Login page
        if (requestCode == REQUESTCODE_ADDSERVERFROMSERVERSEARCH) {
            if (resultCode == RESULT_OK) {
                finish(); //for login jump to mainActivity.
            }
        } else if (requestCode == REQUESTCODE_ADDSERVERMANUALLY) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }

    }

    /**
     * Passes a null server, so EditServer opens for manual entry under request code 1.
     */
    class BtnServerAddManuallyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = EditServer.createIntent(ServerSearch.this, null, true, 0);
            startActivityForResult(intent, REQUESTCODE_ADDSERVERMANUALLY);
        }

    }

    /**
     * Starts a new scan, the same as the refresh menu item.
     */
    class TitlebarRightBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            reScan();
        }

    }

    /**
     * When Constants.HAS_SERVERLOGIN_PAGE is false, it prepares and opens ServerLogin and finishes
     * this screen. Otherwise it performs the normal back action.
     */
    private void checkServerLoginPage() {
        if (!Constants.HAS_SERVERLOGIN_PAGE) {
            DebugLog.log("[QNAP]---first init serverlogin");
            CommonResource.initServerLogin(this);
            Intent intent = ServerLogin.createIntent(this);
            startActivity(intent);
            finish();
        } else {
            DebugLog.log("[QNAP]---seconde init later");
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release hides the progress layout before the key is handled. Back is consumed
        // after going through checkServerLoginPage.
        mProgressDialog.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
        boolean isProcessed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                checkServerLoginPage();
                isProcessed = true;
                break;
            default:
                isProcessed = super.onKeyUp(keyCode, event);
                break;
        }
        return isProcessed;

    }

}
