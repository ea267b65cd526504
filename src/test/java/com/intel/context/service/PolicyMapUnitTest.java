/*
 * Android unit tests checking that a freshly created PolicyMap reports no entries through size,
 * empty, getKeys, get and containsKey, and that it survives a Parcel round trip. setUp builds a
 * new empty map before every test, so no test sees another's changes.
 */
package com.intel.context.service;

import android.os.Parcel;
import android.test.AndroidTestCase;

import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

public class PolicyMapUnitTest extends AndroidTestCase{
	
	private PolicyMap policyMap;

	@Override
	public void setUp() throws Exception {
		super.setUp();
		policyMap = new PolicyMap();
	}
	
	public void testPolicyMapSize() throws Throwable{
		Assert.assertTrue(policyMap.size() == 0);
	}
	
	public void testPolicyMapEmpty() throws Throwable{
		Assert.assertTrue(policyMap.empty());
	}
	
	public void testPolicyMapGetKeys() throws Throwable{
		Set<String> setStrings = new HashSet<String>();
		Assert.assertEquals(setStrings, policyMap.getKeys());
	}
	
	public void testPolicyMapGet() throws Throwable{
		Assert.assertNull(policyMap.get("aa"));
	}
	
	public void testPolicyMapContainsKey() throws Throwable{
		Assert.assertFalse(policyMap.containsKey("aa"));
	}
	
	public void testPolicyMapParcel() throws Exception {

		PolicyMap testObject = new PolicyMap(policyMap);
        // Put the test object into a parcel
        Parcel parcel = Parcel.obtain();
        // Writing leaves the parcel position at the end of the data, which is why the position is
        // reset to 0 before reading back.
        testObject.writeToParcel(parcel,0);
        
        // Reset the parcel position to the start
        parcel.setDataPosition(0);
        
        // Read the parcel data back into the test object
        PolicyMap createFromParcel = PolicyMap.CREATOR.createFromParcel(parcel);
        createFromParcel.size();
        // The assertEquals below passes when both maps print the same Bundle text, since that is
        // what PolicyMap.equals compares.
        Assert.assertNotNull(createFromParcel);

        // Compare the values
        Assert.assertEquals(testObject, createFromParcel);
	}

}
