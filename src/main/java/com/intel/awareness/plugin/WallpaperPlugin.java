/*
 * Action that sets the device wallpaper to a drawable from this package, picked by a resource id
 * in a JSON parameter, and can restore the wallpaper that was showing before. setParam only stores
 * the string, and takeAction parses it on each call. takeAction applies the bitmap only when the
 * id differs from the last one applied or another app changed the wallpaper, and it records the
 * earlier wallpaper for revokeAction. active registers a receiver for wallpaper-change broadcasts
 * that deActive unregisters, so deActive expects a prior active.
 */
package com.intel.awareness.plugin;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.intel.awareness.AwareHub.Plugin.ActionBase;

import java.io.IOException;

import org.json.JSONObject;

public class WallpaperPlugin extends ActionBase {
    public static final String TAG = "WallpaperPlugin";

    public final static int PLUGIN_VERSION = 2;
    public static final String PARAM_KEY_VERSION = "version-key";
    public static final String PARAM_KEY_RESID = "wallpaper-res-id";
    private boolean mIsActive = false;
    private String mParam = null;
    private WallpaperManager mWallpaperManager = null;
    /**
     * The wallpaper to put back in revokeAction. It is captured from getDrawable in takeAction.
     */
    private Drawable mPreviousWallpaper;
    /**
     * Set by the receiver when the wallpaper changed through something other than this plugin. It
     * forces takeAction to recapture and reapply.
     */
    private boolean mWallpaperChanged = false;
    /**
     * Resource id of the wallpaper this plugin last applied. 0 means none yet, or that
     * revokeAction has run since.
     */
    private int mCurrentId;
    /**
     * One-shot flag that makes the receiver ignore the broadcast caused by this plugin's own
     * setBitmap.
     */
    private boolean mInitByMyself = false;
    private static final String PACKAGE_NAME = "com.intel.awareness.plugin";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // if I changed the wallpaper ,don't act
            if(mInitByMyself) {
                // Cleared so that only that one broadcast is skipped, and any later change counts
                // as external.
                mInitByMyself = false;
                return;
            }
            mWallpaperChanged = true;
        }
    };

    public String getParam() {
        return mParam;
    }

    public boolean setParam(String param) {
        // The string is not checked here: bad JSON only shows up as a printed exception in
        // takeAction.
        mParam = param;
        return true;
    }

    public void revokeAction() {
        try {
            if (mWallpaperManager != null) {
                mWallpaperManager.setBitmap(((BitmapDrawable) mPreviousWallpaper).getBitmap());
                // Resetting to 0 makes the next takeAction capture the current wallpaper again and
                // reapply its id even if it matches.
                mCurrentId = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void takeAction() {
        mWallpaperManager = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);
        // This is captured only while the showing wallpaper is not this plugin's own, so
        // revokeAction restores the wallpaper that was showing before this plugin applied one.
        if (mCurrentId == 0 || mWallpaperChanged) {
            mPreviousWallpaper = mWallpaperManager.getDrawable();
        }
        try {
            Context otherContext = null;
            // A context for this package, so the resource id from the parameter resolves against
            // this package's resources whatever mContext belongs to.
            otherContext = mContext.createPackageContext(PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
            JSONObject jobj = new JSONObject(mParam);
            int id = jobj.getInt(PARAM_KEY_RESID);
            // only when id does change , set wallpaper again
            if(id != mCurrentId || mWallpaperChanged) {
                Drawable drawable = otherContext.getResources().getDrawable(id);
                if (drawable != null) {
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                    mCurrentId = id;
                    // Set before setBitmap so that the change broadcast it triggers is swallowed
                    // rather than marking an external change.
                    mInitByMyself = true;
                    mWallpaperChanged = false;
                    mWallpaperManager.setBitmap(bm);
                }
            }
        } catch (Exception e) {
            // Bad JSON, a missing key or a missing resource is printed and the method returns,
            // leaving the wallpaper as it was.
            e.printStackTrace();
        }
    }

    public boolean active() {
        mContext.registerReceiver(mReceiver,
            new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        mIsActive = true;
        return true;
    }

    public boolean deActive() {
        mContext.unregisterReceiver(mReceiver);
        mIsActive = false;
        return true;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public String getDescription() {
        return "Change Wallpaper";
    }
}
