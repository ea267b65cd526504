/*
 * Lets the user assign one flick gesture to each of play/pause, next and previous, plus a
 * vibration on/off flag, and returns the result as a JSON string. On start, the JSON in the
 * "iplugin-param-extra" extra is parsed into three flick labels and a check-box int. Each label's
 * position in the flick string array picks its icon from mImap. Tapping a control row marks it as
 * the target and opens a dialog of six gesture rows; tapping a gesture records its index, and only
 * OK copies that choice to the target. Add writes the four values back into the launching intent
 * as JSON and finishes with RESULT_OK, unless two controls share a gesture, in which case a
 * warning toast shows and the screen stays open.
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
import android.view.View.OnClickListener;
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

public class MusicControllerSmartPluginConfigureActivity extends Activity {

    private static final String TAG = "MusicControllerSmartPluginConfigure";
    private AlertDialog mDialog;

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

    private RelativeLayout mUpflickR;
    private RelativeLayout mDownflickR;
    private RelativeLayout mLeftflickR;
    private RelativeLayout mRightflickR;
    private RelativeLayout mLeftflicktwiceR;
    private RelativeLayout mRightflicktwiceR;

    private RadioButton mUpflick;
    private RadioButton mDownflick;
    private RadioButton mLeftflick;
    private RadioButton mRightflick;
    private RadioButton mLeftflicktwice;
    private RadioButton mRightflicktwice;
    private CheckBox mCheckBox;

    private Intent mIntent;
    private ActionBar mActionBar;

    /**
     * Raw JSON from the launching intent. It is null when the extra is absent, and then nothing is
     * prefilled from it.
     */
    private String mParams =  null;
    /**
     * Labels of the flick array, loaded in onCreate and indexed by mCheckItemtmp when a dialog
     * choice is applied.
     */
    private String[] mFlickChoose = null;

    /**
     * Current gesture label for each control. They start empty, so without params all three are
     * equal, and Add keeps warning until each control has a different label.
     */
    private String mPlayPauseFlick = "";
    private String mNextFlick = "";
    private String mPreviousFlick = "";

    /**
     * Positions of the current labels in the flick array, or -1 when a label is not found there.
     */
    private int mPlayPauseNumber = 0;
    private int mNextNumber = 0;
    private int mPreviousNumber = 0;

    /**
     * Row last tapped in a choice dialog. It is reset when a new dialog opens.
     */
    private int mCheckItemtmp = 0;
    /**
     * Vibration flag, held as CHECKON or CHECKOFF and written under the check-box key.
     */
    private int mCbcheck = 0;

    /**
     * Says which control the open dialog applies to; each control-row listener sets one of these
     * to true and clears the other two.
     */
    private boolean mPlayPauseCheck = false;
    private boolean mNextCheck = false;
    private boolean mPreviousCheck = false;
    /**
     * Row indices in the choice dialog; the same numbers are the mImap keys and the positions in
     * the flick array.
     */
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;

    private static final int CHECKOFF = 0;
    private static final int CHECKON = 1;

    /**
     * Maps a flick index to its drawable. getImageResource builds it, and every lookup happens
     * after that.
     */
    private Map<Integer, Integer> mImap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musiccontrol_plugin);

        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        // Must run before the prefill below, which reads mImap; without it the first get would
        // throw.
        getImageResource();
        mIntent = getIntent();
        mParams = mIntent.getStringExtra("iplugin-param-extra");

        mPlayPauseSong = (RelativeLayout) findViewById(R.id.control_play_pause);
        mNextSong = (RelativeLayout) findViewById(R.id.control_next);
        mPreviousSong = (RelativeLayout) findViewById(R.id.control_previous);
        mControlText1 = (TextView)findViewById(R.id.control_play_pause_T);
        mControlText2 = (TextView)findViewById(R.id.control_next_T);
        mControlText3 = (TextView)findViewById(R.id.control_previous_T);
        mControlIcon1 = (ImageView) findViewById(R.id.control_icon1);
        mControlIcon2 = (ImageView) findViewById(R.id.control_icon2);
        mControlIcon3 = (ImageView) findViewById(R.id.control_icon3);

        mCheckBox = (CheckBox) findViewById(R.id.vibration_checkbox);
        mVibrator = (RelativeLayout) findViewById(R.id.vibration_action);

        mAddAction = (TextView) findViewById(R.id.add_action);
        mCancel = (TextView) findViewById(R.id.cancel);


        // The saved settings are shown only when params exist and every view they fill was found;
        // otherwise labels, icons and the box are left as the layout made them.
        if (mParams != null && mControlText1 != null && mControlText2 != null
                && mControlText3 != null && mControlIcon1 != null
                && mControlIcon2 != null && mControlIcon3 != null && mCheckBox != null) {
            // If parsing fails partway, the fields read before the failing key keep their new
            // values and the rest keep their empty defaults.
            setParam(mParams);
            mPlayPauseNumber = flickIndex(mPlayPauseFlick);
            mNextNumber = flickIndex(mNextFlick);
            mPreviousNumber = flickIndex(mPreviousFlick);
            mControlText1.setText(mPlayPauseFlick);
            // A label not found in the flick array gives -1, which has no mImap entry, so that
            // icon is left unchanged.
            Integer drawidTmp = mImap.get(mPlayPauseNumber);
            if (drawidTmp != null) {
                mControlIcon1.setImageResource(drawidTmp);
            }
            mControlText2.setText(mNextFlick);
            drawidTmp = mImap.get(mNextNumber);
            if(drawidTmp != null) {
                mControlIcon2.setImageResource(drawidTmp);
            }
            mControlText3.setText(mPreviousFlick);
            drawidTmp = mImap.get(mPreviousNumber);
            if(drawidTmp != null) {
                mControlIcon3.setImageResource(drawidTmp);
            }
            // Any stored value other than CHECKON leaves the box unchecked.
            if (mCbcheck == CHECKON) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
        }
        // Only read once a dialog choice is applied, so loading it after the prefill is enough.
        mFlickChoose = getResources().getStringArray(R.array.flick);
        if (mVibrator != null) {
            mVibrator.setOnClickListener(new Checkboxlistener());
        }

        if (mPlayPauseSong != null) {
            mPlayPauseSong.setOnClickListener(new PlayPauseSonglistener());
        }

        if (mNextSong != null) {
            mNextSong.setOnClickListener(new NextSonglistener());
        }

        if (mPreviousSong != null) {
            mPreviousSong.setOnClickListener(new PreviousSonglistener());
        }

        if (mAddAction != null) {
            mAddAction.setOnClickListener(new AddActionlistener());
        }

        if (mCancel != null) {
            mCancel.setOnClickListener(new Cancellistener());
        }

    }

    class Checkboxlistener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            // Toggles the box and mCbcheck together from their state. For example, an unchecked
            // box with mCbcheck 0 becomes checked with 1; every other combination ends unchecked
            // with 0.
            if (!mCheckBox.isChecked() && mCbcheck != CHECKON) {
                mCheckBox.setChecked(true);
                mCbcheck = CHECKON;
            } else {
                mCheckBox.setChecked(false);
                mCbcheck = CHECKOFF;
            }
        }

    }

    /**
     * Returns the position of the first exact, case-sensitive match of flick in the flick array,
     * or -1 if there is none. For example, the array's third label gives 2. The array is reloaded
     * on each call.
     */
    private int flickIndex(String flick) {
        String[] flicks = getResources().getStringArray(R.array.flick);
        for (int i = 0; i < flicks.length; i++) {
            if (flicks[i].equals(flick)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
        return true;
    }

    /**
     * Keys 0 to 5 follow the dialog row order: up, down, left, right, left twice, right twice.
     * Labels and icons agree only while the flick array lists gestures in this same order, since
     * one index selects both.
     */
    @SuppressLint("UseSparseArrays")
    private void getImageResource() {
        mImap = new HashMap<Integer, Integer>();
        mImap.put(ZERO, R.drawable.ic_flicker_up_flick);
        mImap.put(ONE, R.drawable.ic_flicker_down_flick);
        mImap.put(TWO, R.drawable.ic_flicker_left_flick);
        mImap.put(THREE, R.drawable.ic_flicker_right_flick);
        mImap.put(FOUR, R.drawable.ic_flicker_left_flick_twice);
        mImap.put(FIVE, R.drawable.ic_flicker_right_flick_twice);
    }
    /**
     * Each of the three control-row listeners sets its own target flag, clears the other two, and
     * opens a fresh choice dialog.
     */
    class PlayPauseSonglistener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mPlayPauseCheck = true;
            mNextCheck = false;
            mPreviousCheck = false;
            showChooseDialog();
        }
    }

    class NextSonglistener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mNextCheck = true;
            mPlayPauseCheck = false;
            mPreviousCheck = false;
            showChooseDialog();
        }
    }

    class PreviousSonglistener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mPreviousCheck = true;
            mPlayPauseCheck = false;
            mNextCheck = false;
            showChooseDialog();
        }
    }
    class AddActionlistener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            onAdd();

        }

    }

    class Cancellistener implements OnClickListener {
        @Override
        public void onClick(View v) {
            onCancel();
        }
    }

    /**
     * Applies mCheckItemtmp to the flagged control: shown text, stored label, index and icon. For
     * example, index 3 with the next control flagged stores the fourth label and the right-flick
     * icon. With no row tapped the index is -1, mImap has no entry, and nothing changes; the flag
     * then stays set until the next control-row tap resets all three.
     */
    private void updateChooseText() {
        Integer drawindexTmp =  mImap.get(mCheckItemtmp);
        if (drawindexTmp != null) {
            if (mPlayPauseCheck) {
                mControlText1.setText(mFlickChoose[mCheckItemtmp]);
                mPlayPauseFlick = mFlickChoose[mCheckItemtmp];
                mPlayPauseNumber = mCheckItemtmp;
                mControlIcon1.setImageResource(drawindexTmp);
                mPlayPauseCheck = false;
            }
            if (mNextCheck) {
                mControlText2.setText(mFlickChoose[mCheckItemtmp]);
                mNextFlick = mFlickChoose[mCheckItemtmp];
                mNextNumber = mCheckItemtmp;
                mControlIcon2.setImageResource(drawindexTmp);
                mNextCheck = false;
            }
            if (mPreviousCheck) {
                mControlText3.setText(mFlickChoose[mCheckItemtmp]);
                mPreviousFlick = mFlickChoose[mCheckItemtmp];
                mPreviousNumber = mCheckItemtmp;
                mControlIcon3.setImageResource(drawindexTmp);
                mPreviousCheck = false;
            }
        }
    }


    /**
     * Inflates a new dialog view on every call and rebinds all radio and row fields to it, so the
     * row listeners act on the dialog currently shown.
     */
    private void showChooseDialog() {
        // -1 marks that no row has been chosen yet; updateChooseText then makes no change.
        mCheckItemtmp = -1;
        View view = getLayoutInflater().inflate(R.layout.alert, null);
        mUpflick = (RadioButton) view.findViewById(R.id.checkbox_upflick);
        mDownflick = (RadioButton) view.findViewById(R.id.checkbox_downflick);
        mLeftflick = (RadioButton) view.findViewById(R.id.checkbox_leftflick);
        mRightflick = (RadioButton) view.findViewById(R.id.checkbox_rightflick);
        mLeftflicktwice = (RadioButton) view.findViewById(R.id.checkbox_leftflicktwice);
        mRightflicktwice = (RadioButton) view.findViewById(R.id.checkbox_rightflicktwice);
        mUpflickR = (RelativeLayout) view.findViewById(R.id.bar_upflick);
        mDownflickR = (RelativeLayout) view.findViewById(R.id.bar_downflick);
        mLeftflickR = (RelativeLayout) view.findViewById(R.id.bar_leftflick);
        mRightflickR = (RelativeLayout) view.findViewById(R.id.bar_rightflick);
        mLeftflicktwiceR = (RelativeLayout) view.findViewById(R.id.bar_leftflicktwice);
        mRightflicktwiceR = (RelativeLayout) view.findViewById(R.id.bar_rightflicktwice);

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
            mRightflicktwiceR.setOnClickListener(new MRightflicktwiceRlistener());
        }

        // Both buttons share mOnClickListenerConfig, which acts only on the positive button.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.nine_musiccontrol_plugin)
                .setPositiveButton(android.R.string.ok, mOnClickListenerConfig)
                .setNegativeButton(android.R.string.cancel, mOnClickListenerConfig)
                .setView(view);

        mDialog = alertDialog.create();
        mDialog.show();
    }

    /**
     * The negative button changes no setting; the positive one applies the recorded row and then
     * dismisses the dialog.
     */
    private DialogInterface.OnClickListener mOnClickListenerConfig = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                updateChooseText();
                mDialog.dismiss();
            }
        }

    };

    /**
     * Each row listener checks its own radio button, clears the other five by hand so only one
     * shows as selected, and records its row index for updateChooseText.
     */
    class MUpflickRlistener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.i(TAG,"I'm in mUpflicklistener onclicklistener");
            mUpflick.setChecked(true);
            mDownflick.setChecked(false);
            mLeftflick.setChecked(false);
            mRightflick.setChecked(false);
            mLeftflicktwice.setChecked(false);
            mRightflicktwice.setChecked(false);
            mCheckItemtmp = ZERO;
        }
    }

    /**
     * Same pattern as the up row, recording index 1.
     */
    class MDownflickRlistener implements OnClickListener {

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

    /**
     * Same pattern, recording index 2.
     */
    class MLeftflickRlistener implements OnClickListener {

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

    /**
     * Same pattern, recording index 3.
     */
    class MRightflickRlistener implements OnClickListener {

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

    /**
     * Same pattern, recording index 4.
     */
    class MLeftflicktwiceRlistener implements OnClickListener {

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

    /**
     * Same pattern, recording index 5.
     */
    class MRightflicktwiceRlistener implements OnClickListener {

        @Override
        public void onClick(View v) {
            mRightflicktwice.setChecked(true);
            mUpflick.setChecked(false);
            mDownflick.setChecked(false);
            mLeftflick.setChecked(false);
            mRightflick.setChecked(false);
            mLeftflicktwice.setChecked(false);
            mCheckItemtmp = FIVE;
        }
    }


    /**
     * Reads the three labels and the check-box int from params, in the order play-pause, previous,
     * next, check-box. Returns false for null or empty input, or when the JSON cannot be parsed or
     * a key is missing or cannot be read as the needed type, since the org.json getters throw
     * JSONException then. Returns true only after all four reads succeed.
     */
    private boolean setParam(String params) {
        if (params != null && !params.isEmpty()) {
            JSONObject reader = null;
            try {
                reader = new JSONObject(params);
                mPlayPauseFlick = reader.getString("play-pause-flick");
                mPreviousFlick = reader.getString("previous-flick");
                mNextFlick = reader.getString("next-flick");
                mCbcheck = reader.getInt("check-box");
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG,"Exception : " +e.getMessage());
                return false;
            }
            return true;
        }
        return false;
    }


	/**
	 * The helper item opens PluginHelperActivity with this plugin's name, type, description and
	 * note as string extras. The home (up) item behaves like Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch (item.getItemId()) {
        case R.id.menu_helper:
            Intent intent = new Intent(
                    MusicControllerSmartPluginConfigureActivity.this, PluginHelperActivity.class);
            intent.putExtra("Plugin Name",
                    getResources().getString(R.string.one_musiccontrol_plugin));
            intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action_music));
            intent.putExtra("Plugin Description",
                    getResources().getString(R.string.description_music_helper));
            intent.putExtra("Plugin Note", getResources().getString(R.string.note_music));
            startActivity(intent);
            return false;
        case android.R.id.home:
            onBackPressed();
            return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Serializes the same four keys that setParam reads. The new JSON is stored on the launching
	 * intent before the duplicate check, so the extra is rewritten even when the warning keeps the
	 * screen open.
	 */
	public void onAdd() {
		JSONObject writer = new JSONObject();
		try {
			writer.put("play-pause-flick", mPlayPauseFlick);
			writer.put("next-flick", mNextFlick);
			writer.put("previous-flick", mPreviousFlick);
			writer.put("check-box", mCbcheck);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"Exception :" +e.getMessage());
		}

		// Swaps the incoming parameters for the edited ones on the same intent that will be
		// returned.
		mIntent.removeExtra("iplugin-param-extra");
		mIntent.putExtra("iplugin-param-extra", writer.toString());
		// Compares label strings, not indices. For example, play-pause and next both set to the
		// same label show the toast, while three distinct labels return RESULT_OK with the intent.
		if (mPlayPauseFlick.equals(mNextFlick) || mPlayPauseFlick.equals(mPreviousFlick) ||
				mNextFlick.equals(mPreviousFlick)) {
			Toast.makeText(this, R.string.warning, Toast.LENGTH_LONG).show();
		} else {
			setResult(RESULT_OK, mIntent);
			finish();
		}
	}

	/**
	 * Finishes without calling setResult, so the caller gets the platform's default
	 * RESULT_CANCELED and the parameters are not returned.
	 */
	public void onCancel() {
		finish();
	}

}
