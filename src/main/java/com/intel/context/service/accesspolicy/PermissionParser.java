package com.intel.context.service.accesspolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of the agent permission description.
 *
 */
public class PermissionParser { 
	/**
	 * Constant permission part for access
	 */
	public static final String PERMISSION_CREATE = "create";
	public static final String PERMISSION_READ = "read";
	
	/**
	 * store the object JSON
	 */
	private JSONObject jsonObj;
	/**
	 * Keyed by resourceUri and filled by the constructor. A later call to getAccessPermissions
	 * adds to this same map and returns it.
	 */
	private Map<String, AccessInterface> map = new HashMap<String, AccessInterface>();

	/**
	 * Constructor of the parser, extract the data from the content from the parser
	 * @param objStr
	 * @throws JSONException if data is invalid
	 */
	public PermissionParser(String objStr) throws JSONException {
		// Only the "data" object is kept. If "data" is missing, the constructor throws
		// JSONException.
		this.jsonObj = new JSONObject(objStr).getJSONObject(PermissionBuilder.PERMISSION_DATA);
		// The return value is ignored here; the call is made only to fill map.
		this.getAccessPermissions();
	}
	
	/**
	 * get the id of the description
	 * @return The id
	 */
	public String getId() {
		// A missing key yields "" instead of an exception. The other string getters follow the
		// same pattern.
		String str = "";
		try {
			str = this.jsonObj.getString(PermissionBuilder.PERMISSION_ID);
		} catch (JSONException e) {
			return str;
		}
		return str;
	}
	
	/**
	 * Get the ApplicationDisplayName of the description
	 * @return ApplicationDisplayName
	 */
	public String getApplicationName() {
		String str = "";
		try {
			str = this.jsonObj.getString(PermissionBuilder.PERMISSION_APP_NAME);
		} catch (JSONException e) {
			return str;
		}
		return str;
	}
	
	/**
	 * Get the requesterApplication of the description
	 * @return requesterApplication
	 */
	public String getRequesterApplication(){
		String str = "";
		try {
			str = this.jsonObj.getString(PermissionBuilder.PERMISSION_APP_PACKAGE);
		} catch (JSONException e) {
			return str;
		}
		return str;
	}
	
	/**
	 * Get the package name of the application
	 * @return requesterApplication of the description
	 */
	public String getApplicationPackageName() {
		// Reads the same "requesterApplication" key as getRequesterApplication.
		String str = "";
		try {
			str = this.jsonObj.getString(PermissionBuilder.PERMISSION_APP_PACKAGE);
		} catch (JSONException e) {
			return str;
		}
		return str;
	}
	
	/**
	 * Get the certificate of the application
	 * @return certificate of the description
	 */
	public String getApplicationCertificate() {
		String str = "";
		try {
			str = this.jsonObj.getString(PermissionBuilder.PERMISSION_APP_CERTIFICATE);
		} catch (JSONException e) {
			return str;
		}
		return str;
	}
	
	/**
	 * Get the user name of the description
	 * @return requesterUser
	 */
	public String getUser() {
		String str = "";
		try {
			str = this.jsonObj.getString(PermissionBuilder.PERMISSION_APP_USER);
		} catch (JSONException e) {
			return str;
		}
		return str;
	}
	
	/**
	 * Get the display resource names of the subscription permissions
	 * @return The resources display name list
	 */
	public List<String> getResourceDisplayName() {
		// A JSONException part way through returns the names collected up to that point.
		List<String> resourceDisplayName = new ArrayList<String>();
		JSONArray arr;
		try {
			arr = this.jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			for(int i = 0; i<=arr.length(); i++){
				resourceDisplayName.add(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_NAME));
			}
		} catch (JSONException e) {
			return resourceDisplayName;
		}
		return resourceDisplayName;
	}
	
	/**
	 * Get the resources uri of the subscription permissions
	 * @return The resources uri list
	 */
	public List<String> getResourceURI(){
		List<String> resourceUri = new ArrayList<String>();
		JSONArray arr;
		try {
			arr = this.jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			// An entry without resourceUri stops the loop, and the URIs collected so far are
			// returned.
			for(int i = 0; i<arr.length(); i++){
				resourceUri.add(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_URI));
			}
		} catch (JSONException e) {
			return resourceUri;
		}
		return resourceUri;
	}
	
	/**
	 * Test if the access permission is in access list
	 * @param SubscriptionType "create" or "read"
	 * @return If SubscriptionType is defined return true otherwise false 
	 * @throws JSONException The subscription type provided is wrong.
	 */
	public boolean isAccess(String SubscriptionType) throws JSONException {
		JSONArray arr;
		boolean bool = false;
		// Only the first permissions entry is checked. This throws JSONException if the array is
		// empty or the first entry has no "access" array. The match is exact and case-sensitive.
		arr = this.jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
		JSONArray arr2 = arr.getJSONObject(0).getJSONArray(PermissionBuilder.PERMISSION_ACCESS);
		for(int i = 0; i<arr2.length(); i++){
			String temp = arr2.getString(i);
			if(temp.compareTo(SubscriptionType) == 0){
				bool = true;
				break;
			}
		}
		return bool;
	}
	
	/**
	 * Test if the noaccess permission is in access list
	 * @param SubscriptionType "create" or "read"
	 * @return If SubscriptionType is defined return true otherwise false 
	 * @throws JSONException The subscription type provided is wrong.
	 */
	public boolean isNoAccess(String SubscriptionType) throws JSONException{
		JSONArray arr;
		boolean bool = false;
		// Only the first permissions entry is checked. This throws JSONException if it has no
		// "noaccess" array.
		arr = this.jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
		JSONArray arr2 = arr.getJSONObject(0).getJSONArray(PermissionBuilder.PERMISSION_NO_ACCESS);
		for(int i = 0; i<arr2.length(); i++){
			String temp = arr2.getString(i);
			if(temp.compareTo(SubscriptionType) == 0){
				bool = true;
				break;
			}
		}
		return bool;
	}
	/**
	 * Get access and noaccess permission
	 * @return Map<String, AccessInterface> Map permission resourceUri/permission
	 */
	public Map<String, AccessInterface> getAccessPermissions(){
		AccessInterface access = null;
		NoAccessListImplementation noaccess = null;
		JSONArray arr, arr2;
		JSONObject obj;
		ArrayList<String> ac;
		try {
			arr = this.jsonObj.getJSONArray(PermissionBuilder.PERMISSION_PERM);
			for(int i = 0; i<arr.length(); i++){
				arr2 = null;
				ac = new ArrayList<String>();
				access = null;
				noaccess = null;
				obj = arr.getJSONObject(i);
				if(obj.has(PermissionBuilder.PERMISSION_ACCESS)){
					arr2 = obj.getJSONArray(PermissionBuilder.PERMISSION_ACCESS);
					access = new AccessListImplementation();	
				}
				if(obj.has(PermissionBuilder.PERMISSION_NO_ACCESS)){
					arr2 = obj.getJSONArray(PermissionBuilder.PERMISSION_NO_ACCESS);
					noaccess = new NoAccessListImplementation();
				}
				
				// Only "create" and "read" are kept and other action names are dropped. Example:
				// ["read","delete","create"] gives ["read","create"].
				for(int y = 0; arr2 != null && y < arr2.length(); y++){
						if(arr2.getString(y) == null){
							return null;
						} else if(arr2.getString(y).compareTo(PermissionParser.PERMISSION_CREATE) == 0){
							ac.add(arr2.getString(y));
						}
						
						if(arr2.getString(y).compareTo(PermissionParser.PERMISSION_READ) == 0){
							ac.add(arr2.getString(y));
						}
				}
				// A later entry with the same resourceUri replaces an earlier one in map.
				if(access != null){
					access.setAccessList(ac);
					this.map.put(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_URI), access);
				}
				if(noaccess != null){
					noaccess.setAccessList(ac);
					this.map.put(arr.getJSONObject(i).getString(PermissionBuilder.PERMISSION_RESOURCE_URI), noaccess);
				}
			}
			return map;
		} catch (JSONException e) {
			return null;
		}
	}
}
