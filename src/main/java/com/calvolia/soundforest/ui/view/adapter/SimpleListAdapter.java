/*
 * Binds CommonMusicItemData entries to SimpleListView rows, passing the editable flag and listType
 * when a row is created and on each bind. Selection lives on the items: the check methods change
 * it and refresh, while the query methods and isSelectedItem read it by position or by scanning
 * the list. setList and setDeleteList refresh at once; setViewType and setListType wait for the
 * next redraw.
 */
package com.calvolia.soundforest.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.view.SimpleListView;

import java.util.ArrayList;

public class SimpleListAdapter extends BaseAdapter{
	
	private boolean editable = false;
	private int listType;
	
	public ArrayList<CommonMusicItemData> musicListArray = new ArrayList<CommonMusicItemData>();
	
	private Context context;
	
	public SimpleListAdapter(Context context, ArrayList<CommonMusicItemData> arrayMusic, int listType) {
		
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

			convertView = new SimpleListView(context, editable, position, listType);
		}
		
		((SimpleListView)convertView).setData(musicListArray.get(position), position, editable, listType);
		
		return convertView;
	}
	
	
	
	public void setViewType(boolean editable){
		
		this.editable = editable;
		
	}
	
	/**
	 * Has no guard: a null list throws, and an empty one still triggers a refresh.
	 */
	public void setAllChecked(boolean bChecked) {
		
			for(int i=0; i<musicListArray.size(); i++){
				musicListArray.get(i).setIsSelcted(bChecked);
			}
			
			notifyDataSetChanged();

		
	}
	
	public void setSingleSelect(int position){
		
	}
	
	/**
	 * A selected row is cleared. An unselected row first clears all the others, then is selected
	 * alone: with row 1 selected and rows 0 and 2 unselected, tapping 2 leaves only 2 selected.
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
	 * Flips only this row's selection.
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
	 * Returns the first selected index, or 0 when none is selected.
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
	 * Swaps the reference without clearing the old list, so anyone who held it earlier keeps its
	 * contents.
	 */
	public void setList(ArrayList<CommonMusicItemData> list){
		
		musicListArray = list;	
		notifyDataSetChanged();
	}
	public void setListType(int type){
		
		listType = type;
		
	}
	
	/**
	 * For a null list, or a position at or past the size, this returns false; for example,
	 * position 3 in a three-item list gives false. A negative position is not caught and is passed
	 * on to get.
	 */
	public boolean isSelectedItem(int postion){
		
		boolean result = false;
		if(musicListArray != null && musicListArray.size() > postion){
			CommonMusicItemData data = musicListArray.get(postion);
			result = data.isSelected();
			
		}	
		
		return result;
	}

}
