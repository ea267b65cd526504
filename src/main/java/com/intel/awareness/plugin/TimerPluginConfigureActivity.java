/*
 * Lets the user configure a timer condition. It reads a JSON parameter string from the launching
 * intent, shows a time picker and a choice between repeating on chosen weekdays or firing on one
 * specific date, then writes the edited values back as JSON in the result intent.
 * readParamFromJsonString runs before any view is wired, because onCreate seeds the picker, radio
 * buttons and labels from mTime, mDate, mRepeatType and mRepeatDays. The single mCalendar is
 * reused for parsing, for the date dialog's state and for formatting the picked time, so each step
 * overwrites the fields it needs. Confirming weekdays or picking a date also switches the repeat
 * type to match.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerPluginConfigureActivity extends Activity{

	private final static int MAGIC_SEVEN = 7;
	private final static int PARAM_VERSION = 1;
	/**
	 * Stored time strings use 24-hour hours and minutes, so 7:05 pm is kept as "19:05"; only these
	 * two formats are written to or read from the JSON.
	 */
	private final DateFormat mTimeFormatTime = new SimpleDateFormat("HH:mm");
	private final DateFormat mTimeFormatDate = new SimpleDateFormat("yyyy-MM-dd");
    private boolean mRepeatType;   // mRepeatType = true. for repeat week day,else for specific day

    private String mTime = null,mDate = null;
    /**
     * mRepeatDays is the committed weekday selection, indexed in step with mStrWeekDays.
     * mRepeatDaystemp is a working copy that the repeat dialog edits and that is copied back only
     * when OK is pressed.
     */
    private boolean[] mRepeatDaystemp = null,mRepeatDays = new boolean[MAGIC_SEVEN];
    /**
     * Shared by time parsing, date parsing, the date dialog and JSON writing, so its contents at
     * any moment reflect whichever of these ran last.
     */
    private Calendar mCalendar = Calendar.getInstance();
    
	private TimePicker mTimePicker = null;
	private Intent mIntent = null;
	private RelativeLayout mRelyoutRepeat = null; 
	private RelativeLayout mRelyoutSpecificDay = null; 
	private RelativeLayout mRelyoutRepeatRadioButton = null; 
	private RelativeLayout mRelyoutSpecificDayRadioButton = null; 
	
	private TextView mRepeaText = null;
	private TextView mSpecificDayText = null;
	
	private RadioButton mRadBtnRepeatDay = null,mRadBtnSpecificDay = null;
	private String[] mStrWeekDays = null;

	
	/**
	 * Stores the picked date in mCalendar and mDate, so the next date dialog reopens on it, then
	 * refreshes the label and selects specific-day mode.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDate = mTimeFormatDate.format(mCalendar.getTime());
            updateSpecificDayText(year,monthOfYear,dayOfMonth);
            setRepeatType(false);

		}	
	};
	
	private View.OnClickListener mOnClickListenerRepeatType = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Both radio rows share this listener: a click on the repeat row gives true, a click
			// on any other row gives false.
			setRepeatType(mRelyoutRepeatRadioButton == v);
		}		
	};
	
	/**
	 * Used for both OK and Cancel. Only the positive button copies the working array into
	 * mRepeatDays, so Cancel discards the ticks made in the dialog.
	 */
	private DialogInterface.OnClickListener mOnClickListenerRepeatConfig 
										= new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mRepeatDays = mRepeatDaystemp.clone();
    			updateRepeatText();
    			setRepeatType(true);
            } 			
    	}
	};
	
	private DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener 
											= new DialogInterface.OnMultiChoiceClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		    // The index matches mStrWeekDays and mRepeatDays because the dialog is built from
		    // mStrWeekDays.
		    mRepeatDaystemp[which] = isChecked;
		}
		
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_plugin);

        ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		
		//init all the parameters from intent
		mIntent = getIntent();
	    // A null extra means no saved configuration, and readParamFromJsonString then fills in
	    // defaults.
	    String param = mIntent.getStringExtra("iplugin-param-extra");
	    readParamFromJsonString(param);
		
        mRadBtnRepeatDay = (RadioButton)(findViewById(R.id.rdbtn_repeat));
        // Each lookup that returns null ends onCreate early, so every listener below it stays
        // unset.
        if (mRadBtnRepeatDay == null) {
            return;
        }

        mRadBtnSpecificDay = (RadioButton)(findViewById(R.id.rdbtn_specificday));
        if (mRadBtnSpecificDay == null) {
            return;
        }

        mRelyoutRepeatRadioButton = (RelativeLayout)(findViewById(R.id.rlly_repeat_radiobtn));
        if (mRelyoutRepeatRadioButton == null) {
            return;
        }

        mRelyoutSpecificDayRadioButton = (RelativeLayout)(findViewById(R.id.rlly_specificday_radiobtn));
        if (mRelyoutSpecificDayRadioButton == null) {
            return;
        }

        mRelyoutRepeatRadioButton.setOnClickListener(mOnClickListenerRepeatType);
        mRelyoutSpecificDayRadioButton.setOnClickListener(mOnClickListenerRepeatType); 
        // Placed after both radio button lookups because setRepeatType writes to both of them.
        setRepeatType(mRepeatType);

        
		//update the timepicker
		mStrWeekDays = getResources().getStringArray(R.array.weekdays);
		
		mTimePicker = (TimePicker)findViewById(R.id.tpk_timer_plugin);
		if (mTimePicker == null) {
			return;
		}
		
		try {
		    // Parsing "19:05" gives hour 19 and minute 5 for the picker. The parse also resets
		    // mCalendar's date part, which is replaced below when mDate is parsed. On a parse
		    // failure the picker keeps its own default time.
		    mCalendar.setTime(mTimeFormatTime.parse(mTime));
		    mTimePicker.setCurrentHour(mCalendar.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setCurrentMinute(mCalendar.get(Calendar.MINUTE));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		mRelyoutRepeat = (RelativeLayout)findViewById(R.id.rlly_repeat_timer_plugin);
		mRelyoutSpecificDay = (RelativeLayout)findViewById(R.id.rlly_specificday);
		
		
		mRepeaText = (TextView)findViewById(R.id.txtv_repeat_days);
		mSpecificDayText = (TextView)findViewById(R.id.txtv_specific_days);
		
		if(mRelyoutRepeat == null || mRelyoutSpecificDay == null 
				|| mRepeaText == null || mSpecificDayText == null) {
			return;
		}
		
		mRelyoutRepeat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showRepeatConfigDialog();
			}
			
		});
		
		mRelyoutSpecificDay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDayPickerDialog();
			}
		});

		try {
			updateRepeatText();
			// Sets mCalendar to the saved date at midnight, so the date dialog opens on it; the
			// time part no longer matters because writeParamIntoJsonString takes the hour and
			// minute from the picker.
			mCalendar.setTime(mTimeFormatDate.parse(mDate));
			// Calendar.MONTH is zero-based, which is the form updateSpecificDayText expects.
			updateSpecificDayText(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		TextView tempAdd = (TextView)findViewById(R.id.add_action);
		if(tempAdd == null) {
		    return;
		}

		TextView tempCel = (TextView)findViewById(R.id.cancel);
		if(tempCel == null) {
		    return;
		}

		tempAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onAdd();
			}
				
		});
			
			
			
		tempCel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onCancle();
			}
					
		});
			
		
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;


	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Opens the helper screen with this plugin's name, its type (a condition), its description
		// and its note as extras.
		case R.id.menu_helper:
			Intent intent = new Intent(this,PluginHelperActivity.class);
			//set plugin name's tag
			intent.putExtra("Plugin Name", this.getResources().getString(R.string.plugin_timer));

			//set plugin type's tag
			intent.putExtra("Plugin Type", this.getResources().getString(R.string.type_Condition));
			
			//set plugin description's tag
			intent.putExtra("Plugin Description", this.getResources().getString(R.string.description_timer_plugin_for_helper));

			//set plugin note's tag
			intent.putExtra("Plugin Note", this.getResources().getString(R.string.note_timer));

			this.startActivity(intent);
			break;
		default:
			break;
		}

		// The superclass result is returned even after the item has been handled here.
		return super.onOptionsItemSelected(item);

	}
	
	private void onAdd() {
		// Replaces the parameter on the launching intent itself, which is then returned to the
		// caller with TimerPlugin.RESULT_CODE_ADD.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
		setResult(TimerPlugin.RESULT_CODE_ADD, mIntent);
		super.onBackPressed();
	}
	
	private void onCancle() {
		// Returns the launching intent unchanged, so it still carries the parameter it arrived
		// with.
		setResult(TimerPlugin.RESULT_CODE_CANCLE, mIntent);
		super.onBackPressed();
	}
	
	private String writeParamIntoJsonString() {
		JSONObject jsonObject = new JSONObject();
		
		// The picker's hour and minute are copied into mCalendar before formatting. Only HH:mm is
		// formatted, so whatever date mCalendar holds has no effect on the result.
		mCalendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
        mCalendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
		mTime = mTimeFormatTime.format(mCalendar.getTime());
        try {
        	// Writes the date and the weekday array whatever the repeat type is, so switching
        	// modes later keeps both settings. With all days ticked, key-repeatdays becomes an
        	// array of true values, one per entry of mRepeatDays.
        	jsonObject.put("key-version", PARAM_VERSION);
        	jsonObject.put("key-time", mTime);
			jsonObject.put("key-date", mDate);
			jsonObject.put("key-repeattype", mRepeatType);
			JSONArray jsonArray = new JSONArray();
			for(int i=0; i<mRepeatDays.length; i++){
			    jsonArray.put(i, mRepeatDays[i]); 
			}
			jsonObject.put("key-repeatdays", jsonArray);
			
        } catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	private void readParamFromJsonString(String jsonString) {
		// With no parameter, the current time and date are used and every weekday is ticked in
		// repeat mode. A parameter string is read without checking key-version. If a key fails,
		// the fields read before it keep their new values and the rest stay as initialised.
		if (jsonString == null) {
	    	Date date = mCalendar.getTime();
			mTime = mTimeFormatTime.format(date);
			mDate = mTimeFormatDate.format(date);
			mRepeatType = true;
			for (int i = 0; i < mRepeatDays.length; i++) {
			    mRepeatDays[i] = true;
			}
		} else {
	        try {
	        	JSONObject jsonObject = new JSONObject(jsonString);
				mTime = jsonObject.getString("key-time");
				mDate = jsonObject.getString("key-date");
				mRepeatType = jsonObject.getBoolean("key-repeattype");
				JSONArray jsonArray = jsonObject.getJSONArray("key-repeatdays");
				// Reads exactly mRepeatDays.length entries; a shorter array throws JSONException.
				for(int i=0; i<mRepeatDays.length; i++){
	                mRepeatDays[i] = jsonArray.getBoolean(i);
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }		
	}
	
    private void showDayPickerDialog() {
    	// Opens on mCalendar's date, which holds the saved date after onCreate or the last date
    	// picked.
    	new DatePickerDialog(this, mDateSetListener, mCalendar.get(Calendar.YEAR), 
    			mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    
    private void showRepeatConfigDialog() {
        // The dialog ticks and edits the clone, so mRepeatDays changes only through the OK
        // handler.
        mRepeatDaystemp = mRepeatDays.clone();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.repeat_timer_plugin)
            .setMultiChoiceItems(mStrWeekDays, mRepeatDaystemp, mOnMultiChoiceClickListener)
            .setPositiveButton(android.R.string.ok, mOnClickListenerRepeatConfig)
            .setNegativeButton(android.R.string.cancel, mOnClickListenerRepeatConfig);
            builder.show();
    }    


	private void setRepeatType(boolean repeattype) {
            // Keeps the two radio buttons mutually exclusive and mRepeatType in step with them.
            mRadBtnRepeatDay.setChecked(repeattype);
            mRadBtnSpecificDay.setChecked(!repeattype);
            mRepeatType = repeattype;
    }

    private void updateSpecificDayText(int year, int monthOfYear, int dayOfMonth) {
	    // monthOfYear is zero-based, and adding Calendar.JANUARY (0) keeps it in the form
	    // DateUtils.getMonthString takes. The label is the medium month name, then the day, a
	    // comma and the year.
	    mSpecificDayText.setText((DateUtils.getMonthString(monthOfYear + Calendar.JANUARY,
	            DateUtils.LENGTH_MEDIUM)) + " " + dayOfMonth + ", " + year);
    }

    /**
     * Joins the ticked weekday names with commas, so ticking only indexes 0 and 2 gives
     * "name0,name2". With nothing ticked, the day_not_specified string is shown instead.
     */
    private void updateRepeatText() {
        String repeatDays = null;

        for (int i = 0; i < MAGIC_SEVEN; i++) {
            if (mRepeatDays[i]) {
                if (repeatDays == null) {
                    repeatDays = mStrWeekDays[i];
                } else {
                    repeatDays = repeatDays + "," + mStrWeekDays[i];
                }
            }
        }

        if (repeatDays == null) {
            mRepeaText.setText(R.string.day_not_specified);
        } else {
            mRepeaText.setText(repeatDays);
        }
    }
}
