package com.intel.context.service.source;

import android.content.Context;

/**
 * Base of the listeners of a context source app.
 */
public abstract class GenericContextListener {

    /**
     * Puts the source's libraries from the app's assets into the given files directory.
     */
    abstract void deployLibraries(Context appContext, String filesDir);
}
