/*
 * Adapts a list of id-and-name models to a list view and shows each name in the text1 view of a
 * reused list_item row. The adapter keeps the caller's list itself, not a copy, so after changing
 * that list the caller must call notifyDataSetChanged.
 */
package com.zendavel.mobile.oceanktv.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.models.ArtistParseModel;

import java.util.List;

/**
 * Names of song types (genres) or singer types of the song book, one row each; the base of
 * ArtistTypeListAdapter.
 */
public class GenresAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    private List<? extends ArtistParseModel> genresModels;

    public GenresAdapter(Activity activity, List<? extends ArtistParseModel> genresModels) {
        this.genresModels = genresModels;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return genresModels.size();
    }

    @Override
    public Object getItem(int position) {
        return genresModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The model's id becomes the row id, so item clicks report that id rather than the
        // position.
        return genresModels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent but without attaching keeps the row's layout params, and a
        // recycled convertView skips inflation.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(genresModels.get(position).getName());
        return convertView;
    }
}
