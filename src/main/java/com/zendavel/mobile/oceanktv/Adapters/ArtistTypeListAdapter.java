package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;

import com.zendavel.mobile.oceanktv.models.FolderParsingModel;

/**
 * Names of singers or languages of the song book, one row each.
 */
public class ArtistTypeListAdapter extends GenresAdapter {

    public ArtistTypeListAdapter(Activity activity, FolderParsingModel folderParsingModel) {
        // The rows are the model's artist list, read once when the adapter is built.
        super(activity, folderParsingModel.getArtistParseModels());
    }
}
