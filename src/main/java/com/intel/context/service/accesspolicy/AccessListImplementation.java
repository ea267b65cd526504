package com.intel.context.service.accesspolicy;

import java.util.List;

/**
 *  Implementation of an access permission. This class check if the access field is define.
 *
 */
public class AccessListImplementation implements AccessInterface {
	
	/**
	 * Store the access list
	 */
	private List<String> mlist;

	@Override
	public List<String> getAccessList() {
		return mlist;
	}

	@Override
	public boolean isAccess() {
		// Always true; PermissionParser stores this type for any entry that carries an "access"
		// array.
		return true;
	}

	@Override
	public void setAccessList(List<String> access) {
		this.mlist = access;
	}
	
}
