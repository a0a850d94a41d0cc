/*
 * Shows a two-column picker of sports categories and their sub-events, built from a category list
 * read from a local cache. The constructors parse the cached JSON into SportAllList and flatten
 * every sub-event and its ID into SportEvents and SportEventsIDs. onFinishInflate then fills the
 * left column with category names and the right column with the sub-events of the selected
 * category, using the shared SportUtil singleton. Each finished scroll updates the chosen ID and
 * posts a message whose handler notifies the registered OnSelectingListener.
 */
package com.valredex.sports.citypicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valredex.sports.R;
import com.valredex.sports.db.CacheFileUtils;
import com.valredex.sports.entity.SportsCategory;
import com.valredex.sports.manager.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportPicker extends LinearLayout{

	public  String Event, EventID;
	private String SportEvent, SportEventID;
	private SportUtil sportUtil;
	private ScrollerNumberPicker EventPicker, SportEventPicker;
	/**
	 * Last index each column settled on. Each starts at -1, so the first endSelect always counts
	 * as a change.
	 */
	private int tempEventIndex = -1, temEventSportIndex = -1;
	private Context context;

	public SportPicker(Context context) {
		super(context);
		this.context = context;
		getSports();
	}

	public SportPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getSports();
	}

	/**
	 * Leaves the lists empty when the cache entry is missing or empty. Field initializers run
	 * before the constructor body, so SportAllList already exists here even though it is declared
	 * further down.
	 */
	private void getSports() {		
		String sportStr = CacheFileUtils.readLocalCacheString(context, "Sports_All");
		if (sportStr != null && !sportStr.equals("")) {
			SportAllList = JsonParser.getInstance(context).parseSportsCateListFromJsonStr(sportStr);
			SportUtil spUtil = new SportUtil(SportAllList);
			SportEvents = spUtil.getSportsEventAll();
			SportEventsIDs = spUtil.getSportsEventIDAll();			
		}
	}

	List<SportsCategory> SportAllList = new ArrayList<>();	
	public List<String> Events = new ArrayList<String>();
	public List<String> SportEvents = new ArrayList<String>();
	public List<String> SportEventsIDs = new ArrayList<String>();

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child pickers exist only after this inflation, so every findViewById below depends
		// on it running first.
		LayoutInflater.from(getContext()).inflate(R.layout.sport_picker, this);

		sportUtil = SportUtil.getSingleton();
		EventPicker = (ScrollerNumberPicker) findViewById(R.id.Event);
		SportEventPicker = (ScrollerNumberPicker) findViewById(R.id.SportEvent);
		EventPicker.setData(sportUtil.getEventList(SportAllList));
		EventPicker.setDefault(0);
		// Guards the index-0 lookups below: with no categories, getSportEventList(SportAllList, 0)
		// would throw IndexOutOfBoundsException and the right column would get no data.
		if (!SportAllList.isEmpty()) {
			SportEventPicker.setData(sportUtil.getSportEventList(SportAllList, 0));
			SportEventPicker.setDefault(0);
			SportEvent = sportUtil.getSportEventList(SportAllList, 0).get(0);
			// Read only after getSportEventList, which refills SportEventIDList as a side effect;
			// reading it earlier would give a stale or empty list.
			SportEventID = sportUtil.SportEventIDList.get(0);
		}

		EventPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {
				if (text == null || text.equals("")) return;
				// Only a change of category reloads the right column, resets it to its first entry
				// and takes that entry's ID. SportEvent is not set here because getSportEvent
				// reads the picker live.
				if (tempEventIndex != id) {
					String selectEvent = SportEventPicker.getSelectedText();
					if (selectEvent == null || selectEvent.equals("")) return;
					SportEventPicker.setData(sportUtil.getSportEventList(SportAllList, id));
					SportEventPicker.setDefault(0);
					SportEventID = sportUtil.SportEventIDList.get(0);
					int lastEvent = Integer.valueOf(EventPicker.getListSize());
					if (id > lastEvent) {
						EventPicker.setDefault(lastEvent - 1);
					}
				}
				tempEventIndex = id;

				// Sent through the handler rather than calling the listener directly, so the
				// listener runs later on the handler's looper, after endSelect has returned.
				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}
		});

		SportEventPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void selecting(int id, String text) {
			}

			@Override
			public void endSelect(int id, String text) {				
				if (text == null || text.equals("")) return;
				if (temEventSportIndex != id) {
					String selectSportEvent = EventPicker.getSelectedText();
					if (selectSportEvent == null || selectSportEvent.equals("")) return;
					// Indexes the ID list filled by the most recent getSportEventList call on the
					// singleton, which matches the right column only while no other caller has
					// refilled it.
					SportEventID = sportUtil.SportEventIDList.get(id);

					int lastSportEvent = Integer.valueOf(SportEventPicker.getListSize());
					if (id > lastSportEvent) {
						SportEventPicker.setDefault(lastSportEvent - 1);
					}									
				}				
				temEventSportIndex = id;

				Message message = new Message();
				message.what = REFRESH_VIEW;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * 001 is an octal literal whose value is 1; it only tags the refresh message.
	 */
	private static final int REFRESH_VIEW = 001;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_VIEW:
				if (onSelectingListener != null) {
					onSelectingListener.selected(true);
				}
				break;
			}
		}
	};

	private OnSelectingListener onSelectingListener;

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	public interface OnSelectingListener {
		public void selected(boolean selected);
	}

	/**
	 * Holds the value set by onFinishInflate or the last selection, and is null if the category
	 * list was empty.
	 */
	public String getSportEventID() {
		return SportEventID;
	}

	public String getSportEvent() {
		SportEvent = SportEventPicker.getSelectedText();
		return SportEvent;
	}

	public List<String> getSportsEventAll() {
		return SportEvents;
	}

	public List<String> getSportsEventIDAll() {
		return SportEventsIDs;
	}

	public static class JSONParser {

		/**
		 * Looks up key in the JSON object and decodes that string value with Gson as a list of
		 * SportsCategory. Returns null when the text is not a JSON object or the key is missing,
		 * since only JSONException is caught.
		 */
		public List<SportsCategory> getJSONParserResult(String JSONString, String key) {
			List<SportsCategory> info = null;
			try {
				JSONObject infojson = new JSONObject(JSONString);
				String getjson = infojson.getString(key);
				Type listType = new TypeToken<ArrayList<SportsCategory>>() {
				}.getType();
				Gson gson = new Gson();
				info = gson.fromJson(getjson, listType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
