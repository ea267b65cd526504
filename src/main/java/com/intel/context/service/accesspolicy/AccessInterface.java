package com.intel.context.service.accesspolicy;

import java.util.List;

/**
 * This interface is an API definition for all the permission that concern an access permission.
 * for more details about this format, please check accesspolicy
 *
 */
public interface AccessInterface {
	/**
	 * Get the access list
	 * @return access list
	 */
	public List<String> getAccessList();
	
	/**
	 * Set the access list
	 * @param access the access to set.
	 */
	public void setAccessList(List<String> access);
	
	/**
	 * isAccess method indicate if it's an access permission or not
	 * 
	 * @return true if it's an access permission, false if it's a noaccess permission
	 */
	public boolean isAccess();

}
