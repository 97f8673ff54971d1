/*
 * Carries the result of an SMS request: the base error fields plus the phone number, remaining
 * countdown, a validity flag and an app list, all taken from the constructor.
 */
package com.garsadex.sdk.base;

public class SFSmsMessage extends SFBaseMessage
{
    /* default string */
    public static String K_MOA_APP_TYPE = "MOA";

    public String phoneNum = "";
    /*剩余发送短信时间，若已经发送过短信时，返回剩余时间*/
    public int countDown = 0;
    public boolean stillValid = false;
    public String smsApps = "";

    /**
     * A null phoneNumber or apps argument replaces the empty-string default, because the
     * assignment runs after the field initialisers.
     */
    public SFSmsMessage(String phoneNumber, int coundown, boolean isValid, String apps, int errorCodeValue, String errorString, String detail)
    {
        super(errorCodeValue, errorString, detail);
        phoneNum = phoneNumber;
        countDown = coundown;
        stillValid = isValid;
        smsApps = apps;
    }

    /*
    * 发送短信后的剩余时间
    * */
    public int getCountDown()
    {
        return countDown;
    }

    /*
     * 短信密码手机号
     * */
    public String getPhoneNum()
    {
        return phoneNum;
    }

    /*
    * 应用名称
    * */
    public String getSmsApps()
    {
        return smsApps;
    }

    /*
    * 短信验证码是否有效
    * */
    public boolean isStillValid()
    {
        return stillValid;
    }
}
