/*
 * Shows the name, type, description and note that the caller passes as extras. Each view is
 * updated only when both its extra and the view exist. A tap on the background closes the screen.
 * The same push-down animation pair is applied on create and on pause.
 */
package com.intel.awareness.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PluginHelperActivity extends Activity implements View.OnClickListener {
    /**
     * The keys are the literal strings below, and callers must use these constants for the values
     * to be found.
     */
    public static final String PLUGIN_NAME = "Plugin Name";
    public static final String PLUGIN_TYPE = "Plugin Type";
    public static final String PLUGIN_DESCRIPTION = "Plugin Description";
    public static final String PLUGIN_NOTE = "Plugin Note";

    private String mSName;
    private String mSType;
    private String mSDescription;
    private String mSNote;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        setContentView(R.layout.activity_plugin_helper);

        TextView mName = (TextView) findViewById(R.id.name);
        TextView mType = (TextView) findViewById(R.id.type);
        TextView mDescription = (TextView) findViewById(R.id.description);
        TextView mNote = (TextView) findViewById(R.id.note);

        // With no extras, all four strings stay null and every view keeps its layout text.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mSName = bundle.getString(PLUGIN_NAME);
            mSType = bundle.getString(PLUGIN_TYPE);
            mSDescription = bundle.getString(PLUGIN_DESCRIPTION);
            mSNote = bundle.getString(PLUGIN_NOTE);
        }

        if (mSName != null && mName != null) {
            mName.setText(mSName);
        }

        if (mSType != null && mType != null) {
            mType.setText("Type: " + mSType);
            // The type is drawn in dark green only when it equals the condition type string that
            // the configure activity passes.
            if (mSType.equals(getResources().getString(R.string.type_Condition))) {
                mType.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
            }
        }

        if (mSDescription != null && mDescription != null) {
            mDescription.setText(mSDescription);
        }

        if (mSNote != null && mNote != null) {
            mNote.setText("*" + mSNote);
        }

        RelativeLayout background = (RelativeLayout) findViewById(R.id.bg_helper);
        if (background != null) {
            // The background is the only tap target, so tapping anywhere on it closes the screen
            // through onClick.
            background.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // An IllegalStateException from onBackPressed is caught and printed, so a tap can never
        // crash the screen.
        try {
            onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Applying the transition again here animates the screen on the way out as well.
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
        super.onPause();
    }
}
