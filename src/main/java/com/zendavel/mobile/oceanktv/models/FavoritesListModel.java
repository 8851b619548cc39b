/*
 * Gson target that reads a list of FavoritesModel from the reply.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavoritesListModel {
    /**
     * The key is matched exactly as written; changing its spelling here would leave the list null
     * for the same JSON.
     */
    @SerializedName("favoriates")
    private ArrayList<FavoritesModel> favoritesModels;

    public ArrayList<FavoritesModel> getFavoritesModels() {
        return favoritesModels;
    }

    public void setFavoritesModels(ArrayList<FavoritesModel> favoritesModels) {
        this.favoritesModels = favoritesModels;
    }
}
