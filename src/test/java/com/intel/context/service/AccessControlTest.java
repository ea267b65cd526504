/*
 * Checks the access-control interface obtained through an Accessor once ContextFramework is
 * installed in the Robolectric application. A request added as JSON comes back as the same text
 * until it is deleted by its id, and a new service holds none. A request whose permissions
 * disagree in access, or carry none, is rejected with CFERROR_INVALID_PARAM.
 */
package com.intel.context.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.intel.context.example.ContextFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccessControlTest {
    /**
     * The data.id value is the key deleteAccessRequest takes, and each permission pairs a
     * resourceUri with an access list.
     */
    private static final String REQUEST = "{\"data\":{\"id\":\"15982054\",\"requesterApplication\":\"com.example.app\","
            + "\"requesterCertificate\":\"Y2VydA==\",\"requesterUser\":\"me\","
            + "\"permissions\":[{\"resourceUri\":\"spatial.gpsR2\",\"access\":[\"read\",\"create\"]}]}}";

    private static AccessControl accessControl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextFramework.install(app);
        final Accessor accessor = new Accessor(app);
        // The interface is fetched inside ContextFramework.offMainThread rather than on the test
        // thread.
        return ContextFramework.offMainThread(accessor::getAccessControlInterface);
    }

    @Test
    public void accessRequestComesBackAsAddedUntilDeleted() throws Exception {
        AccessControl accessControl = accessControl();
        assertTrue(accessControl.addAccessRequest(REQUEST));
        assertEquals(Collections.singletonList(REQUEST), accessControl.getAccessRequest());
        assertTrue(accessControl.deleteAccessRequest("15982054"));
        assertEquals(Collections.emptyList(), accessControl.getAccessRequest());
    }

    @Test
    public void aNewServiceHasNoAccessRequest() throws Exception {
        assertEquals(Collections.emptyList(), accessControl().getAccessRequest());
    }

    @Test
    public void permissionsWithDifferentAccessOrNoneAreInvalid() throws Exception {
        // The first variant adds a second permission whose access list differs from the first; the
        // second strips the access list from the single permission.
        for (String request : Arrays.asList(REQUEST.replace("]}]}}",
                "]},{\"resourceUri\":\"computational.usage\",\"access\":[\"create\"]}]}}"),
                REQUEST.replace(",\"access\":[\"read\",\"create\"]", ""))) {
            try {
                accessControl().addAccessRequest(request);
                // fail is reached only if addAccessRequest returned without throwing, and its
                // message is the request that got through.
                fail(request);
            } catch (CFException e) {
                assertEquals(CFException.ErrorCode.CFERROR_INVALID_PARAM, e.getErrCode());
            }
        }
    }
}
