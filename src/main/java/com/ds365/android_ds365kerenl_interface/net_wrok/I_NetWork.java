/*
 * Declares one connectivity check that needs an Android Context.
 */
package com.ds365.android_ds365kerenl_interface.net_wrok;

import android.content.Context;

public interface I_NetWork {

    boolean networkIsConnection(Context context);
}
