/*
 * Lets the user pick tracks from the device media store and save them as a new playlist, or append
 * them to an existing one when started with BUNDLE_editMode. currentTab decides how getMusicList
 * shapes the query: single tracks with checkboxes, or one entry per album, artist or folder that
 * opens PlaylistAddDetailActivity. changeList swaps the list fragment's data and mode for the tab,
 * and updateBottomButtonFragment keeps the select-all label and checkedAll in step with the
 * checked rows. savePlayList writes the selection through DatabaseManager and finishes with a
 * result code for the caller. Results from the detail screen are passed up the same way.
 */
package com.calvolia.soundforest.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.Toast;

import com.calvolia.soundforest.common.manager.DatabaseManager;
import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.dialog.DialogLoading;
import com.calvolia.soundforest.ui.fragment.BottomButtonFragment;
import com.calvolia.soundforest.ui.fragment.CommonMusicListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;
import com.calvolia.soundforest.ui.view.adapter.CommonMusicListAdapter;

import java.util.ArrayList;

public class PlaylistAddActivity extends Activity implements CommonMusicListFragment.onListClickEventListener {
	/**
	 * Id of the playlist being edited, or after a new insert the id looked up by name. It is -1 if
	 * the edit extra was missing.
	 */
	private long playlistId;
	private CommonDialog commonDialog;
	private DialogLoading loadingDlg;	
	/**
	 * Rows checked when the add button was pressed; savePlayList writes exactly these.
	 */
	private ArrayList<CommonMusicItemData> selectedLists;	
	/**
	 * Each grouped tab sorts by the column it groups on, because getMusicList compares a row only
	 * with the entry just before it.
	 */
	private String SORT_BY_TITLE = Media.TITLE + " ASC";
	private String SORT_BY_ALBUM = Media.ALBUM + " ASC";
	private String SORT_BY_ARTIST = Media.ARTIST + " ASC";
	private String SORT_BY_FOLDER = Media.DATA + " ASC";

	/**
	 * The list last handed to the fragment. listClickEvent indexes into it, so it must match what
	 * the fragment shows.
	 */
	ArrayList<CommonMusicItemData> musicList = new ArrayList<CommonMusicItemData>();
	// 1 = songs, 2 = albums, 3 = artists, 4 = folders
	private int currentTab = Sconfig.ADD_TAB_ALL_ITEMS;
	/**
	 * True when every row counts as checked. btn_left flips it, and updateBottomButtonFragment
	 * resyncs it from the real checked count.
	 */
	private boolean checkedAll = false;
	private boolean editMode = false;
	/**
	 * Name of the playlist being edited. It is shown as the title and reused as the name when
	 * saving in edit mode.
	 */
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loading dialog goes up before the layout and the media query; onResume takes it
		// down.
		showLoadingDialog();
		setContentView(R.layout.activity_playlist_add);		

		View thisView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, thisView);
		editMode = getIntent().getBooleanExtra(Sconfig.BUNDLE_editMode, false);

		// In edit mode the name is read from the database so it can be shown as the title and
		// passed unchanged to savePlayList.
		if(editMode) {
			playlistId = getIntent().getLongExtra(Sconfig.BUNDLE_dbId, -1);
			if(-1 != playlistId) {
				DatabaseManager dbMgr = new DatabaseManager(this);
				dbMgr.open();							
				title = dbMgr.getPlaylistNameById(playlistId);
				dbMgr.close();			
			}			
		}
		
        updateTitleFragment();
        updateBottomButtonFragment();
        // A recreated screen gets its list back from the fragment manager.
        if (savedInstanceState == null) attatchListFragment();
    }

	@Override
	protected void onStart() {
		super.onStart();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		hideLoadingDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// savePlayList calls finish without closing the name dialog, so any dialog still open is
		// dismissed here and does not outlive the window.
		if(commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
	}	
	
	private void updateTitleFragment() {
		TitleFragment titleFragmant = (TitleFragment) getFragmentManager().findFragmentById(R.id.playlist_title_view);
		if(editMode) {
			titleFragmant.setTitle(title);	
		} else {
			titleFragmant.setTitle(R.string.all_music);			
		}		
	}
	
	/**
	 * Attaches the title-sorted track list in multiple choice mode under TAG_COMMON_MUSIC_LIST.
	 * The same list object is kept in musicList.
	 */
	private void attatchListFragment() {
    	musicList = getMusicList(SORT_BY_TITLE);
    	
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(Sconfig.BUNDLE_data, musicList);
        bundle.putInt(Sconfig.BUNDLE_listChoiceMode, Sconfig.LIST_CHOICE_MODE_MULTIPLE);
	    bundle.putInt(Sconfig.BUNDLE_screenType, Sconfig.MUSIC_ADAPTER_SHOW_ALL);
		
		CommonMusicListFragment fragment = new CommonMusicListFragment();
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction().add(R.id.add_playlist_musics, fragment, Sconfig.TAG_COMMON_MUSIC_LIST).commit();	        		
	}
    
    private void updateBottomButtonFragment() {
		// The button bar is shown only when currentTab is 1; other tabs hide its container.
		if(1 == currentTab) {
			findViewById(R.id.button_view).setVisibility(View.VISIBLE);
			BottomButtonFragment fragment = (BottomButtonFragment)getFragmentManager().findFragmentByTag(Sconfig.TAG_BOTTOM_BUTTON);
			if(fragment == null) {
				Bundle bundle = new Bundle();
				// The array holds two string ids followed by two drawable ids, the labels and
				// icons of the left and right buttons.
				int btnsTxts[] = {R.string.select_all, R.string.add_items, R.drawable.btn_playlist_add_selectall, R.drawable.btn_playlist_detail_add};
				bundle.putIntArray(Sconfig.BUNDLE_intArray, btnsTxts);
				BottomButtonFragment buttonFragment = new BottomButtonFragment();
				buttonFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().add(R.id.button_view, buttonFragment, Sconfig.TAG_BOTTOM_BUTTON).commit();
			} else {
				CommonMusicListFragment listFragment = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
				// A list restored with a recreated screen has no adapter until its view is made.
				if(listFragment != null && listFragment.getListAdapter() != null) {
					// The label and checkedAll follow the real selection. With 12 rows and 12
					// checked, it reads deselect all and checkedAll becomes true, so the next left
					// press clears them. With 11 checked, it reads select all.
					if(listFragment.getSeledtedItemsCount() == listFragment.getListCount()) {
						setCheckedAll(true);
						fragment.setButtons(R.string.deselect_all, R.string.add_items, R.drawable.btn_playlist_add_selectall, R.drawable.btn_playlist_detail_add);						
					} else {
						setCheckedAll(false);
						fragment.setButtons(R.string.select_all, R.string.add_items, R.drawable.btn_playlist_add_selectall, R.drawable.btn_playlist_detail_add);
					}
				}
			}
		} else {
			findViewById(R.id.button_view).setVisibility(View.GONE);
		}
    }		
	
 
    /**
     * Queries the external media store and maps each row by currentTab. Tab 1 emits one item per
     * track. The grouped tabs emit one item per run of equal names in sort order, with the name in
     * the song title field. lastData only remembers the last emitted name, so duplicates merge
     * only when adjacent.
     */
    private ArrayList<CommonMusicItemData> getMusicList(String sortOrder) {
    	// The quotes are part of the values because they are concatenated into the SQL selection
    	// as string literals.
    	String minetype_mpeg = "'audio/mpeg'";
    	String minetype_wav = "'audio/x-wav'";    	
	    String[] proj = { Media._ID, Media.ALBUM_ID, Media.ALBUM, Media.TITLE, Media.ARTIST, Media.DURATION, Media.DATA };
	    // Only rows flagged as music with an MPEG or WAV MIME type match; no selection arguments
	    // are used.
	    String where = Media.IS_MUSIC + "=1 and (" + Media.MIME_TYPE + "=" + minetype_mpeg + " or " + Media.MIME_TYPE + "=" + minetype_wav + ")";

		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, proj, where, null, sortOrder);
		ArrayList<CommonMusicItemData> musicList = new ArrayList<CommonMusicItemData>();

		// A null or empty cursor yields an empty list, and the cursor is closed below in either
		// case.
		if(null != cursor && cursor.getCount() > 0) {
			if(cursor.moveToFirst()) {
				CommonMusicItemData lastData = new CommonMusicItemData();
			    while(!cursor.isAfterLast()) {
		    		CommonMusicItemData data = new CommonMusicItemData();	    
					if(1 == currentTab) {
						data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID)));
						data.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(Media.ALBUM_ID)));
						data.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST)));
						data.setSongTitle(cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE)));
						data.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(Media.DURATION)));
						musicList.add(data);
					} else if(2 == currentTab) {	
						String album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));    				
	    				// A missing album becomes an empty name so equals can be called on it; all
	    				// untitled tracks then share one group.
	    				if(album == null) {
	    					album = "";
	    				}   				
	    				if(!album.equals(lastData.getSongTitle())) {
	    					lastData.setSongTitle(album);
	    					data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID)));
	    					data.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(Media.ALBUM_ID)));
	    					data.setSongTitle(album);
	    					data.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST)));											
	    					musicList.add(data);
	    				}  					
					} else if(3 == currentTab) {
	    				// Artist entries carry the artist name as title and leave the artist field
	    				// unset.
	    				String artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));    				
	    				if(artist == null) {
	    					artist = "";
	    				}   				
	    				if(!artist.equals(lastData.getSongTitle())) {
	    					lastData.setSongTitle(artist);
	    					data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID)));
	    					data.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(Media.ALBUM_ID)));
	    					data.setSongTitle(artist);
	    					musicList.add(data);
	    				}
					} else if(4 == currentTab) {
	    				// The title is the file's parent directory and the artist field holds the
	    				// path above it. For /storage/music/rock/a.mp3 the split gives five parts,
	    				// index 3 picks rock, and the substring ends before /rock/, leaving
	    				// /storage/music.
	    				String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));    				
	    				String [] dir = path.split("/");
	    				// A path without a separator yields no entry.
	    				if(dir.length > 1) {
	    					int index = dir.length - 2;	    					
	    					String folername = dir[index];
	    					path = path.substring(0, path.lastIndexOf("/" + dir[index++] + "/"));
		    				if(!folername.equals(lastData.getSongTitle())) {
		    					lastData.setSongTitle(folername);
		    					data.setMediaId(cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID)));
		    					data.setAlbumId(cursor.getLong(cursor.getColumnIndexOrThrow(Media.ALBUM_ID)));
		    					data.setSongTitle(folername);
		    					data.setArtist(path);
		    					musicList.add(data);
		    				}	    					
	    				}
					}
		    		// The cursor advances for every row, including rows merged into the previous
		    		// group.
		    		cursor.moveToNext();
			    }			
			}
		}
	    
		if(null != cursor) {
			cursor.close();
		}			

	    return musicList;
    }		


	public void onClickMethod(View v) {
		switch (v.getId()) {
			case R.id.action_back:
				finish();
				break;
			case R.id.sort_songs:
				setCurrentTab(Sconfig.ADD_TAB_ALL_ITEMS);
				break;
			case R.id.sort_albums:
				setCurrentTab(Sconfig.ADD_TAB_ALBUM_ITEMS);
				break;
			case R.id.sort_artists:
				setCurrentTab(Sconfig.ADD_TAB_ARTIST_ITEMS);
				break;
			case R.id.sort_folders:
				setCurrentTab(Sconfig.ADD_TAB_FOLDER_ITEMS);
				break;		
			case R.id.btn_left:
				// The flag is flipped first; selectAll then applies the new value to every row.
				setCheckedAll(getCheckedAll() ? false : true);
				selectAll();
				break;
			case R.id.btn_right:
				// The checked rows come from the adapter. An empty selection only shows a toast.
				// In edit mode a confirm dialog precedes the append; otherwise a name is asked for
				// first.
				ListFragment listFrag = (ListFragment)getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
				CommonMusicListAdapter listAdapter = (CommonMusicListAdapter)listFrag.getListAdapter();
				selectedLists = new ArrayList<CommonMusicItemData>();
				selectedLists = listAdapter.getCheckedList();
				if(selectedLists != null && selectedLists.size() > 0) {
					if(editMode) {
						showAddMusicDoalog();
					} else {
						showInputNameDialog();
					}
				} else {
					showToast(R.string.select_songs);
				}
				break;
		}
	}

	/**
	 * Writes the selection and closes the screen. In edit mode the playlist row gets the new count
	 * and cover, and the tracks are appended to it. Otherwise a row is inserted, its id is found
	 * again by name, and the tracks are inserted under that id.
	 */
	private void savePlayList(String title) {
   	  	long albumId = -1;
  	   	if(null != selectedLists) {
  	   		int selItems = selectedLists.size();
	   	   	for(CommonMusicItemData data: selectedLists) {
	   	   		// withAppendedId returns a Uri, so the loop stops at the first selected track and
	   	   		// the cover is that track's album.
	   	   		Uri albumArtUri = ContentUris.withAppendedId(Sconfig.ALBUMART_CONTENT_URI, data.getAlbumId());
	   	   		if(null != albumArtUri) {
	   	   			albumId = data.getAlbumId();
	   	   			break;
	   	   		}
	   	   	}
	   	   	
			DatabaseManager dbMgr = new DatabaseManager(PlaylistAddActivity.this);
			dbMgr.open();
			
			if(editMode) {
				dbMgr.updatePlayList(playlistId, title, selectedLists.size(), albumId);
			} else {
				dbMgr.insertPlayList(title, selItems, albumId);
				playlistId = dbMgr.getPlayListIdByName(title);
			}
	   	   	
    	   	// Tracks are stored only once a playlist id is known.
    	   	if(-1 != playlistId && selItems > 0) {
    	   		for(CommonMusicItemData data: selectedLists) {
    	   			CommonMusicItemData itemData = new CommonMusicItemData();
    	   			itemData.setData(playlistId, data.getMediaId(), data.getAlbumId(), data.getSongTitle(), data.getArtist(), data.getDuration());
    	   			dbMgr.insertPlayListItem(itemData);
    	   		}
    		}
			dbMgr.close();
			
			// Edit mode returns only the id. A new playlist returns a ready item that
			// PlaylistActivity inserts into its grid.
			if(editMode) {
				Intent intent = new Intent();
				intent.putExtra(Sconfig.BUNDLE_data, playlistId);
				setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PLAYLIST_DETAIL_EDIT_VIEW, intent);								
			} else {
				Intent intent = new Intent();
				CommonMusicItemData musicData = new CommonMusicItemData();
				musicData.setPlaylistData(playlistId, albumId, title);				
				intent.putExtra(Sconfig.BUNDLE_data, musicData);
				setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_ADD_VIEW, intent);				
			}    		
  	    }
   	   	
      	// finish also runs when selectedLists is null, ending the screen without setting a result.
      	finish();
    }	
	
	private void showLoadingDialog() {
    	// An existing loading dialog is reused. hideLoadingDialog drops the reference, so a later
    	// call builds a new one.
    	if(loadingDlg == null) loadingDlg = new DialogLoading(this);
    	loadingDlg.show();		
	}	
	
	private void hideLoadingDialog(){
		if(loadingDlg != null && loadingDlg.isShowing()) {
			loadingDlg.dismiss();
		}
		loadingDlg = null;
	}    
	
	private void showInputNameDialog() {	    	
		// Built once and kept. editMode never changes for the screen, so only one of the text-edit
		// or alert paths ever creates it.
		if(commonDialog == null) {
			commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_TEXTEDIT);
		}

        commonDialog.setDialog(R.string.input_new_playlist_name, R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name keeps the dialog open and shows a toast. A given name is saved,
				// which finishes the screen, and onDestroy then dismisses the dialog.
				if(commonDialog.getInputText().isEmpty()) {
					showToast(R.string.input_playlist_name);
				} else {
					savePlayList(commonDialog.getInputText());
				}
			}            	
        }, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}            	
        });       
        commonDialog.show();    	
    }
      
	private void showAddMusicDoalog() {	    	
        if(commonDialog == null) {
        	commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);
        }      
        View.OnClickListener onConfirmListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePlayList(title);
				commonDialog.dismiss();
			}            	
        };	
        View.OnClickListener onCancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}            	
        };	
        
        // The edited playlist's name is formatted into the confirmation message.
        String message = String.format(getResources().getString(R.string.playlist_add_item), title);
        commonDialog.setDialog(message, R.string.confirm, onConfirmListener, R.string.cancel, onCancelListener);        
        commonDialog.show();    	
    }       


	private void showToast(int resID) {
	   	Toast.makeText(this, resID, Toast.LENGTH_SHORT).show();
	}
	
	private void setCurrentTab(int tab) {
		currentTab = tab;
		// The list is reloaded before the buttons refresh, so the button bar counts the new tab's
		// rows.
		changeList();
		updateBottomButtonFragment();
	}		  

	
	private int getCurrentTab() {
		return currentTab;
	}	
	
	
	private void setCheckedAll(boolean value) {
		checkedAll = value;
	}	

	public boolean getCheckedAll() {
		return checkedAll;
	}

	private void selectAll() {
		// Only the all-items tab has checkboxes to set; the other tabs do nothing here.
		switch (getCurrentTab()) {
			case Sconfig.ADD_TAB_ALL_ITEMS:
				ListFragment listFrag = (ListFragment)getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
				CommonMusicListAdapter listAdapter = (CommonMusicListAdapter)listFrag.getListAdapter();
				listAdapter.setAllChecked(getCheckedAll());
				updateBottomButtonFragment();
				break;
			case Sconfig.ADD_TAB_ALBUM_ITEMS:
				break;
			case Sconfig.ADD_TAB_ARTIST_ITEMS:
				break;			
		}
	}	
	
	/**
	 * Re-queries for currentTab and updates the existing fragment in place, or attaches a new one
	 * when none is found.
	 */
	private void changeList() {
		// The defaults serve the artist tab. Albums and folders add the info line to the list type.
		int choiceMode = Sconfig.LIST_CHOICE_MODE_PRESS;
		int listType = Sconfig.MUSIC_ADAPTER_SHOW_ALBUMART | Sconfig.MUSIC_ADAPTER_SHOW_TITLE;
		switch(currentTab) {
	        case Sconfig.ADD_TAB_ALL_ITEMS: 
	        	choiceMode = Sconfig.LIST_CHOICE_MODE_MULTIPLE;
	            listType = Sconfig.MUSIC_ADAPTER_SHOW_ALL;
	        	musicList = getMusicList(SORT_BY_TITLE);
	            break;
	        
	        case Sconfig.ADD_TAB_ALBUM_ITEMS: 
	        	musicList = getMusicList(SORT_BY_ALBUM);
	            listType |= Sconfig.MUSIC_ADAPTER_SHOW_INFO;
	            break;
	            
	        case Sconfig.ADD_TAB_ARTIST_ITEMS: 
	            musicList = getMusicList(SORT_BY_ARTIST);
	            break;
	            
	        case Sconfig.ADD_TAB_FOLDER_ITEMS: 
	            musicList = getMusicList(SORT_BY_FOLDER);
	            listType |= Sconfig.MUSIC_ADAPTER_SHOW_INFO;
	            break;
		}

		CommonMusicListFragment listFragment = (CommonMusicListFragment) getFragmentManager().findFragmentByTag(Sconfig.TAG_COMMON_MUSIC_LIST);
		if(listFragment == null) {
			// This path builds the title-sorted track list and replaces musicList with it.
			attatchListFragment();
		} else {
			listFragment.setChoideMode(choiceMode);
			listFragment.setListType(listType);
			listFragment.setListArray(musicList);
		}
	}

	@Override
	public void listClickEvent(int index, int count) {
		// On grouped tabs a tap opens PlaylistAddDetailActivity for that group. It passes the tab
		// as sort type and, in edit mode, the playlist id. On tab 1 the tap toggled a checkbox, so
		// only the buttons are refreshed.
		if(1 != currentTab) {
			Intent intent = new Intent(this, PlaylistAddDetailActivity.class);
			intent.putExtra(Sconfig.BUNDLE_sortType, currentTab);
			intent.putExtra(Sconfig.BUNDLE_data, musicList.get(index));
			if(editMode) {
				intent.putExtra(Sconfig.BUNDLE_dbId, playlistId);
				intent.putExtra(Sconfig.BUNDLE_editMode, true);
			}
			startActivityForResult(intent, Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
		} else {		
			updateBottomButtonFragment();
		}
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode) {
			// A save made in the detail screen is passed up with its data, so the caller receives
			// the new playlist, and this screen closes too.
			if(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_ADD_VIEW == resultCode) {
				setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_ADD_VIEW, data);
				finish();
			}
			
			// An edit result is forwarded without data.
			if(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PLAYLIST_DETAIL_EDIT_VIEW == resultCode) {
				setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PLAYLIST_DETAIL_EDIT_VIEW);
				finish();
			}			
		}
    }	

}
