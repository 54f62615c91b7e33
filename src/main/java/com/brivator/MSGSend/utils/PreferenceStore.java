/*
 * Typed getters and setters over one private SharedPreferences file named after the app-name
 * resource. getInstance must be called before any accessor, since it is what opens that file.
 * Every setter writes with apply, so a value reads back at once while the disk write happens in
 * the background. Defaults show what a fresh install reads: first install true, premium and signup
 * false, halt 3000, delays and update code 0, templates and user name null, other strings empty.
 */
package com.brivator.MSGSend.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivator.MSGSend.R;

public class PreferenceStore {

    private SharedPreferences prefs;
    /**
     * These key strings are part of the saved data; renaming one makes its existing value read
     * back as the default.
     */
    private static String haltKey = "SMS_HALT";
    private static String delayTimeKey = "delayTime";
    private static String delaySmsKey = "delaySMS";
    private static String premiumKey = "isPremium";
    private static String firstInstallKey = "firstInstall";
    private static String signupStatusKey = "SIGNUP_STATUS";
    private static String deviceIdKey = "DEVICE_ID";
    private static String userNameKey = "USER_NAME";
    private static String template1Key = "TEMPLATE1";
    private static String template2Key = "TEMPLATE2";
    private static String template3Key = "TEMPLATE3";
    private static String template4Key = "TEMPLATE4";
    private static String template5Key = "TEMPLATE5";
    private static String regEmailKey = "REG_EMAIL_ID";
    private static String updateCodeKey = "UPDATE_CODE";


    /**
     * Held per object rather than statically: getInstance opens the file once for a given
     * PreferenceStore and then returns that same object.
     */
    private PreferenceStore instance = null;

    public PreferenceStore() {

    }


    /**
     * The file name comes from the app-name string, so changing that resource changes which file
     * is read.
     */
    private PreferenceStore loadPrefs(Context context) {
        this.prefs = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        return this;
    }

    public PreferenceStore getInstance(Context context) {
        if (instance == null) {
            loadPrefs(context);
            instance = this;
        }
        return instance;
    }

    public String getDeviceId() {
        return prefs.getString(deviceIdKey, "");
    }

    public void setSmsHalt(int interval) {
        prefs.edit().putInt(haltKey, interval).apply();
    }

    public void setDeviceId(String deviceID) {
        prefs.edit().putString(deviceIdKey, deviceID).apply();
    }

    public void setPremium(boolean isPremium) {
        prefs.edit().putBoolean(premiumKey, isPremium).apply();

    }

    public String getRegEmail() {
        return prefs.getString(regEmailKey, "");
    }
    public void setUpdateCode(int updateCode){
        prefs.edit().putInt(updateCodeKey,updateCode).apply();
    }

    public void setRegEmail(String regEmail) {
        prefs.edit().putString(regEmailKey, regEmail).apply();
    }

    public void setSignupStatus(boolean status) {
        prefs.edit().putBoolean(signupStatusKey, status).apply();
    }

    /**
     * True until markInstalled has stored false.
     */
    public Boolean isFirstInstall() {
        return prefs.getBoolean(firstInstallKey, true);
    }

    public void setDelaySms(int i) {
        prefs.edit().putInt(delaySmsKey, i).apply();
    }

    public void setTemplate1(String template) {
        prefs.edit().putString(template1Key, template).apply();

    }

    /**
     * Boxed Boolean; the login screen calls toString on it to send true or false.
     */
    public Boolean isPremium() {
        return prefs.getBoolean(premiumKey, false);

    }

    public void setDelayTime(int second) {
        prefs.edit().putInt(delayTimeKey, second).apply();

    }

    public void setTemplate2(String template) {
        prefs.edit().putString(template2Key, template).apply();

    }

    public Boolean isSignedUp() {
        return prefs.getBoolean(signupStatusKey, false);

    }

    public void setTemplate3(String template) {
        prefs.edit().putString(template3Key, template).apply();
    }

    /**
     * Returns 3000 until setSmsHalt stores a value.
     */
    public Integer getSmsHalt() {
        return prefs.getInt(haltKey, 3000);

    }

    public void setTemplate4(String template) {
        prefs.edit().putString(template4Key, template).apply();
    }

    /**
     * Null until the login screen's first-install seeding stores Header 1,Template 1; each
     * template holds a header and a body joined by a comma.
     */
    public String getTemplate1() {
        return prefs.getString(template1Key, null);
    }

    public void setTemplate5(String template) {
        prefs.edit().putString(template5Key, template).apply();

    }

    public String getTemplate2() {
        return prefs.getString(template2Key, null);
    }

    public void setUserName(String userName) {
        prefs.edit().putString(userNameKey, userName).apply();
    }

    public String getTemplate3() {
        return prefs.getString(template3Key, null);
    }

    public String getTemplate4() {
        return prefs.getString(template4Key, null);
    }

    public String getTemplate5() {
        return prefs.getString(template5Key, null);
    }

    /**
     * 0 until setUpdateCode runs; MainActivity falls back to this value when the version host
     * cannot be resolved.
     */
    public int getUpdateCode(){
        return prefs.getInt(updateCodeKey,0);
    }

    public String getUserName() {
        return prefs.getString(userNameKey, null);
    }

    public Integer getDelaySms() {
        return prefs.getInt(delaySmsKey, 0);
    }

    public Integer getDelayTime() {
        return prefs.getInt(delayTimeKey, 0);
    }

    /**
     * Stores false under the first-install key so isFirstInstall no longer triggers template
     * seeding.
     */
    public void markInstalled() {
        prefs.edit().putBoolean(firstInstallKey, false).apply();
    }
}
