package com.intel.context.service;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.PolicyMap;

/**
 * Policy store of the Context Access Controller. Errors come back in the out container.
 */
interface IAccessControlBinder {
	boolean addPolicy(String policySetIdentifier, String policy, out CFExceptionContainer error);

	boolean removePolicy(String policySetIdentifier, String policyIdentifier, out CFExceptionContainer error);

	PolicyMap getPolicies(String policySetPrefix, String policyIdentifier, out CFExceptionContainer error);

	boolean assertCredentials(int credentialType, in byte[] credential, out CFExceptionContainer error);
}
