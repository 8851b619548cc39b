/*
 * Adapts the QBW_SearchNas base search screen to this app. It returns the edit, about and QID
 * login page classes, 0 for the icon and background ids, and true for the QID login requirement.
 * Picking a server opens the edit page with request code 0. RESULT_OK for codes 0, 1 or 10 closes
 * the screen, and for 10 it goes to ServerLogin first when HAS_SERVERLOGIN_PAGE is false. Back and
 * home go through checkServerLoginPage.
 */
package com.zendavel.mobile.login.naslogin;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.zendavel.mobile.login.about.AboutActivity;
import com.zendavel.mobile.login.common.CommonResource;
import com.zendavel.mobile.login.qid.QidLoginActivity;
import com.zendavel.mobile.login.util.Constants;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.common.debug.DebugLog;

public class ServerSearchWithCommon extends QBW_SearchNas {
    public static final int REQUESTCODE_ADDSERVERFROMSERVERSEARCH = 0;
    public static final int REQUESTCODE_ADDSERVERMANUALLY = 1;
    @Override
    protected Class<?> getServerEditPageClass() {
        return EditServer.class;
    }

    @Override
    protected Class<?> getAboutPageClass() {
        return AboutActivity.class;
    }

    @Override
    protected Class<?> getQidLoginPageClass() {
        return QidLoginActivity.class;
    }

    @Override
    protected int getIDimgIcon() {
        return 0;
    }

    @Override
    protected int getServerStateBackground() {
        return 0;
    }

    @Override
    protected int getBottomBottonStateBackground() {
        return 0;
    }

    @Override
    protected boolean isNeedQidLogin() {
        return true;
    }

    /**
     * Sends addServer true, the server (null for a manual add) and errorCode 0. The request code
     * is always 0, so a manual add started here also reports back under code 0.
     */
    @Override
    protected void goToEditNASPage(QCL_Server serverInfo) {
        Intent intentActivity = new Intent(this, getServerEditPageClass());

        if (intentActivity != null) {
            QCL_Server selServer = null;
            if (serverInfo != null) {
                selServer = serverInfo;
            }
            intentActivity.putExtra("addServer", true);
            intentActivity.putExtra("server", selServer);
            intentActivity.putExtra("errorCode", 0);
            startActivityForResult(intentActivity, REQUESTCODE_ADDSERVERFROMSERVERSEARCH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.log("[QNAP]---ServerSearchWithCommon onActivityResult requestCode:" + requestCode);
        DebugLog.log("[QNAP]---ServerSearchWithCommon onActivityResult resultCode:" + resultCode);
        //If the resultCode is 0 than means cancel in Login page
        if (requestCode == REQUESTCODE_ADDSERVERFROMSERVERSEARCH) {
            if (resultCode == RESULT_OK) {
                finish(); //for login jump to mainActivity.
            }
        } else if (requestCode == REQUESTCODE_ADDSERVERMANUALLY) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                if(!Constants.HAS_SERVERLOGIN_PAGE){
                    checkServerLoginPage();
                }else{
                    finish(); //for login jump to mainActivity.
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After checkServerLoginPage runs, home still falls through to the base handler, and that
        // handler's result is returned.
        if (item.getItemId() == android.R.id.home) {
            checkServerLoginPage();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When Constants.HAS_SERVERLOGIN_PAGE is false, it prepares and opens ServerLogin and finishes
     * this screen. Otherwise it performs the normal back action.
     */
    private void checkServerLoginPage() {
        if (!Constants.HAS_SERVERLOGIN_PAGE) {
            DebugLog.log("[QNAP]---first init ServerLogin");
            CommonResource.initServerLogin(this);
            Intent intent = ServerLogin.createIntent(this);
            startActivity(intent);
            finish();
        } else {
            DebugLog.log("[QNAP]---second init later");
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        switch (keyCode) {
            // Back is consumed here, so the base class never gets a back key-up.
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
