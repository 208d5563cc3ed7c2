/*
 * Carries the success flag and exception of an upgrade check, plus the parsed Response that is set
 * within this package.
 */
package com.quamedex.bases.upgrade.impl.universal;

import com.quamedex.bases.upgrade.BaseBean;

public class UpgradeBean extends BaseBean {
	private Response mResponse;

	public UpgradeBean(boolean isSuccess, Exception e) {
		super(isSuccess, e);
	}

	void setResponse(Response response) {
		mResponse = response;
	}

	public Response getResponse() {
		return mResponse;
	}
}
