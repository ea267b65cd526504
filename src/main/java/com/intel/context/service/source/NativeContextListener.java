/*
 * Adds to GenericContextListener a package-private step that opens the myContextSource.so asset
 * and creates a file of the same name under a given directory.
 */
package com.intel.context.service.source;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NativeContextListener extends GenericContextListener {

    /**
     * Opening the output stream creates the file, or truncates an existing one. An IOException
     * from either open is only printed. The finally block closes whichever streams were opened,
     * each in its own try so that one failed close does not skip the other; closing fileReader
     * also closes the asset stream under it.
     */
    void deployLibraries(Context appContext,String filesDir)
    {
        AssetManager assetManager = appContext.getAssets();
        BufferedReader fileReader = null;
        FileOutputStream fos = null;
        try {
            // open the stream to read the library from assets
            InputStream fileIS = assetManager.open("myContextSource.so");
            fileReader = new BufferedReader(new InputStreamReader(fileIS));

            fos = new FileOutputStream(filesDir + "/myContextSource.so");
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
