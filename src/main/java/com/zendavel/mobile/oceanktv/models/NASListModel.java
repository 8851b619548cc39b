/*
 * Holds NASModel entries. The list is null until setNasModels is called, since it has no default.
 */
package com.zendavel.mobile.oceanktv.models;

import java.util.ArrayList;

public class NASListModel {

    ArrayList<NASModel> nasModels;

    public ArrayList<NASModel> getNasModels() {
        return nasModels;
    }

    public void setNasModels(ArrayList<NASModel> nasModels) {
        this.nasModels = nasModels;
    }
}
