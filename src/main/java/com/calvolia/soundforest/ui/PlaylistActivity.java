/*
 * Shows the saved playlists as a grid, loaded once from DatabaseManager with a trailing add tile,
 * and handles taps and long presses on it. A tap opens PlaylistAddActivity or
 * PlaylistDetailActivity under one request code. When either returns, onActivityResult patches the
 * live grid adapter instead of reloading it. A long press stores its target in deleteIndex and
 * deletePlaylistId before the confirm dialog opens, because deletePlaylist reads them back from
 * the dialog's callback.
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
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.model.PlaylistItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.CommonGridFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;
import com.calvolia.soundforest.ui.view.adapter.CommonGridAdapter;

import java.util.ArrayList;

public class PlaylistActivity extends Activity implements CommonGridFragment.onGridClickEventListener, CommonGridFragment.onGridLongClickEventListener {
	String TAG = PlaylistActivity.class.getSimpleName();
	private CommonDialog commonDialog;
	/**
	 * Grid position and database id of the playlist picked by the last long press. Both stay -1
	 * until then and are read by deletePlaylist.
	 */
	private int deleteIndex = -1;
	private long deletePlaylistId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);		

		View settingView = findViewById(R.id.settings_view);
		CommonUtils.setBlurBackground(this, settingView);

        TitleFragment fragment = (TitleFragment) getFragmentManager().findFragmentById(R.id.playlist_title_view);
        fragment.setTitle(R.string.play_list_folder);	
        // A recreated screen gets its grid back from the fragment manager.
        if (savedInstanceState == null) attacthListFragment();
    }

	@Override
	protected void onStart() {
		super.onStart();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	/**
	 * Builds the grid data from the stored playlists plus one sentinel entry, then adds the
	 * fragment under TAG_PLAYLIST_GRID_LIST. Every later lookup in this class uses that tag.
	 */
	private void attacthListFragment() {
		ArrayList<PlaylistItemData> datas = new ArrayList<PlaylistItemData>();
		DatabaseManager dbManager = new DatabaseManager(PlaylistActivity.this);
		dbManager.open();
		datas = dbManager.getPlayLists();
		dbManager.close();
		
        // Trailing "new list" item
        PlaylistItemData data = new PlaylistItemData();
        // Appended last so the add tile follows the real playlists. gridClickEvent and
        // gridLongClickEvent recognise it by PLAYLIST_ID_ADD.
        data.setData(Sconfig.PLAYLIST_ID_ADD, "", 0, 0L);
        datas.add(data);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(Sconfig.BUNDLE_data, datas);
		bundle.putString(Sconfig.BUNDLE_arrayType, Sconfig.DATA_TYPE_PlaylistItemData);		

		Fragment fragment = new CommonGridFragment();
		fragment.setArguments(bundle);

		getFragmentManager().beginTransaction().add(R.id.play_list_grid_view, fragment, Sconfig.TAG_PLAYLIST_GRID_LIST).commit();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens return under this request code, so only the result code tells which
		// kind of update arrived.
		if(Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode) {
			// A new playlist arrives as a ready CommonMusicItemData in BUNDLE_data, built by
			// PlaylistAddActivity.savePlayList. It is inserted into the adapter without
			// re-querying the database.
			if(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_ADD_VIEW == resultCode && data != null) {
				CommonMusicItemData newData = data.getParcelableExtra(Sconfig.BUNDLE_data);
				CommonGridFragment fragment = (CommonGridFragment)getFragmentManager().findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);
				CommonGridAdapter gridAdapter = fragment.getGridAdapter();
				gridAdapter.insertNewList(newData);
				gridAdapter.notifyDataSetChanged();
			}
			
			// modify playlist			
			if(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_NAME_ADD_VIEW == resultCode && data != null) {
				// Only an id comes back here, so the current name and cover album are read again
				// from the database to replace the matching grid item; -1 means the extra was
				// absent.
				long plistId = data.getLongExtra(Sconfig.BUNDLE_dbId, -1);
				if(-1 != plistId) {
					DatabaseManager dbMgr = new DatabaseManager(this);
					dbMgr.open();
					PlaylistItemData pItem = dbMgr.getPlaylistById(plistId);
					dbMgr.close();
					CommonMusicItemData newData = new CommonMusicItemData();
					newData.setPlaylistData(pItem.getPlaylistId(), pItem.getAlbumId(), pItem.getFolderName());					
					
					CommonGridFragment fragment = (CommonGridFragment)getFragmentManager().findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);
					CommonGridAdapter gridAdapter = fragment.getGridAdapter();		
					gridAdapter.replaceListItem(newData);					
				}
			}
		}
	
	}

	public void onClickMethod(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				finish();
				break;
		}
	}	
	
    /**
     * The row is deleted first, then the tile at the stored index is removed, so that index must
     * still point at the long-pressed tile.
     */
    private void deletePlaylist() {
		DatabaseManager dbMgr = new DatabaseManager(this);
		dbMgr.open();
		dbMgr.deletePlayList(deletePlaylistId);
		dbMgr.close();
	    CommonGridFragment fragment = (CommonGridFragment)getFragmentManager().findFragmentByTag(Sconfig.TAG_PLAYLIST_GRID_LIST);
        fragment.removeGridItem(deleteIndex);
		
		// Notify the caller that a playlist was deleted
		setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_LIST);	
	}	
    
    private void showDeletePlaylistPopup() {	    	
    	// A new dialog is built on each call; the listeners dismiss through the field, which at
    	// that moment refers to this instance.
    	commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);
        View.OnClickListener onConfirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePlaylist();
				commonDialog.dismiss();
			}            	
        };	
        View.OnClickListener onCancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}            	
        };	
        commonDialog.setDialog(R.string.playlist_delete, R.string.confirm, onConfirmListener, R.string.cancel, onCancelListener);       
        commonDialog.show();    	
    }    
    
    
    private void showCannotDeletePlaylistPopup() {	    	
    	commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_ONE_BUTTON);
        View.OnClickListener onConfirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}            	
        };      
        commonDialog.setDialog(R.string.playlist_cannot_delete_playing_list, R.string.confirm, onConfirmListener);       
        commonDialog.show();    	
    }

	@Override
	public void gridClickEvent(long folderId) {
		Intent intent = new Intent();

		// Open new list
		if(Sconfig.PLAYLIST_ID_ADD == folderId) {
			intent.setClass(this, PlaylistAddActivity.class);			
		} else {
			intent.setClass(this, PlaylistDetailActivity.class);
			intent.putExtra(Sconfig.PLAYLIST_ID, folderId);
		}
		// Started for a result so onActivityResult can update the grid when the child screen ends.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
	}

	@Override
	public void gridLongClickEvent(int index, long id) {
		long currentPlaylistId = Spreference.getLong(this, Spreference.PREF_LAST_PLAYLIST);
		if(AudioTrackTaskManager.isRingPlayerPlaying() && currentPlaylistId == id) {
			showCannotDeletePlaylistPopup();			
		} else {
			if(Sconfig.PLAYLIST_ID_ADD != id) {
				deleteIndex = index;
				deletePlaylistId = id;
				showDeletePlaylistPopup();
			}
		}
	}	
	

}
