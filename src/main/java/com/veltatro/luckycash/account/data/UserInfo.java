package com.veltatro.luckycash.account.data;

/**
 * The server's user_info; fields are named as its keys.
 */
public class UserInfo {
    private String user_id = "";
    private String username;
    private String avatar;
    /**
     * -1 none, 3 this device only; other types are social accounts.
     */
    private int login_type = -1;
    private int is_lock_screen;
    private int coupon_count;

    public String getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLogin_type() {
        return login_type;
    }

    public int getIs_lock_screen() {
        return is_lock_screen;
    }

    public void setIs_lock_screen(int is_lock_screen) {
        this.is_lock_screen = is_lock_screen;
    }

    public int getCoupon_count() {
        return coupon_count;
    }
}
