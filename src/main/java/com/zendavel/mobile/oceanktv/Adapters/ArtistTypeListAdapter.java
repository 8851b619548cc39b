package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.FolderParsingModel;

/**
 * Names of singers or languages of the song book, one row each.
 */
public class ArtistTypeListAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    private FolderParsingModel folderParsingModel;

    public ArtistTypeListAdapter(Activity activity, FolderParsingModel folderParsingModel) {
        this.folderParsingModel = folderParsingModel;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return folderParsingModel.getArtistParseModels().size();
    }

    @Override
    public Object getItem(int position) {
        return folderParsingModel.getArtistParseModels().get(position);
    }

    @Override
    public long getItemId(int position) {
        return folderParsingModel.getArtistParseModels().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(folderParsingModel.getArtistParseModels().get(position).getName());
        return convertView;
    }
}
