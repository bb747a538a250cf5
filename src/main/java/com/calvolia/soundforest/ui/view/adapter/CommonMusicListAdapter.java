/*
 * Binds CommonMusicItemData entries to CommonListView rows and keeps the selection flags on the
 * items themselves. The editable flag and listType are passed to each row when it is created and
 * again on every bind, so setViewType and setListType take effect at the next redraw. The checking
 * methods change the items and refresh the list, and the query methods read the same flags back by
 * scanning the list.
 */
package com.calvolia.soundforest.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.view.CommonListView;

import java.util.ArrayList;

public class CommonMusicListAdapter extends BaseAdapter{
	
	private boolean editable = false;
	private int listType;
	
	public ArrayList<CommonMusicItemData> musicListArray = new ArrayList<CommonMusicItemData>();
	
	private Context context;
	
	public CommonMusicListAdapter(Context context, ArrayList<CommonMusicItemData> arrayMusic, int listType) {
		
		this.context = context;
		musicListArray = arrayMusic;
		this.listType = listType;
		
	}

	@Override
	public int getCount() {		
		return musicListArray == null ? 0 : musicListArray.size();
	}

	@Override
	public CommonMusicItemData getItem(int position) {
		
		return musicListArray == null ? null : musicListArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){

			convertView = new CommonListView(context, editable, position, listType);
		}
		
		((CommonListView)convertView).setData(musicListArray.get(position), position, editable, listType);
		
		return convertView;
	}
	
	
	
	public void setViewType(boolean editable){
		
		this.editable = editable;
		
	}
	
	/**
	 * When the list is null or empty this does nothing, not even a refresh.
	 */
	public void setAllChecked(boolean bChecked) {
		
		if(musicListArray != null && musicListArray.size() > 0){
			
			for(int i=0; i<musicListArray.size(); i++){
				musicListArray.get(i).setIsSelcted(bChecked);
			}
			
			notifyDataSetChanged();
		}
		
	}
	
	public void setSingleSelect(int position){
		
	}
	
	/**
	 * Tapping the selected row clears it. Tapping an unselected row first clears every item, then
	 * selects that row alone: with item 2 selected, tapping 4 leaves only 4 selected.
	 */
	public void setSingleChecked(int position){
				
		CommonMusicItemData tempItem = new CommonMusicItemData();
		CommonMusicItemData item = musicListArray.get(position);
		
		boolean selected = item.isSelected();
			
		if(selected){

			item.setIsSelcted(false);
		}else{
			
			setAllChecked(false);
			item.setIsSelcted(true);
		}
		

		notifyDataSetChanged();
		
	}
	
	/**
	 * Toggles only this item and leaves other selections as they are.
	 */
	public void setMultiChecked(int position){
				
		CommonMusicItemData tempItem = new CommonMusicItemData();
		CommonMusicItemData item = musicListArray.get(position);
		
		boolean selected = item.isSelected();
			
		if(selected){		
			item.setIsSelcted(false);
		}else{
			
			item.setIsSelcted(true);

		}
			
		
		notifyDataSetChanged();
		
	}
	
	
	/**
	 * Removes by index, so every item after it moves down one position.
	 */
	public void setDeleteList(int position){
		
		musicListArray.remove(position);
		
		notifyDataSetChanged();
		
	}
	
	public int getCheckedItemCounts(){
		
		int counts = 0;
		for(CommonMusicItemData listData : musicListArray){
			if(listData.isSelected()){
				counts++;
			}
		}
		
		return counts;
	}
	
	public ArrayList<CommonMusicItemData> getCheckedList(){
		
		ArrayList<CommonMusicItemData> checkedList = new ArrayList<CommonMusicItemData>();
		for(CommonMusicItemData listData : musicListArray){
			if(listData.isSelected()){
				checkedList.add(listData);
			}
		}
		
		
		return checkedList;
	}
	
	public ArrayList<CommonMusicItemData> getAllList(){
		return musicListArray;
	}
	
	/**
	 * Returns the first selected index, or 0 when nothing is selected, so the 0 alone can't tell
	 * the two cases apart; getCheckedItemCounts can.
	 */
	public int getCheckedItemIndex(){
	
		int result = 0;
		for(int i=0; i< musicListArray.size(); i++){
			if(musicListArray.get(i).isSelected()){
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * clear() empties the previous list object before the field is replaced, unless the same list
	 * is passed in again.
	 */
	public void setList(ArrayList<CommonMusicItemData> list){
		
		if(musicListArray == null){
			musicListArray = new ArrayList<CommonMusicItemData>();
		}else if(musicListArray != list){
			// Anyone still holding the old list, such as a caller of getAllList, sees it emptied.
			musicListArray.clear();
		}
		musicListArray = list;	
		notifyDataSetChanged();
	}
	/**
	 * Does not refresh; rows pick up the new type at their next setData.
	 */
	public void setListType(int type){
		
		listType = type;
		
	}

}
