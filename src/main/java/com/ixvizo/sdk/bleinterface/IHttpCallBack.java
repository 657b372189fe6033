/*
 * Callback for server requests: onSuccess receives the parsed JSON body with a description, and
 * onFail receives an error code and a message. The constants name the server error codes a caller
 * can compare against errorCode, covering token, sharing, project manager, upload, login and
 * account cases.
 */
package com.ixvizo.sdk.bleinterface;

import org.json.JSONObject;

public interface IHttpCallBack {

    public static final int FAIL_TOKEN = 104;                                       //缺少token
    public static final int FAIL_BUSINESS_REASON = 12;                                       //业务原因
    public static final int FAIL_SHARE_NOT_FIND = 127;                                       //找不到分享
    public static final int FAIL_SHARE_SAME_NAME = 128;                                      //分享名称重复
    public static final int FAIL_OPCODE_NOT_BELONG_USER = 131;                              //不属于该用户

    /**
     * Codes 138 and 306 both describe a user who is already manager of the project, so a check for
     * that situation may need to accept either value.
     */
    public static final int FAIL_MANAGER_ALREADY_MANAGER_IN_PROJECT = 138;                  //已经是该工程管理员
    public static final int FAIL_MANAGER_CANNOT_BE_INSTALLER = 140;                         //管理员不能成为安装员
    public static final int FAIL_MANAGER_HAS_CREATED_BY_ANOTHER_INSTALLER = 304;            //管理员已经被其它安装员创建
    public static final int FAIL_MANAGER_HAS_CREATED_IN_ANOTHER_PROJECT = 305;              //管理员已经被其它工程创建
    public static final int FAIL_MANAGER_ALREADY_MANAGER_IN_PROJECT2 = 306;                  //管理员已经是该工程管理员
    public static final int FAIL_USER_HAS_DATA = 137;                                       //用户已有一些数据

    public static final int FAIL_NET_PROBLEM = 11;                                       //网络连接有问题

    public static final int FAIL_SERVER_TIME_OUT = 102;                             //服务器超时

    public static final int SYS_WRONG = 201;                                       //系统错误
    public static final int ILLEGAL_REQUEST = 301;                                       //不合法的请求
    public static final int FAIL_UPLOAD_DEVICE = 303;                                       //上传设备失败

    public static final int FAIL_LOGIN_CODE_WRONG = 302;                                       //短信验证码错误
    public static final int FAIL_ADDRESS_IS_MANAGER_WHEN_CHANGE_EMAIL = 312;                //修改邮箱时发现新邮箱是管理员
    public static final int FAIL_DATA_CONFLICT_WHEN_CHANGE_EMAIL = 313;                     //数据冲突
    public static final int FAIL_ACCOUNT_STOP = 310;                                        //账户冻结

    public static final int PARAM_WRONG = 119;                                              //参数错误
    /**
     * Success carries no code; only failures are identified, by the int constants above.
     */
    void onSuccess(JSONObject jsonObject, String description);

    void onFail(int errorCode, String errorMsg);


}
