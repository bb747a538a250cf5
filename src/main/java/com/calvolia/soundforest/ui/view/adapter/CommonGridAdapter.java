/*
 * Supplies CommonMusicItemData entries to a grid as square CommonGridView cells. The side of each
 * cell comes from a width cached in preferences; if none is cached, it is measured from the parent
 * on the first getView and then stored, so later adapters reuse it. Selection, insertion and
 * replacement work directly on the shared gridListArray. Of the methods that change the list, only
 * replaceListItem refreshes the grid; after the others, call notifyDataChange.
 */
package com.calvolia.soundforest.ui.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.view.CommonGridView;

import java.util.ArrayList;

public class CommonGridAdapter extends BaseAdapter{
	
	private boolean editable = false;
	private int selectType;
	public static int NUM_COLUMNS = 2;
	public static int MARGIN_COLUMN = 18;
	
	public ArrayList<CommonMusicItemData> gridListArray;
	
	private Context context;
	private String arrayType;
	
	private int viewWidth;
	
	public CommonGridAdapter(Context context, ArrayList<CommonMusicItemData> listArray, String aType) {
		
		this.context = context;
		gridListArray = listArray;
		arrayType = aType;
		
		viewWidth = Spreference.getInt(context, Spreference.PREF_GRIDVIEW_WIDTH);
		
	}

	@Override
	public int getCount() {		
		return gridListArray == null ? 0 : gridListArray.size();
	}

	@Override
	public Object getItem(int position) {
		
		return gridListArray == null ? null : gridListArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){

			convertView = new CommonGridView(context, selectType, position);
			
		}
		
		// Square cell width is computed once from the parent and stored in preferences
		if(viewWidth <= 0){
			// For a parent measured at 738 px, (738 - 18) / 2 = 360, so every cell is 360 by 360.
			// If the result is zero or below, it is stored anyway and measured again on the next
			// call.
			viewWidth = (parent.getMeasuredWidth() - MARGIN_COLUMN) / NUM_COLUMNS;
			Spreference.setInt(context, Spreference.PREF_GRIDVIEW_WIDTH, viewWidth);
		}
		
		convertView.setLayoutParams(new AbsListView.LayoutParams(viewWidth, viewWidth));
		((CommonGridView)convertView).setData(gridListArray.get(position), position, editable, arrayType);
		
		return convertView;
	}
	
	public ArrayList<Integer> getSelectedItems(){
		
		ArrayList<Integer> selectList = new ArrayList<Integer>();
		
		for(int i=0; i< gridListArray.size(); i++){
			
			if(gridListArray.get(i).isSelected()){
				selectList.add(i);
			}
		}
		
		return selectList;
	}
	
	/**
	 * Inserts before the last entry, which stays at the end: with three items the new one lands at
	 * index 2. On an empty list the index is -1, which ArrayList rejects. No refresh is triggered.
	 */
	public void insertNewList(CommonMusicItemData data){
		
		gridListArray.add(gridListArray.size() -1, data);
		
	}
	
	/**
	 * Replaces the first entry whose getPlaylistId matches by ==. With no match the list is
	 * unchanged, but the grid is still refreshed.
	 */
	public void replaceListItem(CommonMusicItemData item){
		
		
		for(int i=0; i< gridListArray.size(); i++){
			
			if(item.getPlaylistId() == gridListArray.get(i).getPlaylistId()){
				
				gridListArray.set(i, item);
				break;
			}
		}
		
		notifyDataSetChanged();
				
	}
	
	public void notifyDataChange(){
		
		notifyDataSetChanged();
		
	}
	
	public void setList(ArrayList<CommonMusicItemData> list){
		
		gridListArray = list;
		
	}
	
}
