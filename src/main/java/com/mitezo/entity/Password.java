/*
 * Holds the old password, the new one and its confirmation; the constructor stores them as given,
 * without comparing them.
 */
package com.mitezo.entity;

/**
 * 修改密码bean
 */
public class Password {

    public String oldPassword;
    public String newPassword;
    public String confirmPassword;

    public Password(String oldPassword, String newPassword, String confirmPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
