/*
 * Turns flick gestures reported by a "Flick" data looper into trigger events for the gestures the
 * user picked. setParam parses the user's JSON into the level index, the gesture list, a
 * description and a classMask sum. Those fields are then read by startDataLooper when active
 * builds the looper option, and by isGestureRegistered when data arrives, so setParam should run
 * before active. The callback maps each numeric flick code to a name and passes it to
 * itemReceived. For a configured gesture, itemReceived posts a bundle to the condition handler and
 * then fires the trigger. deActive stops the looper.
 */
package com.intel.awareness.plugin;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.TriggerBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GesturePlugin is a user defined trigger plugin based on flick gestures.
 * A data looper reports flick gestures; when a reported gesture is one of
 * the gestures configured by the user, the trigger fires and the gesture
 * data is posted to the condition handler.
 */

public class GesturePlugin extends TriggerBase {

   /**
    * Maps the UI level index to the looper's level string, from index 0 → "5" through 5 → "0" to
    * 10 → "-5". mSelectedLevel indexes it directly, so it must be -1 (no option) or 0..10.
    */
   private static final String[] LEVELVALUE = {
      "5",
      "4",
      "3",
      "2",
      "1",
      "0",
      "-1",
      "-2",
      "-3",
      "-4",
      "-5"
   };

   private static final String TAG = "GesturePlugin";
   /** plugin version */
   static final public int PLUGIN_VERSION = 1;

   /** definition for Json member key name*/
   static final public String PARAM_KEY_VERSION = "version";
   static final public String PARAM_KEY_NAME = "gestureflick";
   static final public String LEVELNUMBER = "current level number";
   static final public String LEVELNAME = "current level name";
   static final private String LEVEL = "level";
   static final private String CONTINUOUS = "continuous";
   static final private String MASK="classMask";

   static final public String PARAM_KEY_VALUE = "value";
   private static final String LEVELPOSITIVEFIVE = "5";
   private static final String LEVELPOSITIVEFOUR = "4";
   private static final String LEVELPOSITIVETHREE = "3";
   private static final String LEVELPOSITIVETWO = "2";
   private static final String LEVELPOSITIVEONE = "1";
   private static final String LEVELZERO = "0";
   private static final String LEVELNEGATIVEONE = "-1";
   private static final String LEVELNEGATIVETWO = "-2";
   private static final String LEVELNEGATIVETHREE = "-3";
   private static final String LEVELNEGATIVEFOUR = "-4";
   private static final String LEVELNEGATIVEFIVE = "-5";

   /**
    * These are distinct powers of two, so summing the bits of the selected gestures gives a
    * classMask in which each gesture owns one bit.
    */
   private static final int NUMBERONE = 1;
   private static final int NUMBERTWO = 2;
   private static final int NUMBERFOUR = 4;
   private static final int NUMBEREIGHT = 8;
   private static final int NUMBERSIXTEEN = 16;
   private static final int NUMBERTIRTYTWO = 32;


   private JSONArray mGestureTypeList = null;
   private boolean mIsRunning = false;
   private String mLastGesture = "none";
   private String mDescriptionStr = "";
   private String mParameter = null;
   private int mSelectedLevel = -1;
   /**
    * This is the classMask sent to the looper. It is rebuilt by setParam from the mSmap bits of
    * the configured gestures.
    */
   private int mSum=0;
   private Map<String, Integer> mSmap = null;

   private DataLooper mGestureFlickDataLooper = DataLooper.create("Flick");

   /**
    * Content other than the six flick names leaves key_value unset, so the bundle carries only the
    * mime type.
    */
   void  postData(String content) {
      Bundle b = new Bundle();
      b.putString("key_mime_type", "aware/gesture-flick");
      if ("DownFlick".equals(content))
         b.putString("key_value", "gesture_flick_downflick");
      else if ("LeftFlick".equals(content))
         b.putString("key_value", "gesture_flick_leftflick");
      else if ("LeftFlickTwice".equals(content))
         b.putString("key_value", "gesture_flick_leftflicktwice");
      else if ("RightFlick".equals(content))
         b.putString("key_value", "gesture_flick_rightflick");
      else if ("RightFlickTwice".equals(content))
         b.putString("key_value", "gesture_flick_rightflicktwice");
      else if("UpFlick".equals(content))
         b.putString("key_value", "gesture_flick_upflick");

      // Without a condition handler, the bundle is built and then dropped.
      if (mConditionHandler != null) {
         mConditionHandler.postData(b, mSituationID, mInstanceID);
      }
   }


   private void updatemapnumber(){
            Log.i(TAG, "********************2");
            mSmap = new HashMap<String,Integer>();
            // Each key ends in a space, and setParam looks keys up with the untrimmed configured
            // name. A gesture therefore adds its bit only when its configured name carries that
            // same trailing space. For example, "LeftFlick " plus "UpFlick " gives mSum = 1 + 4 =
            // 5.
            mSmap.put("LeftFlick ",NUMBERONE);
            mSmap.put("RightFlick ",NUMBERTWO);
            mSmap.put("UpFlick ",NUMBERFOUR);
            mSmap.put("DownFlick ",NUMBEREIGHT);
            mSmap.put("LeftFlickTwice ",NUMBERSIXTEEN);
            mSmap.put("RightFlickTwice ",NUMBERTIRTYTWO);
   }


   /**
    * when change the parameters of gestureplugin setting, this active function
    * will start the data looper. The data looper will monitor the data from
    * context manager. If the state match the gesture type, the condition
    * handle will post a message to post the state data to system handle
    *
    * @see com.intel.awareness.AwareHub.Plugin.IPlugin
    * @return true when data looper register successfully
    */
   @Override
   public boolean active() {
      boolean ret = true;
      // Once the plugin is running, further calls return true without restarting the looper.
      if (!mIsRunning) {
         Log.i(TAG, "active");
         Log.i(TAG, "the mSelectedLevel is " + mSelectedLevel);
         if(startDataLooper()){
              mIsRunning = true;
         }
         Log.i(TAG, "active done " + mIsRunning);
         ret = mIsRunning;
      }
      return ret;
   }

   @Override
   public boolean deActive() {
      Log.i(TAG, "DeActive!!!");
      boolean ret = true;
      if (mIsRunning) {
         // If stopping fails, mIsRunning stays true and deActive returns false, which tells the
         // caller the plugin is still active.
         if(unregisterGestureContextSource()){
            Log.i(TAG, "Start to unregisterRestart");
            unregisterRestart();
            mIsRunning = false;
         }
         Log.i(TAG, "End of deActive");
         if(mIsRunning == true){
            ret = false;
         }
      }
      return ret;
   }

   /**
    * get the parameter information for the gestureplugin
    *
    * @see com.intel.awareness.AwareHub.Plugin.IPlugin
    */

   @Override
   public String getParam() {
      return mParameter;
   }

   /**
    * get the description of gesture plugin, this string will be shown in the
    * main screen of plugin
    *
    * @see com.intel.awareness.AwareHub.Plugin.IPlugin
    */

   @Override
   public String getDescription() {
      return mDescriptionStr;
   }

   /**
    * Helper function to get active status for gesture plugin
    *
    * @see com.intel.awareness.AwareHub.Plugin.IPlugin
    */
   @Override
   public boolean isActive() {
      return mIsRunning;
   }

   /**
    * set the parameter for the gestureplugin This is the interface between
    * the client and plugin for ui confeguration. The selected level and the
    * selected gestures are read from the setting info.
    *
    * @see com.intel.awareness.AwareHub.Plugin.IPlugin
    */
  @Override
   public boolean setParam(String params) {
      boolean ret = false;
      updatemapnumber();
      // updatemapnumber runs first, so mSmap is always built. A null or empty params string
      // returns false and keeps the previous configuration.
      if ((mSmap != null) && (params != null) && (!params.isEmpty())) {
         try {
            JSONObject jsonObj = new JSONObject(params);
            // optInt returns 0 when the key is absent, so a configuration without a level selects
            // index 0 ("5"), not -1.
            mSelectedLevel = jsonObj.optInt(LEVELNUMBER);
            // A missing "value" array throws here and setParam returns false. mSelectedLevel has
            // already been overwritten by then, while the other fields keep their old values.
            mGestureTypeList = jsonObj.getJSONArray(PARAM_KEY_VALUE);
            mDescriptionStr = "";
            // Resetting the description and mask keeps a repeated setParam from adding onto the
            // previous gesture set.
            mSum = 0;
            for (int idx = 0; idx < mGestureTypeList.length(); idx++) {
               // Each name is appended with a space and the level name follows. For example, names
               // LeftFlick and UpFlick with level name "3" give "LeftFlick UpFlick 3".
               mDescriptionStr += mGestureTypeList.getJSONObject(idx).get(PARAM_KEY_NAME) + " ";
               Integer temp = mSmap.get(mGestureTypeList.getJSONObject(idx).get(PARAM_KEY_NAME));
               if(temp != null){
                  mSum += temp.intValue();
               }
            }
            // get the name of key number
            String keyName = jsonObj.optString(LEVELNAME, "0");
            mDescriptionStr += keyName;
            // params is kept verbatim for getParam, and only after the whole string has parsed.
            mParameter = params;
            ret = true;
         } catch (JSONException e1) {
            e1.printStackTrace();
            Log.e(TAG, "Exception: " + e1.getMessage());
         }
      }
      return ret;
   }

   private boolean startDataLooper(){
      boolean result = false;
      String option = "";
      // With level -1 the option stays empty, so the looper starts without level or mask. With
      // level 2 and mSum 5 the option becomes {"level":3,"classMask":5,"continuous":1}.
      if(mSelectedLevel != -1){
         option = "{\"level\":" + LEVELVALUE[mSelectedLevel] + "," + "\"classMask\":"+ String.valueOf(mSum)+","+ "\"continuous\":1}";
         Log.i(TAG, "********************** :" + option);
      }

      // Any exception from start yields false, so active leaves mIsRunning false and reports
      // failure.
      try {
        mGestureFlickDataLooper.start(mContext, mCallback, option);
        result = true;
      } catch (Exception e) {
         Log.i(TAG, "Satrt data looper failed");
      }
      return result;
   }

   private boolean unregisterGestureContextSource(){
      boolean ret = true;
      mGestureFlickDataLooper.stop();
      return ret;
   }

   /**
    * Only onData acts. Start, stop and error notifications are ignored.
    */
   private IDataLooper.Callback mCallback = new IDataLooper.Callback() {
         @Override
         public void onStarted(IDataLooper looper)
               throws Exception {
         }
         @Override
         public void onStopped(IDataLooper looper)
               throws Exception {
         }
         @Override
         public void onError(IDataLooper looper, String s)
               throws Exception {
         }
         @Override
         public void onData(IDataLooper looper, String json)
              throws Exception {
            JsonParser parser = new JsonParser();
            JsonObject jdata = parser.parse(json).getAsJsonObject();
            JsonObject jvalue = jdata.get("value").getAsJsonObject();
            // The flick code indexes the name table, with 0 meaning "NoFlick". Replacing the
            // object under "value" with the name string lets itemReceived read "value" as a plain
            // string.
            int index = jvalue.get("flick").getAsInt();
            String[] svals = {"NoFlick","LeftFlick","RightFlick","UpFlick","DownFlick","LeftFlickTwice","RightFlickTwice"};
            jdata.remove("value");
            jdata.add("value", new JsonPrimitive(svals[index]));
            itemReceived(jdata.toString());


         }
   };


   /**
    * this handler will dispatch the post message
    * and process the data of the message
    */
   public void itemReceived(String dataList){
      String value = dataList;
      try {
         String currentGesture = new JSONObject(value).getString(PARAM_KEY_VALUE);
         // "none" passes only when the last gesture was also "none". Names from the callback never
         // equal "none" (it sends "NoFlick"), so callback data always passes on to the
         // registration check.
         if(mLastGesture.equals(currentGesture) || (!currentGesture.equals("none"))){
            mLastGesture = currentGesture;
            if (isGestureRegistered(currentGesture)) {
               // The gesture bundle is posted before handleTrigger, so the data is queued when the
               // trigger fires.
               postData(currentGesture);
               if(mConditionHandler!=null){
               mConditionHandler.handleTrigger(mInstanceID);
               }
            }
         }

      } catch (JSONException e1) {
         e1.printStackTrace();
         Log.e(TAG, "Exception: " + e1.getMessage());
      }
   }


   private boolean isGestureRegistered(String gestureValue){
      boolean ret = false;
      Log.i(TAG, "reported gestureValue:    <" + gestureValue + ">");
      if (mGestureTypeList != null) {
         for (int idx = 0; idx < mGestureTypeList.length(); idx++) {
            // Null entries are skipped, and an entry that fails to parse is logged and skipped
            // instead of ending the search.
            if (!mGestureTypeList.isNull(idx)) {
               try {
                  // Trimming lets a configured name such as "LeftFlick " match the reported
                  // "LeftFlick".
                  String target = mGestureTypeList.getJSONObject(idx).get(PARAM_KEY_NAME).toString().trim();
                  Log.i(TAG, "pre-defined gesture[" + idx + "]:    <" + target + ">");
                  if (gestureValue.equals(target)) {
                     return true;
                  }
               } catch (JSONException e) {
                  e.printStackTrace();
                  Log.e(TAG, "Exception :" + e.getMessage());
               }
            }
         }
      }
      return ret;
   }
}
