/*
 * Callback contract for login: a final result code together with the Session and command result, a
 * connection-type change given as a string, and a URL passed as information.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import com.zendavel.common.qtshttpapi.CommandResultController;

public interface LoginStatusListener {
	public static final String EXTRA_INFO_KEY_NAME="login_status_listener"; 
	public void loginFinished(int result, Session user, CommandResultController commandResult);
	public void notifyConnectionTypeChange(String connectiontype);
	public void sendInformation(String url) ;
}
