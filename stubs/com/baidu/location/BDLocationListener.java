// Stand-in for BDLocationListener of the Baidu location SDK (com.baidu.location), which no registry serves as used:
// receives each location fix.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
