package com.intel.aware.csp.datalooper.softsensor;

import com.intel.aware.csp.datalooper.softsensor.logic.ISource;
import com.intel.aware.csp.datalooper.softsensor.logic.usage.UsageSource;

/**
 * Delivers {"update":0} whenever the most used apps of a scene change.
 */
public class UsageDataLooper extends DataLooper {

    @Override
    protected ISource createSource() {
        return new UsageSource();
    }
}
