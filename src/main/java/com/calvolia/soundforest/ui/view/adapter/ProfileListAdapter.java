/*
 * Binds ProfileItemData entries to ProfileListView rows. Whether rows are editable is fixed at
 * construction from the choice mode. Selection and arrow visibility are stored on the items:
 * single checking shows the arrow and multi checking hides it. setDeleteList and removeSelected
 * change profileList without refreshing, so call updateAdapter() after them.
 */
package com.calvolia.soundforest.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.model.ProfileItemData;
import com.calvolia.soundforest.ui.view.ProfileListView;

import java.util.ArrayList;

public class ProfileListAdapter extends BaseAdapter{
	
	private boolean editable = false;
	public ArrayList<ProfileItemData> profileList = new ArrayList<ProfileItemData>();
	
	private Context context;
	
	public ProfileListAdapter(Context context, ArrayList<ProfileItemData> profiles, int choiceMode) {
		
		this.context = context;
		profileList = profiles;
		// Multiple choice mode makes rows editable. Any other value leaves them non-editable.
		if(Sconfig.LIST_CHOICE_MODE_MULTIPLE == choiceMode){
			editable = true;	
		}else
			editable = false;
		
		
	}

	@Override
	public int getCount() {		
		return profileList == null ? 0 : profileList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// When the list is null this returns the boxed Integer 0 rather than null.
		return profileList == null ? 0 : profileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){

			convertView = new ProfileListView(context, position);
		}
		
		((ProfileListView)convertView).setData(profileList.get(position), position, editable);
		
		return convertView;
	}
	
	
	
	/**
	 * Has no null check, so profileList must not be null. It refreshes even when the list is
	 * empty.
	 */
	public void setAllChecked(boolean checked) {
		
			for(int i=0; i<profileList.size(); i++){
				profileList.get(i).setSeclected(checked);
			}
			
			notifyDataSetChanged();

		
	}	
	/**
	 * Not a toggle: tapping an already selected row keeps it selected, and tapping another row
	 * clears every selection first. Either way the item ends up selected with its arrow shown.
	 * With item 1 selected, tapping 3 leaves only 3 selected, and tapping 1 again keeps 1
	 * selected.
	 */
	public void setSingleChecked(int position){
				
		ProfileItemData tempItem = new ProfileItemData();
		ProfileItemData item = profileList.get(position);
		
		boolean check = item.isSeclected();
			
		if(!check){
			setAllChecked(false);
		}

			item.setSeclected(true);
			item.setHideArrow(false);			

		notifyDataSetChanged();
	}
	
	
	/**
	 * Flips this item's selection and hides its arrow; other items are untouched.
	 */
	public void setMultiChecked(int position){
				
		ProfileItemData tempItem = new ProfileItemData();
		ProfileItemData item = profileList.get(position);
		
			item.setSeclected(!item.isSeclected());
			item.setHideArrow(true);
					
		
		notifyDataSetChanged();
		
	}
	
	public void setDeleteList(int position){
		
		profileList.remove(position);
		
	}
	
	public void removeSelected(){
		// Walk backwards so removals don't shift the items still to be checked
		for(int i = profileList.size() - 1; i >= 0; i--){
			if(profileList.get(i).isSeclected()){
			
				profileList.remove(i);
			
			}
		}
	}
	
	public int getCheckedItemCounts(){
		
		int counts = 0;
		for(ProfileItemData listData : profileList){
			if(listData.isSeclected()){
				counts++;
			}
		}
		
		return counts;
	}
	
	public ArrayList<ProfileItemData> getCheckedList(){
		
		ArrayList<ProfileItemData> checkedList = new ArrayList<ProfileItemData>();
		for(ProfileItemData listData : profileList){
			if(listData.isSeclected()){
				checkedList.add(listData);
			}
		}
		
		
		return checkedList;
	}
		
	/**
	 * Returns 0 both when the first item is selected and when nothing is selected.
	 */
	public int getCheckedItemIndex(){
	
		int result = 0;
		for(int i=0; i< profileList.size(); i++){
			if(profileList.get(i).isSeclected()){
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Only swaps the reference; the previous list is left as it was.
	 */
	public void updateAdapter(ArrayList<ProfileItemData> list){

		profileList = list;
		notifyDataSetChanged();
			
	}
	
	public void updateAdapter(){

		notifyDataSetChanged();
			
	}
	
	public ArrayList<ProfileItemData> getAllList(){
		return profileList;
	}
}
