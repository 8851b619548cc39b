/*
 * Shows the stored region, lets the user switch between global and China in a single-choice
 * dialog, and saves the choice. initUI reads the mode from the arguments, shows the stored region
 * through changeRegion and fills in the help link. Tapping the region row opens chooseRegion. A
 * new pick there is saved through changeRegion and then followed by a confirmation alert.
 */
package com.lanmetro.base.ui.activity.region;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_RegionUtil;
import com.zendavel.common.debug.DebugLog;

public class RegionFragment extends Fragment {
    public static final String IS_SETTINGS = "is_settings";
    private View mView = null;
    /**
     * Read from the QBU_REGION_TYPE extra of the Intent passed in the arguments. It stays 0 when
     * there are no arguments or no extra, and here it is only logged.
     */
    private int mMode =0 ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.qbu_layout_region_fragment, container, false);
        initUI();
        return mView;
    }

    private void initUI() {
        View v = mView.findViewById(R.id.region_select);
        if (v != null) {
            // listItemClickEvent is a field initialised at construction, so it is already set when
            // onCreateView calls initUI.
            v.setOnClickListener(listItemClickEvent);
        }
        Intent intent;
        Bundle bundle = getArguments();
        if (bundle == null) {
            intent = null;
        } else {
            intent = (Intent) bundle.getParcelable("Intent");
        }
        if (intent != null) {
            mMode = intent.getIntExtra("QBU_REGION_TYPE", 0);
        }
        DebugLog.log(" mMode:" + mMode);

        // Passing the stored value through changeRegion writes the same number back and sets the
        // label; an out-of-range value leaves the layout's default label.
        int regionNumber = QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity());
        changeRegion(regionNumber);


        TextView mTxtRegionHyperLink = (TextView) mView.findViewById(R.id.region_link);
        if (mTxtRegionHyperLink != null) {
            // LinkMovementMethod makes the anchor built below respond to taps; without it the link
            // text would render but not open.
            mTxtRegionHyperLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        TextView link = (TextView) mView.findViewById(R.id.region_link);
        if (link != null) {
            // The app's language string is appended to the query so the article opens in that
            // language.
            String websidelink = "https://www.zendavel.com/go/how-to/faq/article/why-do-qnap-mobile-apps-and-utilities-need-to-confirm-my-current-location?lang=" + QCL_HelperUtil.getLanguageString();
            String linkPath = "<a href=\"" + websidelink + "\">" + getActivity().getString(R.string.qbu_region_hyberlink) + "</a>";
            link.setText(Html.fromHtml(linkPath));
        }
    }


    private void chooseRegion() {
        // Item order must match the region numbers, since the tapped index goes straight to
        // changeRegion: 0 is global and 1 is China.
        String[] items = new String[]{getString(R.string.qbu_region_global), getString(R.string.qbu_region_china)};
        final int prevSelected = QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity());
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.qbu_region_setting);
        dialog.setSingleChoiceItems(items, prevSelected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Tapping the already selected item does nothing and leaves the dialog open;
                // cancel closes it without saving.
                if (prevSelected != i) {
                    changeRegion(i);
                    showAlert();
                    dialogInterface.dismiss();
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    // Only region numbers 0 and 1 are accepted
    private void changeRegion(int index) {
        int newRegionNumber = index;
        if (newRegionNumber > 1 || newRegionNumber < 0) {
            return;
        }
        QCL_RegionUtil.setCurrentSelectRegionToDB(getActivity(), newRegionNumber);
        TextView tv = (TextView) mView.findViewById(R.id.region_name);
        if (tv != null) {
            // The label comes from isChinaByRegionNumber on the saved number rather than from the
            // dialog index.
            boolean isCN = QCL_RegionUtil.isChinaByRegionNumber(newRegionNumber);
            tv.setText(isCN ? R.string.qbu_region_china : R.string.qbu_region_global);
        }
    }

    private void showAlert() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle(getActivity().getString(R.string.qbu_region_select_confirm_title));
        builder1.setMessage(getActivity().getString(R.string.qbu_region_select_confirm_message));
        // Not cancelable, so only OK closes it; it is not shown at all once the activity is
        // finishing.
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        if(!getActivity().isFinishing()) {
            alert11.show();
        }
    }

    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.region_select) {
                chooseRegion();
            }
        }
    };

}
