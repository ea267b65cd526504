/*
 * Opens the app under Robolectric with native graphics, either at its launcher activity or at a
 * named screen, prints what the view tree shows and writes a PNG screenshot of it. run() picks the
 * screen, print() walks the decor view recursively and hands each list row or text view to
 * rowText(), which flattens a subtree into one line, and only then is the decor view drawn into a
 * bitmap and saved.
 */
package com.intel.awareness.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Opens the app as the launcher does, prints what it shows and writes a screenshot of it:
 * mvn -q test -Dtest=StartLauncher [-Dscreen=VibratePluginConfigureActivity] [-Dout=target/launcher.png]
 * With -Dscreen it opens that screen by its class name (in com.intel.awareness.plugin unless qualified).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen");
        // Without the screen property the app starts as the launcher would; with it, that one
        // screen opens directly.
        Activity activity = screen == null ? launch() : open(screen);
        System.out.println(activity.getClass().getName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        // The default file takes the screen's simple class name, e.g.
        // -Dscreen=VibratePluginConfigureActivity writes
        // target/VibratePluginConfigureActivity.png, while a launcher run writes
        // target/launcher.png.
        String out = System.getProperty("out",
                "target/" + (screen == null ? "launcher" : activity.getClass().getSimpleName()) + ".png");
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size the decor view was laid out at during setup().
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream file = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("screenshot: " + out);
    }

    /** Starts the activity the package manager resolves for MAIN/LAUNCHER, as a home screen does. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager answers with the app's MAIN/LAUNCHER activity, whose class is then
        // loaded by name.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    /** Starts one screen by its class name, as the launcher's rows and the host do. */
    @SuppressWarnings("unchecked")
    public static Activity open(String name) throws ClassNotFoundException {
        // A name without a dot is taken as a simple name in com.intel.awareness.plugin.
        String cls = name.contains(".") ? name : "com.intel.awareness.plugin." + name;
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cls), intent).setup().get();
    }

    /** Prints the texts shown, and every row of each list (with [icon] where the row has one). */
    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // Each row is built fresh through getView(i, null, list), so rows outside the visible
            // area print too, numbered from 1, e.g. "1. [icon] Vibrate".
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder((i + 1) + ".");
                rowText(list.getAdapter().getView(i, null, list), row);
                System.out.println(row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty texts are skipped; trim() drops the leading space that rowText puts before
            // each piece.
            StringBuilder text = new StringBuilder();
            rowText(view, text);
            System.out.println(text.toString().trim());
        }
    }

    /**
     * Walks a subtree depth first and appends one space-led piece per leaf: " [icon]" for an image
     * with a drawable, a check mark with text for checkable buttons, plain text for other text
     * views.
     */
    private static void rowText(View view, StringBuilder row) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowText(((ViewGroup) view).getChildAt(i), row);
            }
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            row.append(" [icon]");
        } else if (view instanceof CompoundButton) {
            // CompoundButton must be tested before TextView, since it is a TextView subclass and
            // would otherwise lose its check mark.
            row.append(((CompoundButton) view).isChecked() ? " [x] " : " [ ] ").append(((TextView) view).getText());
        } else if (view instanceof TextView) {
            row.append(' ').append(((TextView) view).getText());
        }
    }
}
