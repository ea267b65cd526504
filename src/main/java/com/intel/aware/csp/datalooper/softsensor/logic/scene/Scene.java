/*
 * Mutable holder for one scene's name, SSID and rule kind, constructible only within its package.
 * Fields start as empty strings and SceneRule.UNDEFINE, so the getters return those until a setter
 * runs.
 */
package com.intel.aware.csp.datalooper.softsensor.logic.scene;

public class Scene {

    private String              mName = "";
    private String              mSsid = "";

    private SceneRule           mRule = SceneRule.UNDEFINE;

    Scene() { }

    public void setName(String sceneName) {
        this.mName = sceneName;
    }

    public void setSsid(String ssid) {
        this.mSsid = ssid;
    }

    public void setRule(SceneRule rule) {
        this.mRule = rule;
    }

    public String getName() {
        return this.mName;
    }

    public String getSsid() {
        return this.mSsid;
    }

    public SceneRule getRule() {
        return this.mRule;
    }
}
