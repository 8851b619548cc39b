/*
 * Two-button selector that shows an OrderListFragment in a child container and passes a mode
 * string, READY_TO_PLAY or ALREADY_PLAYED, under the apiConstant argument key. On first view
 * creation the layout is inflated, the instance is retained, and the ready-to-play button is
 * clicked in code so that mode shows by default. Each click marks only the pressed button as
 * activated and replaces the child fragment with a new instance.
 */
package com.zendavel.mobile.oceanktv.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.fragment.AbstractFragment;

public class DemandSelectFragment extends AbstractFragment implements View.OnClickListener {

    public String APICONSTANT = "apiConstant";
    private Button btnAlreadyPlayed;
    private Button btnReadyToPlay;
    private View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A retained instance keeps mView across configuration changes, so later calls return the
        // same view without inflating again or re-running the default click.
        if (mView != null) {
            view = mView;
        } else {
            mView = inflater.inflate(R.layout.demand_select_fragment, container, false);
            setRetainInstance(true);
            initUI();
            view = mView;
        }
        return view;
    }

    private void initUI() {
        btnAlreadyPlayed = (Button) mView.findViewById(R.id.btn_already_played);
        btnReadyToPlay = (Button) mView.findViewById(R.id.btn_ready_to_play);
        // Clearing the transformation method shows each button's text exactly as set in the
        // layout.
        btnAlreadyPlayed.setTransformationMethod(null);
        btnReadyToPlay.setTransformationMethod(null);
        setListeners();
    }

    private void setListeners() {
        btnAlreadyPlayed.setOnClickListener(this);
        btnReadyToPlay.setOnClickListener(this);
        // The click is triggered only after both listeners are attached, so onClick activates the
        // ready button and commits the first child list.
        btnReadyToPlay.performClick();
    }

    @Override
    public void onClick(View v) {
        // Both buttons are updated on every click so that only the clicked one ends up activated.
        btnAlreadyPlayed.setActivated(v.getId() == btnAlreadyPlayed.getId());
        btnReadyToPlay.setActivated(v.getId() == btnReadyToPlay.getId());
        Bundle b = new Bundle();
        Fragment fragment = new OrderListFragment();
        switch (v.getId()) {
            case R.id.btn_ready_to_play:
                b.putString(APICONSTANT, "READY_TO_PLAY");
                fragment.setArguments(b);
                getChildFragmentManager().beginTransaction().replace(R.id.frame_layout_demand_list, fragment).commit();
                break;
            case R.id.btn_already_played:
                b.putString(APICONSTANT, "ALREADY_PLAYED");
                fragment.setArguments(b);
                getChildFragmentManager().beginTransaction().replace(R.id.frame_layout_demand_list, fragment).commit();
                break;
        }
    }
}
