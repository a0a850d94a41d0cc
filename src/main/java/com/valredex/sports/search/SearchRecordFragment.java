/*
 * Shows the saved search history for the current search type and lets a tap either rerun a search
 * or clear the history. getData reads the ';'-separated record string for venues or activities
 * into datas. notifyData keeps at most 20 entries, appends a clear entry at the end and builds a
 * new adapter each time. Tapping the last entry clears both stored histories; tapping any other
 * entry writes it to SearchActivity.keyWord and calls SearchActivity.doOnResearch. The list is
 * reloaded on every onResume.
 */
package com.valredex.sports.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.util.SettingUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchRecordFragment extends Fragment implements AdapterView.OnItemClickListener{

	private View root;
	@ViewInject(id=R.id.list_search_record)
	ListView lv;
	@ViewInject(id = R.id.list_null)

	TextView list_null;
	List<String> datas;
	RecordHistoryAdapter recordHistoryAdapter ;
	/**
	 * Settings keys for the two stored histories. clear empties both of them, whatever
	 * searchCondition is.
	 */
	public static final String searchVenue = "searchVenue";
	public static final String searchDazi = "searchDazi";
	// create a instace
	public static SearchRecordFragment newInstance(Bundle bundle) {
		SearchRecordFragment shopGoodsFragment = new SearchRecordFragment();
		shopGoodsFragment.setArguments(bundle);
		return shopGoodsFragment;
	}
	public static final String TAG = "SearchHistory"; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.layout_searchrecord, container, false);
			initView();
		} else {
			ViewGroup parent = (ViewGroup) root.getParent();
			if (parent != null) {
				// On reuse, every child of the old parent is removed, root included, so that root
				// can be returned again.
				parent.removeAllViewsInLayout();
			}
		}
		
		return root;
	}
	private void initView(){
		FinalActivity.initInjectedView(this, root);

		// Loads before the listener is set. The list is only displayed by notifyData, which
		// onResume calls.
		getData();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// the last item clears the search history
		    	if(position == datas.size()-1){
					datas.clear();
					recordHistoryAdapter.notifyDataSetChanged();
					clear();
					return;
				}
		     	// Positions line up with datas, because the adapter is built on that same list.
		     	SearchActivity.keyWord = datas.get(position);
		     	SearchActivity.doOnResearch();
		    }
			});
	}
	
	public void clear(){
		// Both histories are emptied, even though only one of them is shown.
		SettingUtil.getInstance(getActivity()).setRecordData(searchVenue, "");
		SettingUtil.getInstance(getActivity()).setRecordData(searchDazi, "");
		getData();
		notifyData();
	}
	@Override
	public void onResume() {
		super.onResume();
		getData();
		notifyData();
	}
	/**
	 * searchCondition 0 reads venue history, and any other value reads activity history. Records
	 * are ";"-separated. The LinkedHashSet drops repeats but keeps the first-seen order, e.g.
	 * "a;b;a" gives [a, b]. An empty stored string leaves datas empty, or null if nothing was
	 * loaded yet.
	 */
	private void getData(){
		if(datas != null){
			datas.clear();
		}
		if(SearchActivity.searchCondition == 0){
			if(!"".equals(SettingUtil.getInstance(getActivity()).getRecordData(searchVenue))){
				String[] temp = SettingUtil.getInstance(getActivity()).getRecordData(searchVenue).split(";");
				LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(temp));
				if(datas != null){
					datas.clear();
				}
				datas = new LinkedList<String>(set);
			}
		}else{
				if(!"".equals(SettingUtil.getInstance(getActivity()).getRecordData(searchDazi))){
					String[] temp = SettingUtil.getInstance(getActivity()).getRecordData(searchDazi).split(";");
					LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(temp));
					if(datas != null){
						datas.clear();
					}
					datas = new LinkedList<String>(set);
				}
		}
	}
	private void notifyData(){
		if(datas != null && !datas.isEmpty()){
			lv.setVisibility(View.VISIBLE);
			list_null.setVisibility(View.GONE);
			if(!datas.isEmpty()){
				// Keeps at most the first 20 records, so 25 stored records give 20 entries plus
				// the clear entry. The clear entry is always last, which the item click handler
				// depends on.
				if(datas.size()>20){
					datas = datas.subList(0, 20);
				   String clearText = "\u6e05\u9664\u641c\u7d22\u8bb0\u5f55";
				   datas.add(clearText);
				}else{
					 String clearText = "\u6e05\u9664\u641c\u7d22\u8bb0\u5f55";
					 datas.add(clearText);
				}
		    }
			// getData reads the records into a new list, so the adapter is given that list
			recordHistoryAdapter = new RecordHistoryAdapter(getActivity(), datas);
			lv.setAdapter(recordHistoryAdapter);
		}else{
			lv.setVisibility(View.GONE);
			list_null.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	}
}
