package com.intel.awareness.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action plugin that reads the current place from the hub's condition data and rebroadcasts it.
 */
public class PlaceActionPlugin extends ActionBase {
	private static final String TAG = "PlaceActionPlugin";
	public static final int PLUGIN_VERSION = 0;
	public static final String PARAM_KEY_VERSION = "key-version";
    private String mParameter;
    
    private HashMap<String,String> mPlacesMap;
    
    private boolean mIsRunning;

    public PlaceActionPlugin(){
    	// Maps the place value from the hub to the value sent in the broadcast. Hub values not in
    	// this map are ignored.
    	mPlacesMap=new HashMap<String,String>();
    	mPlacesMap.put("aware_place_office", "office");
    	mPlacesMap.put("aware_place_home", "home");
    	mPlacesMap.put("aware_place_outside", "outside");
    }
    private void broadCastPlace(String place_to_broadcast){
    	Intent i=new Intent("com.intel.aware.awareness.PLACE_CONTEXT_CHANGED");
    	i.putExtra("key_place", place_to_broadcast);
    	mContext.sendBroadcast(i);
    }

    public void takeAction() {
        // Nothing is done until both the condition handler and the context have been provided.
        if(null == mConditionHandler || null == mContext) {
            return;
        }
         
        ArrayList<String> mimeTypeList = new ArrayList<String>();
        mimeTypeList.add("aware/aware-place");
        ArrayList<Bundle> bundleList = mConditionHandler.getData(mSituationID, mimeTypeList);
        
        // Each bundle with a known place produces its own broadcast.
        for(Bundle bundle : bundleList ) {
        	String place_from_hub=bundle.getString("key_value");
        	Log.i(TAG, "take action "+place_from_hub);
        	if(mPlacesMap.get(place_from_hub)!=null){
        		broadCastPlace(mPlacesMap.get(place_from_hub));
        	}
        }
    }

    public void revokeAction() {
    }

    /**
     * Only sets the running flag, so activation always reports success.
     */
    public boolean active() {
        mIsRunning = true;
        return mIsRunning;
    }
    
    public boolean deActive() {
        mIsRunning = false;
        return true;
    }

    public String getParam() {
        return mParameter;  
    }

    public boolean isActive() {
        return mIsRunning;
    }
    
    /**
     * Every parameter is accepted and stored without being parsed.
     */
    public boolean setParam(String param) {
        mParameter = param;
        return true;  
    }

    public String getDescription() {
        return ("Control The Action When Place Switches");
    }

}
