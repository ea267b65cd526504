/*
 * Screen for choosing which of five bundled wallpapers the wallpaper action applies. onCreate
 * reads the current choice from the "iplugin-param-extra" JSON and shows it in a preview. It also
 * selects that choice in a Gallery filled by ImageAdapter, and each gallery selection updates both
 * the preview and mResId. onAdd writes the version and resource id under WallpaperPlugin's keys
 * into the launching intent and returns it with RESULT_OK. The options menu opens the helper
 * screen, goes back, or starts the system wallpaper picker.
 */
package com.intel.awareness.plugin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperPluginConfigureActivity extends Activity {
    private ImageAdapter mImageAdapter;
    private ImageView mImageView;
    private Intent mIntent = null;
    private String mParams = null;
    /**
     * The drawable id that onAdd saves. It stays 0 until a saved parameter is parsed or a gallery
     * item is selected.
     */
    private int mResId;
    /**
     * Height and width in pixels of each gallery thumbnail, passed to Gallery.LayoutParams in
     * getView.
     */
    private static final int IMAGE_PREVIEW_HEIGHT = 176;
    private static final int IMAGE_PREVIEW_WIDTH = 272;
    /**
     * Written under WallpaperPlugin.PARAM_KEY_VERSION each time a choice is saved.
     */
    private static final int VERSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_plugin);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mImageView = (ImageView) findViewById(R.id.wallpaper_plugin_imageView);

        mIntent = getIntent();
        mParams = mIntent.getStringExtra("iplugin-param-extra");
        if (mParams != null && !mParams.isEmpty()) {
            JSONObject obj;
            try {
                obj = new JSONObject(mParams);
                // This literal equals WallpaperPlugin.PARAM_KEY_RESID, which onAdd writes, so a
                // saved choice is read back here.
                mResId = obj.getInt("wallpaper-res-id");
            } catch (JSONException e) {
                // On a parse failure mResId keeps its previous value and the preview below is
                // still set from it.
                e.printStackTrace();
            }
            if (mImageView != null)
                mImageView.setImageResource(mResId);
        }

        Gallery mGallery = (Gallery) findViewById(R.id.wallpaper_plugin_gallery);

        mImageAdapter = new ImageAdapter(this);
        if (mGallery != null) {
            mGallery.setAdapter(mImageAdapter);
            mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns the boxed drawable id, which becomes both the preview image
                    // and the value onAdd will save.
                    mImageView.setImageResource((Integer)mImageAdapter.getItem(position));
                    mResId = (Integer)mImageAdapter.getItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Selection callbacks are not sent while a fling is in progress, so the preview and
            // mResId change only once the gallery settles.
            mGallery.setCallbackDuringFling(false);

            // select the saved wallpaper in the gallery
            for (int i = 0;i < mImageAdapter.getCount();i ++) {
                if (mImageAdapter.getItem(i).equals(mResId)) {
                    mGallery.setSelection(i);
                    break;
                }
            }
        }
        Button btAddAction = (Button) findViewById(R.id.action_left);
        if (btAddAction != null) {
            btAddAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdd();
                }
            });
        }
        Button btCancel = (Button) findViewById(R.id.action_right);
        if (btCancel != null) {
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });
        }
    }

    public void onAdd() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put(WallpaperPlugin.PARAM_KEY_VERSION, VERSION);
            jobj.put(WallpaperPlugin.PARAM_KEY_RESID, mResId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mParams = jobj.toString();
        mIntent.removeExtra("iplugin-param-extra");
        mIntent.putExtra("iplugin-param-extra", mParams);
        setResult(RESULT_OK, mIntent);
        // The result is already set, so leaving through back returns it to the caller as the
        // activity finishes.
        onBackPressed();
    }

    public void onCancel() {
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plguin_wallpaper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_helper:
                // show the plug-in's helper information
                Intent intentHelper = new Intent(this, PluginHelperActivity.class);
                String PluginName = this.getResources().getString(R.string.plugin_wallpaper);
                String PluginType = this.getResources().getString(R.string.type_Action);
                String PluginDescription = this.getResources().getString(
                        R.string.description_wallpaper_for_helper);
                intentHelper.putExtra("Plugin Name", PluginName);
                intentHelper.putExtra("Plugin Type", PluginType);
                intentHelper.putExtra("Plugin Description", PluginDescription);
                this.startActivity(intentHelper);
                break;

            case android.R.id.home:
                this.onBackPressed();
                break;

            case R.id.menu_wallpaper:
                // Starts whatever activity handles the system set-wallpaper action. Nothing picked
                // there is saved by this screen.
                Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter behind the gallery. Each item is a drawable id from mImageIds, and each item id is
     * simply its position.
     */
    class ImageAdapter extends BaseAdapter {
        private int mGalleryItemBackground;
        private Context mContext;

        private Integer[] mImageIds = {
                R.drawable.wallpaper_canyon,
                R.drawable.wallpaper_cloud,
                R.drawable.wallpaper_desert,
                R.drawable.wallpaper_despair,
                R.drawable.wallpaper_field
        };

        public ImageAdapter(Context c) {
            mContext = c;
            // obtainStyledAttributes is called on the enclosing activity, so it reads its theme.
            // Index 0 is the styleable's first attribute, and 0 is used if it is unset. recycle
            // returns the TypedArray once the id is read.
            TypedArray attr = obtainStyledAttributes(R.styleable.wallpaper_plugin_gallery1);
            mGalleryItemBackground = attr.getResourceId(0, 0);
            attr.recycle();
        }

        @Override
        public int getCount() {
            return mImageIds.length;
        }

        @Override
        public Object getItem(int position) {
            return mImageIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on every call, and convertView is not used. The image is
            // stretched to the fixed 272 × 176 size.
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(mImageIds[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(IMAGE_PREVIEW_WIDTH, IMAGE_PREVIEW_HEIGHT));
            imageView.setBackgroundResource(mGalleryItemBackground);
            return imageView;
        }
    }
}
