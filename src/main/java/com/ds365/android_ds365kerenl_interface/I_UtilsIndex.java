/*
 * Declares the single lookup point through which callers obtain the HTTP, network-status,
 * encryption and QR-code implementations while depending only on these interfaces.
 */
package com.ds365.android_ds365kerenl_interface;

import com.ds365.android_ds365kerenl_interface.encryption.I_Encryption;
import com.ds365.android_ds365kerenl_interface.net_wrok.I_Http;
import com.ds365.android_ds365kerenl_interface.net_wrok.I_NetWork;
import com.ds365.android_ds365kerenl_interface.qr_code.I_QrCode;

//所有kernel的接口索引类
public interface I_UtilsIndex {

    I_Http getI_HttpExamples();

    I_NetWork getI_NetWorkExamples();

    I_Encryption getI_EncryptionExamples();

    I_QrCode getI_QrCodeExamples();
}
