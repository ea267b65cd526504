/*
 * Reads app usage from UsageStatsManager and compares it with snapshots kept in the historical
 * store. queryAll folds the daily stats into one entry per package, and updateAll turns that into
 * a JSON array string. getDiff parses the last stored "all" and scene records, adds the growth
 * since the "all" snapshot to the scene's counts, and reports whether the four packages with the
 * highest counts changed. Snapshots travel as JSON arrays of objects with keys pm, count and time.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.usage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import com.intel.aware.csp.historical.api.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageQuery {
    private final static String TAG = "UsageJavaSource";
    private final static String LAUNCH_DESKTOP = "com.android.launcher";
    private Context mContext = null;
    private static final int TOP_NUM = 4;

    public UsageQuery(Context context) {
        mContext = context;
    }

    /**
     * Asks for daily buckets from time 0 to Long.MAX_VALUE, i.e. everything the service keeps, and
     * merges them by package. mLaunchCount grows by one per bucket for that package, not per
     * launch, and mUsageTime adds each bucket's last minus first timestamp. For example, two
     * buckets for one package spanning 1000 and 500 ms give count 2, time 1500. Returns null when
     * the service gives null.
     */
    private ArrayList<MyUsage> queryAll() {
        List<UsageStats> queryStats = null;
        UsageStatsManager mUsageStatsManager = null;
        mUsageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        queryStats = mUsageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, 0, Long.MAX_VALUE);
        if (queryStats != null) {
            Log.d(TAG, String.format("usage stats queried %d", queryStats.size()));

            HashMap<String, MyUsage> tmp = new HashMap<>();

            ArrayList<MyUsage> ret;
            for (UsageStats stats : queryStats)
            {
                if (tmp.get(stats.getPackageName()) == null) {
                    MyUsage myStats = new MyUsage();
                    myStats.mPackageName = stats.getPackageName();
                    tmp.put(stats.getPackageName(), myStats);
                }
                MyUsage myunsage = tmp.get(stats.getPackageName());
                if (myunsage == null) {
                    ret = new ArrayList<>();
                    return ret;
                }
                else {
                    myunsage.mLaunchCount++;
                    myunsage.mUsageTime += (stats.getLastTimeStamp() - stats.getFirstTimeStamp());
                }
            }
            ret = new ArrayList<>();
            ret.addAll(tmp.values());
            Log.d(TAG, String.format("usage stats %d pack", ret.size()));
            return ret;
        } else {
            Log.w(TAG, "usage stats queried from system is null");
        }
        return null;
    }

    // current usage of all packages as JSON, or null if none
    public String updateAll() {
        ArrayList<MyUsage> tmp = queryAll();
        return myUsageToJson(tmp);

    }
    // get the diff between the history data and current data
    public boolean getDiff(ItemList historicListAll, ItemList listSingle, StringBuffer sb) {
        boolean ret = false;
        ArrayList<MyUsage> allList = getUsageList(historicListAll);
        if (allList != null && allList.size() > 0) {
                ArrayList<MyUsage> singleList = getUsageList(listSingle);
                if (singleList == null)
                    singleList = new ArrayList<>();
                ArrayList<MyUsage> newlist = updateList(allList, singleList);
                if (newlist.size() > 0)
                    sb.append(myUsageToJson(newlist));
                else
                    return false;
                ret = isMostedVisitedChanged(newlist, singleList);
        }
        return ret;
    }
    //update the new count in each list
    private ArrayList<MyUsage> updateList(ArrayList<MyUsage> allList, ArrayList<MyUsage> singleList) {
        Iterator iterator;
        ArrayList<MyUsage> newList = new ArrayList<>();

        ArrayList<MyUsage> currentList = queryAll();
        if (currentList == null || currentList.size() == 0) {
            return newList;
        }
        iterator = singleList.iterator();
        while(iterator.hasNext()) {
            MyUsage tmp = (MyUsage) iterator.next();
            MyUsage obj = new MyUsage(tmp);
            newList.add(obj);
        }
        for(int i = 0; i < currentList.size(); i++) {
            int j;
            MyUsage pktmp = currentList.get(i);
            for(j = 0; j < allList.size(); j++) {
                MyUsage alltmp = allList.get(j);
                if (alltmp.mPackageName.equals(pktmp.mPackageName)) {

                    Log.d(TAG, "found in all list");
                    // Packages whose count and time have not grown are skipped, and the break
                    // stops the search at the first name match, leaving j below allList.size().
                    if (alltmp.mLaunchCount < pktmp.mLaunchCount || alltmp.mUsageTime < pktmp.mUsageTime) {
                        int m;
                        Log.d(TAG, "found in all list and need update");
                        for(m = 0; m < newList.size();m++) {
                            Log.d(TAG, "found in single list and need update");
                            MyUsage singletmp = newList.get(m);
                            if (singletmp.mPackageName.equals(pktmp.mPackageName)) {
                                singletmp.mLaunchCount += (pktmp.mLaunchCount - alltmp.mLaunchCount);
                                singletmp.mUsageTime += (pktmp.mUsageTime - alltmp.mUsageTime);
                                break;
                            }
                        }
                        if (m == newList.size()) {
                            Log.d(TAG, "not found in single list add it");
                            MyUsage tmp = new MyUsage();
                            tmp.mPackageName = alltmp.mPackageName;
                            tmp.mLaunchCount = pktmp.mLaunchCount - alltmp.mLaunchCount;
                            tmp.mUsageTime = pktmp.mUsageTime - alltmp.mUsageTime;
                            newList.add(tmp);
                        }
                    }
                    break;
                }
                else {
                    continue;
                }
            }
            // j reaching the end means no package in the snapshot matched, so the package is new
            // since the last "all" record.
            if (j == allList.size()) {
                //not find in allList
                Log.i(TAG, "not found in all list, check single list");
                boolean isInSingleList = false;
                iterator = newList.iterator();
                while (iterator.hasNext()) {
                    MyUsage tmp = (MyUsage)iterator.next();
                    if (tmp.mPackageName.equals(pktmp.mPackageName)) {
                        Log.i(TAG, "found in single list");
                        tmp.mLaunchCount += pktmp.mLaunchCount;
                        tmp.mUsageTime += pktmp.mUsageTime;
                        isInSingleList = true;
                        break;
                    }
                }
                if (!isInSingleList) {
                    Log.e(TAG, "add to tmp");
                    MyUsage tmp = new MyUsage(pktmp);
                    newList.add(tmp);
                }
                Log.d(TAG, "add firsted use application");
            }
        }
        return newList;
    }

    // whether need to update
    private boolean isMostedVisitedChanged(ArrayList<MyUsage> newList, ArrayList<MyUsage> priorList) {
        ArrayList<String> now = getMostVisited(newList);
        ArrayList<String> old = getMostVisited(priorList);
        Log.e(TAG,"new top list size: " +now.size());
        int newSize = now.size();
        int oldSize = old.size();
        if (newSize == 0)
            return false;
        else if (newSize == oldSize) {
            for (int i = 0; i < newSize; i++)
                if (!old.remove(now.get(i))) //there has some application name not equal
                    return true;
            return false;
        }
        else if (newSize < oldSize) {
            Log.e(TAG, "reset before");
            return true;
        }
        return true;
    }

    // get the top four mostly count application name
    private ArrayList<String> getMostVisited(ArrayList<MyUsage> list) {
        ArrayList<MyUsage> bak = null;
        ArrayList<String> ret = new ArrayList<>();
        bak = new ArrayList<>();
        if (list != null) {
            for (MyUsage tmp : list) {
                MyUsage obj = new MyUsage(tmp);
                bak.add(obj);
            }
            int sortNum;
            int size = bak.size();
            if (size < TOP_NUM)
                sortNum = size;
            else
                sortNum = TOP_NUM;
            for(int i = 0; i < sortNum; i++) {
                int max = bak.get(0).mLaunchCount;
                int index = 0;
                for(int j =0; j < bak.size();j++) {
                    if(bak.get(j).mLaunchCount > max) {
                        max = bak.get(j).mLaunchCount;
                        index = j;
                    }
                }
                ret.add(bak.get(index).mPackageName);
                MyUsage tmp = bak.remove(index);
                if (tmp != null)
                    Log.e(TAG, "remove failed" + tmp.mPackageName);
            }
        }
        return ret;
    }


    // parse the latest stored entry of the list
    private ArrayList<MyUsage> getUsageList(ItemList historylist) {
        ArrayList<MyUsage> ret = null;
        ItemList list = historylist;
        if (list != null && list.count() > 0) {
            ret = new ArrayList<MyUsage>();
            int i = list.count() - 1;
            ret = jsonToMyUsage(list.at(i).getValue());
            return ret;
        }
        return null;
    }
    /**
     * Expects an object whose "usage" value is a string holding the array written by
     * myUsageToJson, as HistoricDataQuery.wrapperValue stores it; any missing key or wrong type
     * returns null.
     */
    private  ArrayList<MyUsage> jsonToMyUsage(String obj) {
        ArrayList<MyUsage> ret = new ArrayList<>();
        JSONObject jobj;
        try {
            jobj = new JSONObject(obj);
            JSONArray jarr = new JSONArray(jobj.getString("usage"));
            for (int i = 0;i < jarr.length(); i++) {
                MyUsage tmp = new MyUsage();
                JSONObject jx = (JSONObject) jarr.get(i);
                tmp.mPackageName = jx.getString("pm");
                tmp.mLaunchCount = jx.getInt("count");
                tmp.mUsageTime = jx.getLong("time");
                ret.add(tmp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }
    /**
     * Per-package totals; the copy constructor is used wherever lists are changed, so parsed
     * snapshots are not altered.
     */
    private  class MyUsage {
        public MyUsage() {
            mPackageName = null;
            mLaunchCount = 0;
            mUsageTime = 0;
        }
        public MyUsage(MyUsage obj) {
            mPackageName = obj.mPackageName;
            mLaunchCount = obj.mLaunchCount;
            mUsageTime = obj.mUsageTime;
        }
        public String mPackageName;
        public int mLaunchCount;
        public long mUsageTime;
    }



    /**
     * Returns the bare array string, e.g. [{"pm":"a","count":2,"time":1500}], and null for null or
     * empty input, which is why updateAll may return null.
     */
    private String myUsageToJson(ArrayList<MyUsage> obj) {
        String ret;

        if (obj == null || obj.size() == 0)
            return null;

        JSONObject jobj = new JSONObject();
        JSONArray jarra = new JSONArray();
        int i = 0;
        try {
            for(; i < obj.size(); i++ ) {
                JSONObject jx = new JSONObject();
                jx.put("pm", obj.get(i).mPackageName);
                jx.put("count", obj.get(i).mLaunchCount);
                jx.put("time", obj.get(i).mUsageTime);
                jarra.put(jx);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        ret = jarra.toString();

        return ret;
    }
}
