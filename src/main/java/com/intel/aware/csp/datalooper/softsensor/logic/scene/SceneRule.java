/*
 * Lists the kinds of scene rule; a new Scene starts with UNDEFINE.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.scene;

public enum SceneRule {
    SSID,
    POIRULE,
    AND,
    OR,
    UNDEFINE
}
