/*
 * Keeps one lazily created instance behind a synchronized getter; the private constructor stops
 * other classes from making more, and the class adds no behaviour of its own.
 */
package com.ds365.android_ds365kerenl_realize.net_work;

import com.ds365.android_ds365kerenl_interface.net_wrok.I_Http;

public class HttpForOkHttp implements I_Http {

    private static HttpForOkHttp httpInstance = null;

    //单例模式
    public static synchronized HttpForOkHttp getHttpInstance() {
        if (httpInstance == null) {
            httpInstance = new HttpForOkHttp();
        }
        return httpInstance;
    }

    private HttpForOkHttp() {

    }
}
