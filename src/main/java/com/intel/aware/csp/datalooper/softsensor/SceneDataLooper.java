package com.intel.aware.csp.datalooper.softsensor;

import com.intel.aware.csp.datalooper.softsensor.logic.ISource;
import com.intel.aware.csp.datalooper.softsensor.logic.scene.SceneSource;

/**
 * Delivers {"scene":name} whenever the place matched from the Wi-Fi scan changes.
 */
public class SceneDataLooper extends DataLooper {

    @Override
    protected ISource createSource() {
        return new SceneSource();
    }
}
