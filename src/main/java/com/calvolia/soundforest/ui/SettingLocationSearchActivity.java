/*
 * Turns a typed place name into up to five geocoded candidates shown in a list. Tapping a
 * candidate saves its name, latitude and longitude to Spreference and closes the screen.
 * screenType, read from the launching intent, picks settings mode (back button, NEED_UPDATE_VIEW
 * result) or start-up mode (close button, weather alarm restart, NEED_GO_MAIN_VIEW result). A
 * search runs from the search button or the keyboard's search action. locationNameList is the list
 * the adapter displays, so a search clears and refills it before notifyDataSetChanged.
 */
package com.calvolia.soundforest.ui;

import android.app.ListActivity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolia.soundforest.common.util.CommonUtils;
import com.calvolia.soundforest.common.util.Sconfig;
import com.calvolia.soundforest.common.util.Spreference;
import com.calvolia.soundforest.lite.R;
import com.calvolia.soundforest.model.LocationItemData;
import com.calvolia.soundforest.ui.fragment.TitleFragment;
import com.calvolia.soundforest.ui.view.adapter.SingleListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Activity supports the function of location search
 * 
 */
public class SettingLocationSearchActivity extends ListActivity {

	/**
	 * Compared against screenType; any value other than MODE_SETTING behaves as start-up mode.
	 */
	public static int MODE_SETTING = 1;
	public static int MODE_START_UP = 2;
	/**
	 * True while the list holds only the "not found" placeholder, so taps on it are ignored.
	 */
	private boolean noResult = false;
	private ListView resultListView;
	private EditText editKeyWords;
	private SingleListAdapter adapter;
	private ArrayList<LocationItemData> locationNameList;
	private List<Address> locationList;
	private Geocoder geocoder;
	private int screenType;

	/**
	 * Upper bound on the number of candidates requested from the geocoder.
	 */
	static final int maxResults = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_search_address);

		// 背景設定
		View thisView = findViewById(R.id.body_view);
		CommonUtils.setBlurBackground(this, thisView);
		
		// When the launching intent has no extra, the screen runs in settings mode.
		screenType = getIntent().getIntExtra(Sconfig.BUNDLE_screenType,
				MODE_SETTING);
		
		TitleFragment titleFragmant = (TitleFragment) getFragmentManager()
				.findFragmentById(R.id.title_view);
		if (MODE_SETTING ==screenType) {
			
			titleFragmant.setTitle(R.string.location_enter);
			titleFragmant.leftActionButtonVisible(true);
		} else {
			titleFragmant.setTitle(R.string.location_enter,
					R.drawable.btn_action_close);
			titleFragmant.setTitleAlignCenter();
			titleFragmant.leftActionButtonVisible(false);
		}

		editKeyWords = (EditText) findViewById(R.id.key_word);

		resultListView = getListView();
		geocoder = new Geocoder(this, Locale.getDefault());

		locationNameList = new ArrayList<LocationItemData>();
		// The adapter wraps this same list instance, so clearing or adding entries and then
		// calling notifyDataSetChanged updates the view.
		adapter = new SingleListAdapter(this, locationNameList);

		resultListView.setAdapter(adapter);
		resultListView.setCacheColorHint(0);
		resultListView.setSelector(R.drawable.list_item_select_only);

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!noResult) {
					// The click position indexes locationNameList directly, because the adapter
					// was built on that list. An entry made from a result without a feature name
					// carries empty latitude and longitude, and those empty strings are saved.
					LocationItemData data = locationNameList.get(arg2);
		
					// Save address
					Spreference.setString(SettingLocationSearchActivity.this,
							Spreference.PREF_LOCATION_CITY, data.getCityName());
					Spreference.setString(SettingLocationSearchActivity.this,
							Spreference.PREF_LOCATION_LATITUDE, data.getLatitude());
					Spreference.setString(SettingLocationSearchActivity.this,
							Spreference.PREF_LOCATION_LONGITUDE, data.getLongitude());
					
					exitApp();

				}
			}
		});
		
		/** search on the keyboard's search action */
		editKeyWords.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
              if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            	  searchCity();
              }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
            }
		});
	}

	public void searchCity() {
		
		String inputCityText = editKeyWords.getText().toString();
		
		// Empty input does nothing and leaves the previous results on screen.
		if (!TextUtils.isEmpty(inputCityText)) {
			try {

				// The list is cleared before geocoding, so an IOException leaves it empty rather
				// than showing stale results.
				locationNameList.clear();
				
				locationList = geocoder.getFromLocationName(inputCityText,maxResults);

				LocationItemData data = new LocationItemData();
				// The condition reduces to: the list is non-null and not empty.
				if ((locationList != null)&&!((locationList==null) ||((locationList !=null) && locationList.isEmpty())) 
						) {
					for (Address item : locationList) {
						// each result needs its own list entry
						data = new LocationItemData();

						if(item.getFeatureName() == null){
							data.setData(getResources().getString(R.string.unkown),"","","");
						} else{
							// The label is the feature name, with ", country" added when a country
							// name is present, for example a feature and country giving "Name,
							// Country".
							data.setData(item.getFeatureName() + (TextUtils.isEmpty(item.getCountryName()) ? "" : ", " + item.getCountryName()),
									item.getPostalCode(), String.valueOf(item.getLatitude()), 
									String.valueOf(item.getLongitude()));
						}
						locationNameList.add(data);
					}

					noResult = false;
				} else {
					// Reuses the entry created above as the single placeholder row.
					data.setData(getResources().getString(R.string.not_found),"","","");
					locationNameList.add(data);
					noResult = true;
				}
				
				adapter.notifyDataSetChanged();

			} catch (IOException e) {
				// The list was already cleared, so the view is told it is empty now.
				adapter.notifyDataSetChanged();

				Toast.makeText(this, "Geocoder IOException", 
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	}
	
	private void exitApp() {
		
		// In settings mode the caller, SettingLocationActivity, restarts the weather alarm itself
		// after this result. In start-up mode it is restarted here.
		if(MODE_SETTING == screenType){
			setResult(Sconfig.ACTIVITY_RESULT_NEED_UPDATE_VIEW);
		}else{
			CommonUtils.cancelUpdateWeatherAlarm(SettingLocationSearchActivity.this);
			CommonUtils.startUpdateWeatherAlarm(this, 100L);
			setResult(Sconfig.ACTIVITY_RESULT_NEED_GO_MAIN_VIEW);
		}
		finish();
	}
	
	public void onClickMethod(View v){
	
		switch(v.getId()){
		
		case R.id.btn_search:
			searchCity();
			break;
		// Both back and close finish without setting a result, so nothing is saved and no refresh
		// is requested.
		case R.id.action_back:	
		case R.id.action_r_button:	
			finish();
			break;
		}
		
	}

}
