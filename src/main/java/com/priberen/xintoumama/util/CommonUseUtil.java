/*
 * Validates form input with regular expressions. The ID card check also compares the last
 * character with a weighted checksum of the first 17 digits. Each method returns false for null.
 */
package com.priberen.xintoumama.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CommonUseUtil {
    /**
     * 身份证前17位的加权因子(ISO 7064 MOD 11-2)
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 加权和除以11的余数对应的校验码
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 手机号：1开头的11位数字，第二位3-9
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 登录密码：6-16位，字母和数字组合(两者都要有)
     */
    public static boolean isPassedWord(String password) {
        // The two lookaheads need at least one digit and one letter, and the class allows only
        // ASCII letters and digits, so "abc123" passes and "abcdef" fails.
        return password != null && Pattern.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$", password);
    }

    /**
     * 短信验证码：4位数字
     */
    public static boolean isVerificationCode(String code) {
        return code != null && Pattern.matches("^\\d{4}$", code);
    }

    /**
     * 姓名：2-20个汉字，少数民族姓名可用"·"分隔
     */
    public static boolean isChineseName(String name) {
        // The length check counts the '·' separator too. The pattern rejects a leading, trailing
        // or doubled '·'.
        return name != null && name.length() >= 2 && name.length() <= 20
                && Pattern.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$", name);
    }

    /**
     * 18位居民身份证号：前17位数字，最后一位为校验码(数字或X)
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null || !Pattern.matches("^\\d{17}[0-9Xx]$", idCard)) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: seventeen 1s sum to 100, and 100 % 11 = 1, so the check character must be '0'.
        // A lowercase x passes through toUpperCase.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 商户名称：2-50位汉字、字母、数字或括号
     */
    public static boolean isMerchantName(String name) {
        return name != null && Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9()（）]{2,50}$", name);
    }
}
