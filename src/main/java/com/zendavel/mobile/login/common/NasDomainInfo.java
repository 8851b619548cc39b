/*
 * Holds one VSNasInfo, which starts as a fresh instance and can be replaced, even with null,
 * through the setter.
 */
package com.zendavel.mobile.login.common;

import com.zendavel.qdk.qtshttp.videostationpro.VSNasInfo;

public class NasDomainInfo {


    private VSNasInfo nasInfo;

    public NasDomainInfo(){
        nasInfo = new VSNasInfo();
    }

    public VSNasInfo getNasInfo() {
        return nasInfo;
    }

    public void setNasInfo(VSNasInfo nasInfo) {
        this.nasInfo = nasInfo;
    }
}
