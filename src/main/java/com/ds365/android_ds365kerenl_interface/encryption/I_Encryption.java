package com.ds365.android_ds365kerenl_interface.encryption;

import java.security.Key;

public interface I_Encryption {
 /*
   加密
   1、data 准备需要加密的数据
   2、secretKey 加密密钥
   3、iv 加密的初始化向量
   生成明文字符串的密文byte[]数据（网络传输也是要byte[]数据的所以直接生成byte[]）
*/
    byte[] encodeByDes_CBC_PKCS5Padding(byte[] data, String secretKey, String iv) throws Exception;

    /*
      解密
      1、decodeDataBytes 准备需要解密的byte[]密文
      2、secretKey 加密密钥
      3、iv 加密的初始化向量
      生成密文byte[]的明文byte[]数据（网络传输也是要byte[]数据的所以直接生成byte[]）
   */
    byte[] decodeByDes_CBC_PKCS5Padding(byte[] decodeDataBytes, String secretKey, String iv) throws Exception;

    Key generateDesKey(String secretKey) throws Exception;

}
