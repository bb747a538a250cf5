/*
 * Hosts a music list whose items, display flags, selection limit and choice mode all come from the
 * fragment arguments. Each click is applied to the SimpleListAdapter's checked state and then
 * reported, with the new checked count, to the hosting activity, which must implement
 * onListClickEventListener. The public helpers forward selection, deletion, list replacement and
 * type changes to the same adapter, so they only work after onCreateView has set it.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.CommonMusicItemData;
import com.calvolia.soundforest.ui.view.adapter.SimpleListAdapter;

import java.util.ArrayList;

public class SimpleListFragment extends ListFragment {

	Context context;
	
	private onListClickEventListener listClickEventListener;
	
	/**
	 * Bit flags for what each row shows: album art and title by default, replaced by the argument
	 * value whenever arguments exist.
	 */
	private int listType = Sconfig.MUSIC_ADAPTER_SHOW_ALBUMART | Sconfig.MUSIC_ADAPTER_SHOW_TITLE;
	private int CHOICE_MODE;
	/**
	 * Highest number of checked items allowed in multiple mode; -1 means no limit.
	 */
	private int selectLimitCount = -1;	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	context = inflater.getContext();
    	Bundle bundle = getArguments();
    	ArrayList<CommonMusicItemData> musicList = new ArrayList<CommonMusicItemData>();
		// Without arguments the list starts empty and keeps the default flags and limit.
		if(bundle != null){
			musicList = bundle.getParcelableArrayList(Sconfig.BUNDLE_data);
			// getInt gives 0 when the key is missing, so arguments without a screen type clear all
			// display flags.
			listType = bundle.getInt(Sconfig.BUNDLE_screenType);
			//선택 개수 제한 (-1이면 제한 없음)
			selectLimitCount = bundle.getInt(Sconfig.BUNDLE_limitCount, -1);
		}
    	
    	SimpleListAdapter adapter = new SimpleListAdapter(context,musicList,listType);
    	setListAdapter(adapter);
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// Reads the arguments without a null check, so this fragment must be created with
    	// arguments.
    	CHOICE_MODE = getArguments().getInt(Sconfig.BUNDLE_listChoiceMode);
    	getListView().setDivider(null);
    	getListView().setCacheColorHint(0);    	
    	// Also picks the selector drawable that matches the mode.
    	setChoideMode(CHOICE_MODE);
    }
    
    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try {
    		// Binding the host here lets onListItemClick report without a lookup. A host that does
    		// not implement the interface fails at attach time with a message naming the activity.
    		listClickEventListener = (onListClickEventListener) activity;
    	} catch (ClassCastException e){
    		throw new ClassCastException(activity.toString() + " must implement onListClickEventListener");
    	}
	}
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// This count is taken before the click is applied, so it can be tested against the limit.
    	int itemCount = getSeledtedItemsCount();
    	final SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
    	
    	//multi선택(3) &&  기 선택 갯수가 갯수 제한과 같은 경우
    	if( Sconfig.LIST_CHOICE_MODE_MULTIPLE == CHOICE_MODE && selectLimitCount != -1 && itemCount == selectLimitCount  ){
    		//이미 선태된 상태라면 허용
    		if(adapter.isSelectedItem(position)){
    			// At the limit, clicks on unchecked rows are ignored. With a limit of 3 and 3 rows
    			// checked, only a row that is already checked reaches setMultiChecked.
    			adapter.setMultiChecked(position);
    		}
    	}else if( Sconfig.LIST_CHOICE_MODE_SINGLE == CHOICE_MODE ){
    		adapter.setSingleChecked(position);
    	}else if ( Sconfig.LIST_CHOICE_MODE_MULTIPLE == CHOICE_MODE ){
    		// Reached in multiple mode when there is no limit (-1) or the count is below it, so
    		// every click passes through.
    		adapter.setMultiChecked(position);
    	}

    	// Reports the count after the change, so the host gets the current total even when a click
    	// was ignored at the limit.
    	listClickEventListener.listClickEvent(position,getSeledtedItemsCount());      
    }
    
    //모드 1은 일반 selector, 그 외에는 선택 전용 selector 사용
    public void setChoideMode(int mode){
    	// Works on getListView(), so it can only be called after the view exists.
    	CHOICE_MODE = mode;
    	if(Sconfig.LIST_CHOICE_MODE_PRESS == CHOICE_MODE){ 
    		getListView().setSelector(R.drawable.list_item_selector);
    	}else{
    		getListView().setSelector(R.drawable.list_item_select_only);
    	}   
    }
    
    
    public void selectAll(boolean select){
    	SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
		adapter.setAllChecked(select);
    }
    
    public void removeList(int start){
    	SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
		adapter.setDeleteList(start);
  }
    
    public ArrayList<CommonMusicItemData> getSelectedList(){
     	SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
     	ArrayList<CommonMusicItemData> list = adapter.getCheckedList(); 
    	return list;
    }
 
    public ArrayList<CommonMusicItemData> getAllList(){
     	SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
     	ArrayList<CommonMusicItemData> list = adapter.getAllList();
    	return list;
    } 
    
    /**
     * Only redraws, and casts to BaseAdapter so it works with any adapter of that kind.
     */
    public void updateList(){
    	BaseAdapter adapter = (BaseAdapter)getListAdapter();
    	adapter.notifyDataSetChanged();	
    }
    
    /**
     * Used both for the limit check in onListItemClick and for the count sent to the listener.
     */
    public int getSeledtedItemsCount(){
    	SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
    	return adapter.getCheckedItemCounts();
    }
    
    public void setListArray(ArrayList<CommonMusicItemData> list){
    	SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
    	adapter.setList(list);
    }
    
    /**
     * Updates the field and the adapter together so both hold the same flags.
     */
    public void setListType(int type){
    	listType = type;
    	SimpleListAdapter adapter = (SimpleListAdapter)getListAdapter();
    	adapter.setListType(type);
    }

	/**
	 * Implemented by the host activity. checkedItemsTotal is the checked count after the click has
	 * been handled.
	 */
	public interface onListClickEventListener{
		void listClickEvent(int position, int checkedItemsTotal);
	}

}
