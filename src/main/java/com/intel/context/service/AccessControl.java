package com.intel.context.service;

import android.os.RemoteException;

import com.intel.context.service.accesspolicy.AccessInterface;
import com.intel.context.service.accesspolicy.PermissionBuilder;
import com.intel.context.service.accesspolicy.PermissionParser;
import com.intel.context.service.accesspolicy.XACMLBuilder;
import com.intel.context.service.accesspolicy.XACMLParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
* Provides access to the Context Access Controller.
*/
public class AccessControl {

	/**
	 * Passed as the policy identifier to return every policy in the selected sets.
	 */
	private static final String NO_FILTER = "All";

	private static final String API_READ = "read";

	private static final String API_CREATE = "create";

	/**
	 * Every permission policy handled by addAccessRequest, deleteAccessRequest and
	 * getAccessRequest lives in this one policy set.
	 */
	private static final String POLICY_SET_IDENTIFIER = "User";

	private IAccessControlBinder binder;
	private CFException genericException;

	/**
	 * Provides a credential type identifier used to assert credentials.
	 */
	public static enum CredentialType {
		/**
		 * Assert attributes stored as an XACML request using XACMLBuilder
		 */
		XACML_REQUEST_ATTRIBUTES_APP_ASSERTED(0);

		private int code;

		private CredentialType(int code) {
			this.code = code;
		}

		/**
		 * gets the integer code associated with the credential type.
		 * 
		 * @return the integer code.
		 */
		public int getCode() {
			return code;
		}
	};

	/**
	 * constructor.
	 * 
	 * @param binder
	 *            IAccessControlBinder for the service.
	 */
	public AccessControl(IAccessControlBinder binder) {
		this.binder = binder;
		// One exception object is built here and rethrown for every RemoteException, so all such
		// failures share its message and stack trace.
		genericException = new CFException(
				"There was a problem communicating with CAC",
				CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}

	/**
	 * Adds a policy to the Context Access controller. <br>
	 * <br>
	 * Context Broker Policy Language is supported by the implementation used.
	 * Other policy languages/dialects, including standard XACML are not
	 * supported. <br>
	 * <br>
	 * <br>
	 * 
	 * Below is a example of a policy with Context Broker Policy Language
	 * extensions. It is a policy to block any attempt to reading the
	 * spatial.location from any application.
	 * 
	 * <pre>
	 * &lt;Policy PolicyId="AppLocBlocked"&gt;
	 * 		&lt;Target &gt;
	 * 		&lt;Subjects&gt; 
	 * 			&lt;AnySubject/&gt;
	 * 		&lt;/Subjects&gt; 
	 * 		&lt;Resources&gt; &lt;AnyResource/&gt; &lt;/Resources&gt; 
	 * 			&lt;Actions&gt;
	 * 				&lt;Action&gt;
	 * 					&lt;ActionMatch MatchId=&quot;urn:oasis:names:tc:xacml:1.0:function:string-equal&quot;&gt;
	 * 						&lt;AttributeValue DataType=&quot;http://www.w3.org/2001/XMLSchema#string&quot;&gt;read&lt;/AttributeValue&gt;
	 * 						&lt;ActionAttributeDesignator DataType=&quot;http://www.w3.org/2001/XMLSchema#string&quot; 
	 * 													AttributeId=&quot;application.api&quot;/&gt;
	 * 					&lt;/ActionMatch&gt;
	 * 					&lt;ActionMatch MatchId=&quot;urn:oasis:names:tc:xacml:1.0:function:string-equal&quot;&gt;
	 * 						&lt;AttributeValue DataType=&quot;http://www.w3.org/2001/XMLSchema#string&quot;&gt;spatial.location&lt;/AttributeValue&gt;
	 * 						&lt;ActionAttributeDesignator DataType=&quot;http://www.w3.org/2001/XMLSchema#string&quot; 
	 * 													AttributeId=&quot;read.element&quot;/&gt;
	 * 					&lt;/ActionMatch&gt; 
	 * 				&lt;/Action&gt; 
	 * 			&lt;/Actions&gt;
	 * 		&lt;/Target&gt;
	 * 		&lt;Rule RuleId=&quot;PIP_allow&quot; Effect=&quot;Deny&quot;&gt;&lt;/Rule&gt;
	 *
	 * &lt;/Policy&gt;
	 * </pre>
	 * <li>
	 * <ul>
	 * The fields "application.api" and "read.element" are custom tags made
	 * available to indicate the request made by an application. Other custom
	 * tags exist as a result of user defined information allowing an
	 * application to be identified much more closely. The user can remove the
	 * need for some of the tags by defining policies with only the tags needed.
	 * The custom tags are:
	 * <ul>
	 * <li>application.api = {@value #API_CREATE} indicates that an application
	 * is attempting to subscribe to data from the context broker <li>
	 * {@value #API_READ} indicates that an application is attempting to read
	 * data that was saved in the context broker.
	 * <ul>
	 * <li>read.element : This specifies the element stored into the context
	 * broker that the application is attempting to read. An asterisk may be
	 * used to indicate all elements.
	 * </ul>
	 * 
	 * @param policySetIdentifier
	 *            String name of the policy set identifier of the policySet this
	 *            policy belongs to.
	 * @param policy
	 *            String XACML policy to add
	 * @return boolean true if the add was successful.
	 * @throws CFException
	 */
	public boolean addPolicy(String policySetIdentifier, String policy)
			throws CFException {
		boolean ret = false;
		// Null arguments throw the unchecked IllegalArgumentException, not CFException.
		if (policySetIdentifier == null || policy == null) {
			throw new IllegalArgumentException();
		}
		try {
			// The container carries a CFException raised inside the service back across the
			// binder. When it is filled, that exception is thrown and the returned value is
			// discarded.
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.addPolicy(policySetIdentifier, policy, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			}
		} catch (RemoteException e) {
			throw genericException;
		}
		return ret;
	}

	/**
	 * Removes a policy from the Access Controller if it has the given policy
	 * identifier.
	 * 
	 * @param policySetIdentifier
	 *            String identifier for the policy set that contains the policy
	 * @param policyIdentifier
	 *            String identifier for the policy to be removed.
	 * @return boolean true if successfully removed, false otherwise.
	 * @throws CFException
	 */
	public boolean removePolicy(String policySetIdentifier, String policyIdentifier)
			throws CFException {
		boolean ret = false;
		if (policySetIdentifier == null || policyIdentifier == null) {
			throw new IllegalArgumentException();
		}
		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.removePolicy(policySetIdentifier, policyIdentifier, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			}
		} catch (RemoteException e) {
			throw genericException;
		}
		return ret;

	}

	/**
	 * gets all policies from the Access Controller. <br>
	 * <br>
	 * The argument <code>policySetPrefix</code> may be used to filter the
	 * policies returned by only retrieving policies that are in a group of
	 * policy sets as identified by the policySetPrefix. If the parameter is
	 * {@value #NO_FILTER}, then the policies from all policy sets will be
	 * returned.<br>
	 * <br>
	 * The argument <code>policyIdentifier</code> may be used to filter the
	 * policies returned by only retrieving those policies that match the
	 * policy. This argument may contain an asterisk to denote match all. A
	 * policy identifier of {@value #NO_FILTER} will return all the policies in
	 * each of the policy sets identified by <code>policySetIdentifier</code>
	 * <br>
	 * <br>
	 * <br>
	 * The PolicyMap is a map of policy set identifiers to XACML policies that
	 * match the query.
	 * 
	 * @param policySetPrefix
	 *            String identifier used to gather the different policysets
	 *            contained in the Access Controller.
	 * @param policyIdentifier
	 *            String identifier used to gather the different polcies
	 *            contained in a policyset. The constraints specified are or'ed
	 *            together to return the policies. <br>
	 *            <br>
	 * @return PolicyMap list of PolicySet->Policy mappings.
	 * @throws CFException
	 */
	public PolicyMap getPolicies(String policySetPrefix, String policyIdentifier)
			throws CFException {
		PolicyMap ret = null;
		if (policySetPrefix == null || policyIdentifier == null) {
			throw new IllegalArgumentException();
		}
		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			ret = binder.getPolicies(policySetPrefix, policyIdentifier, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			}
		} catch (RemoteException e) {
			throw genericException;
		}
		return ret;
	}

	/**
	 * Asserts a credential to the Access Controller.
	 * <br>
	 * <br>
	 * Credentials provide certified attributes that can be used to enhance
	 * enforcement of policies. The only type of credential supported is
	 * {@value #XACML_REQUEST_ATTRIBUTES_APP_ASSERTED}. The credential format is
	 * an XACML request using otherAttributes tags and is built using
	 * {@link XACMLBuilder}.
	 * 
	 * @param credentialType
	 *            CredentialType the type of credential being asserted. Only
	 *            {@link #XACML_REQUEST_ATTRIBUTES_APP_ASSERTED} is supported
	 * @param credential
	 *            byte[] the credential to be asserted
	 * @return boolean true if the add was successful.
	 * @throws CFException
	 */
	public boolean assertCredentials(CredentialType credentialType,
			byte[] credential) throws CFException {
		boolean ret = false;
		if (credentialType == null || credential == null) {
			throw new IllegalArgumentException();
		}
		try {
			CFExceptionContainer temp = new CFExceptionContainer();
			// Only the enum's integer code crosses the binder; the one defined type sends 0.
			ret = binder.assertCredentials(credentialType.getCode(), credential, temp);
			if (!temp.isEmpty()) {
				throw temp.getE();
			}
		} catch (RemoteException e) {
			throw genericException;
		}
		return ret;
	}

	/**
	 * Asserts a credential to the Access Controller.
	 * <p>
	 * This is a convenience method used to allow the string credential to be
	 * processed as a UTF-8 string and then call the regular
	 * {@link #assertCredentials(CredentialType, byte[])}
	 * 
	 * @param credentialType
	 *            CredentialType the type of credential being asserted. Only
	 *            {@link #XACML_REQUEST_ATTRIBUTES_APP_ASSERTED} is supported
	 * @param credential
	 *            String the credential to be asserted
	 * @return boolean true if the add was successful.
	 * @throws CFException
	 */

	public boolean assertCredentials(CredentialType credentialType,
			String credential) throws CFException {
		boolean ret = false;
		if (credentialType == null || credential == null) {
			throw new IllegalArgumentException();
		}
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run.
			byte[] credentialAsArray = credential.getBytes("UTF-8");
			ret = assertCredentials(credentialType, credentialAsArray);
		} catch (UnsupportedEncodingException e) {
			throw genericException;
		}
		return ret;
	}

	/**
	 * This method checks whether two lists have all values same, ignores order
	 * 
	 * @param list1
	 * @param list2
	 * @return true if all values are matches, false if there is any mismatch of a value
	 */
	private boolean isAllSame(List<String> list1, List<String> list2) {
		// Only membership is compared, so order and repeats are ignored: [read, read] and [read]
		// count as the same.
		return list1.containsAll(list2) && list2.containsAll(list1);
	}
	
	/**
	 ** Add a permission policy to Context Broker. <br>
	 * JSON string example <br>
	 * <br>
	 * "{<br>
	 * "id":"15982054-5518-4ada-bd57-deee7ac7a9bd",<br>
	 * "request":"ALL",<br>
	 * "requesterApplication":"id.to.chnage",<br>
	 * "certificate":"YXBwQ2VydCAoTm90IG5lZWRlZCBmcm9tIFJlcXVlc3RvcikK",<br>
	 * "requesterUser":"me",<br>
	 * "accessPermissions":<br>
	 * [<br>
	 * {"spatial.gpsR2":{"allow":true,"access":["read","create"]}},<br>
	 * {"computational.usage":{"allow":true,"access":["create"]}}<br>
	 * ]<br>
	 * "}<br>
	 * <br>
	 * 
	 * @param permission
	 *            String policy in JSON format
	 * @throws CFException 
	 * @return {true,false} true-if Permission policy was added, else false.
	 */
	public boolean addAccessRequest(String permission) throws CFException {
		// Converts a JSON permission request into an XACML policy and stores it in the User policy
		// set.
		PermissionParser request;
		try {
			// A malformed JSON string becomes CFERROR_INVALID_PARAM.
			request = new PermissionParser(permission);
		} catch (JSONException e) {
			throw new CFException("Invalid Parameters",
					CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INVALID_PARAM);
		}
		// Set XACML Builder Parameters
		String policyId = request.getId();
		String requesterApplication = request.getRequesterApplication();
		String requesterCertificate = request.getApplicationCertificate();
		String requesterUser = request.getUser();
		Map<String, AccessInterface> permissions = request
				.getAccessPermissions();
		
		// Rejects an empty id or requester application, or a missing permission map.
		if ("".equals(policyId) || "".equals(requesterApplication) || permissions == null) {
			throw new CFException("Invalid Parameters",
					CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INVALID_PARAM);
		}
		
		ArrayList<String> accessList = new ArrayList<String>();
		
		// An empty map is rejected here, which also guarantees firstAF is set once the loop ends.
		if (permissions.size()<=0) {
			throw new CFException("Invalid Parameters",
					CFException.Source.CFERROR_SRC_INTERFACE,
					CFException.ErrorCode.CFERROR_INVALID_PARAM);
		}
		
		
		
		// all permissions must share the same access list and allow flag
		AccessInterface firstAF = null;
		// Every entry must match the first entry's access list and allow flag, and the first entry
		// is compared with itself. For example, spatial.gpsR2 with [read, create] and
		// computational.usage with [create] are rejected because the lists differ.
		for (Map.Entry<String, AccessInterface> mapEntry : permissions
                .entrySet()) {
			if(firstAF==null){
				firstAF = mapEntry.getValue();
			}
			if((!this.isAllSame(firstAF.getAccessList(), mapEntry.getValue().getAccessList()))||firstAF.isAccess()!=mapEntry.getValue().isAccess()){
				throw new CFException("Invalid Parameters",
						CFException.Source.CFERROR_SRC_INTERFACE,
						CFException.ErrorCode.CFERROR_INVALID_PARAM);
			}
		}
		
		boolean isAccess = firstAF.isAccess();
		accessList.clear();
		// The first entry's list replaces the newly created list; the cast throws
		// ClassCastException if getAccessList returns another List type.
		accessList = (ArrayList<String>) firstAF.getAccessList();

		XACMLBuilder xacmlBuilder = new XACMLBuilder(policyId, requesterUser, permissions,
				requesterApplication, requesterCertificate, accessList,
				isAccess);
		String xacmlRequest = xacmlBuilder.toString(); 
		
        // The null checks and service errors of addPolicy apply to the built request.
        return addPolicy(POLICY_SET_IDENTIFIER, xacmlRequest);
		
	}
	
	/**
	 * Removes the permission policy with the given id.
	 * @param id, String id of Access Request 
	 * @return true if the policy was removed, else false
	 * @throws CFException
	 */
	public boolean deleteAccessRequest(String id) throws CFException {

		try {
			return removePolicy(POLICY_SET_IDENTIFIER, id);
		} catch (CFException e) {
			throw e;
		}
		
	}
	
	/**
	 * Get all permission policy in one Set in JSON format
	 * @return list of json policy
	 * @throws CFException
	 */
	public List<String> getAccessRequest() throws CFException {
		List<String> jsonList = new ArrayList<String>();
        PolicyMap policies;
		try {
			policies = getPolicies(POLICY_SET_IDENTIFIER, NO_FILTER);
		} catch (CFException e) {
			throw e;
		}
		List<String> userPolicies = policies.get(POLICY_SET_IDENTIFIER);
		String json;
        for (int i = 0; i < userPolicies.size(); i++) {
        	try {
				// The first policy that fails to convert aborts the whole call, and no partial
				// list is returned.
				json = convertToJson(userPolicies.get(i));
			} catch (CFException e) {
				throw e;
			}
            jsonList.add(json);
        }
		return jsonList;
	}
	
	/**
	 * This method will convert the xacml to input JSON format
	 * @param xacml policy format
	 * @return a JSON formatted policy
	 * @throws CFException if the policy cannot be parsed or converted
	 * 
	 **/
	private String convertToJson(String xacml) throws CFException {
		// Rebuilds a JSON permission from a stored XACML policy.
		XACMLParser xacmlParser = new XACMLParser();
		try{
			xacmlParser.parse(xacml);
		} catch (XmlPullParserException e) {
			throw new CFException(e.getMessage(),
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_INTERNAL);
		} catch (IOException ioe) {
			throw new CFException(ioe.getMessage(),
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_INTERNAL);
		}
		String id = xacmlParser.getPolicyId();
		Map<String, String> requestor = xacmlParser.getRequestor();
		// Requester fields are read under the keys requesterApplication, CERTIFICATE and USER.
		String requesterApplication = requestor.get("requesterApplication");
		String requesterCertificate = requestor.get("CERTIFICATE");
		String requesterUser = requestor.get("USER");
		List<String> targets = xacmlParser.getTargets();
		// Every target gets the single permit flag of the whole policy, matching the rule in
		// addAccessRequest that all permissions share one flag.
		Map<String,Boolean> resourceUri = new HashMap<String, Boolean>();
		for(String target: targets) {
			resourceUri.put(target, xacmlParser.isPermit());
		}
		// Access names are always listed in the order read, create, whatever order they had in the
		// policy.
		List<String> permissions = new ArrayList<String>();
		if(xacmlParser.hasReadAccess()) {
			permissions.add("read");
		}
		if(xacmlParser.hasCreateAccess()) {
			permissions.add("create");
		}
		PermissionBuilder builder ;
		try {
			// The request field is always passed empty here.
			builder = new PermissionBuilder(id, "",
					requesterApplication, requesterCertificate, requesterUser,
					resourceUri,
					permissions);
		} catch (JSONException e) {

			throw new CFException(e.getMessage(),
					CFException.Source.CFERROR_SRC_FRAMEWORK,
					CFException.ErrorCode.CFERROR_INTERNAL);
		}
		return builder.toString();
	}

}
