/*
 * Holds the settings a session manager reads: an application context, an AuthenticationAPI, a flag
 * for moving on to the next method automatically, and a LoginStatusListener. Instances come only
 * from Builder.build(), which copies the builder's four fields into a new object. The builder's
 * setters return the builder, so calls can be chained.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;

public class SessionManagerConfiguration {
    /**
     * The fields are package-visible, so classes in this package read them directly. Any setting
     * not given to the builder keeps the default shown here.
     */
    Context context = null;
    AuthenticationAPI authAPI = null;
    /**
     * Defaults to true here and in the builder, so autoTryNextMethod stays on unless
     * setAutoTryNextMethod(false) is called.
     */
    boolean autoTryNextMethod = true;
    LoginStatusListener statusListener = null;

    private SessionManagerConfiguration(Builder builder) {
        context = builder.context;
        authAPI = builder.authAPI;
        autoTryNextMethod = builder.autoTryNextMethod;
        statusListener = builder.statusListener;
    }

    public static class Builder{
        private Context context = null;
        private AuthenticationAPI authAPI = null;
        private boolean autoTryNextMethod = true;
        private LoginStatusListener statusListener = null;

        public Builder(Context context)
        {
            // Stores the application-wide context rather than the one passed in. A null context
            // throws NullPointerException here.
            this.context = context.getApplicationContext();
        }

        public Builder setAuthenticationAPI(AuthenticationAPI authAPI){
            this.authAPI = authAPI;
            return this;
        }

        public Builder setAutoTryNextMethod(boolean autoTry){
            this.autoTryNextMethod = autoTry;
            return this;
        }

        public Builder seLoginStatusListener(LoginStatusListener listener){
            this.statusListener = listener;
            return this;
        }

        public SessionManagerConfiguration build()
        {
            SessionManagerConfiguration config = new SessionManagerConfiguration(this);
            return config;
        }
    }
}
