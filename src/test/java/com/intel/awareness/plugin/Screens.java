package com.intel.awareness.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens a configure screen as the launcher and the host do (an explicit intent, with the param
 * it returned earlier or none), works its views, and reads what it hands back.
 */
final class Screens {
    static final String PARAM = "iplugin-param-extra";

    private Screens() {
    }

    static <T extends Activity> T open(Class<T> screen, String param) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
        if (param != null) {
            intent.putExtra(PARAM, param);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a view and lets the main looper run what the tap posted. */
    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static int code(Activity a) {
        return shadowOf(a).getResultCode();
    }

    /** The param of the result, or null when the screen set no result intent. */
    static String result(Activity a) {
        Intent data = shadowOf(a).getResultIntent();
        return data == null ? null : data.getStringExtra(PARAM);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps rows of the latest list dialog, then one of its buttons. */
    static void choose(int button, int... rows) {
        AlertDialog dialog = (AlertDialog) dialog();
        for (int row : rows) {
            dialog.getListView().performItemClick(null, row, row);
        }
        dialog.getButton(button).performClick();
        idle();
    }
}
