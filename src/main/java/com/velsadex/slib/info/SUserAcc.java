package com.velsadex.slib.info;

/**
 * The signed-in account. A new instance is signed out (id 0, empty token), so saving it clears
 * the stored account.
 */
public class SUserAcc {
    private static final String KEY_ID = "user_acc_id";
    private static final String KEY_TOKEN = "user_acc_token";

    public long id = 0;
    public String token = "";

    public void load() {
        id = SConfigsBase.prefs().getLong(KEY_ID, 0);
        token = SConfigsBase.prefs().getString(KEY_TOKEN, "");
    }

    public void save() {
        SConfigsBase.prefs().edit().putLong(KEY_ID, id).putString(KEY_TOKEN, token).commit();
    }
}
