/*
 * Base fragment that, on attach, keeps the host context as an ActivityInteraction for subclasses
 * and gives empty defaults for the back-press and song-count callbacks. A host that does not
 * implement the interface only gets an error logged, and the field is then not assigned.
 */
package com.zendavel.mobile.oceanktv.base.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.delegate.ActivityInteraction;
import com.zendavel.mobile.oceanktv.oceanktv.presenterImpl.MainPresenterImpl;

public class AbstractFragment extends Fragment implements MainPresenterImpl.FragmentInteraction {
    private static final String TAG = "AbstractFragment";

    public ActivityInteraction activityInteraction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activityInteraction = (ActivityInteraction) context;
        } catch (ClassCastException e) {
            Logger.error(TAG, "Activity must implement ActivityInteraction");
        }
    }

    @Override
    public void onBackPressed() { }

    @Override
    public void updateSongCount() { }
}
