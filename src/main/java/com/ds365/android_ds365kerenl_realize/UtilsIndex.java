/*
 * Implements the kernel index as one lazily created instance, reached only through a synchronized
 * static getter. The HTTP, encryption and QR-code accessors return whatever those classes' own
 * static getters provide. The network-status accessor builds a new object on every call.
 */
package com.ds365.android_ds365kerenl_realize;

import com.ds365.android_ds365kerenl_interface.I_UtilsIndex;
import com.ds365.android_ds365kerenl_interface.encryption.I_Encryption;
import com.ds365.android_ds365kerenl_interface.qr_code.I_QrCode;
import com.ds365.android_ds365kerenl_realize.encryption.Encryption;
import com.ds365.android_ds365kerenl_realize.net_work.HttpForOkHttp;
import com.ds365.android_ds365kerenl_realize.net_work.NetWork;
import com.ds365.android_ds365kerenl_realize.qr_code.QrCode;

public class UtilsIndex implements I_UtilsIndex {

    /**
     * Stays null until the first getter call; synchronization stops concurrent first calls from
     * creating two instances.
     */
    private static UtilsIndex utilsIndexInstantiation = null;


    //单例模式
    public static synchronized UtilsIndex getUtilsIndexExamples() {
        if (utilsIndexInstantiation == null) {
            utilsIndexInstantiation = new UtilsIndex();
        }
        return utilsIndexInstantiation;
    }

    private UtilsIndex() {

    }

    @Override
    public HttpForOkHttp getI_HttpExamples() {
        return HttpForOkHttp.getHttpInstance();
    }

    /**
     * The return type is narrowed to NetWork, so callers holding UtilsIndex get the concrete type;
     * identity differs per call.
     */
    @Override
    public NetWork getI_NetWorkExamples() {
        return new NetWork();
    }

    @Override
    public I_Encryption getI_EncryptionExamples() {
        return Encryption.getEncryptionExamples();
    }

    @Override
    public I_QrCode getI_QrCodeExamples() {
        return QrCode.getQrCodeExamples();
    }
}
