/*
 * Lets the user choose a ringer mode, a vibrate-when-ringing flag and three volume levels, then
 * returns them as a JSON string in the "iplugin-param-extra" extra of the intent that started the
 * screen. onCreate wires the views. When that intent already carries the extra, setParam parses it
 * and pushes the values into the mode label, seek bars and checkbox. The activity's fields hold
 * the current choices: the seek bar listener, the checkbox listener and the two dialog callbacks
 * update them, and onAdd serializes them through writeParamIntoJsonString. The mode is held twice,
 * once as a ringer mode constant for the JSON and once as a position in the dialog's choice list.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RingerAlertPluginConfigureActivity  extends Activity {
	
	private static final String TAG = "RingerAlertPlugin";

	private Button mBTAddAction;
	private Button mBTCancel;
	private TextView mTextRingerModeState;
	private CheckBox mChkvibRing;
	private SeekBar mSeekRingerVolumeSeekbar;
	private SeekBar mSeekMediaVolumeSeekbar;
	private SeekBar mSeekAlarmVolumeSeekbar;
	private DialogFragment mRingerModeFragment;
	/**
	 * Position preselected when the mode dialog opens. Only setParam assigns it; 0 is the Normal
	 * position.
	 */
	private int mRingerModeInList = 0;

	/**
	 * Values written into the JSON. The ringer mode numbers run silent 0, vibrate 1, normal 2, the
	 * reverse of the list positions declared below.
	 */
	public static class RingerAlertPluginInfo {
		public static final String VIBRATE_RING_TRUE  = "true";
		public static final String VIBRATE_RING_FALSE = "false";
		public static final int RINGER_MODE_SILENT = 0;
		public static final int RINGER_MODE_VIBRATE = 1;
		public static final int RINGER_MODE_NORMAL = 2;
	}
	
	/**
	 * Written as "version-key"; setParam does not read it back.
	 */
	private static final int PARAM_VERSION = 1;
	
	/**
	 * Defaults to normal, matching list position 0, so a screen opened without parameters reports
	 * Normal.
	 */
	private int mRingerMode = RingerAlertPluginInfo.RINGER_MODE_NORMAL;
	/**
	 * The vibrate flag and the three volumes start as the layout shows them: box ticked, volumes 0.
	 */
	private String mVibratering = RingerAlertPluginInfo.VIBRATE_RING_TRUE;

	/**
	 * The volume fields take whatever progress MySeekBaListener reports for the matching bar.
	 */
	private int mVolumsrinttonenotification = 0;
	private int mVolumsmedia = 0;
	private int mVolumesalarm = 0;

	/**
	 * The launching intent, reused as the result intent in onAdd, so any other extras it carries
	 * go back to the caller.
	 */
	private Intent mIntent = null;
	/**
	 * Raw parameter string from the intent; setParam replaces it with its own copy.
	 */
	private String mParams = null;

	// Positions of the ringer modes in the dialog's choice list
	private static final int LIST_FOR_NORMAL = 0;
	private static final int LIST_FOR_VIBRATE = 1;
	private static final int LIST_FOR_SILENT = 2;

	

	/**
	 * Each step is nested inside the null check of the view before it, so a missing view stops all
	 * wiring after it. Parameters are applied last, and only when all three seek bars exist,
	 * because setParam writes into every one of these views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringer_alert_plugin);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		mTextRingerModeState = (TextView) findViewById(R.id.ringer_mode_state);
		
		if (mTextRingerModeState != null) {
			
			mIntent = this.getIntent();
			mParams = mIntent.getStringExtra("iplugin-param-extra");
			
			mBTAddAction = (Button)  findViewById(R.id.action_left) ;
			if (mBTAddAction != null) {
				mBTAddAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAdd();
					}
				});
			
				mBTCancel = (Button)  findViewById(R.id.action_right) ;
				if (mBTCancel != null) {
					mBTCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel leaves without calling setResult, so the caller receives the
							// default canceled result.
							onBackPressed();
						}
					});
				
					RelativeLayout ringerMode= (RelativeLayout) findViewById(R.id.ringer_mode);
					if (ringerMode != null) {
						ringerMode.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDialog();
							}
						});
				
						mChkvibRing = (CheckBox)   findViewById(R.id.vibate_and_ring);
						if (mChkvibRing != null) {
							mChkvibRing.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Is the view now checked?
									boolean checked = ((CheckBox) v).isChecked();
									// The checkbox state is kept as the strings "true" or "false",
									// because writeParamIntoJsonString stores the flag as a
									// string.
									if (checked) {
									    Log.i(TAG, "isChecked");
									    mVibratering = RingerAlertPluginInfo.VIBRATE_RING_TRUE;
									}
									else {
									    Log.i(TAG, "!!isChecked");
									    mVibratering = RingerAlertPluginInfo.VIBRATE_RING_FALSE;
									}	
								}
							});
				
							mSeekRingerVolumeSeekbar = (SeekBar) findViewById(R.id.ringer_volume_seekbar);
							mSeekMediaVolumeSeekbar =  (SeekBar) findViewById(R.id.media_volume_seekbar);
							mSeekAlarmVolumeSeekbar =  (SeekBar) findViewById(R.id.alarm_volume_seekbar);
				
							if (mSeekRingerVolumeSeekbar != null && mSeekMediaVolumeSeekbar != null && mSeekAlarmVolumeSeekbar != null) {
								// One listener routes by view id, so each bar having its own
								// instance gives the same result as sharing one.
								mSeekRingerVolumeSeekbar.setOnSeekBarChangeListener(new MySeekBaListener());
								mSeekMediaVolumeSeekbar.setOnSeekBarChangeListener(new MySeekBaListener());
								mSeekAlarmVolumeSeekbar.setOnSeekBarChangeListener(new MySeekBaListener());

								// Only an existing configuration carries the extra; a new one
								// keeps the field defaults.
								if (mParams != null) {
									setParam(mParams);
								}
							}
						}
					}
				}
			}
		}
	}
	



	/**
	 * Returns false for null or empty input and for any missing or mistyped key. On a parse
	 * failure, the fields read before the failing key keep their new values while the views stay
	 * unchanged.
	 */
	private boolean setParam(String param) {
		if (param == null || param.isEmpty()) {
			return false;
		}
		
		mParams = new String(param);

		// parse it and set seekbars, checkbox
		try {
			JSONObject jsonObject = new JSONObject(param);
			mRingerMode = jsonObject.getInt("ringer-mode");
			mVibratering = jsonObject.getString("vibrate-ring");
			mVolumsrinttonenotification = jsonObject.getInt("ringtone-notification");
			mVolumsmedia = jsonObject.getInt("media-volumes");
			mVolumesalarm = jsonObject.getInt("alarm-volumes");
			Log.i(TAG, "setParam" + mRingerMode + mVibratering + mVolumsrinttonenotification + mVolumsmedia);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		// A ringer mode outside 0 to 2 matches none of these branches, so the label and the list
		// position keep their previous values.
		if (mRingerMode == RingerAlertPluginInfo.RINGER_MODE_SILENT) {
			mTextRingerModeState.setText("Silent");
	        mRingerModeInList = LIST_FOR_SILENT;
		} 

		if (mRingerMode == RingerAlertPluginInfo.RINGER_MODE_NORMAL) {
			mTextRingerModeState.setText("Normal");
	        mRingerModeInList = LIST_FOR_NORMAL;
		}
		
		if (mRingerMode == RingerAlertPluginInfo.RINGER_MODE_VIBRATE) {
			mTextRingerModeState.setText("Vibrate");
	        mRingerModeInList = LIST_FOR_VIBRATE;
		}
			
		
		// setProgress clamps to the bar's range and, when the value changes, calls
		// MySeekBaListener. The listener then stores the clamped value back into its field.
		mSeekRingerVolumeSeekbar.setProgress(mVolumsrinttonenotification);
		mSeekMediaVolumeSeekbar.setProgress(mVolumsmedia);
		mSeekAlarmVolumeSeekbar.setProgress(mVolumesalarm);

		// Only the exact string "true" checks the box. Any other text unchecks it, but
		// mVibratering keeps that text and writeParamIntoJsonString writes it back unchanged.
		if (mVibratering.equals("true")) {
			mChkvibRing.setChecked(true);
		} else {
			mChkvibRing.setChecked(false);
		}
		
		return true;
	}
	
	
	/**
	 * Stores progress into the volume field whose bar has the same view id. It fires for user
	 * drags and for setProgress calls alike, but only when the value actually changes.
	 */
	private class MySeekBaListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.i(TAG, "onProgressChanged" + progress);
			if ( seekBar.getId() == R.id.ringer_volume_seekbar) {
				mVolumsrinttonenotification = progress;
			}
			if ( seekBar.getId() == R.id.media_volume_seekbar) {
				mVolumsmedia = progress;
			}
			if ( seekBar.getId() == R.id.alarm_volume_seekbar) {
				mVolumesalarm = progress;
			}
		}

		/**
		 * Touch start and stop need no handling because every value arrives through
		 * onProgressChanged.
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

    // Helper function to create and show the dialog.
    void showDialog() {
        // Each call builds a new fragment that preselects mRingerModeInList; the tag only names
        // the fragment in the manager.
        mRingerModeFragment = MyAlertDialogFragment.newInstance(
                R.string.title_ringer_mode_dialog, mRingerModeInList);
        mRingerModeFragment.show(getFragmentManager(), "Ringer Alert Dialog");
    }

    /**
     * The caller receives the intent it sent, with the parameter extra replaced by the current
     * choices, together with RESULT_OK.
     */
    private void onAdd() {
		mIntent.removeExtra("iplugin-param-extra");

		mIntent.putExtra("iplugin-param-extra", writeParamIntoJsonString());
		setResult(RESULT_OK, mIntent);

		finish();
    }
    
    /**
     * A fresh screen produces "silent-state" 0, "version-key" 1, "ringer-mode" 2, "vibrate-ring"
     * "true" and 0 for all three volumes. If a put fails, whatever was put before it is still
     * returned.
     */
    private String writeParamIntoJsonString() {
    	JSONObject jsonObject = new JSONObject();
    	
		try {
			// Written as a fixed 0; setParam does not read it.
			jsonObject.put("silent-state", 0);
			jsonObject.put("version-key", PARAM_VERSION);
			jsonObject.put("ringer-mode", mRingerMode);
			jsonObject.put("vibrate-ring", mVibratering);
			jsonObject.put("ringtone-notification", mVolumsrinttonenotification);
			jsonObject.put("media-volumes", mVolumsmedia);
			jsonObject.put("alarm-volumes", mVolumesalarm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i(TAG, jsonObject.toString());
    	return jsonObject.toString();
    }
    
    /**
     * Maps a list position to a ringer mode constant and a label; for example, position 2 sets
     * RINGER_MODE_SILENT, which is 0. Any other position changes only the log.
     */
    private void doDialogItemClick(int which) {
    	if (which == LIST_FOR_NORMAL) {
    		mTextRingerModeState.setText("Normal");
    		mRingerMode = RingerAlertPluginInfo.RINGER_MODE_NORMAL;
    	}
    	if (which == LIST_FOR_VIBRATE){
    		mTextRingerModeState.setText("Vibrate");
        	mRingerMode = RingerAlertPluginInfo.RINGER_MODE_VIBRATE;
    	}
    	if (which == LIST_FOR_SILENT){
    		mTextRingerModeState.setText("Silent");
    		mRingerMode = RingerAlertPluginInfo.RINGER_MODE_SILENT;
    	}
		Log.i(TAG, "Select Itemid" + which);
    }
    
    /**
     * Cancelling the dialog resets the mode to Normal rather than keeping the earlier choice.
     */
    private void doNegativeClick() {
    	mRingerMode = RingerAlertPluginInfo.RINGER_MODE_NORMAL;
    	mTextRingerModeState.setText("Normal");
		Log.i(TAG, "Select Itemid2");        	
    }

    /**
     * Static nested, with its title and preselected position kept in the arguments bundle, so the
     * framework can recreate it without a reference to the activity.
     */
    public static class MyAlertDialogFragment extends DialogFragment {

        public static MyAlertDialogFragment newInstance(int title, int whichListToBeChecked) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            Bundle args = new Bundle();
            args.putInt("title", title);
            args.putInt("itemId", whichListToBeChecked);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title is a string resource id, passed straight to setTitle.
            int title = getArguments().getInt("title");
            int itemId = getArguments().getInt("itemId");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setSingleChoiceItems(R.array.silent_mode_entries, itemId, new DialogInterface.OnClickListener() {
                        // Tapping an item applies it at once and closes the dialog; there is no
                        // confirm button. The cast requires the host to be this activity.
                        public void onClick(DialogInterface dialog, int which) {

                        	((RingerAlertPluginConfigureActivity) getActivity()).doDialogItemClick(which);
                        	
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    	// The negative button dismisses the dialog by itself; this callback only
                    	// resets the mode.
                    	public void onClick(DialogInterface dialog, int whichButton) {

                        	((RingerAlertPluginConfigureActivity) getActivity()).doNegativeClick();
                        }
                    })
                    .create();
        }
    }

	/**
	 * Create the menu items
	 * @param menu in the action bar
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_plugin_helper, menu);
		return true;
	}

	/**
	 * Catch menu item selected
	 * @param item menu item in the action bar
	 * @return the result of the default handling
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both handled items still fall through to the super call, and its result is returned.
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.menu_helper:
				// Opens the help screen with this plugin's name, type, description and note
				// strings.
				Intent intent = new Intent(this, PluginHelperActivity.class);
				intent.putExtra("Plugin Name", getResources().getString(R.string.plugin_ringer_alert));
				intent.putExtra("Plugin Type", getResources().getString(R.string.type_Action));
				intent.putExtra("Plugin Description", getResources().getString(R.string.description_ringer_alert_for_helper));
				intent.putExtra("Plugin Note", getResources().getString(R.string.note_ringer_alert));
				startActivity(intent);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
