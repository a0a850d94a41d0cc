/*
 * Turns a list of sports categories into the string lists that the picker columns show. getAll
 * flattens every category's sub-events into parallel name and ID lists. getEventList and
 * getSportEventList clear and refill reusable lists on each call and return the same list objects,
 * so a caller holding an earlier result sees it change.
 */
package com.valredex.sports.citypicker;

import android.content.Context;

import com.valredex.sports.entity.SportsCategory;

import java.util.ArrayList;
import java.util.List;

public class SportUtil {
    private ArrayList<String> EventList = new ArrayList<String>();          //保存类别list
    private ArrayList<String> SportEventList = new ArrayList<String>();     //保存子类list
    public ArrayList<String> EventID = new ArrayList<String>();
    /**
     * Kept index-aligned with SportEventList: entry i is the ID of the sub-event named at position
     * i.
     */
    public  ArrayList<String> SportEventIDList = new ArrayList<String>();         
    public ArrayList<String> sportsEventAll = new ArrayList<String>();
    public ArrayList<String> sportsEventIDAll = new ArrayList<String>();

    public static SportUtil model;
    private Context context;

    private SportUtil() {
    }

    public SportUtil(List<SportsCategory> sportHashMap){
                getAll(sportHashMap);
    }   

    /**
     * Skips categories whose SportsEventsInfo is null. Example: category A with a1 and a2, then
     * category C with c1, gives names [a1, a2, c1] and their IDs in the same order. The lists are
     * appended to and never cleared, so a second call duplicates entries. Any exception ends the
     * walk and keeps whatever was added so far.
     */
    public void getAll(List<SportsCategory> sportHashMap) {
        try {
            for (int i = 0; i < sportHashMap.size(); i++) {
                List<SportsCategory> sp = sportHashMap.get(i).SportsEventsInfo;
                if (sp == null) {
                    continue;
                }
                for (int j = 0; j < sp.size(); j++) {
                    sportsEventAll.add( sp.get(j).SportsEvents);
                    sportsEventIDAll.add(sp.get(j).SportsEventsID);
                }
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<String> getSportsEventAll(){
        return sportsEventAll;
    }

    public ArrayList<String> getSportsEventIDAll(){
        return sportsEventIDAll;
    }

    /**
     * Creates the instance lazily with the private constructor, so its lists start empty until a
     * getter fills them.
     */
    public static SportUtil getSingleton() {

        if (model == null) {
            model = new SportUtil();
        }
        return model;
    }

    public ArrayList<String> getEventList(List<SportsCategory> sportHashMap) {
        if (EventID.size() > 0) {
            EventID.clear();
        }
        if (EventList.size() > 0) {
            EventList.clear();
        }

        for (int i = 0; i < sportHashMap.size(); i++) {
            EventList.add(sportHashMap.get(i).Event);
        }
        return EventList;
    }

    /**
     * provicecode is a category index. An index outside the list throws IndexOutOfBoundsException,
     * and a category with null SportsEventsInfo throws NullPointerException, whereas getAll skips
     * such a category.
     */
    public ArrayList<String> getSportEventList(List<SportsCategory> sportHashMap, int provicecode) {
        if (SportEventIDList.size() > 0) {
            SportEventIDList.clear();;
        }
        if (SportEventList.size() > 0) {
            SportEventList.clear();
        }
        for (int i = 0; i < sportHashMap.get(provicecode).SportsEventsInfo.size(); i++) {
            SportEventList.add(sportHashMap.get(provicecode).SportsEventsInfo.get(i).SportsEvents);
            SportEventIDList.add(sportHashMap.get(provicecode).SportsEventsInfo.get(i).SportsEventsID);
        }
        return SportEventList;
    }

}
