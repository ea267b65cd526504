/*
 * Shows a setup screen for the gesture phone-controller action and hands an empty JSON parameter
 * back to its caller. onCreate reads the incoming "iplugin-param-extra" extra and wires the add
 * and cancel text views. onAdd replaces that extra with "{}" and finishes with RESULT_OK, while
 * cancel, or the home item via onBackPressed, just finishes, so the caller gets Android's default
 * canceled result.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class GesturePhoneControllerPluginConfigureActivity extends Activity {
    private Intent mIntent = null;
    private String mParams = null;
    private TextView mTxtAddAction = null;
    private TextView mTxtCancel = null;
    private TextView mIntroduce = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturephonecontroller_plugin);

        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mIntent = getIntent();
        mParams = mIntent.getStringExtra("iplugin-param-extra");
        // setParam ignores its argument and returns false, so an incoming parameter changes
        // nothing on this screen.
        if (mParams != null) {
            setParam(mParams);
        }
        mIntroduce = (TextView) findViewById(R.id.gesturephonecontroller);
        if (mIntroduce != null) {
            mIntroduce.setText(R.string.three_gesturephonecontroller_plugin);
        }
        mTxtAddAction = (TextView) findViewById(R.id.add_action);
        mTxtCancel = (TextView) findViewById(R.id.cancel);

        if (mTxtAddAction != null) {
            mTxtAddAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mTxtAddAction.setTextColor(getResources().getColor(R.color.title_white));
                    onAdd();
                }
            });
        }
        if (mTxtCancel != null) {
            mTxtCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCancel();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    // An IllegalStateException from onBackPressed is printed and swallowed, and
                    // result stays false for the home item either way.
                    onBackPressed();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private boolean setParam(String param) {
        return false;
    }

    public void onAdd() {
        JSONObject jsonObject = new JSONObject();
        // Removing and re-adding the extra replaces any incoming parameter, because a new
        // JSONObject serializes to "{}".
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", jsonObject.toString());
        setResult(RESULT_OK, mIntent);
        finish();
    }

    public void onCancel() {
        finish();
    }
}
