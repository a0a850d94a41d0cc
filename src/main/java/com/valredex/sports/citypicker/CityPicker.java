/*
 * Each construction reads the assets JSON into provinces, where each entry holds its children in
 * Array, and flattens every city into area_my. When inflated from XML, onFinishInflate adds the
 * three wheels and chains their refills: a new province resets the city index through showCities,
 * which calls showCounties, so the lower wheels always belong to the current upper choice.
 * province, city and county resolve the indexes through at and children, which return null or an
 * empty list instead of throwing.
 */
package com.valredex.sports.citypicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valredex.sports.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / district picker over the region list in assets (city_area.json): three
 * wheels, where turning one refills the wheels right of it. Built in code it only reads the list,
 * for area_my: every city of every province, each with its districts in Array.
 */
public class CityPicker extends LinearLayout {
	private static final String AREA_FILE = "city_area.json";

	/**
	 * This flat city list is filled in readAreas, so it is ready even when onFinishInflate never
	 * runs.
	 */
	public List<Cityinfo> area_my = new ArrayList<Cityinfo>();
	private List<Cityinfo> provinces = new ArrayList<Cityinfo>();
	private ScrollerNumberPicker provincePicker, cityPicker, countyPicker;
	/**
	 * All three indexes start at 0, matching setDefault(0) on each wheel.
	 */
	private int provinceIndex, cityIndex, countyIndex;

	public CityPicker(Context context) {
		super(context);
		readAreas();
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAreas();
	}

	/** An unreadable file leaves the lists empty. */
	private void readAreas() {
		try {
			String json = FileUtil.readAssets(getContext(), AREA_FILE);
			List<Cityinfo> list = new Gson().fromJson(json, new TypeToken<List<Cityinfo>>() {
			}.getType());
			// Gson returns null for empty input, in which case the initial empty list is kept.
			if (list != null) {
				provinces = list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < provinces.size(); i++) {
			// Only the second level is added; districts stay inside each city's own Array.
			area_my.addAll(provinces.get(i).Array);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
		provincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
		countyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);
		// The wheels are filled top-down: provinces first, then showCities fills the cities and
		// districts for index 0.
		provincePicker.setData(names(provinces));
		provincePicker.setDefault(0);
		showCities();

		provincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// Settling again on the same province keeps the chosen city and district; only a
				// change resets them.
				if (id != provinceIndex) {
					provinceIndex = id;
					showCities();
				}
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				if (id != cityIndex) {
					cityIndex = id;
					showCounties();
				}
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
		countyPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// The bottom wheel has nothing below it, so it only records the index.
				countyIndex = id;
			}

			@Override
			public void selecting(int id, String text) {
			}
		});
	}

	private void showCities() {
		cityIndex = 0;
		cityPicker.setData(names(children(province())));
		cityPicker.setDefault(0);
		showCounties();
	}

	private void showCounties() {
		countyIndex = 0;
		countyPicker.setData(names(children(city())));
		countyPicker.setDefault(0);
	}

	private Cityinfo province() {
		return at(provinces, provinceIndex);
	}

	private Cityinfo city() {
		return at(children(province()), cityIndex);
	}

	private Cityinfo county() {
		return at(children(city()), countyIndex);
	}

	private static List<Cityinfo> children(Cityinfo place) {
		// A fresh empty list for a null place or a missing Array lets names build an empty wheel.
		return place == null || place.Array == null ? new ArrayList<Cityinfo>() : place.Array;
	}

	private static Cityinfo at(List<Cityinfo> list, int index) {
		// An out-of-range index, such as 0 on an empty list, yields null instead of
		// IndexOutOfBoundsException.
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	private static ArrayList<String> names(List<Cityinfo> list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.get(i).getName());
		}
		return names;
	}

	/** The chosen places' names run together, e.g. "浙江省杭州市西湖区" (also used as an address). */
	public String getCity_string() {
		return name(province()) + name(city()) + name(county());
	}

	/** "province,city+district" of the chosen ids, e.g. "33,12177+330106"; a missing part is "". */
	public String getProvinceCityCountryID() {
		return id(province()) + "," + id(city()) + "+" + id(county());
	}

	private static String name(Cityinfo place) {
		// A null place becomes "", so a missing district simply drops off the end of
		// getCity_string.
		return place == null || place.getName() == null ? "" : place.getName();
	}

	private static String id(Cityinfo place) {
		return place == null || place.getId() == null ? "" : place.getId();
	}
}
