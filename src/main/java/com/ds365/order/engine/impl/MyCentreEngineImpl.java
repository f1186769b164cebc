/*
 * Each public method makes one remote call over JSON-RPC 2.0 and turns the reply into a Java
 * value. The method builds a fresh client for the address from MyApplication and packs its
 * arguments into a JSONObject under the key names that remote method expects. It then sends the
 * request and reads the reply's "result" field, either as raw text, as a number or boolean, or
 * parsed by fastjson into beans or bean lists. Most methods accept the reply only when it is
 * non-null and MyJSUtil.isSuccess approves it. Every thrown exception is caught, printed and
 * turned into that method's fallback value (null, false, -1, 0, a single space or an empty list),
 * so callers must test the return value rather than catch. No state lives in the class; the only
 * shared inputs are GloableParams.USERID and GloableParams.USERLOCATION, read at call time.
 */
package com.ds365.order.engine.impl;

import com.alibaba.fastjson.JSON;
import com.ds365.order.GloableParams;
import com.ds365.order.bean.AddressInfo;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.bean.Integral;
import com.ds365.order.bean.Messager;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.ProvinceCityRegion;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.bean.VersionInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.MyJSUtil;

import java.util.ArrayList;
import java.util.List;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.JSONRPCParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields and an empty constructor, so a result depends only on the arguments, the
 * interface address and the two GloableParams values some methods read. The order in which methods
 * are called has no effect on the class itself.
 */
public class MyCentreEngineImpl implements MyCentreEngine {

    public MyCentreEngineImpl() {
    }

    /**
     * Sends the phone under "userPhone" and returns the reply's "result" field as raw text,
     * without parsing it. The value is null when the call throws, the reply is null or isSuccess
     * rejects it.
     */
    @Override
    public String checkServiceUserPhone(String phone) {
        String result = null;
        // Every method builds its own client like this one, with 60000 ms connection and socket
        // timeouts. A server that stalls can therefore hold the calling thread about a minute per
        // phase before the exception is caught below.
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject jsonObj = null;
        JSONObject parames = new JSONObject();
        try {
            parames.put("userPhone", phone);
            jsonObj = client.callJSONObject("checkUserName", parames);
            // The null check runs before isSuccess, so a missing reply is handled like a rejected
            // one and leaves result at its initial null.
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj))
                result = jsonObj.getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the four strings under keys of the same names and parses the "result" text into a
     * Messager with fastjson. The caller gets null if the call throws or the reply is not a
     * success, so null covers both network and server-side failure.
     */
    @Override
    public Messager getServiceUserRegister(String userName,
                                           String userPhone, String userAddress, String userTude) {
        Messager result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject jsonObj = null;
        JSONObject parames = new JSONObject();
        try {
            parames.put("userName", userName);
            parames.put("userPhone", userPhone);
            parames.put("userAddress", userAddress);
            parames.put("userTude", userTude);
            jsonObj = client.callJSONObject("UserRegister", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj))
                result = JSON.parseObject(jsonObj.getString("result"), Messager.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads only the user name and password from the passed bean and sends them under the
     * capitalised keys "UserName" and "Password". The returned UserInfo is a new object parsed
     * from the reply, not the argument filled in, so fields the caller set on the argument are not
     * carried over.
     */
    @Override
    public UserInfo getServiceLoginInfo(UserInfo userInfo) {
        UserInfo result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject jsonObj = null;
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserName", userInfo.getUserName());
            parames.put("Password", userInfo.getPassword());
            jsonObj = client.callJSONObject("LoginV3", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                // The raw reply text is kept in resultContent so that it can be both printed and
                // logged next to the parsed bean, which helps compare the two when fields fail to
                // map.
                String resultContent = jsonObj.getString("result");
                System.out.println(resultContent);
                result = JSON.parseObject(resultContent, UserInfo.class);
                LogUtil.info(result.toString() + "==返回前的用户对象" + resultContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Registers through the remote "Register" method and returns its "result" as raw text, or null
     * on any failure. The bean must carry a user name, password and nickname; a missing value is
     * simply left out of the request, because org.json drops a key whose value is null.
     */
    @Override
    public String getServiceRegistInfo(UserInfo userInfo) {
        JSONObject jsonObj = null;
        String result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserName", userInfo.getUserName());
            parames.put("Password", userInfo.getPassword());
            parames.put("NickName", userInfo.getNickName());
            // "Phone" gets the same value as "UserName" and not a separate phone field, so the
            // user name entered at registration is what the server receives as the phone number
            // too.
            parames.put("Phone", userInfo.getUserName());
            jsonObj = client.callJSONObject("Register", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj))
                result = jsonObj.getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends exactly the same four parameters as getServiceRegistInfo, "Phone" again copied from
     * the user name, but calls "RegisterUser". It parses the reply into a UserInfo instead of
     * returning the text, so null means either failure or a result that fastjson could not map.
     */
    @Override
    public UserInfo getServiceRegistUser(UserInfo userInfo) {
        UserInfo result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserName", userInfo.getUserName());
            parames.put("Password", userInfo.getPassword());
            parames.put("NickName", userInfo.getNickName());
            parames.put("Phone", userInfo.getUserName());

            JSONObject jsonObj = client.callJSONObject("RegisterUser", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                result = JSON.parseObject(resultContent, UserInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends an empty parameter object, so no user identifier goes with this request. Returns true
     * only for a non-null reply that isSuccess accepts; the reply's content is otherwise ignored.
     */
    @Override
    public boolean getServiceLogOut() {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            JSONObject jsonObj = client.callJSONObject("LogOut", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests one page of favourites, also sending the region name from
     * GloableParams.USERLOCATION and the supplier id. It parses the "result" text into Product
     * beans. An empty page and a failed call both come back as null, as the step below makes sure.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Product> getServiceFavorites(int UserID, int pageIndex,
                                             int pageSize, Boolean valid, int supplierId) {
        List<Product> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserID", UserID);
            parames.put("pageIndex", pageIndex);
            // valid is a boxed Boolean, and org.json removes a key when null is put. A null valid
            // therefore sends the request with no "status" field at all, not "status": null.
            parames.put("status", valid);
            parames.put("pageSize", pageSize);
            parames.put("supplierId", supplierId);
            parames.put("regionName", GloableParams.USERLOCATION);
            JSONObject jsonObj = client.callJSONObject("MyFavorListV3.9", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (resultContent != null) {
                    list = JSON.parseArray(resultContent, Product.class);
                    // An empty array, for example "[]", parses to a list of size 0, which is
                    // replaced by null here. The caller therefore cannot tell "no favourites on
                    // this page" apart from an error by the return value alone.
                    if (list.size() == 0) {
                        list = null;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends the user id as "UserID" and the address id as "id". Returns true only when the reply
     * passes isSuccess; any exception or rejected reply leaves false.
     */
    @Override
    public boolean getServiceDeleteAddress(int userId, int addressId) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserID", userId);
            parames.put("id", addressId);
            JSONObject jsonObj = client.callJSONObject("DelShippAddress", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Needs both the current password (getPassword) and the new one (getNewpassword) set on the
     * bean, together with the user id. The remote "UpdateUser" method is the same one updatePerson
     * calls, only with a different parameter set. The result is true on a successful reply, false
     * otherwise.
     */
    @Override
    public boolean getServiceChangePassword(UserInfo userInfo) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userInfo.getUserId());
            parames.put("password", userInfo.getPassword());
            parames.put("newPassword", userInfo.getNewpassword());
            JSONObject jsonObj = client.callJSONObject("UpdateUser", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reset by SMS code: the new password is taken from getNewpassword, not getPassword, so a
     * caller must fill the new-password field of the bean. Returns true only when the server
     * accepts the reply.
     */
    @Override
    public boolean getServiceResetPassword(UserInfo userInfo, String smsCode) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("username", userInfo.getUserName());
            parames.put("smsCode", smsCode);
            parames.put("password", userInfo.getNewpassword());
            // Only the user name is logged; the SMS code and new password do not appear in this
            // log line.
            LogUtil.info("ResetPassword" + "  username==" + userInfo.getUserName());
            JSONObject jsonObj = client.callJSONObject("ResetPassword", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the account's user name, the new phone number and the SMS code to "ResetUserName".
     * Returns true only on a successful reply, false on a thrown exception or rejection.
     */
    @Override
    public boolean getServiceResetPhone(String username, String phoneNumber, String smsCode) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("username", username);
            parames.put("phoneNumber", phoneNumber);
            parames.put("smsCode", smsCode);
            // This log line prints the whole parameter object, so the phone number and SMS code
            // appear in it, unlike the log in getServiceResetPassword.
            LogUtil.info("getServiceResetPhone" + "  parames==" + parames);
            JSONObject jsonObj = client.callJSONObject("ResetUserName", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches one page of orders with "page" and "pageNum" as the paging keys. On a successful
     * reply it returns the parsed list, or an empty list when the result is the text "null". A
     * null return therefore only comes from a thrown exception or a rejected reply.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<OrderInfo> getServiceOrderes(int userId, int page, int pageNum) {
        List<OrderInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserID", userId);
            parames.put("page", page);
            parames.put("pageNum", pageNum);
            JSONObject jsonObj = client.callJSONObject("OrderListV2", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");

                // The comparison is with the four-letter text "null", not a Java null, so a reply
                // carrying "null" becomes an empty list and not a parse attempt. An ordinary array
                // such as "[]" still goes to fastjson and also yields an empty list.
                if (!"null".equals(resultContent)) {
                    list = JSON.parseArray(resultContent, OrderInfo.class);
                } else {
                    list = new ArrayList<>();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends user, order and supplier ids to "OrderDetailV3" and parses the result into one
     * OrderInfo. Null comes back both when the result is the text "null" and on any failure, so
     * callers treat null as "no detail available".
     */
    @Override
    public OrderInfo getServiceOrderDetail(int userId, int orderId, int supplierId) {
        OrderInfo orderInfo = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserID", userId);
            parames.put("id", orderId);
            parames.put("supplierId", supplierId);
            JSONObject jsonObj = client.callJSONObject("OrderDetailV3", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (!"null".equals(resultContent))
                    orderInfo = JSON.parseObject(resultContent,
                            OrderInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderInfo;
    }

    /**
     * Looks up a profile with the key "UserId", capital U and capital I, which differs from the
     * "userId" used by getServiceUserInfoV2. The parsed bean is returned, or null on failure.
     */
    @Override
    public UserInfo getServiceUserInfo(int userId) {
        UserInfo result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserId", userId);
            JSONObject jsonObj = client.callJSONObject("getUserInfo", parames);
            // The parameters are logged only after the call returns, so a call that throws never
            // reaches this log line.
            LogUtil.info("UserId==" + parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                result = JSON.parseObject(resultContent, UserInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same shape as getServiceUserInfo but calls "GetUserInformation" with the lowercase key
     * "userId". Each remote method expects its own key spelling, so the two methods cannot share a
     * parameter builder unchanged.
     */
    @Override
    public UserInfo getServiceUserInfoV2(int userId) {
        UserInfo result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            JSONObject jsonObj = client.callJSONObject("GetUserInformation", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                result = JSON.parseObject(resultContent, UserInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends seven profile fields plus a normalised sex value to "UpdateUser" and returns true on a
     * successful reply. Any field that is null on the bean is left out of the request, because
     * org.json removes a key when null is put, so the server sees it as absent rather than empty.
     */
    @Override
    public boolean updatePerson(UserInfo userInfo) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userInfo.getUserId());
            parames.put("nickName", userInfo.getNickName());
            parames.put("email", userInfo.getEmail());
            parames.put("phone", userInfo.getPhone());
            parames.put("tel", userInfo.getTel());
            parames.put("birthday", userInfo.getBirthday());
            parames.put("regionId", userInfo.getRegionId());

            // Only the value 1 is sent as 1; every other value, for example 0, 2 or -1, is sent as
            // 0, so the server only ever sees 0 or 1.
            if (1 == userInfo.getSex()) {
                parames.put("sex", 1);
            } else {
                parames.put("sex", 0);
            }
            // The whole bean is logged here, before the call, so it appears in the log even when
            // the call later fails.
            LogUtil.info(userInfo.toString());
            JSONObject jsonObj = client.callJSONObject("UpdateUser", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Saves an existing address and returns the updated address list from the reply. The text
     * "null" gives an empty list; null is returned only when the call throws or the reply is
     * rejected.
     */
    @Override
    public List<AddressInfo> getServiceSaveAddress(AddressInfo addressInfo) {
        List<AddressInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            // The id is sent as a string by concatenating it with "", so an id of 12 goes out as
            // "12", while UserId beside it stays a number.
            parames.put("id", "" + addressInfo.getId());
            parames.put("UserId", addressInfo.getUserId());
            parames.put("name", addressInfo.getName());
            // The key names "areaid", "celphone" and "areadetail" are the spellings the remote
            // method reads; the region id and phone number are mapped onto them.
            parames.put("areaid", addressInfo.getRegionId());
            parames.put("celphone", addressInfo.getPhone());
            parames.put("areadetail", addressInfo.getAreaDetail());
            JSONObject jsonObj = client.callJSONObject("SaveAddress", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (!"null".equals(resultContent)) {
                    list = JSON.parseArray(resultContent, AddressInfo.class);
                } else {
                    list = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Pages through addresses with "pageIndex" and "pageNum" under the lowercase key "userId".
     * Like the order list, the text "null" turns into an empty list and failures into null.
     */
    @Override
    public List<AddressInfo> getServiceAddressList(int userId, int pageIndex, int pageNum) {
        List<AddressInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("pageIndex", pageIndex);
            parames.put("pageNum", pageNum);
            JSONObject jsonObj = client.callJSONObject("addresslist", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (!"null".equals(resultContent)) {
                    list = JSON.parseArray(resultContent, AddressInfo.class);
                } else {
                    list = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The address id travels under the key "shipId". Returns true only when the server reports
     * success for setting it as the default.
     */
    @Override
    public boolean getServiceSetDefaultAddress(int userId, int addressId) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("shipId", addressId);
            JSONObject jsonObj = client.callJSONObject("SetAddressDefault", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the user id as "UserID" and the order id as "id" to the remote method named in the
     * call below. It returns true whenever that reply passes isSuccess; the content of the reply
     * is not examined.
     */
    @Override
    public boolean getServiceCancelOrder(int userId, int orderId) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserID", userId);
            parames.put("id", orderId);
            JSONObject jsonObj = client.callJSONObject("OrderDetailV2", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts from a single space rather than null, so a failed call or rejected reply returns " ".
     * A caller checking for null will never see it here and should compare against that space or
     * against the server's success text.
     */
    @Override
    public String addProductFav(int userId, int productId) {
        String result = " ";
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("productId", productId);
            JSONObject jsonObj = client.callJSONObject("ProductAddFav", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = jsonObj.getString("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends feedback text plus contact phone and email to "LiveMessage". Returns true only on a
     * successful reply; a null email or phone is simply left out of the request.
     */
    @Override
    public boolean getServiceFeedBack(int userId, String telephone, String email, String content) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("telephone", telephone);
            parames.put("email", email);
            parames.put("content", content);
            JSONObject jsonObj = client.callJSONObject("LiveMessage", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes a single favourite by its favourite id, not by product id. Returns true only when
     * the reply passes isSuccess.
     */
    @Override
    public boolean CancelProductFav(int userId, int favId) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("favId", favId);
            JSONObject jsonObj = client.callJSONObject("CancelFav", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes several favourites at once. The raw List is turned into a JSON array by way of its
     * toString text, so it works only with elements whose string form is valid JSON.
     */
    @Override
    public boolean CancelProductFavList(int userId, List productList) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {

            parames.put("userId", userId);
            // With Integers 3 and 7 the list prints "[3, 7]", which JSONArray parses back into a
            // two-element array. Elements whose toString is not JSON make the constructor throw,
            // the catch prints it, and the method returns false without calling the server.
            parames.put("productList", new JSONArray(productList.toString()));
            JSONObject jsonObj = client.callJSONObject("CancelFavList", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the global user id and parses the reply into a VersionInfo, returned straight from
     * inside the try. Null is returned when the reply is missing or rejected, or when the call or
     * parse throws.
     */
    @Override
    public VersionInfo getServiceCheckVersion() {
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            // A failure to put the id is printed but does not stop the call; the request then goes
            // out with an empty parameter object.
            parames.put("userId", GloableParams.USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = client.callJSONObject("checkVersion", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                return JSON.parseObject(resultContent, VersionInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Pages through points records; the pageSize argument is sent under the key "pageNum". A
     * rejected or missing reply gives an empty list, while a thrown exception leaves null. That is
     * the opposite of the order-list methods, where a rejected reply gives null.
     */
    @Override
    public List<Integral> getServiceIntegral(int userId, int pageIndex, int pageSize) {
        List<Integral> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("pageIndex", pageIndex);
            parames.put("pageNum", pageSize);
            JSONObject jsonObj = client.callJSONObject("myintegral", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                // No "null" text check is made here; the result text goes straight to fastjson,
                // and what comes back is returned as it is.
                list = JSON.parseArray(resultContent, Integral.class);
            } else {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Takes no arguments and returns the reply's "result" text. Like addProductFav, the fallback
     * is a single space, not null, so a failure shows up as " ".
     */
    @Override
    public String getServiceRegistStateMent() {
        String result = " ";
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            JSONObject jsonObj = client.callJSONObject("registerStatement", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = jsonObj.getString("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Pages through coupons, passing the type value through unchanged. A rejected reply gives an
     * empty list and a thrown exception gives null, as forced in the catch below.
     */
    @Override
    public List<CouponInfo> getServiceCouponInfo(int userId, int pageIndex, int pageNum, int type) {
        List<CouponInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("pageIndex", pageIndex);
            parames.put("pageNum", pageNum);
            parames.put("type", type);
            JSONObject jsonObj = client.callJSONObject("MyCunpon", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                list = JSON.parseArray(resultContent, CouponInfo.class);
                LogUtil.info("result==" + list);
            } else {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting here makes sure an exception always yields null, even when parseArray had
            // already filled list before the log call after it threw.
            list = null;
        }
        return list;
    }

    /**
     * Sends the scanned code as "orderCode" and reads "result" as an int. -1 is returned when the
     * call fails, the reply is rejected, or the result cannot be read as an int, so -1 means "no
     * order found".
     */
    @Override
    public int GetOrderIDByTwoCode(String twoCodeStr) {
        int result = -1;
        JSONRPCClient client = JSONRPCClient
                .create(MyApplication.getMyApplication()
                                .getInterfaceAddress(),
                        JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("orderCode", twoCodeStr);
            JSONObject jsonObj = client.callJSONObject("GetOrder", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = jsonObj.getInt("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches one page of finished orders and flattens them, so that each order with suborders is
     * replaced in place by those suborders. The text "null" gives an empty list and a failure
     * gives null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<OrderInfo> getServiceCompleteOrderes(int userId, int page,
                                                     int pageNum) {
        List<OrderInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserID", userId);
            parames.put("page", page);
            parames.put("pageNum", pageNum);
            JSONObject jsonObj = client.callJSONObject("CompleteOrders", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");

                if (!"null".equals(resultContent)) {
                    list = JSON.parseArray(resultContent, OrderInfo.class);
                    // replace each order that has suborders by its suborders
                    for (int i = 0; i < list.size(); i++) {
                        // Orders whose suborder list is null or empty are left in place unchanged.
                        List<OrderInfo> subOrderList = list.get(i).getSuborders();
                        if (subOrderList != null && subOrderList.size() > 0) {
                            // Removing the parent shifts every later element one place to the
                            // left, so index i is free for the first suborder inserted in the loop
                            // below.
                            list.remove(list.get(i));
                            for (int j = 0; j < subOrderList.size(); j++) {
                                // Each suborder goes in after the one before, so [A, B] with A
                                // holding [a1, a2] becomes [a1, a2, B]. The loop then goes on from
                                // i + 1, which now points into the inserted suborders.
                                list.add(i + j, subOrderList.get(j));
                            }
                        }
                    }
                } else {
                    list = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    //申请退货
    @Override
    public OrderInfo getServiceApplyReturnGoods(int orderId, String content, int serviceType, List<JSONObject> itemList, String Files64) {
        // Files a return request for an order. itemList is copied into a JSONArray through its
        // toString text, and Files64 is sent unchanged. On success the reply is parsed into an
        // OrderInfo. On a rejected reply the server's result text is wrapped in a fresh OrderInfo
        // as its error message, so a non-null return can be either a real result or an error
        // carrier.
        OrderInfo result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("orderId", orderId);
            // A list holding the objects {"id":1} and {"id":2} prints as [{"id":1}, {"id":2}],
            // which JSONArray parses back into two objects, so the items reach the server as a
            // JSON array.
            parames.put("itemList", new JSONArray(itemList.toString()));
            parames.put("content", content);
            parames.put("serviceType", serviceType);
            parames.put("Files64", Files64);
            LogUtil.info(parames.toString() + "===parames............");
            JSONObject jsonObj = client.callJSONObject("ApplyReturn", parames);
            LogUtil.info("jsonObj===" + jsonObj);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (!"null".equals(resultContent))
                    result = JSON.parseObject(resultContent, OrderInfo.class);
            } else {
                // Only the error text is set on this new OrderInfo; its other fields stay at their
                // defaults. Callers should check the error message before reading order data.
                if (jsonObj.getString("result") != null) {
                    String resultContent = jsonObj.getString("result");
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setErrMsg("" + resultContent);
                    result = orderInfo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through return requests. The user key here is spelled "userID", which differs from the
     * "UserID" and "userId" used elsewhere. The text "null" gives an empty list and a failure
     * gives null.
     */
    @Override
    public List<OrderInfo> getServiceReturnOrderes(int userId, int page, int pageNum) {
        List<OrderInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userID", userId);
            parames.put("page", page);
            parames.put("pageNum", pageNum);
            JSONObject jsonObj = client.callJSONObject("GetReturns", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");

                if (!"null".equals(resultContent)) {
                    list = JSON.parseArray(resultContent, OrderInfo.class);
                } else {
                    list = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Withdraws a return request by its return id. Returns true only when the reply passes
     * isSuccess.
     */
    @Override
    public boolean getServiceCancelReturnOrder(int userId, int returnId) {
        boolean result = false;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            parames.put("returnId", returnId);
            JSONObject jsonObj = client.callJSONObject("CancelReturn", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Fetches one return request by id and parses it into an OrderInfo. Both the text "null" and
     * any failure give null.
     */
    @Override
    public OrderInfo getServiceRetrunDetail(int returnId) {
        OrderInfo result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("returnId", returnId);
            JSONObject jsonObj = client.callJSONObject("ReturnModel", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (!"null".equals(resultContent))
                    result = JSON.parseObject(resultContent, OrderInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes no arguments and parses the result into AddressInfo beans. Unlike the address-list
     * methods, the text "null" yields null here, not an empty list, so null can also mean "no
     * lines".
     */
    @Override
    public List<AddressInfo> getServiceLineList() {
        List<AddressInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            JSONObject jsonObj = client.callJSONObject("GetLineList", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (!"null".equals(resultContent))
                    list = JSON.parseArray(resultContent, AddressInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Adds an address and returns the refreshed list. It sends the same fields as
     * getServiceSaveAddress but no "id", and adds the line id as "lineid". The text "null" gives
     * an empty list; a failure gives null.
     */
    @Override
    public List<AddressInfo> getServiceAddAddress(AddressInfo addressInfo) {
        List<AddressInfo> list = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserId", addressInfo.getUserId());
            parames.put("name", addressInfo.getName());
            parames.put("areaid", addressInfo.getRegionId());
            parames.put("celphone", addressInfo.getPhone());
            parames.put("areadetail", addressInfo.getAreaDetail());
            parames.put("lineid", addressInfo.getLineId());
            LogUtil.info("AddAddress parames===" + parames);
            JSONObject jsonObj = client.callJSONObject("AddAddressV3", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                if (!"null".equals(resultContent)) {
                    list = JSON.parseArray(resultContent, AddressInfo.class);

                } else {
                    list = new ArrayList<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Requests an SMS code for the phone number. No isSuccess check is made, so the "result" text
     * is returned for both successful and rejected replies. The caller has to tell them apart from
     * the text itself; null is returned only when the call throws or the reply is missing.
     */
    @Override
    public String getServiceRegistSMSCode(String phoneInfo) {
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("phoneNumber", phoneInfo);
            JSONObject jsonObj = client.callJSONObject("GetMsgCode", parames);
            if (jsonObj != null) {
                String string = jsonObj.getString("result");
                if (string != null) {
                    return string;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from true, so a failed call, a missing reply or a rejected reply all report true.
     * Only a successful reply whose "result" is the boolean false gives false.
     */
    @Override
    public boolean HasUserByUserName(String phoneInfo) {
        boolean result = true;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("UserName", phoneInfo);
            JSONObject jsonObj = client.callJSONObject("HasUserByUserName", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                result = jsonObj.getBoolean("result");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Confirms receipt of one order under the lowercase keys "orderId" and "userid". Like
     * getServiceRegistSMSCode it skips isSuccess and returns the raw "result" text, or null when
     * the call throws or the reply is missing.
     */
    @Override
    public String getYesOrderes(int userId, int orderId) {
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("orderId", orderId);
            parames.put("userid", userId);
            JSONObject jsonObj = client.callJSONObject("CompleteOrder", parames);
            if (jsonObj != null) {
                String string = jsonObj.getString("result");
                if (string != null) {
                    return string;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Confirms several orders in one call and returns the server's count parsed from the result
     * text. 0 is the fallback for every failure, including a result that is not a number, because
     * the NumberFormatException is caught like the rest.
     */
    @Override
    public int completeOrderList(int userId, String orderIds) {
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            // orderIds must already be JSON array text, for example ["A1","B2"]; toString on a
            // String returns it unchanged. Text that is not an array makes JSONArray throw, and
            // the method returns 0 without calling the server.
            parames.put("orderCodeList", new JSONArray(orderIds.toString()));
            parames.put("userid", userId);
            JSONObject jsonObj = client.callJSONObject("CompleteOrderList", parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String result = jsonObj.getString("result");
                if (result != null) {
                    // A result text of "2" gives 2. A text such as "2.0" or "ok" throws
                    // NumberFormatException, which the catch turns into the fallback of 0.
                    return Integer.parseInt(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Asks for the user's cart count and parses the reply with jsonByFastJson. Both catch blocks
     * only print, so a failure from the RPC layer and any other exception both give null.
     */
    @Override
    public ShopCartCount getServiceShopCartCount(int userId) {
        ShopCartCount result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            parames.put("userId", userId);
            JSONObject jsonObj = client.callJSONObject("GetShopingCartCount", parames);
            LogUtil.info("UserId==" + parames);
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                result = jsonByFastJson(resultContent);
            }
        } catch (JSONRPCException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the text into a ShopCartCount with fastjson; the caller passes the reply's "result"
     * text.
     */
    private ShopCartCount jsonByFastJson(String str) {
        return JSON.parseObject(str, ShopCartCount.class);
    }

    //获取省市县地址
    @Override
    public List<ProvinceCityRegion> getServiceProvinceCityRegion() {
        // Fetches the whole province, city and region list in one call with no arguments and
        // parses it into ProvinceCityRegion beans. Null is returned on a missing or rejected reply
        // and on any exception; otherwise the parsed list is returned as it is.
        List<ProvinceCityRegion> result = null;
        JSONRPCClient client = JSONRPCClient.create(
                MyApplication.getMyApplication().getInterfaceAddress(),
                JSONRPCParams.Versions.VERSION_2);
        client.setConnectionTimeout(60000);
        client.setSoTimeout(60000);
        JSONObject parames = new JSONObject();
        try {
            JSONObject jsonObj = client.callJSONObject("GetRegionList_v1", parames);
            LogUtil.info("jsonObj==" + jsonObj.toString());
            if (jsonObj != null && MyJSUtil.isSuccess(jsonObj)) {
                String resultContent = jsonObj.getString("result");
                result = JSON.parseArray(resultContent, ProvinceCityRegion.class);
            } else {
                // Returning here gives the same null that result already holds; it ends the method
                // before the shared return below.
                return null;
            }
        } catch (JSONRPCException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
