/*
 * Edits the settings of a time-period condition: a from time, a to time, and either a set of
 * repeat weekdays or one specific date. onCreate first loads these values from the launching
 * intent's "iplugin-param-extra" JSON, then finds the views and wires them. A custom time dialog,
 * a date picker and a multi-choice weekday dialog each write into the shared fields and refresh
 * the matching label. Add writes the fields back as JSON into the same intent and finishes with
 * RESULT_CODE_ADD. Cancel returns that intent untouched with RESULT_CODE_CANCLE.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

public class TimePeriodPluginConfigureActivity extends Activity{

    private static final String TAG = "TimePeriodPluginConfigureActivity";

    /**
     * From and to times are kept as 24-hour "HH:mm" strings; the time dialog splits them on ":" to
     * preload its picker.
     */
    private final DateFormat mTimeFormatTime = new SimpleDateFormat("HH:mm");
    /**
     * mDate is stored in this form, and onCreate parses it back with the same format to restore
     * mCalendar.
     */
    private final DateFormat mTimeFormatDate = new SimpleDateFormat("yyyy-MM-dd");

    private String mDate = null;
    /**
     * True selects weekday repetition, false selects the single date in mDate; setRepeatType keeps
     * it in step with the two radio buttons.
     */
    private boolean mRepeatType;

    /**
     * Working copy bound to the weekday dialog's checkboxes, so unconfirmed edits never reach
     * mRepeatDays.
     */
    private boolean[] mRepeatDaystemp = null;
    /**
     * Index i is the flag for the label mStrWeekDays[i]; updateRepeatText and the JSON code both
     * rely on there being seven entries.
     */
    private boolean[] mRepeatDays = new boolean[7];
    private static final int PARAM_VERSION = 1;
    /**
     * Tells a TimePickerDialog which of mTimeFrom or mTimeTo it reads and writes.
     */
    private static final boolean FROM_DLG = true;
    private static final boolean TO_DLG = false;

    private static final int MAGIC_SEVEN = 7;

    private TextView mEditTextFrom = null;
    private TextView mEditTextTo = null;
    /**
     * Starts at the current moment, which supplies the defaults for new parameters; it later holds
     * the chosen specific date, which the date picker opens on.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private String mTimeFrom = null;
    private String mTimeTo = null;

    private Intent mIntent = null;

    private RelativeLayout mRelyoutRepeat = null;
    private RelativeLayout mRelyoutSpecificDay = null;

    private RelativeLayout mRelyoutRepeatRadioButton = null;
    private RelativeLayout mRelyoutSpecificDayRadioButton = null;

    private TextView mRepeaText = null;
    private TextView mSpecificDayText = null;
    //The radio button
    private RadioButton mRadBtnRepeatDay = null;
    private RadioButton mRadBtnSpecificDay = null;

    private String[] mStrWeekDays = null;

    /**
     * monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment; picking a
     * date also switches the mode to specific day.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mDate = mTimeFormatDate.format(mCalendar.getTime());
            updateSpecificDayText(year, monthOfYear, dayOfMonth);
            setRepeatType(false);
        }
    };

    private OnClickListener mOnClickListenerRepeatType = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A click on the repeat row gives true; a click on any other row this listener is
            // attached to gives false.
            setRepeatType((mRelyoutRepeatRadioButton == v) ? true : false);
        }
    };

    private android.content.DialogInterface.OnClickListener mOnClickListenerRepeatConfig = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // The Cancel button is routed here too and leaves mRepeatDays unchanged; OK copies the
            // edits and also switches to repeat mode.
            if(which == DialogInterface.BUTTON_POSITIVE)
            {
                mRepeatDays = mRepeatDaystemp.clone();
                updateRepeatText();
                setRepeatType(true);
            }
        }
    };

    private android.content.DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked)
        {
            // which is the checkbox index, the same index used in mStrWeekDays and mRepeatDays.
            mRepeatDaystemp[which] = isChecked;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeperiod);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mIntent = getIntent();
        String param = mIntent.getStringExtra("iplugin-param-extra");
        // Only fields are set here, so this can run before any view is looked up.
        readParamFromJsonString(param);

        mRadBtnRepeatDay = (RadioButton)findViewById(R.id.rdbtn_repeat_tp);
        mRadBtnSpecificDay = (RadioButton)findViewById(R.id.rdbtn_specificday_tp);
        mRelyoutRepeatRadioButton = (RelativeLayout)findViewById(R.id.rlly_repeat_radiobtn_tp);
        mRelyoutSpecificDayRadioButton = (RelativeLayout)findViewById(R.id.rlly_specificday_radiobtn_tp);

        // If a view is missing, onCreate stops, and every view after that point is left without a
        // listener.
        if(mRadBtnRepeatDay == null || mRadBtnSpecificDay == null || mRelyoutRepeatRadioButton == null || mRelyoutSpecificDayRadioButton == null){
            return;
        }

        mRelyoutRepeatRadioButton.setOnClickListener(mOnClickListenerRepeatType);
        mRelyoutSpecificDayRadioButton.setOnClickListener(mOnClickListenerRepeatType);

        // Needs both radio buttons, which the check above guarantees.
        setRepeatType(mRepeatType);

        // Must be loaded before updateRepeatText and the weekday dialog use it.
        mStrWeekDays = getResources().getStringArray(R.array.weekdays);

        mEditTextFrom = (TextView)findViewById(R.id.editTextFrom);

        if(mEditTextFrom == null){
            return;
        }

        mEditTextTo = (TextView)findViewById(R.id.editTextTo);

        if(mEditTextTo == null){
            return;
        }

        mEditTextFrom.setText(mTimeFrom);
        mEditTextTo.setText(mTimeTo);

        mEditTextFrom.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                (new TimePickerDialog(TimePeriodPluginConfigureActivity.this, FROM_DLG)).show();
            }
        });

        mEditTextTo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                (new TimePickerDialog(TimePeriodPluginConfigureActivity.this, TO_DLG)).show();
            }
        });

        mRelyoutRepeat = (RelativeLayout)findViewById(R.id.rlly_repeat_timer_plugin_tp);
        mRelyoutSpecificDay = (RelativeLayout)findViewById(R.id.rlly_specificday_tp);

        mRepeaText = (TextView)findViewById(R.id.txtv_repeat_days_tp);
        mSpecificDayText = (TextView)findViewById(R.id.txtv_specific_days_tp);

        if(mRelyoutRepeat == null || mRelyoutSpecificDay == null || mRepeaText == null || mSpecificDayText == null){
            return;
        }

        mRelyoutRepeat.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRepeatConfigDialog();
            }
        });

        mRelyoutSpecificDay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDayPickerDialog();
            }
        });

        updateRepeatText();

        try
        {
            // Restores the saved date into mCalendar. If mDate is null or malformed, the exception
            // is caught, mCalendar stays at the current time and the date label is left unset.
            mCalendar.setTime(mTimeFormatDate.parse(mDate));
            updateSpecificDayText(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        TextView tvTemp = (TextView) findViewById(R.id.add_action_timeper_tp);

        if(tvTemp == null){
            return;
        }

        tvTemp.setOnClickListener( new OnClickListener(){

            @Override
            public void onClick(View v)
            {
                try
                {
                    onAdd();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });

        tvTemp = (TextView) findViewById(R.id.cancel_action_timeper_tp);
        if(tvTemp == null){
            return;
        }
        tvTemp.setOnClickListener( new OnClickListener(){

            @Override
            public void onClick(View v)
            {
                try
                {
                    onCancle();
                } catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home button acts as back; the switch then falls through to the superclass
                // call like every other item.
                onBackPressed();
                break;
            case R.id.menu_helper:

                // The helper screen gets this condition's name, type, description and note as
                // string extras.
                Intent intent = new Intent(TimePeriodPluginConfigureActivity.this, PluginHelperActivity.class);
                intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_time_period));
                intent.putExtra("Plugin Type", getResources().getString(R.string.type_Condition));
                intent.putExtra("Plugin Description", getResources().getString(R.string.description_time_period_for_helper));
                intent.putExtra("Plugin Note", getResources().getString(R.string.note_time_period));

                TimePeriodPluginConfigureActivity.this.startActivity(intent);

                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onAdd()
    {
        // Replaces the incoming params with the edited ones.
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
        // The intent now carries the edited JSON built by writeParamIntoJsonString.
        setResult(TimePeriodPlugin.RESULT_CODE_ADD, mIntent);
        // The default back behaviour finishes the activity, which delivers the result set above.
        super.onBackPressed();
    }

    private void onCancle()
    {
        // The intent goes back with its original extra.
        setResult(TimePeriodPlugin.RESULT_CODE_CANCLE, mIntent);
        super.onBackPressed();
    }

    private String writeParamIntoJsonString()
    {
        // Builds, for example,
        // {"key-version":1,"type":0,"top":"08:00","bottom":"17:30","key-date":…,"key-repeattype":true,"key-repeatdays":[…seven
        // booleans…]}. readParamFromJsonString reads back every key except the version and type.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("key-version", PARAM_VERSION);
            jsonObject.put("type", 0);

            jsonObject.put("top", mTimeFrom);
            jsonObject.put("bottom", mTimeTo);
            jsonObject.put("key-date", mDate);
            jsonObject.put("key-repeattype", mRepeatType);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mRepeatDays.length; i++)
            {
                // Each flag is put at its own index, so the array keeps weekday order.
                jsonArray.put(i, mRepeatDays[i]);
            }
            jsonObject.put("key-repeatdays", jsonArray);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        Log.i(TAG, jsonObject.toString());
        return jsonObject.toString();
    }

    private void readParamFromJsonString(String jsonString)
    {
        // A missing parameter means a new condition: both times are set to the current minute, the
        // date to today, and repetition on all seven days.
        if(jsonString == null){
            final Date date = mCalendar.getTime();
            mTimeFrom = mTimeFormatTime.format(date);
            mTimeTo = mTimeFormatTime.format(date);
            mDate = mTimeFormatDate.format(date);
            mRepeatType = true;
            for (int i = 0; i < mRepeatDays.length; i++)
            {
                mRepeatDays[i] = true;
            }
            Log.i(TAG, "jsonString == null");
        }else{
            try
            {
                // getString, getBoolean and getJSONArray throw on a missing key. Fields read
                // before the failure keep their new values, and the rest stay at their initial
                // values.
                JSONObject jsonObject = new JSONObject(jsonString);
                mTimeFrom = jsonObject.getString("top");
                mDate = jsonObject.getString("key-date");
                mTimeTo = jsonObject.getString("bottom");
                mRepeatType = jsonObject.getBoolean("key-repeattype");
                JSONArray jsonArray = jsonObject.getJSONArray("key-repeatdays");
                // Exactly seven entries are read. A shorter array throws at the first missing
                // index, and extra entries are ignored.
                for (int i = 0; i < mRepeatDays.length; i++)
                {
                    mRepeatDays[i] = jsonArray.getBoolean(i);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog with a TimePicker preloaded from the from or to time. Its OK button writes the picked
     * time back into the activity's field and both labels.
     */
    private class TimePickerDialog extends Dialog
    {
        private String mTime = null;
        private boolean mDialogType = TO_DLG;
        private TimePicker mTimePicker = null;

        public TimePickerDialog(Context context, boolean type)
        {
            super(context);
            mDialogType = type;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.timelayout);
            setTitle("Pick Time");

            mTimePicker = (TimePicker) findViewById(R.id.timePicker);

            if(mTimePicker == null){
                return;
            }

            try
            {
                // A null or malformed time makes the split or parse throw; the catch leaves the
                // picker at its default time.
                if (mDialogType == FROM_DLG)
                    mTime = mTimeFrom;
                else
                    mTime = mTimeTo;
                String[] res = mTime.split(":");
                mTimePicker.setCurrentHour(Integer.parseInt(res[0]));
                mTimePicker.setCurrentMinute(Integer.parseInt(res[1]));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            Button temBT = (Button) findViewById(R.id.btn_ok);
            if(temBT == null){
                return;
            }
            temBT.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    if (mDialogType == FROM_DLG)
                        mTimeFrom = String.format("%1$02d:%2$02d", mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                    else
                        mTimeTo = String.format("%1$02d:%2$02d", mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());

                    // Both labels are refreshed, though only one value changed.
                    mEditTextFrom.setText(mTimeFrom);
                    mEditTextTo.setText(mTimeTo);

                    cancel();
                }
            });

            temBT = (Button) findViewById(R.id.btn_cancle);
            if(temBT == null){
                return;
            }
            temBT.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    cancel();
                }
            });
        }
    }

    private void showDayPickerDialog()
    {
        // Opens on mCalendar's date, which is the saved specific date when it parsed, otherwise
        // the current date.
        DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    private void showRepeatConfigDialog()
    {
        // Fresh copy for each showing, so checkbox changes only reach mRepeatDays when OK is
        // pressed.
        mRepeatDaystemp = mRepeatDays.clone();
        // mRepeatDaystemp supplies the initial check state, and the multi-choice listener updates
        // it in place. Both buttons share one listener, which tells them apart by which.
        new AlertDialog.Builder(this).setTitle(R.string.repeat_timer_plugin).setMultiChoiceItems(mStrWeekDays, mRepeatDaystemp, mOnMultiChoiceClickListener).setPositiveButton(android.R.string.ok, mOnClickListenerRepeatConfig).setNegativeButton(android.R.string.cancel, mOnClickListenerRepeatConfig).show();
    }

    private void setRepeatType(boolean repeattype)
    {
        // The two radio buttons are kept mutually exclusive here rather than by a RadioGroup.
        mRadBtnRepeatDay.setChecked(repeattype);
        mRadBtnSpecificDay.setChecked(!repeattype);
        mRepeatType = repeattype;
    }

    private void updateSpecificDayText(int year, int monthOfYear, int dayOfMonth)
    {
        // getMonthString takes Calendar month constants, and JANUARY is zero, so a zero-based
        // month passes through unchanged. For example, (year, 2, 9) shows the medium name of
        // March, then " 9, " and the year.
        mSpecificDayText.setText(DateUtils.getMonthString(monthOfYear + Calendar.JANUARY, DateUtils.LENGTH_MEDIUM) + " " + dayOfMonth + ", " + year);
    }

    private void updateRepeatText()
    {
        String repeatDays = null;

        // Joins the labels of the set days with commas in array order; flags set at 1 and 3 give
        // mStrWeekDays[1] + "," + mStrWeekDays[3].
        for(int i = 0; i < MAGIC_SEVEN; i++){
            if(mRepeatDays[i])
            {
                if(repeatDays == null)
                {
                    repeatDays = mStrWeekDays[i];
                }else
                    repeatDays = repeatDays + "," + mStrWeekDays[i];
            }
        }

        // No flag set shows the day_not_specified string instead of an empty label.
        if(repeatDays == null)
        {
            mRepeaText.setText(R.string.day_not_specified);
        }else
        {
            mRepeaText.setText(repeatDays);
        }
    }
}
