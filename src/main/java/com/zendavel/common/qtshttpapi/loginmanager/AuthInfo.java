/*
 * Carries the inputs to one login attempt: the server, a relay controller, a list of candidate
 * addresses, a status listener, whether to go on to the next method by itself, and an Android
 * context. Objects are made only through the nested Builder, whose constructor takes a context and
 * keeps its application context. The private constructor copies each builder field once. After
 * build(), every field can still be replaced through setters, and the address list is held by
 * reference, so changes to that list show through getIPInfoList().
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;

import com.zendavel.common.connectivity.VlinkController;

import java.util.ArrayList;

public class AuthInfo {

    private Server server; //login server address
    private VlinkController vlinkController;
    private ArrayList<IPInfoItem> addressList;
    private LoginStatusListener loginStatusListener;
    /**
     * Defaults to true here and in the Builder, so an AuthInfo built without calling
     * setAutoTryNextMethod has it on.
     */
    private boolean autoTryNextMethod = true;
    private Context context = null;

    private AuthInfo(Builder builder) {
        this.server = builder.server;
        this.vlinkController = builder.vlinkController;
        this.addressList = builder.addressList;
        this.loginStatusListener = builder.loginStatusListener;
        this.autoTryNextMethod = builder.autoTryNextMethod;
        this.context = builder.context;
    }

    public ArrayList<IPInfoItem> getIPInfoList() {
        return addressList;
    }

    public void setIPInfoList(ArrayList<IPInfoItem> addressList) {
        this.addressList = addressList;
    }

    public LoginStatusListener getLoginStatusListener() {
        return loginStatusListener;
    }

    public void setLoginStatusListener(LoginStatusListener loginStatusListener) {
        this.loginStatusListener = loginStatusListener;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public VlinkController getVlinkController() {
        return vlinkController;
    }

    public void setVlinkController(VlinkController vlinkController) {
        this.vlinkController = vlinkController;
    }

    public boolean isAutoTryNextMethod() {
        return autoTryNextMethod;
    }

    public void setAutoTryNextMethod(boolean autoTryNextMethod) {
        this.autoTryNextMethod = autoTryNextMethod;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static class Builder {

        private Server server = null;
        private VlinkController vlinkController = null;
        private ArrayList<IPInfoItem> addressList = null;
        private LoginStatusListener loginStatusListener = null;
        private boolean autoTryNextMethod = true;
        private Context context = null;

        /**
         * The context must not be null, since getApplicationContext() is called on it. The built
         * object then holds the application-wide context rather than the one passed in.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setServer(Server server) {
            this.server = server;
            return this;
        }

        public Builder setVlinkController(VlinkController vlinkController) {
            this.vlinkController = vlinkController;
            return this;
        }

        public Builder setIPInfoList(ArrayList<IPInfoItem> addressList) {
            this.addressList = addressList;
            return this;
        }

        public Builder setLoginStatusListener(LoginStatusListener loginStatusListener) {
            this.loginStatusListener = loginStatusListener;
            return this;
        }

        public Builder setAutoTryNextMethod(boolean autoTryNextMethod) {
            this.autoTryNextMethod = autoTryNextMethod;
            return this;
        }

        /**
         * Stores the given context as passed, replacing the application context taken in the
         * constructor.
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Field values are copied at this call, so later setter calls on the same Builder change
         * only objects built afterwards.
         */
        public AuthInfo build() {
            return new AuthInfo(this);
        }

    }
    
}
