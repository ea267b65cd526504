/*
 * Tracks whether the current time is inside a configured time window and reports entering and
 * leaving it through alarms. setParam parses a JSON string into the window's start and end times,
 * its date, its repeat mode and its weekday flags. active then turns these into concrete Calendar
 * instants via calNewAlarmTime and registers a receiver for two per-instance actions. It arms one
 * wake-up alarm at the start and one just past the end, and also listens for system clock changes.
 * On each end broadcast a repeating window is recomputed and re-armed, and deActive cancels the
 * alarms and unregisters both receivers. So setParam must run before active, and active before
 * deActive.
 */
package com.intel.awareness.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.intel.awareness.AwareHub.Plugin.StateBase;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class TimePeriodPlugin extends StateBase{
	private static final String TAG = "TimePeriodPlugin";
    public static final int RESULT_CODE_ADD = 1;
    public static final int RESULT_CODE_CANCLE = 2;
    // KEY IDs
    public static final String KEY_TYPE = "type";
    public static final String KEY_TOP = "top";
    public static final String KEY_BOTTOM = "bottom";
    public static final String KEY_VALUE = "value";
    public static final String KEY_REPEATTYPE = "repeattype";
    // VALUEs
    public static final String VALUE_BETWEEN = "between";
    public static final String VALUE_AFTER = "after";
    public static final String VALUE_BEFORE = "before";
    public static final String VALUE_REPEATNONE = "none";
    public static final String VALUE_REPEATEVERYDAY = "everyday";
    // Constants 
    public static final boolean REPEATTYPE_REPEAT = true;
    public static final boolean REPEATTYPE_SPECIFICDAY = false;
    public static final int TYPE_BETWEEN = 0;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_EVERYDAY = 1;
    /**
     * Start and end strings are expected in this hour:minute shape, because calNewAlarmTime splits
     * them on ':' and parses both parts as integers.
     */
    public static final String TIMEFORMATREPEAT = "HH:mm";
    
	// Plugin Parameter
	public static final int PLUGIN_VERSION = 1;
	// Parameter KEYs
	public static final String PARAM_KEY_VERSION = "key-version";
	public static final String PARAM_KEY_REPEATTYPE = "key-repeattype";
	public static final String PARAM_KEY_REPEATDAYS = "key-repeatdays";
	/**
	 * Length of mRepeatDays, one flag per weekday, indexed by Calendar.DAY_OF_WEEK minus one, so
	 * index 0 is Sunday.
	 */
	public static final int MAGIC_SEVEN = 7;
	// save plugin parameter
	private String mParam;
	private int mVersion;
	private String mDate = null;
	private boolean [] mRepeatDays = new boolean [MAGIC_SEVEN];
	private boolean mParameterSucceed = true;
	// calendar to record parameter
	private boolean mRepeatType;
	private int mType;
	/**
	 * Start and end of the current or next window, rewritten by calNewAlarmTime and compared
	 * against the clock by getState and both receivers.
	 */
	private Calendar mFromTime = Calendar.getInstance();
	private Calendar mToTime = Calendar.getInstance();
	/**
	 * Until castToTrigger is called, alarm broadcasts still reschedule the window but report
	 * nothing to the condition handler.
	 */
	private boolean mCastToTrigger = false;
	// BroadcastReceiver with Alarm
	private PendingIntent mSenderTin = null;
	private PendingIntent mSenderTout = null;
	private BroadcastReceiver mReceiver = null;
	private boolean mIsRunning = false;
	// Plugin return value
	private String mTimeFrom = null;
	private String mTimeTo = null;
	private IntentFilter mIntentFilterForTimeChange;
	private String mFilterIn = "com.intel.awareness.plugin.TimePeriodPlugin.in";
	private String mFilterOut = "com.intel.awareness.plugin.TimePeriodPlugin.out";
    // Re-schedules the alarms when the system time is changed
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.i(TAG, "onRecive in time change "+intent.toString());
            String action = intent.getAction();
            Log.i(TAG, "receive intent "+action);
			if(action.equals(Intent.ACTION_TIME_CHANGED))
			{
				// Both pending alarms are cancelled and rebuilt, because their trigger times were
				// computed against the old clock.
				AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				//cancel the existed alarm
				if(mSenderTin!=null){
					am.cancel(mSenderTin);
					mSenderTin = null;
				}
				if(mSenderTout!=null){
					am.cancel(mSenderTout);
					mSenderTout = null;
				}
				//re-register alarm
				String actionTin = mFilterIn;
				String actionTout = mFilterOut;
				Intent intentTin = new Intent(actionTin);
				Intent intentTout = new Intent(actionTout);
				mSenderTin = PendingIntent.getBroadcast(mContext, 0, intentTin, 0);
				mSenderTout = PendingIntent.getBroadcast(mContext,0, intentTout, 0);

				Calendar now = Calendar.getInstance();
				// The window is recomputed only when now lies outside it, so a window that is
				// still in progress keeps its instants.
				if(now.compareTo(mFromTime)<0 || now.compareTo(mToTime)>0){
					if(!calNewAlarmTime())
					{
						Log.e(TAG, "error returned by calNewAlarmTime ");
						return ;
					}
				}
				if(now.compareTo(mFromTime)>0 && now.compareTo(mToTime)<0)
				{
					// A trigger time of 1 ms is already in the past, so AlarmManager fires the
					// start alarm immediately, reporting that the window is current.
					am.set(AlarmManager.RTC_WAKEUP, 1, mSenderTin);
					am.set(AlarmManager.RTC_WAKEUP,(mToTime.getTimeInMillis()+1), mSenderTout);
					Log.i(TAG, "in");
				}
				else
				{
					if(now.compareTo(mFromTime)<0){
						// Before the window, the end action is broadcast at once so a listener
						// sees the outside state, and then both alarms are armed for the coming
						// window.
						mContext.sendBroadcast(new Intent(mFilterOut));
						am.set(AlarmManager.RTC_WAKEUP, mFromTime.getTimeInMillis(), mSenderTin);
						am.set(AlarmManager.RTC_WAKEUP,(mToTime.getTimeInMillis()+1), mSenderTout);
					}else{
						// After the window, which can remain after a non-repeating recomputation,
						// only the end alarm is fired immediately.
						am.set(AlarmManager.RTC_WAKEUP, 1, mSenderTout);
					}
					Log.i(TAG, "out");
				}
			}
			Log.i(TAG, "receive intent end"+intent.toString());
        }
    };

	
	@Override
	public String getParam() {
		return mParam;
	}

	@Override
	public boolean setParam(String param) {
	    boolean result;
		Log.i(TAG,"setparam" + param );
		// Null or empty input fails and marks the parameters as unusable, which stops active from
		// doing anything.
		if(param!=null && !param.isEmpty()){
			mParam = param;
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(mParam);
				mVersion = jsonObject.getInt(PARAM_KEY_VERSION);
				switch(mVersion){
					case PLUGIN_VERSION:{
						Log.i(TAG,"Parameter Version "+ PLUGIN_VERSION);
						// Version 1 returns its parser's result directly and leaves
						// mParameterSucceed unchanged; any other version number falls out of the
						// switch and is accepted.
						return setParamVersion1();
					}
				}
			}
			catch(JSONException e){
				mParameterSucceed = false;
				return false;
			}
			mParameterSucceed = true;
			result = true;
		}else{
			Log.i(TAG,"mParameterSucceed = false");
			mParameterSucceed = false;
			result = false;
		}
		return result;
	}
	
	private boolean setParamVersion1(){
		boolean result;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(mParam);
			// Fields are assigned one by one, so a missing key later in the object leaves the
			// earlier fields already updated when false is returned.
			mTimeFrom = jsonObject.getString(KEY_TOP);
			mType = jsonObject.getInt(KEY_TYPE);
			mDate = jsonObject.getString("key-date");
			mTimeTo = jsonObject.getString(KEY_BOTTOM);
			mRepeatType = jsonObject.getBoolean(PARAM_KEY_REPEATTYPE);
			// The array needs at least seven booleans; a shorter one throws JSONException and the
			// call returns false.
			JSONArray jsonArray = jsonObject.getJSONArray(PARAM_KEY_REPEATDAYS);
			for(int i = 0; i < mRepeatDays.length; i++)
			{
				boolean temper = jsonArray.getBoolean(i);
				mRepeatDays[i] = temper;
			}
			Log.i(TAG,"mRepeatType = "+mRepeatType+"mType = "+mType);
			result = true;
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
    /**
     * Returns false only when a time or date string is missing; any window type other than
     * TYPE_BETWEEN returns true with the instants unchanged.
     */
    private boolean calNewAlarmTime(){
        int year, month, day, week;

    	if(mType == TYPE_BETWEEN){
    		Log.i(TAG, "mType == TYPE_BETWEEN");
    	        Calendar nowC = Calendar.getInstance();
		        
    	        year = nowC.get(Calendar.YEAR);
    	        month = nowC.get(Calendar.MONTH);
    	        day = nowC.get(Calendar.DATE);
    	        week = nowC.get(Calendar.DAY_OF_WEEK);

    	        Log.i(TAG, "week "+week);
    			
    	        if(mTimeTo==null||mTimeFrom==null||mDate==null)
    	    	{
    	    		return false;
    	    	}
    	    	
    	    	String[] temp = mTimeTo.split(":");
    	        int toHour = Integer.parseInt(temp[0]);
    	        int toMinute = Integer.parseInt(temp[1]);
    	        temp = mTimeFrom.split(":");
    	        int fromHour = Integer.parseInt(temp[0]);
    	        int fromMinute = Integer.parseInt(temp[1]); 
    	    	if(mRepeatType == REPEATTYPE_REPEAT){
    	    				
    				setCalendarTime(mFromTime, year, month, day, fromHour, fromMinute);
    				setCalendarTime(mToTime, year, month, day, toHour, toMinute);
    				
    				// An end earlier than the start means the window crosses midnight, so the end
    				// moves to the next day: 22:00 to 06:00 ends tomorrow at 06:00.
    				if(mToTime.getTimeInMillis()<mFromTime.getTimeInMillis()){
    					setCalendarTime(mToTime,year, month, day+1, toHour, toMinute);
    				}
    				
    				int toDay = 0;
        	        Log.i(TAG, "mRepeatType == "+REPEATTYPE_REPEAT);
        	        do{
	    				// Walks forward from today to the first flagged weekday, at most eight
	    				// checks, with toDay counting days ahead.
	    				if(mRepeatDays[(week-1)%MAGIC_SEVEN]){
	    					if(toDay == 0){
	    						// Today is flagged but its window has already ended, so the search
	    						// continues from tomorrow. Trace for a Wednesday (week 4) with
	    						// Thursday unflagged and Friday flagged: index 4 is false, so
	    						// toDay becomes 2; index 5 is true, so the window moves to Friday.
	    						if(mToTime.compareTo(nowC)<=0){
	    							toDay = 1;
		    						while(!mRepeatDays[(week)%MAGIC_SEVEN]){
		    							week++;
		    							toDay++;
		    						}
	    						}
	    					}
	    	    	        Log.i(TAG, "toDay = "+toDay);
	    					// Day-of-month values past the month's end rely on Calendar's default
	    					// lenient mode, which rolls day 32 into the next month.
	    					setCalendarTime(mFromTime, year, month, day+toDay, fromHour, fromMinute);
	        				setCalendarTime(mToTime, year, month, day+toDay, toHour, toMinute);   
	        				if(mToTime.getTimeInMillis()<mFromTime.getTimeInMillis()){
	        					setCalendarTime(mToTime,year, month, day+toDay+1, toHour, toMinute);
	        				}
	        				break;
	    				}else{
	    					week++;
	    					toDay++;
	    				}
        	        }while(toDay<=MAGIC_SEVEN);
        	        // no repeat day selected
        	        if(toDay > MAGIC_SEVEN){
						mRepeatType = REPEATTYPE_SPECIFICDAY;
						return true;
        	        }
    	    	}
    	    	if(mRepeatType==REPEATTYPE_SPECIFICDAY){
    				String[] temp1 = mDate.split("-");
    				
    				Log.i(TAG, mDate );
    				year = Integer.parseInt(temp1[0]);
    				// Calendar months are zero-based, so a date part of 3 becomes index 2.
    				month = Integer.parseInt(temp1[1])-1;
    				day = Integer.parseInt(temp1[2]);
    				
    				setCalendarTime(mFromTime, year, month, day, fromHour, fromMinute);
    				setCalendarTime(mToTime, year, month, day, toHour, toMinute);
    				
    				if(mToTime.getTimeInMillis() < mFromTime.getTimeInMillis()){
    					setCalendarTime(mToTime,year, month, day+1, toHour, toMinute);
    				}
    	    	}
    	    	Log.i(TAG, "Time Period Set For " + mTimeFrom + "->" + mTimeTo + ", From: " + mFromTime.getTime().toString() + " To: " + mToTime.getTime().toString());
    	}			
    		   
        return true;
    }
    
	/**
	 * Seconds are zeroed but milliseconds are not touched, so they keep whatever value the
	 * Calendar already held.
	 */
	private void setCalendarTime(Calendar c, int year, int month, int day, int hour, int minute){
		Log.i(TAG, " "+year+" "+month+" "+day+" "+hour+" "+minute);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
	}
	
	@Override
	public boolean active() {
		if(mParameterSucceed)
		{
			// Make the alarm actions unique per instance
			mFilterIn += this.hashCode();
			mFilterOut += this.hashCode();
	        Log.i(TAG, "IN is "+mFilterIn+" OUT is "+mFilterOut);
	        
	        // Register a Broadcast to receive the action when time is UP
			if(calNewAlarmTime()){
				mIsRunning = true;
				
				// new broadcast when the alarm goes off
				mReceiver = new BroadcastReceiver(){
						@Override
	    				public void onReceive(Context context, Intent intent){
							String action = intent.getAction();
							Log.i(TAG, "onReceive "+action);
							// States are not reported until castToTrigger() has been called.
							if(mFilterIn.equals(action) && mCastToTrigger==true){
								if(mConditionHandler != null)
					                mConditionHandler.handleState(mInstanceID, true);
							}else if(mFilterOut.equals(action)){
								if(mConditionHandler != null && mCastToTrigger==true)
					                mConditionHandler.handleState(mInstanceID, false);
								// Only a repeating window is re-armed when it ends; a one-off
								// window stays idle after its end.
								if(mRepeatType){
									if(calNewAlarmTime()){
										final String actionTin = mFilterIn;
										final String actionTout = mFilterOut;
										final Intent intentTin = new Intent(actionTin);
										final Intent intentTout = new Intent(actionTout);
										// Each action gets its own PendingIntent, since Intents
										// with different actions are distinct even with the same
										// request code 0.
										mSenderTin = PendingIntent.getBroadcast(mContext, 0, intentTin, 0);
										mSenderTout = PendingIntent.getBroadcast(mContext,0, intentTout, 0);
										AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
										am.set(AlarmManager.RTC_WAKEUP, mFromTime.getTimeInMillis(), mSenderTin);
										Log.i(TAG, "mFromTime.getTimeInMillis()"+mFromTime.getTimeInMillis());
										am.set(AlarmManager.RTC_WAKEUP, (mToTime.getTimeInMillis()+1), mSenderTout);
										Log.i(TAG, "mToTime.getTimeInMillis()"+mToTime.getTimeInMillis());
									}
								}
							}
	    				}
	    		};
				
		        // Register the broadcast to Android system
				String actionTin = mFilterIn;
				String actionTout = mFilterOut;
		        IntentFilter intentFilter = new IntentFilter();
			    intentFilter.addAction(actionTin);
			    intentFilter.addAction(actionTout);
			    mContext.registerReceiver(mReceiver, intentFilter);
			    
			    // Set a new timer to let the BroadcastReceiver know when the moment comes
			    final Intent intentTin = new Intent(actionTin);
				final Intent intentTout = new Intent(actionTout);
				mSenderTin = PendingIntent.getBroadcast(mContext, 0, intentTin, 0);
				mSenderTout = PendingIntent.getBroadcast(mContext,0, intentTout, 0);
				AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, mFromTime.getTimeInMillis(), mSenderTin);
				Log.i(TAG, "mFromTime.getTimeInMillis()"+mFromTime.getTimeInMillis());
				// The end alarm is set one millisecond past mToTime, so it fires after the
				// window's last instant rather than on it.
				am.set(AlarmManager.RTC_WAKEUP, (mToTime.getTimeInMillis()+1), mSenderTout);
				Log.i(TAG, "mToTime.getTimeInMillis()"+mToTime.getTimeInMillis());
				
				// Listen for system time changes
				mIntentFilterForTimeChange = new IntentFilter();
				mIntentFilterForTimeChange.addAction(Intent.ACTION_TIME_CHANGED);
				mContext.registerReceiver(mTimeChangedReceiver, mIntentFilterForTimeChange);
			    
			    return true;
			}
	        
		}
		return false;
	}
	@Override
	public boolean deActive() {
		if(mSenderTin!=null){
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(mSenderTin);
			mSenderTin = null;
		}
		if(mSenderTout!=null){
			AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			am.cancel(mSenderTout);
			mSenderTout = null;
		}
		mContext.unregisterReceiver(mReceiver);
		mContext.unregisterReceiver(mTimeChangedReceiver);
		mIsRunning = false;
		return true;
	}

	@Override
	public boolean isActive() {
		return mIsRunning;
	}

	@Override
	public boolean getState() {
		Calendar now = Calendar.getInstance();
		Log.i(TAG, "getState, Now is " + now.getTime().toString() + " Comparing to " + mFromTime.getTime().toString()+"<->"+mToTime.getTime().toString());
		// Both boundaries count as outside: at exactly mFromTime or mToTime this returns false.
		if(now.compareTo(mFromTime)<=0 || now.compareTo(mToTime)>=0){
			return false;
		}
		return true;
	}

	@Override
	public boolean castToTrigger() {
		Log.i(TAG, "mCastToTrigger = true;");
		mCastToTrigger = true;
		return mCastToTrigger;
	}

	@Override
	public String getDescription() {
	    // Uses the raw start and end strings, so it shows "null" before setParam has succeeded.
	    return "from " + mTimeFrom + " to " + mTimeTo ;
	}

}
