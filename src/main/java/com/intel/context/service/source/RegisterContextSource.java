/*
 * Background service that registers the calling app as a context source through an Accessor. For
 * each intent, onHandleIntent takes the package name from the extras and reads
 * ContextSourceManifest.xml from assets via getManifestContent. It then opens an Accessor through
 * connectToCAC, passes the name and manifest to the Publisher's RegisterNewContextSource, and
 * disconnects. IntentService handles intents one at a time on its worker thread, and the fields
 * carry per-intent state between these steps.
 */
package com.intel.context.service.source;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.service.Accessor;
import com.intel.context.service.CFException;
import com.intel.context.service.Publisher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RegisterContextSource extends IntentService
{
    private static final String TAG = "RegisterContextSource";

    private Context mContext;

    private String mPackageName = "";
    private String mXmlContent = "";
    private Accessor myAccessor;

    public RegisterContextSource()
    {
        super("RegisterContextSource");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        //get the context object
        mContext = this.getApplicationContext();

        //get the package name from the intent
        Bundle extras = intent.getExtras();
        // The intent must carry extras; without a packageName key this gives null, which is passed
        // on to registration as is.
        mPackageName = extras.getString("packageName");

        // Must come after mContext is set, because getManifestContent reads the assets through it.
        mXmlContent = getManifestContent();

        connectToCAC();

        // myAccessor is null when connectToCAC failed, and in that case the intent ends without
        // registering.
        if( null != myAccessor )
        {
            try
            {
                Publisher myPublisher = myAccessor.getPublisherInterface();
                if( null != myPublisher )
                {
                    Log.d(TAG, "Registering the new context source");
                    String myPin ="";
                    // The boolean result reports whether registration succeeded; a false result is
                    // only logged.
                    boolean foo = myPublisher.RegisterNewContextSource(mPackageName, mXmlContent, myPin);
                    if( foo )
                    {
                        Log.d(TAG, "The context source was registered successfully");
                    }
                    else
                    {
                        Log.e(TAG, "The context source could not be registered");
                    }
                }
                else
                {
                    Log.e(TAG, "The publisher interface could not be obtained");
                }
            }
            catch(CFException ex)
            {
                Log.e(TAG, "There was an exception trying to register the new context source. " + ex.getMessage());
            }

            // Runs after success, after failure and after a caught CFException alike.
            myAccessor.disconnect();
        }
    }

    /**
     * Sets myAccessor to null when the Accessor cannot be created.
     */
    private void connectToCAC()
    {
        try
        {
            myAccessor = new Accessor(mContext);
        }
        catch(CFException ex)
        {
            Log.e(mPackageName, "Unable to get the Accessor. " + ex.getMessage());
            myAccessor = null;
        }
    }

    /**
     * Returns the manifest with each line ending in "\n". Returns "" when no asset manager is
     * available or when reading fails; in the failure case, lines already read are discarded.
     */
    private String getManifestContent()
    {
        BufferedReader fileReader = null;
        InputStream fileIS = null;

        // the service instance may handle several intents; start from empty content
        mXmlContent = "";

        try
        {
            // open the stream to read the manifest from assets
            AssetManager am = mContext.getAssets();
            if( null != am )
            {
                fileIS = am.open("ContextSourceManifest.xml");
                fileReader = new BufferedReader(new InputStreamReader(fileIS));

                // save the xml content
                String line = null;
                while( (line = fileReader.readLine()) != null)
                {
                    mXmlContent = mXmlContent + line + "\n";
                }

                // close the stream
                fileIS.close();

                // Logs under the package name as tag, as the other helpers here do.
                Log.d(mPackageName, "ContextSourceManifest content: " + mXmlContent);
            }
        }
        catch (IOException ex)
        {
            Log.e(mPackageName, "There was an exception trying to read files from assets " + ex.toString());
            mXmlContent = "";
        }

        return mXmlContent;
    }
}
