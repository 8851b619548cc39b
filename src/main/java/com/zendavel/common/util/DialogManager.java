/*
 * Builds and shows Android dialogs for an activity: plain messages, OK/Cancel and Yes/No confirms
 * with an optional checkbox, single-choice lists, a list of two-line rows with a "remember
 * setting" checkbox, a buttonless choice list, a rename box that checks its input, and a progress
 * dialog driven by Handler messages. Every show method casts the given Context to Activity and
 * posts the build to the UI thread through runOnUiThread, so callers may call it from any thread.
 * Static fields carry state between calls and callbacks. alertDialog holds the newest multi-item
 * or choice dialog, mQualitySelectedItem the pending single choice, mFileName the last accepted
 * file name, and mWaitingDialog the current progress dialog.
 */
package com.zendavel.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.common.R;
import com.zendavel.common.adapter.QBU_CustomizedSimpleAdapter;
import com.zendavel.common.debug.DebugLog;
import com.zendavel.mobile.oceanktv.utils.installcheck.NASVolume;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All members are static and there are no instances, so every caller in the process shares the
 * same dialog references held below.
 */
public class DialogManager {
    /**
     * Map key for the first line of a list row; both list dialogs bind it to the row's master
     * TextView through the adapter.
     */
    public static final String LISTVIEW_ITEM_MASTER_INFO = "item_master_info";
    /**
     * Map key for the second line of a row; it is bound to the slave TextView, and callers fill it
     * in the maps they pass to showMultiItemDialog.
     */
    public static final String LISTVIEW_ITEM_SLAVE_INFO = "item_slave_info";
    /**
     * Value of Message.what that makes a handler from getWaitingDialogHandler show the progress
     * dialog.
     */
    public static final int WAITING_DIALOG_SHOW = 1;
    /**
     * Value of Message.what that makes the handler dismiss the progress dialog and forget it.
     */
    public static final int WAITING_DIALOG_DISMISS = 2;
    
    /**
     * Shared by showMultiItemDialog and showChoiceDialog, which both overwrite it. Their click
     * handlers read the field when the click happens, not when the dialog is built, so they act on
     * whichever of these dialogs was stored last.
     */
    private static AlertDialog alertDialog = null;
    /**
     * Index that showSingleChoiceDialog reports to its OK listener. It is reset to the caller's
     * selectIndex on every build and updated on every row tap.
     */
    private static int mQualitySelectedItem = 0; 
    /**
     * Text the rename dialog accepted last. It is written just before the positive listener runs,
     * so that listener can read it.
     */
    public static String mFileName;
    public static NASVolume mVolueSelectedItem;
    
    /**
     * The one tracked progress dialog, shared by every handler from getWaitingDialogHandler. A
     * SHOW message from any of them replaces it, and a DISMISS message from any of them clears it.
     */
    private static ProgressDialog mWaitingDialog = null;
    
    /**
     * Shows a message with a single OK button that only closes the dialog. Nothing happens when ct
     * is null.
     */
    public static void showMessageDialog(final Context ct, final String title, final String message)
    {
        if(ct != null)
        {
            // The try covers only the cast and the post. A ClassCastException for a non-Activity
            // context is logged here, but errors thrown later inside run() on the UI thread are
            // outside this block.
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            // The do/while(false) runs its body exactly once and contains no
                            // break, so it acts as a plain block.
                            do{ 
                                // The builder uses the activity, so the dialog is attached to its
                                // window and needs no system-alert window type or permission.
                                Context applicationContext = ct.getApplicationContext();
                                // The application context is used only to look up the OK label.
                                // The dialog itself is built from ct.
                                if(applicationContext != null)
                                {
                                    // The title view is inflated and filled every time, but it is
                                    // attached only when the title is non-empty.
                                    View dialogTitleView = View.inflate(ct, R.layout.component_custom_dialog_title, null);
                                    TextView textViewTitle = (TextView)dialogTitleView.findViewById(R.id.textView_AlertTitle);
                                    textViewTitle.setText(title);
                                    
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    // Not cancelable, so the back key does not close the dialog;
                                    // only OK does.
                                    builder.setCancelable(false); 
                                    // A null or empty title leaves the dialog with no title area
                                    // at all, rather than an empty custom title.
                                    if((title != null) && !(title.equals("")))
                                    {
                                        builder.setCustomTitle(dialogTitleView);
                                    }
                                    builder.setMessage(message);
                                    builder.setPositiveButton(applicationContext.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }while(false);
       
                        }
                }); 
            }catch(Exception e){
                DebugLog.log(e);
            }            
        }
    }

    /**
     * Convenience overload that passes a null icon list and delegates to the icon variant.
     */
    static public void showMultiItemDialog(final Context ct, final String title, final ArrayList<HashMap<String, Object>> arrayItemList, 
            final boolean rememberSettingShow, final boolean isRememberSetting, final CompoundButton.OnCheckedChangeListener rememberSettingChangeListener, final View.OnClickListener cancelBtnClickListener, final View.OnClickListener listViewItemClickListener)
    {
        showMultiItemDialog(ct, title, arrayItemList, null, rememberSettingShow, isRememberSetting, rememberSettingChangeListener, cancelBtnClickListener, listViewItemClickListener);
    }
    
    /**
     * Convenience overload that keeps the Cancel button visible by passing cancelBtnShow as true.
     */
    static public void showMultiItemDialog(final Context ct, final String title, final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> arrayItemIconList,  
            final boolean rememberSettingShow, final boolean isRememberSetting, final CompoundButton.OnCheckedChangeListener rememberSettingChangeListener, final View.OnClickListener cancelBtnClickListener, final View.OnClickListener listViewItemClickListener)
    {
        showMultiItemDialog(ct, title, arrayItemList, arrayItemIconList, rememberSettingShow, isRememberSetting, rememberSettingChangeListener, cancelBtnClickListener, true, listViewItemClickListener);
    }
    
    /**
     * Shows a list of two-line rows built from maps keyed by the two LISTVIEW_ITEM constants, plus
     * an optional remember-setting checkbox and a Cancel button. Any previously stored dialog is
     * cancelled first, and the new one replaces it in alertDialog.
     */
    static public void showMultiItemDialog(final Context ct, final String title, final ArrayList<HashMap<String, Object>> arrayItemList, final ArrayList<Integer> arrayItemIconList, 
                                                             final boolean rememberSettingShow, final boolean isRememberSetting, final CompoundButton.OnCheckedChangeListener rememberSettingChangeListener, final View.OnClickListener cancelBtnClickListener, final boolean cancelBtnShow, final View.OnClickListener listViewItemClickListener)
    {
        try{
            // This runs on the calling thread before the new build is posted, so an earlier
            // multi-item or choice dialog is cancelled even if the new one fails to build.
            if(alertDialog != null)
            {
                alertDialog.cancel();
            }
            if(ct != null)
            {
                ((Activity)ct).runOnUiThread(new Runnable() {
                    public void run() {                   
                        do{
                            Context applicationContext = ct.getApplicationContext();
                            if(applicationContext != null)
                            {
                                // The inflated layout holds the list, the remember-setting row
                                // with its checkbox, and the Cancel button that are looked up
                                // below.
                                View dialog = View.inflate(ct, R.layout.qbu_multi_item_dialog, null);
                                ListView listViewItems = (ListView)dialog.findViewById(R.id.listView_Items);
                                CheckBox checkBox = (CheckBox)dialog.findViewById(R.id.checkBox_RememberSetting);
                                // The initial state is set before the change listener is attached,
                                // so restoring isRememberSetting does not call the caller's
                                // listener.
                                checkBox.setChecked(isRememberSetting);
                                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                    
                                    // This wrapper only forwards the event when the caller
                                    // supplied a listener. That lets the parameter be null.
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
                                        if(rememberSettingChangeListener != null)
                                        {
                                            rememberSettingChangeListener.onCheckedChanged(buttonView, isChecked);
                                        }
                                    }
                                });
                                // When the remember row is shown, the checkbox is made focusable
                                // and asked for focus so D-pad users can reach it. Otherwise the
                                // whole row is removed from layout with GONE.
                                if(rememberSettingShow){
                                    RelativeLayout layoutRemeberSetting = (RelativeLayout)dialog.findViewById(R.id.relativeLayout_RememberSetting);
                                    layoutRemeberSetting.setVisibility(View.VISIBLE);
                                    checkBox.setFocusable(true);
                                    checkBox.requestFocus();
                                }else{
                                    RelativeLayout layoutRemeberSetting = (RelativeLayout)dialog.findViewById(R.id.relativeLayout_RememberSetting);
                                    layoutRemeberSetting.setVisibility(View.GONE);
                                }
                                Button btnCancel = (Button)dialog.findViewById(R.id.button_Cancel);
                                // Hiding the button does not remove its click handler. The handler
                                // simply cannot be reached while the button is GONE.
                                if(!cancelBtnShow){
                                    btnCancel.setVisibility(View.GONE);
                                }
                                btnCancel.setOnClickListener(new View.OnClickListener() {                                   
                                    public void onClick(View v) {
                                        // This dismisses through the static field rather than the
                                        // local dialog, then calls the caller's listener with the
                                        // clicked button view.
                                        alertDialog.dismiss();
                                        if(cancelBtnClickListener != null)
                                        {
                                            cancelBtnClickListener.onClick(v);
                                        }
                                    }
                                });
                                btnCancel.setFocusable(true);
                                // Pressing up from Cancel moves focus to the checkbox. This link
                                // is set only when the checkbox row is visible.
                                if(rememberSettingShow){
                                    btnCancel.setNextFocusUpId(R.id.checkBox_RememberSetting);
                                }
                                
                                // The adapter maps the master and slave keys onto the two
                                // TextViews of qbu_two_line_info_item. The icon list is null when
                                // the first overload was used.
                                QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(ct, arrayItemList, arrayItemIconList,
                                                                                                                R.layout.qbu_two_line_info_item, 
                                                                                                                new String[]{LISTVIEW_ITEM_MASTER_INFO, LISTVIEW_ITEM_SLAVE_INFO}, 
                                                                                                                new int[]{R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor});
                                // Row clicks are handed to the adapter's click listener rather
                                // than set as the ListView's item-click listener. The caller
                                // therefore receives the clicked row's View, not a position.
                                adapter.setClickListener(listViewItemClickListener);
                                listViewItems.setAdapter(adapter);
                                
                               
                                // With items allowed to take focus, this moves focus by hand. It
                                // clears focusability on the previously focused child and focuses
                                // the newly selected row, so key navigation follows the selection.
                                listViewItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if(parent.getFocusedChild() != null){
                                            parent.getFocusedChild().setFocusable(false);
                                        }
                                        if(view != null){
                                            view.setFocusable(true);
                                            view.requestFocus();
                                        }
                                        // On the last row, pressing down moves to the checkbox
                                        // when that row is visible. For example, with three items
                                        // this applies at position 2.
                                        if(position == arrayItemList.size()-1){
                                            if(rememberSettingShow){
                                                view.setNextFocusDownId(R.id.checkBox_RememberSetting);
                                            }
                                        }
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                                
                                
                                // Items may take focus so that widgets inside a row get key
                                // events. CHOICE_MODE_NONE keeps the list from tracking a checked
                                // row.
                                listViewItems.setItemsCanFocus(true);
                                listViewItems.setChoiceMode(ListView.CHOICE_MODE_NONE);
                                listViewItems.setFocusable(true);
                                listViewItems.requestFocus();
                                
                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);
                                // The standard title is set only for a non-empty title, so an
                                // empty one leaves no title bar.
                                if((title != null) && !(title.equals("")))
                                { 
                                    alertBuilder.setTitle(title);
                                } 
                                // Not cancelable, so the back key cannot close the dialog. The
                                // Cancel button, when shown, or the caller's row handling must
                                // close it.
                                alertBuilder.setCancelable(false);
                                // The dialog is stored before it is shown so the Cancel handler
                                // and getMultiItemDialog can reach it.
                                alertDialog = alertBuilder.setView(dialog).create(); 
                                alertDialog.show();
                            }
                        }while(false);
                    }
                });
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
    }
    
    /**
     * Returns the dialog last stored by showMultiItemDialog or showChoiceDialog, or null if
     * neither has built one yet. If the show call was made off the UI thread and the posted build
     * has not run yet, this still returns the older dialog.
     */
    static public AlertDialog getMultiItemDialog()
    {
        return alertDialog;
    }
    
    /**
     * Confirm dialog with OK and Cancel, a message, and an optional checkbox footer. Both buttons
     * dismiss first and then call the matching caller listener with the dialog and button id.
     */
    public static void showMessageDialog2(final Context ct, final String title, final String message, final boolean checkboxShow, final String checkboxDescriptor, final CompoundButton.OnCheckedChangeListener checkboxChangeListener, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{ 
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {   
                                    // The footer is inflated every time but attached only when
                                    // checkboxShow is true. When it is not attached, the checkbox
                                    // listener below never fires.
                                    View checkBoxView = View.inflate(ct, R.layout.checkbox_footer_item, null);

                                    CheckBox checkBox = (CheckBox)checkBoxView.findViewById(R.id.checkBox_RememberSetting);
                                    // The descriptor text is replaced only when a non-empty string
                                    // is given. Otherwise the layout's own text stays.
                                    if((checkboxDescriptor != null) && !(checkboxDescriptor.equals("")))
                                    {
                                        TextView descriptor = (TextView)checkBoxView.findViewById(R.id.textView_RememberSetting_Descriptor);
                                        descriptor.setText(checkboxDescriptor);
                                    }
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                        
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if(checkboxChangeListener != null)
                                            {
                                                checkboxChangeListener.onCheckedChanged(buttonView, isChecked);
                                            } 
                                        }
                                    });
                                    
                                    View dialogTitleView = View.inflate(ct, R.layout.component_custom_dialog_title, null);
                                    TextView textViewTitle = (TextView)dialogTitleView.findViewById(R.id.textView_AlertTitle);
                                    textViewTitle.setText(title);
                                    textViewTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false);
                                    // The custom title is always set here, so a null or empty
                                    // title still leaves an empty title row, unlike
                                    // showMessageDialog and showMessageDialog3.
                                    builder.setCustomTitle(dialogTitleView);
                                    builder.setMessage(message);
                                    if(checkboxShow)
                                    {
                                        builder.setView(checkBoxView);
                                    }
                                    builder.setPositiveButton(applicationContext.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog is dismissed before the caller's listener
                                            // runs, so the listener receives a dialog that is
                                            // already closing.
                                            dialog.dismiss();
                                            if(positiveBtnClickListener != null)
                                            {
                                                positiveBtnClickListener.onClick(dialog, which);
                                            }
                                        } 
                                    });
                                    builder.setNegativeButton(applicationContext.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The Cancel button follows the same order: it
                                            // dismisses first, then forwards to the caller's
                                            // listener.
                                            dialog.dismiss();
                                            if(negativeBtnClickListener != null)
                                            {
                                                negativeBtnClickListener.onClick(dialog, which);
                                            }
                                        } 
                                    });
                                    
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }while(false);
       
                        }
                }); 
            }catch(Exception e){
                DebugLog.log(e);
            }            
        }
    }
    
    /**
     * Same structure as showMessageDialog2, but the buttons read Yes and No and the title row
     * appears only for a non-empty title.
     */
    public static void showMessageDialog3(final Context ct, final String title, final String message, final boolean checkboxShow, final String checkboxDescriptor, final CompoundButton.OnCheckedChangeListener checkboxChangeListener, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{ 
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {   
                                    View checkBoxView = View.inflate(ct, R.layout.checkbox_footer_item, null);

                                    CheckBox checkBox = (CheckBox)checkBoxView.findViewById(R.id.checkBox_RememberSetting);
                                    if((checkboxDescriptor != null) && !(checkboxDescriptor.equals("")))
                                    {
                                        TextView descriptor = (TextView)checkBoxView.findViewById(R.id.textView_RememberSetting_Descriptor);
                                        descriptor.setText(checkboxDescriptor);
                                    }
                                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                                        
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if(checkboxChangeListener != null)
                                            {
                                                checkboxChangeListener.onCheckedChanged(buttonView, isChecked);
                                            } 
                                        }
                                    });
                                    
                                    View dialogTitleView = View.inflate(ct, R.layout.component_custom_dialog_title, null);
                                    TextView textViewTitle = (TextView)dialogTitleView.findViewById(R.id.textView_AlertTitle);
                                    // The title text is cleared for null or empty input. That case
                                    // never matters, because the view is then not attached below.
                                    if(title != null && !title.equals("") )
                                        textViewTitle.setText(title);
                                    else
                                        textViewTitle.setText("");
                                    textViewTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false);
                                    // Only a non-empty title gets the custom title view, so an
                                    // empty title gives a dialog without a title row.
                                    if(title != null && !title.equals("") )
                                        builder.setCustomTitle(dialogTitleView);
                                    builder.setMessage(message);
                                    if(checkboxShow)
                                    {
                                        builder.setView(checkBoxView);
                                    }
                                    // Yes plays the positive role: it dismisses, then calls the
                                    // caller's positive listener with the real dialog and button
                                    // id.
                                    builder.setPositiveButton(applicationContext.getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(positiveBtnClickListener != null)
                                            {
                                                positiveBtnClickListener.onClick(dialog, which);
                                            }
                                        } 
                                    });
                                    // No plays the negative role and calls the negative listener
                                    // after dismissing.
                                    builder.setNegativeButton(applicationContext.getResources().getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(negativeBtnClickListener != null)
                                            {
                                                negativeBtnClickListener.onClick(dialog, which);
                                            }
                                        } 
                                    });
                                    
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }while(false);
       
                        }
                }); 
            }catch(Exception e){
                DebugLog.log(e);
            }            
        }
    }
    
    /**
     * Radio-button list with OK and Cancel. A row tap only records the choice and tells
     * singChoiceClickListener; OK reports the recorded index.
     */
    public static void showSingleChoiceDialog(final Context ct, final String title, final String[] messageList, final int selectIndex, final DialogInterface.OnClickListener singChoiceClickListener,  final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {
                                
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false); 
                                    builder.setTitle(title);
                                    // Resetting here stops a choice from an earlier dialog leaking
                                    // into this one. For example, with selectIndex 2, pressing OK
                                    // without tapping any row reports 2; tapping row 0 and then OK
                                    // reports 0.
                                    mQualitySelectedItem = selectIndex;
                                    builder.setSingleChoiceItems(messageList, selectIndex, 
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int listPosition) {
                                            // The choice is kept in a static field, not in the
                                            // dialog, because the OK handler reports it after the
                                            // list click has finished. Until a row is clicked the
                                            // field holds selectIndex, set when the dialog is
                                            // built.
                                            mQualitySelectedItem = listPosition;
                                            if(singChoiceClickListener != null)
                                            {
                                                singChoiceClickListener.onClick(dialog, listPosition);
                                            }
                                        }
                                    }
                                    );

                                        builder.setPositiveButton(applicationContext.getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if(positiveBtnClickListener != null)
                                                {
                                                    // The positive listener gets a null dialog and
                                                    // receives the chosen index in the which argument
                                                    // instead of a button id, so it must read the
                                                    // position from its second parameter.
                                                    positiveBtnClickListener.onClick(null, mQualitySelectedItem);
                                                }
                                            }
                                        });
                                        builder.setNegativeButton(applicationContext.getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(negativeBtnClickListener != null)
                                            {
                                                // Cancel passes the real dialog and the button id
                                                // unchanged, unlike OK.
                                                negativeBtnClickListener.onClick(dialog, which);
                                            }
                                        }
                                        });

                                        AlertDialog singChoiceDialog = builder.create();
                                        // Together with setCancelable(false), this leaves only the
                                        // two buttons able to close the dialog.
                                        singChoiceDialog.setCanceledOnTouchOutside(false);
                                        singChoiceDialog.show();
                                }
                            }while(false);

                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    }
    
    /**
     * Radio-button list where a single tap closes the dialog and reports the tapped position at
     * once. There is no OK button.
     */
    public static void showSingleChoiceDialog2(final Context ct, final String title, final String[] messageList, final int selectIndex, final DialogInterface.OnClickListener singChoiceClickListener) 
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {
                                
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false); 
                                    builder.setTitle(title);
                                    builder.setSingleChoiceItems(messageList, selectIndex, 
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int listPosition) {
                                            // The dialog is dismissed before
                                            // singChoiceClickListener runs. The position passed on
                                            // is the row index from messageList.
                                            dialog.dismiss();
                                            if(singChoiceClickListener != null)
                                            {
                                                singChoiceClickListener.onClick(dialog, listPosition);
                                            }
                                        }
                                    }
                                    );
                                    // A null listener is enough here, because AlertDialog buttons
                                    // dismiss the dialog by default. Cancel therefore just closes
                                    // it without telling the caller.
                                    builder.setNegativeButton(applicationContext.getResources().getString(R.string.cancel),null);

                                    AlertDialog singChoiceDialog = builder.create();
                                    singChoiceDialog.setCanceledOnTouchOutside(false);
                                    singChoiceDialog.show();
                                }
                            }while(false);

                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    }
    
    /**
     * Returns a Handler that shows or dismisses the shared progress dialog when it receives
     * WAITING_DIALOG_SHOW or WAITING_DIALOG_DISMISS. Callers typically use sendEmptyMessage to do
     * this. The no-argument Handler constructor binds to the calling thread's Looper, so the
     * handler must be created on a thread that has one, normally the main thread.
     */
    public static Handler getWaitingDialogHandler(final Activity activity, final CharSequence message)
    {
        // With a null activity no handler is returned, so callers must check for null before
        // sending messages.
        if(activity == null)
            return null;
        
        return new Handler(){
            
            @Override
            public void handleMessage(Message msg)
            {
                // Messages are handled only when the handler runs on the main looper. A handler
                // created on a background looper thread therefore silently ignores both codes.
                if(Looper.myLooper() == Looper.getMainLooper())
                {
                    do{     
                        
                        CharSequence s = message;
                        
                        // Any other value of msg.what matches no case and does nothing.
                        switch(msg.what)
                        {
                            case WAITING_DIALOG_SHOW:
                                    // A finishing activity gets no new progress dialog, so SHOW is
                                    // dropped while the activity is closing.
                                    if(!activity.isFinishing()) 
                                    {
                                        // A visible earlier dialog is dismissed before being
                                        // replaced, so repeated SHOW messages leave at most one
                                        // tracked progress dialog.
                                        if( (mWaitingDialog != null) && (mWaitingDialog.isShowing()) )
                                        {
                                            mWaitingDialog.dismiss();
                                            mWaitingDialog = null;
                                        }
                                        
                                        // A null message, or a String equal to the empty string,
                                        // falls back to the default waiting text.
                                        if( (s == null) || (s.equals("")) )
                                        {
                                            s = activity.getString(R.string.wating);
                                        }
                                        
                                        mWaitingDialog = new ProgressDialog(activity);
                                        if(mWaitingDialog != null)
                                        {
                                            mWaitingDialog.setMessage(s);
                                            // Touching outside does not close the dialog.
                                            // setCancelable is not called, so the back key can
                                            // still cancel it under the Dialog default.
                                            mWaitingDialog.setCanceledOnTouchOutside(false);
                                            mWaitingDialog.show();
                                        }
                                    }
                                    
                                    break;
                            case WAITING_DIALOG_DISMISS:
                                    // The dialog is dismissed only if it is showing and the
                                    // activity is not finishing.
                                    if( (mWaitingDialog != null) && (mWaitingDialog.isShowing()) ) 
                                    {
                                        if(!activity.isFinishing()) 
                                        {
                                            mWaitingDialog.dismiss();
                                        }
                                    }
                                    // The field is cleared in every DISMISS case, so a later SHOW
                                    // starts fresh even when the dismiss above was skipped.
                                    mWaitingDialog = null;
                                    break;
                        }
                    }while(false);
                }
            }
        };
    }
    
    /**
     * Buttonless list dialog: tapping a row dismisses the dialog and reports its position, and the
     * back key dismisses and notifies onKeyListener. The dialog replaces the shared alertDialog,
     * just as showMultiItemDialog does.
     */
    public static void showChoiceDialog(final Context ct, final String title, final String message, final CharSequence[] itemList,
                                        final DialogInterface.OnClickListener itemClickListener, final DialogInterface.OnKeyListener onKeyListener,
                                        final boolean dialogCanceledOnTouchOutside, final DialogInterface.OnCancelListener onCancelListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {                   
                        
                            do{ 
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {
                                    View dialog = View.inflate(ct, R.layout.choice_item_dialog, null);
                                    ListView listViewItems = (ListView)dialog.findViewById(R.id.listView_Items);
                                    
                                    // The title row and message line are each shown only when
                                    // their text is non-empty. Otherwise they are set to GONE so
                                    // they take no space.
                                    LinearLayout titleTemplate = (LinearLayout)dialog.findViewById(R.id.linearLayout_TitleTemplate);
                                    TextView textViewTitle = (TextView)dialog.findViewById(R.id.textView_AlertTitle);
                                    textViewTitle.setTextAppearance(ct, android.R.style.TextAppearance_Medium);
                                    if( (title != null) && !(title.equals("")) )
                                    { 
                                        titleTemplate.setVisibility(View.VISIBLE);
                                        textViewTitle.setText(title);
                                    }
                                    else
                                    {
                                        titleTemplate.setVisibility(View.GONE);
                                    }
                                    
                                    
                                    TextView textViewMessage = (TextView)dialog.findViewById(R.id.textView_AlertMessage);
                                    textViewMessage.setTextAppearance(ct, android.R.style.TextAppearance_Small);
                                    if( (message != null) && !(message.equals("")) )
                                    { 
                                        textViewMessage.setVisibility(View.VISIBLE);
                                        textViewMessage.setText(message);
                                    }
                                    else
                                    {
                                        textViewMessage.setVisibility(View.GONE);
                                    }
                                    
                                    
                                    // This layout also contains the remember-setting row and the
                                    // button row, both hidden here because the dialog closes
                                    // through row taps or back.
                                    View layoutRemeberSetting = dialog.findViewById(R.id.relativeLayout_RememberSetting);
                                    layoutRemeberSetting.setVisibility(View.GONE);
                                    
                                    View layoutButton = dialog.findViewById(R.id.relativLayout_Buttons);
                                    layoutButton.setVisibility(View.GONE);
                                    
                                    // Each CharSequence becomes a one-entry map under the master
                                    // key. For example, {"A","B"} becomes [{master:"A"},
                                    // {master:"B"}]. itemList must not be null, because its length
                                    // is read inside run().
                                    ArrayList<HashMap<String, Object>> arrayItemList = new ArrayList<HashMap<String, Object>>();
                                    for(int i = 0; i < itemList.length; i++)
                                    {
                                        HashMap<String, Object> choiceList = new HashMap<String, Object>();
                                        choiceList.put(LISTVIEW_ITEM_MASTER_INFO, itemList[i]);
                                        arrayItemList.add(choiceList);
                                    }
                                    QBU_CustomizedSimpleAdapter adapter = new QBU_CustomizedSimpleAdapter(ct, arrayItemList, R.layout.two_line_info_item, new String[]{ DialogManager.LISTVIEW_ITEM_MASTER_INFO, DialogManager.LISTVIEW_ITEM_SLAVE_INFO }, new int[]{R.id.textView_MasterDescriptor, R.id.textView_SlaveDescriptor});                
                                    adapter.setTextAppearance(R.style.QTextAppearance_small);
                                    // Row taps arrive here through the adapter rather than through
                                    // a ListView item listener.
                                    adapter.setClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // The dialog is dismissed through the static field as
                                            // it stands when the tap happens.
                                            alertDialog.dismiss();
                                            int position = 0;
                                            // The row position comes from the UtilViewHolder
                                            // stored as the row view's tag. If there is no tag,
                                            // position stays 0.
                                            UtilViewHolder holder = (UtilViewHolder)v.getTag();
                                            if(holder != null)
                                                position = holder.position;
                                            if(itemClickListener != null)
                                            {
                                                // The caller receives the stored dialog and the row
                                                // position in the which argument.
                                                itemClickListener.onClick(alertDialog, position);
                                            }
                                        }
                                    });
                                    listViewItems.setAdapter(adapter);
                                    // This moves focus to the selected row, as in
                                    // showMultiItemDialog, so D-pad navigation highlights and
                                    // clicks the right row.
                                    listViewItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            if(parent.getFocusedChild() != null){
                                                parent.getFocusedChild().setFocusable(false);
                                            }
                                            if(view != null){
                                                view.setFocusable(true);
                                                view.requestFocus();
                                            }
                                            
                                        }
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                    listViewItems.setItemsCanFocus(true);
                                    listViewItems.setChoiceMode(ListView.CHOICE_MODE_NONE);
                                    listViewItems.setFocusable(true);
                                    listViewItems.requestFocus();
                                    
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ct);

                                    alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener(){
                                        // Dialog key listeners see every key event, both press and
                                        // release, so onKeyListener can be called twice for one
                                        // back press. Returning false lets the dialog's default
                                        // key handling run as well.
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            switch(keyCode){
                                                case KeyEvent.KEYCODE_BACK:
                                                    dialog.dismiss();
                                                    if(onKeyListener != null)
                                                    {
                                                        onKeyListener.onKey(dialog, keyCode, event);
                                                    }
                                                    break;
                                            }
                                            return false;
                                        }
                                    });
                                    
                                    // The dialog is left cancelable by default, so back, or an
                                    // outside touch when allowed, can trigger this listener. It
                                    // dismisses first and then forwards to onCancelListener.
                                    alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){

                                        @Override
                                        public void onCancel(DialogInterface dialog) 
                                        {
                                            dialog.dismiss();
                                            if(onCancelListener != null)
                                            {
                                                onCancelListener.onCancel(dialog);
                                            }
                                        }
                                    });
                                    
                                    alertDialog = alertBuilder.setView(dialog).create(); 
                                    // The caller decides whether an outside touch cancels. When it
                                    // does, onCancelListener is called through the listener above.
                                    alertDialog.setCanceledOnTouchOutside(dialogCanceledOnTouchOutside);
                                    alertDialog.show();
                                }
                            }while(false);

                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    }
    
    /**
     * Title-only dialog with one OK button. It shows an icon unless iconResID is -1, and OK
     * dismisses before calling the caller's listener.
     */
    public static void showAlertDialogWithSingleButton(final Context ct, final String title, final int iconResID, 
                                                       final DialogInterface.OnClickListener positiveBtnClickListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{ 
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false); 
                                    builder.setTitle(title);
                                    
                                    // -1 is the marker for no icon; any other value is passed to
                                    // setIcon as a drawable resource id.
                                    if(iconResID != -1)
                                    {
                                        builder.setIcon(iconResID);
                                    }
                                    
                                    builder.setPositiveButton(applicationContext.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(positiveBtnClickListener != null)
                                            {
                                                positiveBtnClickListener.onClick(dialog, which);
                                            }
                                        }
                                    });
                                    
                                    AlertDialog qbuDialog = builder.create();
                                    qbuDialog.setCanceledOnTouchOutside(false);
                                    qbuDialog.show();
                                }
                            }while(false);

                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    }
    
    /**
     * Shows the title string as the dialog body with a single OK button that only dismisses.
     */
    public static void showQPKGInstallAlertDialog(final Context ct, final String title, final int layoutId, 
                                                       final ArrayList<NASVolume> volumeRows, final DialogInterface.OnClickListener positiveBtnClickListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{ 
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false); 
                                    // The text passed as title is shown as the message, and the
                                    // real title is set to null so no title row appears.
                                    builder.setMessage(title); 
                                    builder.setTitle(null);
                                  	builder.setPositiveButton(applicationContext.getResources().getString(R.string.ok),
                                  	new DialogInterface.OnClickListener() {
                                  		public void onClick(DialogInterface dialog, int which) {
                                  			dialog.dismiss();
                                  		}
                                  	});
                                    
                                    AlertDialog qbuDialog = builder.create();
                                    qbuDialog.setCanceledOnTouchOutside(false);
                                    qbuDialog.show();
                                }
                            }while(false);

                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    }
    
    /**
     * OK/Cancel dialog with a title and an icon, which is always set. Each button dismisses and
     * then forwards to its listener.
     */
    public static void showAlertDialog(final Context ct, final String title, final int iconResID, 
                                                  final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{ 
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false); 
                                    builder.setTitle(title);
                                    builder.setIcon(iconResID);
                                    
                                    builder.setPositiveButton(applicationContext.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(positiveBtnClickListener != null)
                                            {
                                                positiveBtnClickListener.onClick(dialog, which);
                                            }
                                        }
                                    });
                                    
                                    builder.setNegativeButton(applicationContext.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(negativeBtnClickListener != null)
                                            {
                                                negativeBtnClickListener.onClick(dialog, which);
                                            }
                                        }
                                    });
                                    
                                    // This local variable hides the static field, so dialogs from
                                    // this method never replace the shared reference used by
                                    // getMultiItemDialog.
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                }
                            }while(false);

                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    }
    
    /**
     * Same as the other showAlertDialog, with a message body added below the title.
     */
    public static void showAlertDialog(final Context ct, final String title, final String message, final int iconResID, 
                                                  final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener)
    {
        if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{ 
                                Context applicationContext = ct.getApplicationContext();
                                if(applicationContext != null)
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                                    builder.setCancelable(false); 
                                    builder.setTitle(title);
                                    builder.setMessage(message);
                                    builder.setIcon(iconResID);
                                    
                                    builder.setPositiveButton(applicationContext.getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(positiveBtnClickListener != null)
                                            {
                                                positiveBtnClickListener.onClick(dialog, which);
                                            }
                                        }
                                    });
                                    
                                    builder.setNegativeButton(applicationContext.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if(negativeBtnClickListener != null)
                                            {
                                                negativeBtnClickListener.onClick(dialog, which);
                                            }
                                        }
                                    });
                                    
                                    // This dialog is also kept in a local variable, so the shared
                                    // alertDialog field is left unchanged.
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                }
                            }while(false);

                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    }
  /**
   * Rename prompt with an EditText filled from data. OK is accepted only when the text is
   * non-empty; it stores the text in mFileName, calls the positive listener with which set to 1,
   * and then dismisses.
   */
  public static void showRenameFileDialog(final Context ct, final String title, final String message, final String data,final String positiveBtnText,final String negativeBtnText, final DialogInterface.OnClickListener positiveBtnClickListener, final DialogInterface.OnClickListener negativeBtnClickListener ){
    	if(ct != null)
        {
            try{
                ((Activity)ct).runOnUiThread(new Runnable() {
                        public void run() {
                        
                            do{ 
                               if(ct != null) {                               			 
                          			View layout = View.inflate(ct, R.layout.custom_rename_dialog, null);
                          			AlertDialog.Builder builder = new AlertDialog.Builder(ct);
                             		builder.setCancelable(false);                            		
                              		builder.setTitle(title);                              		
                              		builder.setMessage(message);	
                              		 
                              	final EditText editText = (EditText) layout.findViewById(R.id.filenameEdittext);                                                                          			
                          			// Existing text is placed in the box with the cursor at its
                          			// end. For example, "song.mp3" puts the cursor at offset 8.
                          			if(!TextUtils.isEmpty(data)){
                          				editText.setText(data);
                          				editText.setSelection(data.length());
                          			}                     
                          			
                          			builder.setView(layout);
                            		// Empty or null labels fall back to the OK and Cancel strings.
                            		// The null listeners are replaced by the handlers attached in
                            		// onShow.
                            		builder.setPositiveButton(TextUtils.isEmpty(positiveBtnText)?ct.getResources().getString(R.string.ok):positiveBtnText,null);
                            
                            		builder.setNegativeButton(TextUtils.isEmpty(negativeBtnText)?ct.getResources().getString(R.string.cancel):negativeBtnText,null);
                            		                       	
                            		final AlertDialog alert =  builder.create();
                            		// Back and outside touches cannot close the dialog, so only
                            		// the two buttons can end it.
                            		alert.setCancelable(false);
                                    alert.setCanceledOnTouchOutside(false);
                                    // Buttons are wired after showing so an empty name keeps the dialog open
                                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                	      	@Override
                                	      	public void onShow(final DialogInterface dialog) {                                	      		
                                    	      	// getButton returns the button only once the dialog
                                    	      	// has been shown, which is why the handlers are
                                    	      	// attached inside onShow.
                                    	      	Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                                    	      	b.setOnClickListener(new View.OnClickListener() {
                                    	      	@Override
                                       	    	public void onClick(View view) {                                       	    		
                                       	    		// The keyboard is hidden before the text is checked,
                                       	    		// so it closes even when the error below keeps the
                                       	    		// dialog open.
                                       	    		hideKeyboard(ct, editText);  
                                       	    	  	// Empty input puts an error on the field and leaves
                                       	    	  	// the dialog open. Text made only of spaces is not
                                       	    	  	// empty and is accepted.
                                       	    	  	if (TextUtils.isEmpty(editText.getText().toString())) {
                                       	    	  		editText.setError(ct.getResources().getString(R.string.please_enter_file_name));
                                       	    		} else {
                                       	    			// mFileName is set before the listener runs so the
                                       	    			// listener can read the new name. The dialog is
                                       	    			// dismissed only after the listener returns.
                                       	    			mFileName = editText.getText().toString(); 	
		                                       	    	if(positiveBtnClickListener != null)
		                                              	{
		                                       	    		positiveBtnClickListener.onClick(alert, 1);
		                                              	}                                       	    		
                                       	    			alert.dismiss();
                                       	    		}
                                       	    	}
                                    	      	});
                                    	      	Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        							            negButton.setOnClickListener(new View.OnClickListener() {
        							                @Override
        							                public void onClick(View view) {
        							                	// Cancel hides the keyboard, notifies the caller
        							                	// with which set to 1, and then closes the dialog
        							                	// without touching mFileName.
        							                	hideKeyboard(ct, editText); 
        							                	if(negativeBtnClickListener != null)
                                    	    		{
        							                	   negativeBtnClickListener.onClick(alert, 1);
                                    	    		}
        							                	alert.dismiss();
        							                }
        							            });
        							            
                                    	      	}
                                         });  
                                    // Showing the dialog triggers onShow above, which replaces the
                                    // default button behaviour with the validating handlers.
                                    alert.show();
                                    }    
                                    
                            }while(false);
                        }
                });
            }catch(Exception e){
                DebugLog.log(e);
            }
        }    

    }
    
    /**
     * Asks the input method manager to hide the soft keyboard attached to the view's window, with
     * no flags. If the view is not attached to a window, its token is null and the request has no
     * effect.
     */
    public static void hideKeyboard(Context activity, View view){
  		
  			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);            					
  			if(mgr != null)
  			{
  				mgr.hideSoftInputFromWindow(view.getWindowToken(), 0); 
  			}

    }    
}
