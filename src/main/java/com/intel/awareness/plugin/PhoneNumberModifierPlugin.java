/*
 * Turns gestures into a phone number and dials it. Once takeAction arms it, three gesture data
 * loopers (ear touch, flick and glyph) deliver events to mCallback, which replaces each event's
 * numeric value with a gesture name and passes the JSON to itemReceived. itemReceived appends a
 * digit for number glyphs, drops the last digit on a left flick and places the call on an ear
 * touch, then shows the current number in the dialer through an ITelephony handle obtained by
 * reflection. active() must succeed first, since it sets up that handle, the glyph map and
 * text-to-speech; revokeAction and deActive stop the loopers again.
 */
package com.intel.awareness.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.intel.aware.csp.datalooper.IDataLooper;
import com.intel.aware.csp.datalooper.v2.DataLooper;
import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberModifierPlugin extends ActionBase{
	private static final String TAG ="PhoneNumberModifierPlugin";	
	
	public static final int PLUGIN_VERSION = 2;		
	
    public static final String PARAM_KEY_VERSION = "version";
    public static final String PARAM_KEY_NAME_TERMINAL = "face";
    public static final String PARAM_KEY_VALUE_TERMINAL = "value";
    public static final String PARAM_KEY_NAME_GESTURE = "gesture";
    public static final String PARAM_KEY_VALUE_GESTURE = "value";
	public static final String CHECKBOX = "Check Box";
    /**
     * Placeholder dialed when a session starts or after the last digit is deleted; itemReceived
     * empties it before adding digits.
     */
    private static final String DEFAULT_NUMBER = "+";
    private static final String GESTUREEARTOUCH ="EarTouch";
    private static final String GESTURELEFTFLICK = "LeftFlick";
    
    private static final String TTS_ONE = "one";
    private static final String TTS_TWO = "two";
    private static final String TTS_THREE = "three";
    private static final String TTS_FOUR = "four";
    private static final String TTS_FIVE = "five";
    private static final String TTS_SIX = "six";
    private static final String TTS_SEVEN = "seven";
    private static final String TTS_EIGHT = "eight";
    private static final String TTS_NINE = "nine";
    private static final String TTS_ZERO = "zero";
    private static final String TTS_DELETE = "delete one number";
    private static final String TTS_REMIND = "start dialing";
    private static final String TTS_INSTRUCTIONSPEAK = "start dialing, input number by gesture, delete by left flick, call number by ear touch, only gesture input number can be called";
  //Option for DataLooper
    private static final String OPTION = "{\"classMask\":65535}";
	/**
	 * Length of the feedback vibration for each ear touch, left flick or digit glyph.
	 */
	private static final int VIBRATION_TIME = 200/**ms*/;
    
	private boolean mIsActive = false;
	private ITelephony mITelephony;
	private String mParam = null;
	/**
	 * True while takeAction may start a new session; takeAction clears it once the loopers run,
	 * and revokeAction and deActive set it again.
	 */
	private boolean mStateCheck = true;
		
	private String mCurrentGesture = "non";
	private String mDailNumber = DEFAULT_NUMBER;
	
	private Vibrator mVibrator;
	//Modifier for phone speaking
	private TextToSpeech mTTS;
	/**
	 * Lets the long spoken instructions play only in the first session of this instance; later
	 * sessions hear only the short reminder.
	 */
	private boolean mInstructionState = false;
	
	/**
	 * Checkbox value from setParam: 1 turns vibration feedback on at the next takeAction, and any
	 * other value turns it off.
	 */
	private int mCbcheck = 0;
	/**
	 * Set when the loopers have started; deActive uses it to decide whether they must be stopped.
	 */
	private boolean mIsRunning = false;
	private Map<String, String> mSmap;
	
	/**
	 * Created once per plugin instance and reused for every start and stop; onData tells them
	 * apart by reference.
	 */
	private DataLooper mGestureEartouchDataLooper = DataLooper.create(GESTUREEARTOUCH);
	private DataLooper mGestureFlickDataLooper    = DataLooper.create("Flick");
	private DataLooper mGestureHMMDataLooper      = DataLooper.create("Glyph");
	
	private IDataLooper.Callback mCallback = new IDataLooper.Callback() {
		
		@Override
		public void onStopped(IDataLooper arg0) throws Exception {
		}
		
		@Override
		public void onStarted(IDataLooper arg0) throws Exception {
		}
		 
		@Override
        public void onError(IDataLooper arg0, String arg1) throws Exception {
        }
		 
		@Override
		public void onData(IDataLooper dataLooper, String data)
				throws Exception {
			   // Routing is by object identity, so an event from any other looper is dropped.
			   if(dataLooper == mGestureEartouchDataLooper)
			   {
				   onDataEartouch(data);
			   }else if(dataLooper == mGestureFlickDataLooper)
			   {
				   onDataFlick(data);				   
			   }else if(dataLooper == mGestureHMMDataLooper)
			   {
				   onDataGlyph(data);
			   }
		}
		//To change the eartouch value from 0,1,2 to "None""EarTouch""EarTouchBack"
		private void onDataEartouch(String data) throws Exception
		{
			JsonParser parser = new JsonParser(); 
			JsonObject jdata = parser.parse(data).getAsJsonObject();
			int ival = jdata.get("value").getAsJsonObject().get("eartouch").getAsInt();
			// An eartouch value outside 0..2 throws from the array index, and the exception leaves
			// onData.
			String[] svals = { "None", "EarTouch", "EarTouchBack" };
			jdata.remove("value");
			jdata.add("value", new JsonPrimitive(svals[ival]));
			itemReceived(jdata.toString());
		}
		
		private void onDataFlick(String data)throws Exception 
		{
		    
            JsonParser parser = new JsonParser();
            JsonObject jdata = parser.parse(data).getAsJsonObject();
            JsonObject j = jdata.get("value").getAsJsonObject();
            // The index comes from the "flick" field under "value" and maps by position, e.g. 1
            // becomes "LeftFlick", the only flick itemReceived acts on. A value outside 0..6
            // throws.
            int ival = j.get("flick").getAsInt();
            String[] svals = { "NoFlick", "LeftFlick", "RightFlick", "UpFlick", "DownFlick", "LeftFlickTwice", "RightFlickTwice"};
            jdata.remove("value");
            jdata.add("value", new JsonPrimitive(svals[ival]));
            itemReceived(jdata.toString());
		}
		/**
		 * Change the glyph gesture value from 0~xx to ex. "LetterA""LetterB".........
		 * @param data
		 * @throws Exception
		 */
		
		private void onDataGlyph (String data) throws Exception 
		{
			JsonParser parser = new JsonParser();
			JsonObject jdata = parser.parse(data).getAsJsonObject();
			// prox_gesture picks one of the 17 names by position: 4 becomes "NumberFour" and 11
			// becomes "LetterA". Letters have no mSmap entry, so itemReceived only redials for
			// them. Values above 16 throw.
			int ival = jdata.get("value").getAsJsonObject().get("prox_gesture").getAsInt();
			String[] svals = { "None", "NumberOne", "NumberTwo", "NumberThree", "NumberFour", "NumberFive", "NumberSix",
					  "NumberSeven", "NumberEight", "NumberNine", "NumberZero", "LetterA", "LetterB", "LetterC", "LetterD", "LetterE", "LetterF" };
			jdata.remove("value");
			jdata.add("value", new JsonPrimitive(svals[ival]));
			itemReceived(jdata.toString());
		}
	};
	
	
	public boolean active() 
	{
		boolean ret = false;
			
		// initITelephony returns true even when getITelephony itself yields null, which is why
		// mITelephony is checked again below.
		if (initITelephony()){
			
			updatemapString();			
			// onInit fires after the constructor has returned, so the field is set by then; the
			// language is applied only at that point.
			mTTS = new TextToSpeech(mContext.getApplicationContext(),new TextToSpeech.OnInitListener() {
				@Override										
					public void onInit(int status) {
						if (mTTS != null)
							{ 
								mTTS.setLanguage(Locale.ENGLISH);	
							}
						}
			});
			
			if (mITelephony == null) 
			{
				Log.e(TAG, "Do not get ITelephony");
				// Without a telephony handle the speech engine is released and active reports
				// false, leaving mIsActive false.
				mTTS.shutdown();
			} 
			else 
			{				
				registerRestart();
				mIsActive = true;
				ret = true;
			}							
		}
		
		return ret;	
	}
	
	public boolean deActive() 
	{
		boolean ret = true;
		// When the plugin is not active there is nothing to undo, and the method reports success.
		if (mIsActive) 
		{		
			mStateCheck = true;
			mTTS.stop();
			mTTS.shutdown();
			// Running loopers are stopped first. The stop helper returns true here, so this branch
			// ends with mIsActive false and returns true unless a stop call throws.
			if(mIsRunning)
			{
				if (unRegisterPhoneModifierContextSource()) 
				{
					unregisterRestart();
					mIsActive = false;
				}
				ret = !mIsActive;
			}
			else
			{
				unregisterRestart();
				mIsActive = false;
			}
		}
		return ret;
	}
	
	/**
	 * Stops all three loopers without checking whether each one started, which also lets it roll
	 * back a partial start.
	 */
	private boolean unRegisterPhoneModifierContextSource() 
	{		
		Log.i(TAG, "unRegisterContextSource");
		mGestureEartouchDataLooper.stop();
		mGestureFlickDataLooper.stop();
		mGestureHMMDataLooper.stop();
        	return true;
    }
	
	private void getVibrate()
	{
		mVibrator =(Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE); 
	}
	 	 
    private boolean initITelephony() 
    {
		// getITelephony is reached through getDeclaredMethod and setAccessible; any failure in
		// lookup or invocation is logged and reported as false, leaving mITelephony unchanged.
		TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> c = TelephonyManager.class;
		Method getITelephonyMethod ;
		
		try 
		{
			getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);
			if(getITelephonyMethod == null)
				return false;
			getITelephonyMethod.setAccessible(true);
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
			Log.e(TAG, "getTelephony Failed " + e.getMessage());
			return false;
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
			Log.e(TAG, "getTelephony Failed " + e.getMessage());
			return false;
		}

		try 
		{
			mITelephony = (ITelephony) getITelephonyMethod.invoke(telMgr, (Object[]) null);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, "getTelephony Failed " + e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.e(TAG, "getTelephony Failed " + e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.e(TAG, "getTelephony Failed " + e.getMessage());
		}
        	return false;
    }
	
	@Override
	public String getParam() 
	{
		return mParam;
	}
	@Override
	public boolean isActive() 
	{
		return mIsActive;
	}
    @Override
    public String getDescription() 
    { 
    	return "Using Gesture to input the phone number";
    } 
    
    /**
     * Accepts only a JSON object with an integer "Check Box" entry. A null, empty or unparsable
     * param, or one without that key, returns false and keeps the previous mParam and mCbcheck.
     */
    @Override  
    public boolean setParam(String param) {
        boolean ret = false; 
           
        if (param != null && !param.isEmpty()) 
        {
            try 
            {
                JSONObject jo = new JSONObject(param);
                mCbcheck= jo.getInt(CHECKBOX);
                
                mParam = param;
                ret = true;
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
                Log.e(TAG, "Exception :"+e.getMessage());
            }
        }        
        return ret;
    }   
    
    @Override
    public void revokeAction() 
    {
        // Re-arms takeAction and stops the loopers; the digits typed so far stay in mDailNumber
        // until the next takeAction resets them.
        mStateCheck = true;
        if(unRegisterPhoneModifierContextSource())
        {
        	mIsRunning =false;
        }        
    }
    
    @Override
    public void takeAction() 
    {
    	// Repeated calls within one session do nothing until revokeAction or deActive sets
    	// mStateCheck again.
    	if(mStateCheck)
        {
    		Log.i(TAG, "I'm in takeAction()");
    		// If the loopers fail to start, the method returns before it touches the number or
    		// mStateCheck, so the next takeAction tries again.
    		if(registerPhoneModifierContextSource())
            {
            	mIsRunning =true;
            }
    		else
    		{
    			return;
    		}
    		mDailNumber = DEFAULT_NUMBER;
    		// Vibrate
        		if(mCbcheck == 1)
        		{
        			getVibrate();
        		}   
        		else
        		{
        			mVibrator = null;
        		}
    		try 
    		{
    			// Opens the dialer with the "+" placeholder before any gesture arrives.
    			mITelephony.dial(mDailNumber);
    		} 
    		catch (RemoteException e) 
    		{
    			e.printStackTrace();
    			Log.e(TAG, "Exception :"+e.getMessage());
    		}
    		
    		if(!mInstructionState)
    		{
    			// QUEUE_FLUSH makes the first-time instructions cut off anything being spoken; the
    			// later reminder uses QUEUE_ADD, so it waits its turn.
    			mTTS.speak( TTS_INSTRUCTIONSPEAK, TextToSpeech.QUEUE_FLUSH, null );
    			mInstructionState = true;
    			Log.i(TAG, "Now I'm in my first");
    		}else{
	    		mTTS.speak(TTS_REMIND, TextToSpeech.QUEUE_ADD, null);
	    		Log.e(TAG, "Now I'm in my second");
		    	}
    		mStateCheck = false;
       }
    }	
   
    /*
     * Starts the ear touch, flick and glyph data loopers.
     * */
    private boolean registerPhoneModifierContextSource() 
    {
    	// The three option strings go to the three start calls. If any start throws, all three
    	// loopers are stopped again and false is returned, so none is left running alone.
    	boolean ret = false;
    	String gestureEarTouchOptions ="{\"clsmask\":3,\"continuous\":1}";
        String gestureFlickOptions ="{\"level\":0,\"clsmask\":1,\"continuous\":1}";
        String gestureHMMOptions ="{\"classMask\":65535}";
        
    	Log.i(TAG, "before starting data looper");
		try {
			mGestureEartouchDataLooper.start(mContext, mCallback, gestureEarTouchOptions);
			mGestureFlickDataLooper.start(mContext, mCallback, gestureFlickOptions);
			mGestureHMMDataLooper.start(mContext, mCallback, gestureHMMOptions);		
			ret = true;
		} catch (Exception e) {
			Log.i(TAG, "Start data looper failed");
			unRegisterPhoneModifierContextSource();
			return ret;
		}
    	return ret;
    }
    
    // Maps glyph gesture names to number keys
    private void updatemapString(){
		// Only the ten digit glyphs are mapped; letters, flicks and ear touches get null from the
		// map and add nothing.
		mSmap = new HashMap<String, String>();
		
	      mSmap.put("NumberOne", "gesture_glyph_number_one");
	      mSmap.put("NumberTwo", "gesture_glyph_number_two");
	      mSmap.put("NumberThree", "gesture_glyph_number_three");
	      mSmap.put("NumberFour", "gesture_glyph_number_four");
	      mSmap.put("NumberFive", "gesture_glyph_number_five");
	      mSmap.put("NumberSix", "gesture_glyph_number_six");
	      mSmap.put("NumberSeven", "gesture_glyph_number_seven");
	      mSmap.put("NumberEight", "gesture_glyph_number_eight");
	      mSmap.put("NumberNine", "gesture_glyph_number_nine");
	      mSmap.put("NumberZero", "gesture_glyph_number_zero");

     }

 	/**
 	 * Synchronized so that events from the three loopers change mCurrentGesture and mDailNumber
 	 * one at a time. Expects the callback's JSON with a string "value"; a parse failure is logged
 	 * and the event dropped. mSmap is built by active(), which must run first. The first event
 	 * after the "+" placeholder, whatever its gesture, turns the number into an empty string.
 	 */
 	@Override 
 	public synchronized void itemReceived(String arg0) throws RemoteException 
 	{
 	
 		 try 
 		 {
			 //The value "None" "EarTouch" "LeftFlick" depending on the DataLooper gesture outcome, so we obtain the value here
 			 String value = arg0;
 			 JSONObject jo;
 			 jo = new JSONObject(value);
 			 mCurrentGesture = jo.getString("value");
 			 Log.i(TAG,"#####################################" + mCurrentGesture);
 			 Log.i(TAG,"#####################################=======" + mSmap.get(mCurrentGesture));
 			 
 			 /* EarTouch gesture calls the number
 			  * LeftFlick deletes one number
 			  * Number glyphs append a digit
 			  * */
 			 if(mDailNumber == DEFAULT_NUMBER)
 	    			 mDailNumber = ""; 
 		    	 	if(mCurrentGesture.equals(GESTUREEARTOUCH))
 		    	 	{
 		    	 		Log.i(TAG, "###################I'm in this part");
 		    	 		if(mVibrator != null)
 		    	 		{
 		    	 			mVibrator.vibrate(VIBRATION_TIME);
 		    	 		}
 		                	
 		    	 		// Ordinary numbers are called through ITelephony with this package's name.
 		    	 		// Numbers that PhoneNumberUtils reports as emergency numbers go through an
 		    	 		// emergency call intent with a tel: URI instead. FLAG_ACTIVITY_NEW_TASK
 		    	 		// lets that intent start from a context that is not an Activity.
 		    	 		boolean isEM = PhoneNumberUtils.isEmergencyNumber(mDailNumber);
 		    	 		if (!isEM){
 		    	 			mITelephony.call(mContext.getPackageName().toString(), mDailNumber);
 		    	 		} else {
 		    	 			Uri uri = Uri.parse("tel:" + mDailNumber);
 		    	 			Intent it = new Intent("android.intent.action.CALL_EMERGENCY", uri);
 		    	 			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		    	 			mContext.startActivity(it);
 		    	 		}
 		    	 	}		  				
 			
 		    	 	if(mCurrentGesture.equals(GESTURELEFTFLICK))
 		    	 	{
 		    	 		Log.i(TAG, "###################I'M IN THIS PART");
 		    	 		if(mVibrator != null)
 		    	 		{
 		    	 			mVibrator.vibrate(VIBRATION_TIME);
 		    	 		}
 		                 
 		                // Drops the last digit, so "123" becomes "12". A number of one character
 		                // or none, such as "7", goes back to the "+" placeholder, which the next
 		                // event empties again.
 		                int end = mDailNumber.length();
 		                if(end > 1)
 		                    mDailNumber = mDailNumber.substring(0, end - 1);
 		                else {
 		                    mDailNumber =DEFAULT_NUMBER;
 		                    Log.e(TAG, "mDailNumber is "+ mDailNumber);
 		                }
 		                mITelephony.dial(mDailNumber);
 		                mTTS.speak(TTS_DELETE, TextToSpeech.QUEUE_FLUSH, null);
 		    	 	}
 		    	 	String temp ;
 		    	 	// Each digit glyph vibrates when enabled, speaks its digit (cutting off
 		    	 	// earlier speech) and appends it, so "12" plus NumberThree gives "123".
 		    	 	temp = mSmap.get(mCurrentGesture);
 		    	 	if(temp != null)
 		    	 	{
 		    	 		if (temp.equals("gesture_glyph_number_one")){
 		    	 			
						if (mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);} 
						mTTS.speak(TTS_ONE, TextToSpeech.QUEUE_FLUSH, null);
						mDailNumber = mDailNumber+"1";
							} else if (temp.equals("gesture_glyph_number_two")) {
								
						if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
						mTTS.speak(TTS_TWO, TextToSpeech.QUEUE_FLUSH, null);
						mDailNumber = mDailNumber+"2";
							} else if (temp.equals("gesture_glyph_number_three")) {
								
						if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
						mTTS.speak(TTS_THREE, TextToSpeech.QUEUE_FLUSH, null);
						mDailNumber = mDailNumber+"3";
							} else if (temp.equals("gesture_glyph_number_four")) {
								
								if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
								mTTS.speak(TTS_FOUR, TextToSpeech.QUEUE_FLUSH, null);
								mDailNumber = mDailNumber+"4";
							} else if (temp.equals("gesture_glyph_number_five")) {
								
								if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
								mTTS.speak(TTS_FIVE, TextToSpeech.QUEUE_FLUSH, null);
								mDailNumber = mDailNumber+"5";
							} else if (temp.equals("gesture_glyph_number_six")) {
								
								if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
								mTTS.speak(TTS_SIX, TextToSpeech.QUEUE_FLUSH, null);
								mDailNumber = mDailNumber+"6";
							} else if (temp.equals("gesture_glyph_number_seven")) {
								
								if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
								mTTS.speak(TTS_SEVEN, TextToSpeech.QUEUE_FLUSH, null);
								mDailNumber = mDailNumber+"7";
							} else if (temp.equals("gesture_glyph_number_eight")) {
								
								if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
								mTTS.speak(TTS_EIGHT, TextToSpeech.QUEUE_FLUSH, null);
								mDailNumber = mDailNumber+"8";
							} else if (temp.equals("gesture_glyph_number_nine")) {
								
								if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
								mTTS.speak(TTS_NINE, TextToSpeech.QUEUE_FLUSH, null);
								mDailNumber = mDailNumber+"9";
							} else if (temp.equals("gesture_glyph_number_zero")) {
								
								if(mVibrator != null){mVibrator.vibrate(VIBRATION_TIME);}
								mTTS.speak(TTS_ZERO, TextToSpeech.QUEUE_FLUSH, null);
								mDailNumber = mDailNumber+"0";
							} 
		    	 	}
		    	Log.i(TAG, "############################Now I'm above mDailNumber");
		    	Log.i(TAG, "#######################================"+mDailNumber);
		    	// Every parsed event ends by dialing the current number, so the dialer shows the
		    	// latest digits even after an ear touch or an unmapped gesture.
		    	mITelephony.dial(mDailNumber);
			} catch (JSONException e1) {
			e1.printStackTrace();
			 Log.e(TAG, "Exception :"+e1.getMessage());
		} 				
	}
}
