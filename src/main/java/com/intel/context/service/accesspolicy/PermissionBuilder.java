package com.intel.context.service.accesspolicy;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder of the agent permission description.
 * <br /> example:
 * <code><pre>
 * PermissionBuilder perm = new PermissionBuilder(
 * 				"com.intel.followme",
  *				"appPath",
  * 			"cert",
  * 			"user",
  * 			map,            // >>> create a Map with the permissions you want to add in you json
  * 			list<String>);  // >>> create a List with the permissions you want to add in you json
 * System.out.println("perm :" + perm);
 * </pre></code>
 * <b>NB</b> the map contract is <id, boolean> weither id is the resource name and boolean your access boolean.
 * The example json :
 * <pre>
 * {
 *   "data": {
 *		"id": "com.intel.followme",
 *		"applicationDisplayName": "appPath",
 *		"requesterApplication": "app",
 *		"requesterCertificate": "cert",
 *		"requesterUser": "user",
 *		"permissions": [
 *			{
 *				"access": [
 *					"create",
 *					"read"
 *				],
 *				"resourceUri": "4EDC3672-FEB2-4A71-BBCF-5470C3929EE6",
 *				"resourceDisplayName": "Electric Power"
 *			}
 *		]
 *	  }
 *  }
 * </pre>
 * <b>NB</b>: In case of Borg policy the resourceDisplayName and resourceUri could have some differencies with a standard policy.
 * <br /> The Borg exemple json :
 * <pre>
 * {
 * 	"data":{
 * 		"id":"com.intel.followme",
 *		"applicationDisplayName":"appName",
 *		"requesterApplication":"app",
 *		"requesterCertificate":"cert",
 *		"requesterUser":"user",
 *		"permissions":[
 *			{
 *				"create":[""],   // can be empty
 *				"read":[
 *					"vHome.wildcard.Electric_000576F92CBD:ELECTRIC_PARAMETERS",    // Borg resource Uri
 *					"JxtaSubscription :ea10c981-8c32-4dbe-ac62-874b9d77f24d"     //  ID if Borg JxtaSubscription
 *				]
 *			}
 *		]
 * 	}
 * }
 * </pre>
 *
 */
public class PermissionBuilder {
	/**
	 * Constant permission part for the builder and parser part. Describe the root fields.
	 */
	public static final String PERMISSION_ID = "id";
	public static final String PERMISSION_APP_NAME = "applicationDisplayName";
	public static final String PERMISSION_APP_CERTIFICATE = "requesterCertificate";
	public static final String PERMISSION_APP_PACKAGE = "requesterApplication";
	public static final String PERMISSION_APP_USER = "requesterUser";
	public static final String PERMISSION_RESOURCE_URI = "resourceUri";
	public static final String PERMISSION_RESOURCE_NAME = "resourceDisplayName";
	public static final String PERMISSION_DATA = "data";
	public static final String PERMISSION_PERM = "permissions";

	/**
	 * Constant permission part for the builder and parser part. Describe the fields/values come under root
	 */
	public static final String PERMISSION_ACCESS = "access";
	public static final String PERMISSION_NO_ACCESS = "noaccess";

	private JSONObject obj;

	/**
	 * construction of the permission description of follow me
	 * @param id	[in] the id of the builder, test if empty
	 * @param ApplicationDisplayName	[in] the application name, test if empty
	 * @param requesterApplication	[in] the requester app name
	 * @param requesterCertificate	[in] the requester certificate
	 * @param requesterUser	[in] the user name of the follow me
	 * @param ressources_uri [inout] map that contain the permission, true for access  otherwise false
	 * @param ressources_name [in] list of the permissions put for every resource
	 * @throws JSONException [out] cause an jsonsexeption
	 */
	public PermissionBuilder(String id, String ApplicationDisplayName,
			String requesterApplication, String requesterCertificate,
			String requesterUser, Map<String,Boolean> ressources_uri, List<String> ressources_name) throws JSONException {
		this.obj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		// An empty string leaves the key out of "data" entirely, and the parser's getters then
		// return "" for it.
		if (!"".equals(id)){
			dataObj.put(PERMISSION_ID, id);
		}
		if(!"".equals(ApplicationDisplayName)){
			dataObj.put(PERMISSION_APP_NAME,ApplicationDisplayName);
		}
		if (!"".equals(requesterApplication)){
			dataObj.put(PERMISSION_APP_PACKAGE,requesterApplication);
		}
		if (!"".equals(requesterCertificate)){
			dataObj.put(PERMISSION_APP_CERTIFICATE,requesterCertificate);
		}
		if (!"".equals(requesterUser)){
			dataObj.put(PERMISSION_APP_USER,requesterUser);
		}

		JSONArray permissionObj = new JSONArray();
		// Builds one permissions entry per map key, in the map's own iteration order, so a HashMap
		// gives no fixed order.
		for(String resource: ressources_uri.keySet()){
			JSONObject accessObj = new JSONObject();
			JSONArray controlObj;
			accessObj.put(PERMISSION_RESOURCE_URI, resource);
			controlObj = new JSONArray();
			// Each resource gets its own fresh copy of the action list, so the entries never share
			// one JSONArray.
			for(String perm: ressources_name){
				controlObj.put(perm);
			}
			// The Boolean is unboxed, so a null map value throws NullPointerException. True files
			// the list under "access" and false under "noaccess", so an entry never has both.
			// Example: {"uri1": true} with ["create","read"] gives
			// {"resourceUri":"uri1","access":["create","read"]}.
			if(ressources_uri.get(resource)){
				accessObj.put(PERMISSION_ACCESS, controlObj);
			} else 	accessObj.put(PERMISSION_NO_ACCESS, controlObj);
			permissionObj.put(accessObj);
		}
		dataObj.put(PERMISSION_PERM, permissionObj);
		this.obj.put(PERMISSION_DATA, dataObj);

	}
	/**
	 * Give the string result that cannot be null.
	 * @return The constructed object's string
	 */
	@Override
	public String toString(){
		// The constructor always sets obj, so "" is returned only if obj was never set. Each call
		// also prints the JSON to standard output.
		String save = "";
		if (this.obj != null) {
			System.out.println(this.obj.toString());
			save = this.obj.toString();
			return save;
		} else return save;
	}
}
