/*
 * Hosts a WebView sign-in page for an account service and pulls the OAuth tokens out of the
 * redirect it ends on. init picks the site URLs by region, builds the sign-in URL through
 * composeCloudServerUrl, clears cache and cookies, and loads the page through CustomWebClient.
 * That client reports page starts and finishes to mProgressHandler and turns main-frame load
 * errors into an alert that finishes the activity. It also intercepts the first URL containing
 * access_token, parsing it into mAccessToken and mRefreshToken before calling onWebViewFinished.
 * Subclasses supply the app id, redirect URL, optional email and site type.
 */
package com.lanmetro.base.ui.activity.qid;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.util.QCL_RegionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public abstract class QBU_QidLoginFragment extends QBU_BaseFragment{
	public static final String DEBUG_TAG = "[QBU]---";
	/**
	 * Not final: init overwrites this and the production URL with the China variants, and because
	 * they are static the change holds for every later instance in the process.
	 */
	public static String QID_LOGIN_ALPHA_SITE = "https://alpha-account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";//china->QID_LOGIN_ALPHA_SITE_CHINA
	public static String QID_LOGIN_PRODUCTION_SITE = "https://account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";//china->QID_LOGIN_PRODUCTION_SITE_CHINA
	/**
	 * Filled with the app id and redirect URL, then percent-encoded as a whole in
	 * composeCloudServerUrl, so it extends the already encoded state value rather than adding
	 * top-level parameters.
	 */
	public static final String QID_LOGIN_PARAMS = "&client_id=%s&redirect_uri=%s";
	/**
	 * Appended without encoding, so the email becomes a separate top-level query parameter.
	 */
	public static final String QID_LOGIN_PARAMS_EMAIL = "&email=%s";
	public static final String QID_LOGIN_PARAMS_HK_TAG = "&lang=zh_TW";
	public static final String QID_ACCESS_TOKEN = "access_token";
	public static final String QID_REFRESH_TOKEN = "refresh_token";

	public static final String QID_LOGIN_ALPHA_SITE_GLOBAL = "https://alpha-account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_PRODUCTION_SITE_GLOBAL = "https://account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";

	public static final String QID_LOGIN_ALPHA_SITE_CHINA = "https://alpha-account.zendavel.com.cn/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_PRODUCTION_SITE_CHINA = "https://account.zendavel.com.cn/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";

	/**
	 * Created in init; CustomWebClient sends it message 1 on each page start, and message 2 on
	 * page finish unless a token was just parsed.
	 */
	protected Handler mProgressHandler;
	protected VlinkController1_1 mVlinkController = null;
	protected String mQid = null;
	/**
	 * Filled by CustomWebClient from the redirect URL just before onWebViewFinished runs, so
	 * subclasses can read them there.
	 */
	protected String mAccessToken = null;
	protected String mRefreshToken = null;
	private WebView myBrowser;

	protected abstract String getAppId();
	protected abstract String getRedirectUrl();
	protected abstract String getQidEmail();
	/**
	 * Only 2 and 3 produce a URL in composeCloudServerUrl; anything else makes init fail.
	 */
	protected abstract int getCloudServerSiteType();

	protected abstract void onWebViewFinished();

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return false;
	}
	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	@Override
	protected void doPrepareOptionsMenu(Menu menu) {
	}
	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		return false;
	}
	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected boolean init(ViewGroup containerView) {
		boolean bSuccess = false;
		// The region swap must happen before composeCloudServerUrl, which reads these mutable site
		// fields.
		if(QCL_RegionUtil.isInChina(getActivity())){
			QID_LOGIN_ALPHA_SITE = QID_LOGIN_ALPHA_SITE_CHINA;
			QID_LOGIN_PRODUCTION_SITE = QID_LOGIN_PRODUCTION_SITE_CHINA;
		}

		mProgressHandler = QBU_DialogManager.getWaitingDialogHandler(getActivity(), "", false, null);

		// An empty app id or redirect URL, or a site type that yields an empty URL, leaves the
		// page unloaded and returns false after a toast.
		if(!getAppId().equals("") && !getRedirectUrl().equals("")){
			String result = "";
			result = composeCloudServerUrl(getCloudServerSiteType());
			if(!result.equals("")){
				if(mVlinkController == null)
					mVlinkController = new VlinkController1_1(getActivity().getApplicationContext());

				myBrowser = (WebView)containerView.findViewById(R.id.mybrowser);
				// Cache, history and cookies are cleared before the first load so the sign-in page
				// starts without cookies from an earlier session.
				WebSettings websettings = myBrowser.getSettings();
				websettings.setAppCacheEnabled(false);
				websettings.setJavaScriptEnabled(true);
				myBrowser.clearCache(true);
				myBrowser.clearHistory();
				clearCookiesAndCache();
				myBrowser.setVerticalScrollBarEnabled(true);
				myBrowser.setHorizontalScrollBarEnabled(true);
				// The client is set before loadUrl so the first page's start, finish and error
				// events reach CustomWebClient.
				myBrowser.setWebViewClient(new CustomWebClient());

				myBrowser.loadUrl(result);
				bSuccess = true;
			}else{
				Toast.makeText(getActivity(), "The site you selected have not support yet !", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(getActivity(), "AppId, Redirect url cannot be empty !", Toast.LENGTH_LONG).show();
		}
		return bSuccess;
	}

	/**
	 * Repeats init's clearing and then reloads the current URL; it does nothing before init has
	 * found the WebView.
	 */
	public void reloadWebView(){
		Log.d("reloadWebView", "");
		if(myBrowser != null){
			myBrowser.clearCache(true);
			myBrowser.clearHistory();
			clearCookiesAndCache();
			myBrowser.reload();
		}
	}

	// 2: alpha site, 3: production site; any other type yields an empty url
	private String composeCloudServerUrl(int serverType){
		// An encoding failure returns an empty string, which init treats like an unsupported site.
		String url = "";
		try {
			if(serverType == 2){
				// Example: app id A and redirect r give &client_id=A&redirect_uri=r, encoded to
				// %26client_id%3DA%26redirect_uri%3Dr and appended right after the state value.
				String appendStr = String.format(QID_LOGIN_PARAMS, getAppId(), getRedirectUrl());
				if(getQidEmail() == null || getQidEmail().equals("")){
					url = QID_LOGIN_ALPHA_SITE + URLEncoder.encode(appendStr, "UTF-8");
				}else{
					String appendEmailStr = String.format(QID_LOGIN_PARAMS_EMAIL, getQidEmail());
					url = QID_LOGIN_ALPHA_SITE + URLEncoder.encode(appendStr, "UTF-8") + appendEmailStr;
				}
			}else if(serverType == 3){
				String appendStr = String.format(QID_LOGIN_PARAMS, getAppId(), getRedirectUrl());
				if(getQidEmail() == null || getQidEmail().equals("")){
					url = QID_LOGIN_PRODUCTION_SITE + URLEncoder.encode(appendStr, "UTF-8");
				}else{
					String appendEmailStr = String.format(QID_LOGIN_PARAMS_EMAIL, getQidEmail());
					url = QID_LOGIN_PRODUCTION_SITE + URLEncoder.encode(appendStr, "UTF-8") + appendEmailStr;
				}
				// The zh_TW language tag is added only on the production site, after any email
				// parameter.
				if(isHKCountry()){
					url += QID_LOGIN_PARAMS_HK_TAG;
				}
			}
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		Log.d("composeCloudServerUrl", "url: " + url.toString());
		return url;
	}

	private boolean isHKCountry(){
		// These defaults make the method return false if reading the locale throws. Language zh
		// with country HK gives true, while zh with TW gives false.
		String crntLocale = "ENG";
		String hkCountry = "";
		try {
			crntLocale = Locale.getDefault().getLanguage().toString();
			hkCountry = Locale.getDefault().getCountry().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean bIsHK = crntLocale.equalsIgnoreCase("zh") && hkCountry.equalsIgnoreCase("hk");
		return bIsHK;
	}

	public void clearCookiesAndCache() {
    	CookieManager cookieManager = CookieManager.getInstance();

		// API 21 replaced removeAllCookie with removeAllCookies, which runs asynchronously; the
		// null callback means nothing waits for it to finish.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.removeAllCookies(null);
		} else {
			cookieManager.removeAllCookie();
		}
	}

	/**
	 * Takes the value after "keyWord" plus one character, assumed to be '=', up to the next '&'.
	 * With "a#access_token=XYZ&refresh_token=R&x" and keyWord "access_token" this gives "XYZ". If
	 * the keyword is the last parameter, with no '&' after it, the value runs to the end of the
	 * text.
	 */
	private String parseToken(String sourceText, String keyWord){
		int startIndex = sourceText.indexOf(keyWord);
		startIndex += keyWord.length();
		int endIndex = sourceText.indexOf("&", startIndex);
		if(endIndex < 0){
			endIndex = sourceText.length();
		}
		String result = sourceText.substring(startIndex+1, endIndex);

		Log.d("parseToken", "result: " + result);
		return result;
	}

	@Override
	public String getActionBarTitleString() {
		return null;
	}
	@Override
	public String getActionBarSubtitleString() {
		return null;
	}
	@Override
	public boolean processBackPressed() {
		return false;
	}

	@Override
	protected void deinit() {
	}
	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.qbu_qid_login;
	}

	private void showNoNetworkAlarm(String title, String message){
	     // The dialog's only button finishes the hosting activity, and touches outside it do not
	     // dismiss it.
	     AlertDialog alarmDialog = new AlertDialog.Builder(getActivity())
    		.setTitle(title)
    		.setMessage(message)
    		.setPositiveButton(R.string.yes,
    			new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which){
    					getActivity().finish();
    				}
    			})
    		.create();
	     alarmDialog.setCanceledOnTouchOutside(false);
	     alarmDialog.show();
	}

	private class CustomWebClient extends WebViewClient {
		/**
		 * Set when the token URL is intercepted, so the next onPageFinished skips message 2 once
		 * and then resets the flag.
		 */
		private boolean isParsingToken = false;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			Log.d("onPageStarted", "(QID)url: " + url);
			super.onPageStarted(view, url, favicon);
			if(mProgressHandler != null){
				mProgressHandler.sendEmptyMessage(1);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			Log.d("onReceivedError", "(QID)result: " + errorCode);
			// Pauses the WebView before raising the alert.
			view.onPause();

			showNoNetworkAlarm(getResources().getString(R.string.qid_signin_failed_no_network),
								getResources().getString(R.string.qid_signin_failed_no_network_message));
		}
		
		/**
		 * API 23 and later deliver errors through this overload. Main-frame errors are forwarded to
		 * the older one so both paths show the same alert.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if(request.isForMainFrame()){
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			}
		}
		

       @Override
       public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse){
    	   super.onReceivedHttpError(view, request, errorResponse);
    	   Log.d("onReceivedHttpError", "(QID)result: " + errorResponse.toString());
       }
       
       @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("shouldOverrideUrlLoad", "(QID)result: " + url);
			boolean bOverrideEvent = false;
			// Any URL containing access_token anywhere counts as the final redirect. Returning
			// true keeps the WebView from loading it, and both tokens are stored before
			// onWebViewFinished is called.
			if(url.contains(QID_ACCESS_TOKEN)){
				bOverrideEvent = true;
				isParsingToken = true;
				mAccessToken = parseToken(url, QID_ACCESS_TOKEN);
				mRefreshToken = parseToken(url, QID_REFRESH_TOKEN);
				onWebViewFinished();
			}else{
				Log.d("shouldOverrideUrlLoad", "(QID)redirect");
			}
			return bOverrideEvent;
		}

		@Override
        public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d("onPageFinished", "(QID)result: " + url.toString());
			if(!isParsingToken){
				if(mProgressHandler != null){
					mProgressHandler.sendEmptyMessage(2);
				}
			}else{
				isParsingToken = false;
			}
		}
    }


}
