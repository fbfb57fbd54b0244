package com.priberen.xintoumama.config;

/**
 * 接口配置
 */
public class ApiConfig {
    // 接口地址(以"/"结尾)；默认指向本机的后台服务，测试时可改写
    public static String apiBaseUrl = "http://127.0.0.1:8080/api/";
    // 网页地址
    public static String webBaseUrl = "http://127.0.0.1:8080";
    // 密码加密用的密钥
    public static final String secretKey = "priberen-xintoumama-secret";
    // 用户类型：个人
    public static final int userTypePerson = 1;
    // 用户类型：商户
    public static final int userTypeMerchant = 2;
    // 更新时缺少存储权限的标记
    public static final String permissionOkAction = "permissionOkAction";
}
