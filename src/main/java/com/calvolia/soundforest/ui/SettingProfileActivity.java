/*
 * Lists the stored profiles and switches between a normal mode and an edit mode, driven by the
 * isEdit flag. In normal mode the list allows single choice and shows the new-profile row and a
 * delete icon in the title. In edit mode the list allows multiple choice and a bottom bar offers
 * select-all and delete. Each mode change calls initView, which reloads the profiles from the
 * database and pushes them into the list fragment; that fragment and the bottom bar are always
 * found by tag. Every initView call ends by showing a non-cancelable popup whose two buttons both
 * finish the activity.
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
import com.calvolia.soundforest.model.AudioTrackData;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.ui.dialog.CommonDialog;
import com.calvolia.soundforest.ui.fragment.BottomButtonFragment;
import com.calvolia.soundforest.ui.fragment.ProfileListFragment;
import com.calvolia.soundforest.ui.fragment.TitleFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingProfileActivity extends Activity implements ProfileListFragment.onListClickEventListener {

	/**
	 * isEdit is flipped by the title's right button; isListAttached makes sure the list fragment
	 * is added only once; editMode_selectAll records whether every row is checked and picks the
	 * left bottom button's label.
	 */
	private boolean isEdit = false;
	private boolean isListAttached = false;
	private boolean editMode_selectAll = false;
	private ArrayList<ProfileItemData> profileList = new ArrayList<ProfileItemData>();
	private TitleFragment titleFragmant;
	private CommonDialog commonDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_profile);
		
		final View thisView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, thisView);
		initView();
	}

	private void initView() {
		this.profileList = getProfileList();

		titleFragmant = (TitleFragment) getFragmentManager()
				.findFragmentById(R.id.view_title);
		final View newProfileItem = findViewById(R.id.new_profile);

		// In edit mode the title shows a close icon in place of delete, and the new-profile row is
		// hidden so only deletion is offered.
		if (this.isEdit) {
			titleFragmant.setTitle(R.string.profile_management,
					R.drawable.btn_action_close);
			newProfileItem.setVisibility(View.GONE);

			// Update List and Bottom button
			updateProfileListFragment(profileList, true);
			updateBottomButtonFragment();
		} else {
			// With a single profile there is nothing that may be deleted, so the delete action is
			// disabled.
			if (this.profileList.size() == 1) {
				titleFragmant.rightActionButtonEnable(false);
			} else {
				titleFragmant.rightActionButtonEnable(true);
			}
			titleFragmant.setTitle(R.string.profile_management,
					R.drawable.btn_action_delete);
			newProfileItem.setVisibility(View.VISIBLE);

			// The first call adds the list fragment with the loaded data; later calls reuse it and
			// only refresh its contents and choice mode.
			if (!isListAttached) {
				isListAttached = true;
				attatchProfileListFragment(this.profileList);
			} else {
				updateProfileListFragment(profileList, true);
				updateBottomButtonFragment();
			}
		}
		showCustomerPromotionPopup();
	}

	/**
	 * Reads all profiles and puts the stored default profile last in normal mode and leaves it out
	 * in edit mode, so it can never be checked for deletion. For example, ids 1, 2 and 3 with
	 * default 2 give [1, 3, 2] in normal mode and [1, 3] in edit mode. With one or no profile the
	 * list is returned unchanged.
	 */
	private ArrayList<ProfileItemData> getProfileList() {

		ArrayList<ProfileItemData> localList = new ArrayList<ProfileItemData>();
		ArrayList<ProfileItemData> profileList = new ArrayList<ProfileItemData>();

		DatabaseManager dbMgr = new DatabaseManager(this);

		dbMgr.open();
		profileList = dbMgr.getAllProfile();
		dbMgr.close();

		if (profileList.size() > 1) {

			final int defaultProfileId = Spreference.getInt(this,
					Spreference.PREF_DEFAULT_PROFILE_DBID);
			ProfileItemData defaultProfile = new ProfileItemData();

			for (ProfileItemData data : profileList) {
				if (defaultProfileId == data.getId()) {
					defaultProfile = data;
				} else {
					localList.add(data);
				}
			}

			if (!isEdit)
				localList.add(defaultProfile);
		} else {
			localList = profileList;
		}

		/* in normal mode, set current selected profie */
		if (!isEdit) {
			// set profile chosen
			int selctedItem = Spreference.getInt(this,
					Spreference.PREF_CURENT_PROFILE_DBID);
			// Only the first profile whose id matches the stored current id is marked, which gives
			// the single-choice list its initial selection.
			Iterator<ProfileItemData> iter = localList.iterator();

			while (iter.hasNext()) {
				ProfileItemData data = iter.next();
				if (selctedItem == data.getId()) {
					data.setSeclected(true);
					break;
				}
			}
		}

		return localList;
	}

	/**
	 * Adds the list fragment under TAG_PROFILE_LIST, which every later lookup in this class
	 * depends on.
	 */
	private void attatchProfileListFragment(ArrayList<ProfileItemData> list) {
		Bundle args = new Bundle();

		args.putParcelableArrayList(Sconfig.BUNDLE_data, list);
		args.putInt(Sconfig.BUNDLE_listChoiceMode, Sconfig.LIST_CHOICE_MODE_SINGLE);

		Fragment fragment = new ProfileListFragment();
		fragment.setArguments(args);

		getFragmentManager()
				.beginTransaction()
				.add(R.id.profile_list, fragment,
						Sconfig.TAG_PROFILE_LIST).commit();
	}

	/**
	 * Needs the list fragment to be attached already; setChoice also re-applies the choice mode
	 * for the current isEdit value.
	 */
	private void updateProfileListFragment(ArrayList<ProfileItemData> list,
			boolean setChoice) {
		ProfileListFragment fragment = (ProfileListFragment) getFragmentManager()
				.findFragmentByTag(Sconfig.TAG_PROFILE_LIST);
		fragment.updateList(list);
		if (setChoice)
			changeProfileListFragmentSelectMode();
	}

	private void changeProfileListFragmentSelectMode() {
		int choice = 0;

		if (isEdit)
			choice = Sconfig.LIST_CHOICE_MODE_MULTIPLE;
		else
			choice = Sconfig.LIST_CHOICE_MODE_SINGLE;

		ProfileListFragment fragment = (ProfileListFragment) getFragmentManager()
				.findFragmentByTag(Sconfig.TAG_PROFILE_LIST);
		fragment.setChoiceMode(choice);
	}

	/**
	 * Shows the bottom bar only in edit mode. On its first use it creates the button fragment;
	 * after that it only refreshes the left label and whether delete is enabled.
	 */
	private void updateBottomButtonFragment() {
		if (isEdit) {
			findViewById(R.id.button_view).setVisibility(View.VISIBLE);
			Fragment fragment = getFragmentManager().findFragmentByTag(
					Sconfig.TAG_BOTTOM_BUTTON);
			if (null == fragment) {
				Bundle args = new Bundle();

				// Passed to the fragment as is: the two button labels followed by their two
				// drawables and then two further values.
				int button[] = { R.string.select_all, R.string.delete,
						R.drawable.btn_blending_comfirm,
						R.drawable.btn_blending_delete, 1, 0 };
				args.putIntArray(Sconfig.BUNDLE_intArray, button);

				fragment = new BottomButtonFragment();
				fragment.setArguments(args);

				getFragmentManager()
						.beginTransaction()
						.add(R.id.button_view, fragment,
								Sconfig.TAG_BOTTOM_BUTTON).commit();
			} else {
				// The left button reads "deselect all" once every row is checked, and "select all"
				// otherwise.
				if (false == editMode_selectAll) {
					((BottomButtonFragment) fragment).setLeftButton(
							R.string.select_all, R.drawable.btn_blending_comfirm);
				} else {
					((BottomButtonFragment) fragment).setLeftButton(
							R.string.deselect_all, R.drawable.btn_blending_comfirm);
				}
				ProfileListFragment profileListFragment = (ProfileListFragment) getFragmentManager()
						.findFragmentByTag(Sconfig.TAG_PROFILE_LIST);
				final int selCount = profileListFragment.getCheckedItemCount();

				// Delete is enabled only while at least one row is checked.
				if (0 < selCount) {
					((BottomButtonFragment) fragment).enableRightButton(true);
				} else {
					((BottomButtonFragment) fragment).enableRightButton(false);
				}

			}
		} else {
			findViewById(R.id.button_view).setVisibility(View.GONE);
		}
	}

	/**
	 * Confirming deletes the checked profiles before the dialog is dismissed; cancelling only
	 * dismisses it.
	 */
	private void showAlertDialogDelete() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);

		View.OnClickListener onConfirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteProfile();
				commonDialog.dismiss();
			}
		};

		View.OnClickListener onCancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		};

		commonDialog.setDialog(R.string.profile_delete_noti,
				R.string.confirm,
				onConfirmListener,
				R.string.cancel,
				onCancelListener);
		commonDialog.show();
	}
	
	/**
	 * Used when new-profile is tapped during playback. Confirming stops every track, resets the
	 * current player and then opens the new-profile screen for a result.
	 */
	private void showAlertDialogStopPlay() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT);
		
		View.OnClickListener onConfirmListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AudioTrackTaskManager.stopAll();
				AudioTrackTaskManager.setCurrentPlayer(AudioTrackData.PLAYER_NONE);
				
				commonDialog.dismiss();
				
				startActivityForResult(new Intent(SettingProfileActivity.this,
						SettingProfileNewActivity.class), Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
			}
		};

		View.OnClickListener onCancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}

		};

		// The message names the active player: ring, blending, or therapy for both the therapy and
		// widget players, with a generic name for any other value.
		int currentPlayer = AudioTrackTaskManager.getCurrentPlayer();
		String player = this.getResources().getString(R.string.player);
		
		if(AudioTrackData.PLAYER_RING  == currentPlayer) {
			player = this.getResources().getString(R.string.ring_player);
		}
		else if(AudioTrackData.PLAYER_BLENDING == currentPlayer) {
			player = this.getResources().getString(R.string.sound_blending_player);
		}else if(AudioTrackData.PLAYER_THERAPY == currentPlayer ||
				AudioTrackData.PLAYER_WIDGET == currentPlayer) {
			player = this.getResources().getString(R.string.sound_therapy_player);
		}
		String message = String.format(this.getResources().getString(R.string.profile_stop_play_noti ,player));
		commonDialog.setDialog(message,				
				R.string.yes,
				onConfirmListener,
				R.string.no,
				onCancelListener);
		commonDialog.show();
	}
	
	/**
	 * Not cancelable, so the user must tap a button. Both buttons finish the activity, and the
	 * store button opens the store first.
	 */
	private void showCustomerPromotionPopup() {
		commonDialog = new CommonDialog(this, CommonDialog.DIALOG_MODE_ALERT | CommonDialog.DIALOG_MODE_POSITOVE_BUTTON);

		View.OnClickListener onLbuttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
				finish();
			}
		};
		View.OnClickListener onRbuttonListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.goPlaystore(SettingProfileActivity.this);
				commonDialog.dismiss();
				finish();
			}
		};

		commonDialog.setDialog(R.string.free_info_profile_manager,
				R.string.go_store, onRbuttonListener, R.string.confirm,
				onLbuttonListener);
		commonDialog.setSubText(R.string.free_info_items, null);

		commonDialog.setCancelable(false);
		commonDialog.show();
	}

	/**
	 * Removes the checked rows from the database and the list, then leaves edit mode if every row
	 * had been checked.
	 */
	private void deleteProfile() {

		final ProfileListFragment fragment = (ProfileListFragment) getFragmentManager()
				.findFragmentByTag(Sconfig.TAG_PROFILE_LIST);
		ArrayList<ProfileItemData> allList = fragment.getAllList();
		final int selCount = fragment.getCheckedItemCount();

		// delete from database
		DatabaseManager dbMgr = new DatabaseManager(this);

		dbMgr.open();
		// Runs once per checked row. Each pass scans from index 0 for the first row still
		// selected, deletes it and removes it, then stops, because removal shifts the indices.
		// This relies on removeList dropping the row from allList. For example, rows A, B, C with
		// A and C checked give selCount 2: pass one removes A at index 0, and pass two finds C at
		// index 1.
		for (int count = 0; count < selCount; count++) {
			for (int index = 0; index < allList.size(); index++) {
				if (allList.get(index).isSeclected()) {
					final int dbId = allList.get(index).getId();
					dbMgr.deleteProfile(dbId);
					fragment.removeList(index);
					break;
				}
			}
		}
		dbMgr.close();

		// update
		if (editMode_selectAll) {
			editMode_selectAll = false;
			isEdit = false;
			fragment.selectAll(editMode_selectAll);
			initView();
		} else {
			editMode_selectAll = false;
			fragment.selectAll(editMode_selectAll);
			updateBottomButtonFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reacts only when the new-profile screen reports that the list changed. It reloads the
		// list without resetting the choice mode and re-evaluates whether delete may be enabled.
		if (Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW == requestCode && Sconfig.ACTIVITY_RESULT_NEED_UPDATE_PROFILE_LIST == resultCode) {
			profileList = getProfileList();
			updateProfileListFragment(profileList, false);

			if (!isEdit) {
				if (null == titleFragmant) {
					titleFragmant = (TitleFragment) getFragmentManager()
							.findFragmentById(R.id.view_title);
				}
				if (this.profileList.size() == 1) {
					titleFragmant.rightActionButtonEnable(false);
				} else {
					titleFragmant.rightActionButtonEnable(true);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The popup that is always shown closes with its screen.
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Click handler for the title, bottom bar and list-row views, dispatched by view id.
	 */
	public void onClickMethod(View v) {
		switch (v.getId()) {

		/** Title */
		case R.id.action_back:
			finish();
			break;
		case R.id.action_r_button:
			// Toggles between normal and edit mode; initView then rebuilds the title, list and
			// bottom bar to match.
			this.isEdit = (this.isEdit) ? false : true;

			initView();
			break;


		/** Bottom**/
		case R.id.btn_left:
			// Checks or unchecks every row, and the bottom bar then follows the new state.
			this.editMode_selectAll = (this.editMode_selectAll) ? false : true;
			final ProfileListFragment fragment = (ProfileListFragment) getFragmentManager()
					.findFragmentByTag(Sconfig.TAG_PROFILE_LIST);
			fragment.selectAll(editMode_selectAll);
			updateBottomButtonFragment();
			break;
		case R.id.btn_right:
			showAlertDialogDelete();
			break;

			/** Others**/
		case R.id.go_detail:
			final ProfileListFragment profileListFragment = (ProfileListFragment) getFragmentManager()
					.findFragmentByTag(Sconfig.TAG_PROFILE_LIST);
			ArrayList<ProfileItemData> allList = profileListFragment
					.getAllList();
			// Sends the id of the first selected row, or -1 when none is selected; the detail
			// screen loads nothing for -1.
			int dbId = -1;

			for (ProfileItemData data : allList) {
				if (data.isSeclected()) {
					dbId = data.getId();
					break;
				}
			}

			Intent intent = new Intent(this, SettingProfileDetailActivity.class);
			intent.putExtra(Sconfig.BUNDLE_dbId, dbId);
			startActivity(intent);
			break;

		case R.id.new_profile :
			
			// If audio is already playing, the user is asked to stop it before a new profile is
			// created.
			if(AudioTrackTaskManager.isPlaying()) {
				showAlertDialogStopPlay();
				
			}else {
				startActivityForResult(new Intent(this,
						SettingProfileNewActivity.class), Sconfig.ACTIVITY_REQUEST_NEED_UPDATE_VIEW);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void listClickEvent(int index, int count) {
		// Only edit mode tracks selection. select-all counts as on when count equals the number of
		// loaded profiles.
		if (isEdit) {

			if (this.profileList != null && this.profileList.size() == count)
				editMode_selectAll = true;
			else
				editMode_selectAll = false;

			updateBottomButtonFragment();
		}
	}
}
