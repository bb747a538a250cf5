/*
 * Shows the settings menu as six fixed string-resource labels, each paired by index with an info
 * string shown beside it. onCreateView fills the version slot and the birthday slot before it
 * builds the adapter over the two arrays, so both arrays must keep the same length and order.
 * updateList later rewrites only the birthday slot and asks the adapter to redraw.
 */
package com.calvolia.soundforest.ui.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calvolia.soundforest.common.util.DateUtil;
import com.calvolia.soundforest.common.util.Slog;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.ui.view.adapter.SettingsListAdapter;

public class SettingListFragment extends ListFragment {
	
	private Context context;
	
	/**
	 * Row labels. A row's index here is also its index in settingInfoList, so the birthday row is
	 * index 2 and the version row is index 5.
	 */
	int[] settingList = new int[] {
			R.string.profile_management,
			R.string.play_stop_timer,
			R.string.birthday_setting,
			R.string.location_setting,
			R.string.guide,
			R.string.version_information
	};
	
	/**
	 * Per-row info text, where an empty string means the row has no info. Slots 2 and 5 are
	 * overwritten when the view is created.
	 */
	String[] settingInfoList = new String[] {
			"",""	,"","","",""
	};
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// Kept so getBirthday can read preferences through it.
    	context = inflater.getContext();
    	
    	//버젼 정보
    	settingInfoList[5] = getVersion();
    	
    	getSettingInfo();
    	
    	SettingsListAdapter settingsadapter = new SettingsListAdapter(context, settingList, settingInfoList);
    	setListAdapter(settingsadapter);
    	// The default ListFragment layout is used, and only the adapter is custom.
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Removes row dividers and the cache color hint. The second setSelector call replaces the
		// first.
		getListView().setDivider(null);
		getListView().setSelector(R.color.TRANSPARENT);
		getListView().setSelector(R.drawable.list_item_selector);
		getListView().setCacheColorHint(0);
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Slog.i("SettingListFragment", "position = " + position);
    }
    
    /**
     * Reads the stored birthday through getBase64String and reformats it with DateUtil; a null or
     * empty value is returned as is.
     */
    private String getBirthday(){
		String birthday = Spreference.getBase64String(context, Spreference.PREF_BIRTHDAY);
		if(!TextUtils.isEmpty(birthday)){
			birthday = DateUtil.changeDateFormat(birthday);
		}
		return birthday;
    }
    
    /**
     * Builds the version label from the package versionName plus a ".lite" suffix, so "1.2" gives
     * "1.2.lite". It uses getActivity() rather than the context field.
     */
    private String getVersion(){
    	String version = null;
    	Context context = getActivity();
    	try{
    		PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		if(i != null) version = i.versionName;
    	}catch(PackageManager.NameNotFoundException e){
    		e.printStackTrace();
    	}
    	return version + ".lite";
    }
    
    private void getSettingInfo(){
    	settingInfoList[2] = getBirthday();
    }
    
    /**
     * Call after the birthday is changed elsewhere. The adapter only exists once onCreateView has
     * run, so this must not be called before that.
     */
    public void updateList(){
    	final SettingsListAdapter adapter = (SettingsListAdapter)getListAdapter();
    	getSettingInfo();
    	adapter.notifyDataSetChanged();
    }

}
