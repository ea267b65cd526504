package com.intel.context.service.accesspolicy;

import java.util.List;

/**
 *  Implementation of an no access permission. This class check if the noaccess field is define.
 *
 */
public class NoAccessListImplementation implements AccessInterface{

	/**
	 * store the access
	 */
	private List<String> mlist;

	@Override
	public List<String> getAccessList() {
		return mlist;
	}

	@Override
	public boolean isAccess() {
		// Always false; PermissionParser stores this type for any entry that carries a "noaccess"
		// array.
		return false;
	}

	@Override
	public void setAccessList(List<String> access) {
		this.mlist = access;
	}

}
