// Stand-in for BDLocation of the Baidu location SDK (com.baidu.location), which no registry serves as used:
// one location fix; only its district is read. The setter lets tests make a fix (see LocationClient.setTestLocation).
package com.baidu.location;

public class BDLocation {
	private String district;

	public String getDistrict() {
		return district;
	}

	/** Test hook: the district this fix reports. */
	public void setDistrict(String district) {
		this.district = district;
	}
}
