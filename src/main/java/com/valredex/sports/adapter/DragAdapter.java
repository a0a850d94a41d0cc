/*
 * Supplies the cells of a drag-sortable grid of sports categories, each cell a square a third of
 * the screen wide. exchange, addItem and remove change sportsList in place and redraw. Several
 * flags alter the next getView pass: holdPosition with isChanged, isVisible and remove_position
 * each draw a chosen cell blank. position 0 is always drawn with disabled text. isListChanged
 * records that the order was changed and is read by callers through its getter.
 */
package com.valredex.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredex.sports.R;
import com.valredex.sports.entity.SportsCategory;
import com.valredex.sports.util.DisplayUtil;

import java.util.HashMap;
import java.util.List;

public class DragAdapter extends BaseAdapter {
	private static final String TAG = "DragAdapter";
	private boolean isItemShow = false;
	private Context context;
	/**
	 * Drop index from the last exchange; getView blanks this cell once while isChanged is set.
	 */
	private int holdPosition;
	private boolean isChanged = false;
	private boolean isListChanged = false;
	/**
	 * When false, the last cell is drawn blank and selected on every pass until it is set back to
	 * true.
	 */
	boolean isVisible = true;
	/**
	 * Index of the cell drawn without text, or -1 for none; remove() deletes this index and resets
	 * it to -1.
	 */
	public int remove_position = -1;
	public int currentPosition = 0;
	/**
	 * Keyed by SportsEventsID. A category with no entry here shows no picture.
	 */
	HashMap<String, Integer> drawables = new HashMap<String, Integer>();
	int addedCount = -1;
	public List<SportsCategory> sportsList;
	public List<SportsCategory> sportsListRemove;
	private ImageView image_bg;
	private TextView item_text;

	public DragAdapter(Context context, List<SportsCategory> sportsList) {
		this.context = context;
		this.sportsList = sportsList;
		initSportImg();
	}

	private void initSportImg() {
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
		notifyDataSetChanged();
	}

	public void setData(List<SportsCategory> sports) {
		this.sportsList = sports;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == sportsList ? 0 : sportsList.size();
	}

	@Override
	public SportsCategory getItem(int position) {
		if (sportsList != null && sportsList.size() != 0) {
			return this.sportsList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is never reused, so image_bg and
		// item_text always point at the cell just built.
		View view = LayoutInflater.from(context).inflate(R.layout.channel_sport_item, null);
		// Square cell of a third of the screen width; a 1080 px wide screen gives 360 by 360.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(DisplayUtil.getScreenWidth() / 3, DisplayUtil.getScreenWidth() / 3);
		view.setLayoutParams(params);
		image_bg = (ImageView) view.findViewById(R.id.sport_bg);
		item_text = (TextView) view.findViewById(R.id.text_item);
		SportsCategory cate = getItem(position);
		item_text.setText(cate.SportsEvents);
		// Only categories with an entry in drawables get a picture; otherwise the layout's own
		// image stays.
		if(drawables.get(cate.SportsEventsID)!=null){
			image_bg.setImageResource(drawables.get(cate.SportsEventsID));
		}
		
		// 判断如果是第一条就固定
		if (position == 0) {
			item_text.setEnabled(false);
		}
		// Runs once after exchange: the dropped cell is blanked and marked selected, then
		// isChanged is cleared so later passes draw it normally; setShowDropItem(true) skips the
		// blanking.
		if (isChanged && (position == holdPosition) && !isItemShow) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
			isChanged = false;
		}
		if (!isVisible && (position == -1 + sportsList.size())) {
			item_text.setText("");
			item_text.setSelected(true);
			item_text.setEnabled(true);
		}
		if(remove_position == position){
			item_text.setText("");
		}
		return view;
	}

	
	public void addItem(SportsCategory channel) {
		// Starts at -1, so it is 0 after the first added item.
		addedCount++;
			sportsList.add(channel);
			isListChanged = true;
			notifyDataSetChanged();
	}
	
	/**
	 * Moves the dragged item rather than swapping it. For [A,B,C,D,E] with drag 1 and drop 3,
	 * adding B at 4 gives [A,B,C,D,B,E], and removing index 1 leaves B at index 3. Going back,
	 * drag 3 and drop 1: D is inserted at 1 and the old copy, now at 4, is removed.
	 */
	public void exchange(int dragPostion, int dropPostion) {
		holdPosition = dropPostion;
		SportsCategory dragItem = getItem(dragPostion);
		if (dragPostion < dropPostion) {
			sportsList.add(dropPostion + 1, dragItem);
			sportsList.remove(dragPostion);
		} else {
			sportsList.add(dropPostion, dragItem);
			sportsList.remove(dragPostion + 1);
		}
		isChanged = true;
		isListChanged = true;
		notifyDataSetChanged();
	}

	public List<SportsCategory> getSportsList() {
		return sportsList;
	}

	public List<SportsCategory> getData() {
		return sportsList;
	}
	
	public void setRemove(int position){
		remove_position = position;
		notifyDataSetChanged();
	}
	
	/**
	 * Expects setRemove to have been called with a valid index first, because the list is changed
	 * in place at remove_position.
	 */
	public void remove(){
		sportsListRemove = sportsList;
		sportsListRemove.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		sportsList = sportsListRemove;
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike setData, this does not call notifyDataSetChanged, so the grid shows the new list only
	 * after a later refresh.
	 */
	public void setListDate(List<SportsCategory> list) {
		sportsList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Set by addItem, exchange and remove and never cleared here, so it reports any change since
	 * construction.
	 */
	public boolean isListChanged() {
		return isListChanged;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}
}
