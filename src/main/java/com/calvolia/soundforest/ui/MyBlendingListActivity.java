/*
 * Shows the user's saved blendings as a list and lets them be opened or deleted. getMyBlendingList
 * reads the saved rows from DatabaseManager into myBlendingArray and maps each one to a
 * CommonMusicItemData for the CommonMusicListFragment, so list positions and array indexes match.
 * Outside edit mode, a tap opens BlendingActivity for that item, and its result may refresh the
 * list or close this screen. The title's right button toggles edit mode, which switches the list
 * to multiple choice and shows a bottom bar. That bar's select-all and delete buttons act on the
 * selected rows and update the database.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvolia.soundforest.common.manager.AudioTrackTaskManager;
import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.BlendingItemData;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.MyBlendingItemData;
import com.calvolia.soundforest.ui.fragment.BottomButtonFragment;
import com.calvolia.soundforest.ui.fragment.CommonMusicListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.ArrayList;

/**
 * Receives row taps from the CommonMusicListFragment through listClickEvent and title or
 * bottom-bar clicks through onClickMethod.
 */
public class MyBlendingListActivity extends Activity implements CommonMusicListFragment.onListClickEventListener {

    /**
     * True while the list is in multiple-choice edit mode; it decides the title icon, whether the
     * bottom bar is visible and whether a tap selects or opens an item.
     */
    private boolean editMode = false;
    /**
     * Select-all flag: the left bottom button toggles it, listClickEvent sets it when the tap
     * count matches the stored rows, and it is cleared whenever edit mode is toggled or a delete
     * finishes.
     */
    private boolean editMode_selectAll = false;
    
	/**
	 * Rows last read by getMyBlendingList, in the same order as the list shown, so a list position
	 * indexes it directly; its size also decides whether the title offers the edit button.
	 */
	ArrayList<MyBlendingItemData> myBlendingArray = new ArrayList<MyBlendingItemData>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_blending_list);
        View thisView = findViewById(R.id.body_view);
        CommonUtils.setBlurBackground(this, thisView);

        // The list must be attached first: getMyBlendingList fills myBlendingArray, which
        // updateTitleFragment reads to choose between the edit button and a hidden right button.
        attatchListFragment();

        updateTitleFragment();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // While the blending player is playing, back reports the finish request to the caller
        // instead of using the default back handling.
        if (AudioTrackTaskManager.isBlendingPlayerPlaying() == true) {
            // result 11: finish the app
            setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // request 4: blending activity
        if (Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_LIST == requestCode) {
            // result 15: refresh data set
            if (Sconfig.ACTIVITY_RESULT_NEED_UPLDATE_MY_BLENDING_LIST == resultCode) {
                // Rereads the database so edits made in BlendingActivity appear; myBlendingArray
                // is replaced either way, but an empty result leaves the fragment's current list
                // unchanged.
                ArrayList<CommonMusicItemData> dataArray = getMyBlendingList();
                CommonMusicListFragment myBlendingListFrg = 
                        (CommonMusicListFragment)getFragmentManager().findFragmentByTag(
                                Sconfig.TAG_COMMON_MUSIC_LIST);
                
                if (dataArray != null && dataArray.size() > 0 && myBlendingListFrg != null) {
                    myBlendingListFrg.setListArray(dataArray);
                }
            } else if (Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY == resultCode) {
                // Passes the finish request on to this screen's own caller before closing.
                setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
                finish();
            }
        }
    }

    /**
     * Opens the database and replaces myBlendingArray with every saved My Blending row. It then
     * builds one list item per row from the row id, the file name of the blending item matched by
     * the row's item01, the raw album art flag, the row name, an empty string and 0L. A null
     * result from getAllMyBlendingItems gives an empty list. The database is closed before
     * returning.
     */
    private ArrayList<CommonMusicItemData> getMyBlendingList() {
        DatabaseManager dbMgr = new DatabaseManager(this);
        dbMgr.open();
        myBlendingArray.clear();
        myBlendingArray = dbMgr.getAllMyBlendingItems();

        ArrayList<CommonMusicItemData> dataArray = new ArrayList<CommonMusicItemData>();
        if (myBlendingArray != null) {
	        for (MyBlendingItemData data : myBlendingArray) {
	            CommonMusicItemData itemData = new CommonMusicItemData();
	            BlendingItemData blendingItem = dbMgr.getBlendingItemByFileName(data.getItem01());
	
	            itemData.setData(data.getId(), blendingItem.getFileName(),
	                    Sconfig.READ_ALBUMART_FROM_RAW, data.getName(), "", 0L);
	
	            dataArray.add(itemData);
	        }
        }
        dbMgr.close();

        return dataArray;
    }

    /**
     * Passes the items with title-only display, press choice mode and the no_my_blending text for
     * an empty list, and adds the fragment under TAG_COMMON_MUSIC_LIST so later code can find it
     * by that tag.
     */
    private void attatchListFragment() {

        ArrayList<CommonMusicItemData> dataArray = getMyBlendingList();
        
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(Sconfig.BUNDLE_data, dataArray);
        bundle.putInt(Sconfig.BUNDLE_screenType, Sconfig.MUSIC_ADAPTER_SHOW_TITLE);
        bundle.putInt(Sconfig.BUNDLE_listChoiceMode, Sconfig.LIST_CHOICE_MODE_PRESS);
        bundle.putInt(Sconfig.BUNDLE_listEmptyString, R.string.no_my_blending);

        Fragment fragment = new CommonMusicListFragment();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
            .add(R.id.list_view, fragment, Sconfig.TAG_COMMON_MUSIC_LIST).commit();
    }


    /**
     * Opens BlendingActivity for one saved row, passing its database id and asking it to start
     * playing. CLEAR_TOP reuses an existing BlendingActivity in the task, and the request code
     * routes its result to onActivityResult.
     */
    private void startBlendingActivity(MyBlendingItemData byBlendingItem) {

        Intent intent = new Intent(this, BlendingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Sconfig.BUNDLE_autoPlay, true);
        intent.putExtra(Sconfig.BUNDLE_dbId, byBlendingItem.getId());

        startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_LIST);
        
    }
    
    /**
     * In edit mode the right title button becomes a close icon. Otherwise it shows the modify icon
     * when at least one row exists, and it is hidden when myBlendingArray is null or empty.
     */
    private void updateTitleFragment() {
        TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(
                R.id.title_view);

        if (editMode == true) {
            titleFragmant.setTitle(R.string.my_blending, R.drawable.btn_action_close);
        }
        else {
            if (myBlendingArray != null && myBlendingArray.size() > 0) {
                titleFragmant.setTitle(R.string.my_blending, R.drawable.btn_action_modify);
            } else {
                titleFragmant.setTitle(R.string.my_blending);
                titleFragmant.rightActionButtonVisible(false);
            }
        }
    }
    
    /**
     * Shows the bottom bar only in edit mode. The first time, it adds a BottomButtonFragment built
     * from labels and icons in an int array; after that it relabels the existing one from the
     * list's selection. For example, with three rows, selecting all three shows deselect all,
     * selecting one shows select all with delete enabled, and selecting none disables delete.
     */
    private void updateBottomButtonFragment() {
        if (editMode == true) {
            findViewById(R.id.button_view).setVisibility(View.VISIBLE);
    
            BottomButtonFragment fragment = (BottomButtonFragment) getFragmentManager().
                    findFragmentByTag(Sconfig.TAG_BOTTOM_BUTTON);
    
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putIntArray(Sconfig.BUNDLE_intArray,
                        new int[]{R.string.select_all, R.string.delete,
                            R.drawable.btn_blending_comfirm, R.drawable.btn_blending_delete, 1, 0});
    
                fragment = new BottomButtonFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                    .add(R.id.button_view, fragment, Sconfig.TAG_BOTTOM_BUTTON)
                    .commit();
            }
            else {
                CommonMusicListFragment listFragment =
                        (CommonMusicListFragment)getFragmentManager().findFragmentByTag(
                                Sconfig.TAG_COMMON_MUSIC_LIST);
                
                if (listFragment != null) {

                    int count = listFragment.getSeledtedItemsCount();
                    if (count == listFragment.getAllList().size()) { // select all
                        fragment.enableRightButton(true);
                        fragment.setButtons(R.string.deselect_all, R.string.delete,
                                R.drawable.btn_blending_comfirm, R.drawable.btn_blending_delete);
                        
                    }
                    else {
                        if (count == 0) {
                            fragment.enableRightButton(false);
                        }
                        else {
                            fragment.enableRightButton(true);
                        }
                        fragment.setButtons(R.string.select_all, R.string.delete,
                                R.drawable.btn_blending_comfirm, R.drawable.btn_blending_delete);
                    }
                }
                else {
                    // Without a list fragment the bar has nothing to act on, so it is removed.
                    getFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }
        else {
            findViewById(R.id.button_view).setVisibility(View.GONE);
        }
    
    }
  
    public void onClickMethod(View v) {

        switch (v.getId()) {
        case R.id.action_back:
            // Back from the title sends the finish request only while the blending player plays;
            // otherwise the screen closes without setting a result.
            if (AudioTrackTaskManager.isBlendingPlayerPlaying() == true) {
                setResult(Sconfig.ACTIVITY_RESULT_NEED_FINISH_ACTIVITY);
            }
            finish();
            break;
        case R.id.action_r_button:
            // Toggling edit mode always clears select all and switches the list between multiple
            // and press choice before the title and bottom bar are redrawn.
            editMode = !editMode;
            editMode_selectAll = false;

            CommonMusicListFragment listFragment =
                    (CommonMusicListFragment)getFragmentManager().
                        findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
            if (editMode == true) {
                listFragment.setChoideMode(Sconfig.LIST_CHOICE_MODE_MULTIPLE);
            }
            else {
                listFragment.setChoideMode(Sconfig.LIST_CHOICE_MODE_PRESS);
            }

            updateTitleFragment();
            updateBottomButtonFragment();

            break;
        case R.id.btn_left:
            // Flips select all and applies it to every list row; the bar then relabels from the
            // new selected count.
            editMode_selectAll = !editMode_selectAll;

            listFragment = (CommonMusicListFragment)getFragmentManager().
                    findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
            listFragment.selectAll(editMode_selectAll);

            updateBottomButtonFragment();
            break;
        case R.id.btn_right:
            listFragment = (CommonMusicListFragment)getFragmentManager().
                    findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
            ArrayList<CommonMusicItemData> dataArray = listFragment.getAllList();
            int selCount = listFragment.getSeledtedItemsCount();
            if (selCount > 0) {
                int id;
                DatabaseManager dbMgr = new DatabaseManager(this);
                dbMgr.open();
                // Each of the selCount passes scans dataArray from the start, deletes the database
                // row of the first selected item by its getPlaylistId value, removes that position
                // from the fragment and stops the scan. For example, with rows 1 and 3 selected,
                // the first pass handles index 1 and the second pass scans again from index 0.
                for(int count = 0; count < selCount; count++) {
                    for (int index = 0; index < dataArray.size(); index++) {
                        if (dataArray.get(index).isSelected() == true) {
                            id = (int) dataArray.get(index).getPlaylistId();
                            dbMgr.deleteMyBlendingItem(id);
                            listFragment.removeList(index);
                            break;
                        }
                    }
                }
                dbMgr.close();

                // Called only to refresh myBlendingArray from the database, so later title checks
                // and taps see the remaining rows; the returned list is not used.
                getMyBlendingList();

                // When select all was on, edit mode ends and the title is redrawn, which hides the
                // right button if no rows remain.
                if (editMode_selectAll == true) {
                    editMode = false;
                    listFragment.setChoideMode(Sconfig.LIST_CHOICE_MODE_PRESS);
                    updateTitleFragment();
                }
                editMode_selectAll = false;
                listFragment.selectAll(editMode_selectAll);

                // Redraws the bar, which hides it if edit mode just ended.
                updateBottomButtonFragment();
            }
            break;
        }
    }


    /**
     * Called by the list fragment for each row tap. In edit mode it only updates the select-all
     * flag and the bar: the flag turns on when total equals the stored row count and it was off,
     * and otherwise turns off. Outside edit mode, the position indexes myBlendingArray directly,
     * because list rows and array entries share the same order.
     */
    @Override
    public void listClickEvent(int position, int total) {
        Slog.i("MyBlendingActivity", "position = " + position);

        if (editMode == true && myBlendingArray != null) {
            if (myBlendingArray.size() == total && editMode_selectAll == false) {
                editMode_selectAll = true;
            }
            else {
                editMode_selectAll = false;
            }
    
            updateBottomButtonFragment();
        }
        else if (myBlendingArray.size() > 0) {
            startBlendingActivity(myBlendingArray.get(position));
        }
    }
}
