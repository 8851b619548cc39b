/*
 * Extends QTSHttpAPIResult with music results: render-device and player counts as strings, lists
 * of RenderDeviceInfo and DmcPlayersList, and a DmcPlayerStatus. There are only getters, so the
 * protected fields are filled by subclasses or package code.
 */
package com.zendavel.common.qtshttpapi.musicstation;

import com.zendavel.common.qtshttpapi.util.QTSHttpAPIResult;

import java.util.ArrayList;

public class QTSHttpMusicAPIResult extends QTSHttpAPIResult {
    protected String renderDeviceCount = "";
    protected ArrayList<RenderDeviceInfo> renderDeviceList = new ArrayList<RenderDeviceInfo>();
    protected DmcPlayerStatus dmcPlayerStatus = null;
    protected String dmcPlayerCount = "";
    protected ArrayList<DmcPlayersList> dmcPlayersList = new ArrayList<DmcPlayersList>();

    public String getRenderDeviceCount() {
        return renderDeviceCount;
    }

    /**
     * Returns the live list, not a copy. Both lists start empty, while dmcPlayerStatus starts
     * null.
     */
    public ArrayList<RenderDeviceInfo> getRenderDeviceList() {
        return renderDeviceList;
    }

    public DmcPlayerStatus getDmcPlayerStatus() {
        return dmcPlayerStatus;
    }

    public ArrayList<DmcPlayersList> getDmcPlayersList() {
        return dmcPlayersList;
    }

    public String getDmcPlayerCount() {
        return dmcPlayerCount;
    }
}
