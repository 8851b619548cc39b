/*
 * Bundles the inputs getVlinkPortInfo reads (a Server, a LoginStatusListener, an internal/external
 * flag and a Context) together with a VlinkController. It is built through a chaining Builder
 * whose build() copies each field into a new instance.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;

import com.zendavel.common.connectivity.VlinkController;

public class VlinkInfoConfiguration {
    Server server = null;
    VlinkController vlinkController = null;
    LoginStatusListener listener = null;
    /**
     * Defaults to true, so the internal port is chosen unless setIsInternal(false) is called.
     */
    boolean isInternal = true;
    Context context= null;

    private VlinkInfoConfiguration(Builder builder) {
        server = builder.server;
        vlinkController = builder.vlinkController;
        listener = builder.listener;
        isInternal = builder.isInternal;
        context = builder.context;
    }

    public static class Builder{
        private Server server = null;
        private VlinkController vlinkController = null;
        private LoginStatusListener listener = null;
        private boolean isInternal = true;
        /**
         * Unlike SessionManagerConfiguration.Builder, this builder requires no context up front
         * and stores the one it is given as is. The context stays null unless setContext is
         * called, yet getVlinkPortInfo calls getPackageName on it whenever a server is set.
         */
        private Context context = null;

        public Builder setContext(Context context ){
            this.context = context;
            return this;
        }

        public Builder setServer(Server server){
            this.server = server;
            return this;
        }

        public Builder setVlinkController(VlinkController vlinkController){
            this.vlinkController = vlinkController;
            return this;
        }

        public Builder setLoginStatusListener(LoginStatusListener listener){
            this.listener = listener;
            return this;
        }

        public Builder setIsInternal(boolean isInternal){
            this.isInternal = isInternal;
            return this;
        }

        public VlinkInfoConfiguration build()
        {
            VlinkInfoConfiguration config = new VlinkInfoConfiguration(this);
            return config;
        }
    }
}
