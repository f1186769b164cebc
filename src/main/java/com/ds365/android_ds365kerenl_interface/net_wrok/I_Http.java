package com.ds365.android_ds365kerenl_interface.net_wrok;

//网络请求的接口
public interface I_Http {
}
