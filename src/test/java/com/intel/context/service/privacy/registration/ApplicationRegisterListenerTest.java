/*
 * Sends the GET_APP_INFO broadcast naming a privacy package and this app's package, and checks the
 * broadcast sent back. Its action is the privacy package name followed by .REGISTER. Its appinfo
 * extra is JSON holding the package, the signing certificate as Base64, and contextsource false.
 */
package com.intel.context.service.privacy.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationRegisterListenerTest {
    /** A self-signed certificate valid from 2000 to 2147, as the app's signature. */
    private static final String CERTIFICATE = "MIIBNDCB26ADAgECAggWIMvoGkRsDjAKBggqhkjOPQQDAjAOMQwwCgYDVQQDEwNhcHAwIBcNMDAwMTAxMDAwMDAwWhgPMjE0"
            + "NzExMDYwMDAwMDBaMA4xDDAKBgNVBAMTA2FwcDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABJLD77e7IAk6YlK/i1HMniHWqmi/hQDRsE13"
            + "68LYnC3mTNZqtoodFJwe4YXnT+lYFZpq9xHVP1AFrZ3x/zOWWemjITAfMB0GA1UdDgQWBBQPLGht7LKpNeL4m+fscQfKqskKkzAKBggqhkjO"
            + "PQQDAgNIADBFAiBAwfS3RhON8NFiIS/jyqZ4RphTnSKUQ08akKJooOXW9wIhAOmIVNxYJtN/yjY21Ro2DReyURNbHNucuWU2E+fECvpf";

    @Test
    public void getAppInfoIsAnsweredWithTheAppInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app's package info a signature, which the reply's certificate field is then
        // checked against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        app.sendBroadcast(new Intent("com.intel.awareness.plugin.GET_APP_INFO")
                .putExtra("privacyPackageName", "com.intel.awareness.AwareHub")
                .putExtra("packageName", "com.intel.awareness.plugin"));
        // Idles the main looper so the broadcast is delivered and the receiver's reply is sent.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the last recorded broadcast, since the request itself is recorded before the
        // reply.
        Intent register = sent.get(sent.size() - 1);
        assertEquals("com.intel.awareness.AwareHub.REGISTER", register.getAction());
        JSONObject info = new JSONObject(register.getStringExtra("appinfo"));
        assertEquals("com.intel.awareness.plugin", info.getString("appPackage"));
        // The certificate must come back as the same Base64 text, with no line breaks.
        assertEquals(CERTIFICATE, info.getString("certificate"));
        assertFalse(info.getBoolean("contextsource"));
    }
}
