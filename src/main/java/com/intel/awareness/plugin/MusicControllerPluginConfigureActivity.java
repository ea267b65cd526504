/*
 * An Android activity that lets the user give each of three music actions (play/pause, next,
 * previous) one of six flick gestures and turn a vibration option on or off, then returns these
 * settings as JSON. onCreate parses the incoming "iplugin-param-extra" string with setParam and
 * fills each row's text and icon from the parsed values. Tapping a row raises that row's pending
 * flag, resets mCheckItemtmp and opens showChooseDialog. The dialog's row listeners record an
 * index, and OK hands it to updateChooseText, which writes it into whichever row is flagged. onAdd
 * serializes the fields under the same keys and returns them only when the three flick strings all
 * differ.
 */
package com.intel.awareness.plugin;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each action's choice is kept twice: as display text (mPlayPauseFlick and so on) and as an index
 * 0..5 used for mImap and mFlickChoose. Both must be updated together.
 */
public class MusicControllerPluginConfigureActivity extends Activity {
	private static final String TAG = "MusicControllerPluginConfigure";
	/**
	 * These are the flick indices. They key mImap and index mFlickChoose, so their order must
	 * match the icon map, the R.array.flick entries and the six dialog rows.
	 */
	private final static int ZERO = 0;
	private final static int ONE = 1;
	private final static int TWO = 2;
	private final static int THREE = 3;
	private final static int FOUR = 4;
	private final static int FIVE = 5;
	/**
	 * These are the values stored under the "Check Box" JSON key.
	 */
	private static final int CHECKOFF = 0;
	private static final int CHECKON = 1;

	private RelativeLayout mPlayPauseSong = null;
	private RelativeLayout mNextSong = null;
	private RelativeLayout mPreviousSong = null;
	private RelativeLayout mVibrator = null;
    private TextView mControlText1 = null;
    private TextView mControlText2 = null;
    private TextView mControlText3 = null;
    private TextView mAddAction = null;
    private TextView mCancel = null;
    private ImageView mControlIcon1 = null;
    private ImageView mControlIcon2 = null;
    private ImageView mControlIcon3 = null;
    private CheckBox mCheckBox;
    private String mParams = null;
    private String[] mFlickChoose = null;
    private String mPlayPauseFlick = "";
    private String mNextFlick = "";
    private String mPreviousFlick = "";
    private int mPlayPauseNumber = 0;
    private int mNextNumber  =0 ;
    private int mPreviousNumber=0;
	private Map<Integer,Integer> mImap;
    /**
     * A value of -1 means nothing has been picked in the open dialog. mImap has no key -1, so
     * pressing OK without a pick changes nothing.
     */
    private int mCheckItemtmp = -1;
    private int mCbcheck = CHECKOFF;
    /**
     * The tapped row's listener sets one of these flags. Every way of closing the dialog clears
     * them again.
     */
    private boolean mPlayPauseCheck = false;
    private boolean mNextCheck = false;
    private boolean mPreviousCheck = false;
	private AlertDialog mDialog;
	private Intent mIntent;
	private ActionBar mActionBar;
	private RadioButton mUpflick;// 初始化六个radio
	private RadioButton mDownflick;
	private RadioButton mLeftflick;
	private RadioButton mRightflick;
	private RadioButton mLeftflicktwice;
	private RadioButton mRightflicktwice;
	private RelativeLayout mUpflickR;// 初始化六个layout
	private RelativeLayout mDownflickR;
	private RelativeLayout mLeftflickR;
	private RelativeLayout mRightflickR;
	private RelativeLayout mLeftflicktwiceR;
	private RelativeLayout mRightflicktwiceR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiccontrol_plugin);
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
		// Map for get choose and delete choose.
		getImageResource();
		// This intent is kept so onAdd can return it as the result, with the param extra replaced.
		mIntent = getIntent();
		mParams = mIntent.getStringExtra("iplugin-param-extra");
		mPlayPauseSong = (RelativeLayout) findViewById(R.id.control_play_pause);
		mNextSong = (RelativeLayout) findViewById(R.id.control_next);
		mPreviousSong = (RelativeLayout) findViewById(R.id.control_previous);
		mControlText1 = (TextView) findViewById(R.id.control_play_pause_T);
	    mControlText2 = (TextView) findViewById(R.id.control_next_T);
	    mControlText3 = (TextView) findViewById(R.id.control_previous_T);
	    mControlIcon1 = (ImageView) findViewById(R.id.control_icon1);
	    mControlIcon2 = (ImageView) findViewById(R.id.control_icon2);
	    mControlIcon3 = (ImageView) findViewById(R.id.control_icon3);
	    mCheckBox =(CheckBox)findViewById(R.id.vibration_checkbox);
		mVibrator = (RelativeLayout) findViewById(R.id.vibration_action);
		mAddAction = (TextView) findViewById(R.id.add_action);
		mCancel = (TextView)findViewById(R.id.cancel);
		// With no param extra the fields keep their empty defaults. The three flick strings are
		// then equal, so onAdd shows the warning until distinct flicks are chosen.
		if (mControlText1 != null&&mControlText2 != null
				&&mControlText3 != null&&mParams != null&&mCheckBox!= null) {
			// setParam assigns keys in order and its result is ignored. If a key is missing, the
			// keys read before it keep their new values and the rest stay at defaults.
			setParam(mParams);
			mControlText1.setText(mPlayPauseFlick);
			// A stored number outside 0..5 has no map entry, so the icon stays as the layout
			// defines it.
			Integer temp = mImap.get(mPlayPauseNumber);
			if ( temp != null ) {
				mControlIcon1.setImageResource(temp);
			}
			mControlText2.setText(mNextFlick);
			Integer temp1 = mImap.get(mNextNumber);
			if ( temp1 != null ) {
				mControlIcon2.setImageResource(temp1);
			}
			mControlText3.setText(mPreviousFlick);
			Integer temp2 = mImap.get(mPreviousNumber);
			if ( temp2 != null ) {
				mControlIcon3.setImageResource(temp2);
			}
			if(mCbcheck == CHECKON){
			    mCheckBox.setChecked(true);
			}else{
				mCheckBox.setChecked(false);
			}
		}

		// updateChooseText indexes this array with a picked index of 0..5, so it must hold at
		// least six entries in the same order as the icons.
		mFlickChoose = getResources().getStringArray(R.array.flick);

		if (mVibrator != null) {
			mVibrator.setOnClickListener(new Checkboxlistener());
		}

		// Equal the click listener
		if (mPlayPauseSong != null) {
			mPlayPauseSong.setOnClickListener(new PlayPauseSonglistener());
		}

		if (mNextSong != null) {
			mNextSong.setOnClickListener(new NextSonglistener());
		}

		if (mPreviousSong != null) {
			mPreviousSong.setOnClickListener(new PreviousSonglistener());
		}
		
		// Add action button
		if (mAddAction != null) {
			mAddAction.setOnClickListener(new AddActionlistener());
		}

		// Cancel button
		if (mCancel != null) {
		    mCancel.setOnClickListener(new Cancellistener());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	/*
	 * Map each flick index to its icon.
	 */
	@SuppressLint("UseSparseArrays")
	private void getImageResource() {
		// Maps a flick index to its drawable. The lint suppression is for HashMap being used with
		// Integer keys.
		mImap = new HashMap<Integer,Integer>();
		mImap.put(ZERO, R.drawable.ic_flicker_up_flick);
		mImap.put(ONE, R.drawable.ic_flicker_down_flick);
		mImap.put(TWO, R.drawable.ic_flicker_left_flick);
		mImap.put(THREE, R.drawable.ic_flicker_right_flick);
		mImap.put(FOUR, R.drawable.ic_flicker_left_flick_twice);
		mImap.put(FIVE, R.drawable.ic_flicker_right_flick_twice);
	}

	/*
	 * Update text and icon of the entry being edited.
	 */
	private void updateChooseText() {
		// Example: tapping the Next row sets mNextCheck, picking the left-flick row sets
		// mCheckItemtmp to TWO, then OK runs only the second block. That block sets mNextFlick to
		// mFlickChoose[2], mNextNumber to 2, and the left-flick icon.
		Integer temp = mImap.get(mCheckItemtmp);
		if (temp != null&&mPlayPauseCheck) {
			mControlText1.setText(mFlickChoose[mCheckItemtmp]);
			mPlayPauseFlick = mFlickChoose[mCheckItemtmp];
			mPlayPauseNumber = mCheckItemtmp;
			mControlIcon1.setImageResource(temp);
			mPlayPauseCheck = false;
		}
		Integer temp1 = mImap.get(mCheckItemtmp);
		if (temp1 != null&&mNextCheck) {
			mControlText2.setText(mFlickChoose[mCheckItemtmp]);
			mNextFlick = mFlickChoose[mCheckItemtmp];
			mNextNumber = mCheckItemtmp;
			mControlIcon2.setImageResource(temp1);
			mNextCheck = false;
		}
		Integer temp2 = mImap.get(mCheckItemtmp);
		if ( temp2 != null&&mPreviousCheck) {
			mControlText3.setText(mFlickChoose[mCheckItemtmp]);
			mPreviousFlick = mFlickChoose[mCheckItemtmp];
			mPreviousNumber = mCheckItemtmp;
			mControlIcon3.setImageResource(temp2);
			mPreviousCheck = false;
		}
	}
	
	//create dialog to choose
	private void showChooseDialog() {
		// The view and the radio fields are rebuilt on every call. Radios therefore start in their
		// layout state, not showing the row's current choice, and the fields point at the newest
		// dialog.
		View view = this.getLayoutInflater().inflate(R.layout.alert, null);
		// set six raido
	    mUpflick = (RadioButton) view.findViewById(R.id.checkbox_upflick);
		mDownflick = (RadioButton) view
				.findViewById(R.id.checkbox_downflick);
		mLeftflick = (RadioButton) view
				.findViewById(R.id.checkbox_leftflick);
		mRightflick = (RadioButton) view
				.findViewById(R.id.checkbox_rightflick);
		mLeftflicktwice = (RadioButton) view
				.findViewById(R.id.checkbox_leftflicktwice);
		mRightflicktwice = (RadioButton) view
				.findViewById(R.id.checkbox_rightflicktwice);
		// Get layouts
		mUpflickR = (RelativeLayout) view.findViewById(R.id.bar_upflick);
		mDownflickR = (RelativeLayout) view
				.findViewById(R.id.bar_downflick);
		mLeftflickR = (RelativeLayout) view
				.findViewById(R.id.bar_leftflick);
		mRightflickR = (RelativeLayout) view
				.findViewById(R.id.bar_rightflick);
		mLeftflicktwiceR = (RelativeLayout) view
				.findViewById(R.id.bar_leftflicktwice);
		mRightflicktwiceR = (RelativeLayout) view
				.findViewById(R.id.bar_rightflicktwice);
		// Set listener to the layouts
		if (mUpflickR != null) {
			mUpflickR.setOnClickListener(new MUpflickRlistener());
		}
		if (mDownflickR != null) {
			mDownflickR.setOnClickListener(new MDownflickRlistener());
		}
		if (mLeftflickR != null) {
			mLeftflickR.setOnClickListener(new MLeftflickRlistener());
		}
		if (mRightflickR != null) {
			mRightflickR.setOnClickListener(new MRightflickRlistener());
		}
		if (mLeftflicktwiceR != null) {
			mLeftflicktwiceR.setOnClickListener(new MLeftflicktwiceRlistener());
		}
		if (mRightflicktwiceR != null) {
			mRightflicktwiceR
					.setOnClickListener(new MRightflicktwiceRlistener());
		}
		// OK applies the pick, Cancel discards it. Both clear all three flags so a later dialog
		// for another row cannot also rewrite this one.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.nine_musiccontrol_plugin)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateChooseText();
								// updateChooseText clears only the flag it used, and only when a
								// pick exists. These lines clear the flags in every case.
								mPlayPauseCheck = false;
								mNextCheck = false;
								mPreviousCheck = false;
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPlayPauseCheck = false;
								mNextCheck = false;
								mPreviousCheck = false;
							}
						}).setView(view);
		mDialog = alertDialog.create();
		// Dismissing with Back or an outside touch triggers neither button listener, so the flags
		// are cleared here too.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mPlayPauseCheck = false;
				mNextCheck = false;
				mPreviousCheck = false;
			}
		});
		mDialog.show();
	}

	private boolean setParam(String param) {
		boolean isSuccess = false;
		// A null or empty string returns false and leaves every field unchanged.
		if (null != param && !(param.isEmpty())) {
			try {
				JSONObject jsonObject = new JSONObject(param);
				mPlayPauseFlick = jsonObject
						.getString("Play/Pause");
				mPreviousFlick = jsonObject
						.getString("Previous");
				mNextFlick = jsonObject
						.getString("Next");
				mPlayPauseNumber = jsonObject
						.getInt("Play/Pause Number");
				mPreviousNumber = jsonObject
						.getInt("Previous Number");
				mNextNumber = jsonObject
						.getInt("Next Number");
				// Read as an int and compared with CHECKON in onCreate. Any value other than
				// CHECKON shows the box unchecked.
				mCbcheck = jsonObject.getInt("Check Box");
				isSuccess = true;
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Exception : " + e.getMessage());
			}
		}
		return isSuccess;
	}
	
    //helper button
	// event
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				// onBackPressed can throw IllegalStateException, for example after state is saved.
				// It is caught and printed so the Up tap does not crash.
				onBackPressed();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			break;
		case R.id.menu_helper:
			// Opens the helper screen, passing the plugin's name, type, description and note as
			// string extras.
			Intent helperIntent = new Intent(this,
					PluginHelperActivity.class);
			helperIntent.putExtra("Plugin Name", getResources().getString(
					R.string.one_musiccontrol_plugin));
			helperIntent.putExtra("Plugin Type", getResources().getString(
					R.string.type_Action_music));
			helperIntent
					.putExtra("Plugin Description",
							getResources().getString(
									R.string.description_music_helper));
			helperIntent.putExtra("Plugin Note", getResources().getString(
					R.string.note_music));
			startActivity(helperIntent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Home and helper selections reach this line and return false. Only other ids go to the
		// superclass.
		return false;
	}

	// add the action
	public void onAdd() {
		// If a put throws, the exception is logged and the object lacks that key and every later
		// one.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Play/Pause",
					mPlayPauseFlick);
			jsonObject.put("Next",
					mNextFlick);
			jsonObject.put(
					"Previous",
					mPreviousFlick);
			jsonObject.put("Play/Pause Number",
					mPlayPauseNumber);
			jsonObject.put("Next Number",
					mNextNumber);
			jsonObject.put("Previous Number",
					mPreviousNumber);
			jsonObject.put("Check Box",
					mCbcheck);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "Exception :" + e.getMessage());
		}
		// Compares display text, not indices. Example: Play/Pause "up" and Next "up" makes the
		// first test fail, so the warning toast shows and the activity stays open.
		if (!(mPlayPauseFlick.equals(mNextFlick))
				&& !(mPlayPauseFlick.equals(mPreviousFlick))
				&& !mNextFlick.equals(mPreviousFlick)) {
			// The old param is replaced with the new JSON, and the same intent is returned with
			// RESULT_OK.
			mIntent.removeExtra("iplugin-param-extra");
			mIntent.putExtra("iplugin-param-extra",
					jsonObject.toString());
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		} else {
			Toast.makeText(this, R.string.warning,
					Toast.LENGTH_LONG).show();
		}
	}

	// Cancel the action
	public void onCancel() {
		// Finishes without setResult, so the caller gets Android's default RESULT_CANCELED and the
		// incoming param stays unchanged.
		finish();
	}

	/*
	 * class listener here
	 */
	class Cancellistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			onCancel();
		}
		
	}

	class AddActionlistener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			onAdd();
		}
		
	}

	class PreviousSonglistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mPreviousCheck =true;
			// Clears any pick left from an earlier dialog so OK with no new selection changes
			// nothing.
			mCheckItemtmp = -1;
			showChooseDialog();
		}
		
	}

	class NextSonglistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mNextCheck =true;
			mCheckItemtmp = -1;
			showChooseDialog();
		}
		
	}

	class PlayPauseSonglistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mPlayPauseCheck = true;
			mCheckItemtmp = -1;
			showChooseDialog();
		}
		
	}

	/**
	 * Each row listener checks its own radio, unchecks the other five by hand and records its
	 * index. All six follow this pattern with their own index.
	 */
	class MRightflicktwiceRlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mRightflicktwice.setChecked(true);
			mUpflick.setChecked(false);
			mDownflick.setChecked(false);
			mLeftflick.setChecked(false);
			mRightflick.setChecked(false);
			mLeftflicktwice.setChecked(false);
			// FIVE maps to the right-flick-twice icon in mImap.
			mCheckItemtmp = FIVE;
		}
		
	}

	class MLeftflicktwiceRlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mLeftflicktwice.setChecked(true);
			mUpflick.setChecked(false);
			mDownflick.setChecked(false);
			mLeftflick.setChecked(false);
			mRightflick.setChecked(false);
			mRightflicktwice.setChecked(false);
			mCheckItemtmp = FOUR;
		}
		
	}

	class MRightflickRlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mRightflick.setChecked(true);
			mUpflick.setChecked(false);
			mDownflick.setChecked(false);
			mLeftflick.setChecked(false);
			mLeftflicktwice.setChecked(false);
			mRightflicktwice.setChecked(false);
			mCheckItemtmp = THREE;
		}
		
	}

	class MLeftflickRlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mLeftflick.setChecked(true);
			mUpflick.setChecked(false);
			mDownflick.setChecked(false);
			mRightflick.setChecked(false);
			mLeftflicktwice.setChecked(false);
			mRightflicktwice.setChecked(false);
			mCheckItemtmp = TWO;
		}
		
	}

	class MDownflickRlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mDownflick.setChecked(true);
			mUpflick.setChecked(false);
			mLeftflick.setChecked(false);
			mRightflick.setChecked(false);
			mLeftflicktwice.setChecked(false);
			mRightflicktwice.setChecked(false);
			mCheckItemtmp = ONE;
		}
		
	}

	class MUpflickRlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Log.i(TAG, "I'm in mUpflicklistener onclicklistener");
			mUpflick.setChecked(true);
			mDownflick.setChecked(false);
			mLeftflick.setChecked(false);
			mRightflick.setChecked(false);
			mLeftflicktwice.setChecked(false);
			mRightflicktwice.setChecked(false);
			// ZERO maps to the up-flick icon.
			mCheckItemtmp = ZERO;
		}
		
	}

	/**
	 * Toggles from both the view and the stored flag. If the box is unchecked and mCbcheck is not
	 * CHECKON it turns on; every other state turns it off. Example: the box is loaded checked with
	 * CHECKON, and a tap sets it off.
	 */
	class Checkboxlistener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(!mCheckBox.isChecked()&&mCbcheck != CHECKON){
			    mCheckBox.setChecked(true);
			    mCbcheck = CHECKON;
			}else{
				mCheckBox.setChecked(false);
				mCbcheck = CHECKOFF;
			}
		}
		
	}

}
