/*
 * Reports whether the device has a connected active network by asking the system connectivity
 * service; a missing service and a missing active network both count as not connected.
 */
package com.ds365.android_ds365kerenl_realize.net_work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ds365.android_ds365kerenl_interface.net_wrok.I_NetWork;

public class NetWork implements I_NetWork {

    //网络是否连接
    @Override
    public boolean networkIsConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
