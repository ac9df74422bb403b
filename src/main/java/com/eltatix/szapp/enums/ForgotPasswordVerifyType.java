package com.eltatix.szapp.enums;

/**
 * @description 找回密码验证类型
 */
public enum ForgotPasswordVerifyType {

    /**
     * 会员类型
     */
    MEMBER_TYPE,
    /**
     * 开户银行及开户账号
     */
    BANK_ACCOUNT,
    /**
     * 手机号，验证码
     */
    MOBILE_PHONE,
    /**
     * 邮箱
     */
    EMAIL,
    /**
     * 用户名
     */
    USERNAME,
    /**
     * 邮箱或用户名
     */
    EMAIL_OR_USERNAME,
    /**
     * 手机验证码
     */
    VERIFY_CODE

}
