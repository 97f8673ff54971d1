/*
 * Lists the authentication error codes the SDK reports; each constant gets a fixed integer from
 * its constructor, and intValue reads it back. Values are grouped by thousands: 1xxx for auth,
 * password, certificate, SMS, EMM, token and challenge failures, 2xxx for link and internal SDK
 * failures, 3xxx for password change and other failures, and 4001 for anything else. The numbers
 * skip within groups, and even AUTH_ERROR_CODE_NONE is 1000, not 0, so a constant's ordinal never
 * equals its code.
 */
package com.garsadex.sdk.base;

public enum SFAuthErrorCode
{
    /**
     * auth error
     */
    AUTH_ERROR_CODE_NONE(1000),
    AUTH_ERROR_SERVER_BUSY(1001),
    AUTH_ERROR_TIME_DENY(1002),
    AUTH_ERROR_AUTH_TYPE_DISABLE(1003),
    AUTH_ERROR_NOT_SAME_USER(1004),
    AUTH_ERROR_AUTH_COMBINATION_INVALID(1005),
    AUTH_ERROR_LICENSED_USER_LIMIT(1006),
    AUTH_ERROR_GROUP_USER_LIMIT(1007),

    /**
     * password error
     */
    AUTH_ERROR_ACCOUNT_LOCKED(1008),
    AUTH_ERROR_IP_LOCKED(1009),
    AUTH_ERROR_IP_NEED_WORD_VERIFICATION(1010),
    AUTH_ERROR_SESSION_TIMEOUT(1011),
    /**
     * Numbering jumps here from 1011 to 1101, so this constant has ordinal 12 but code 1101; map
     * through intValue, never through ordinal().
     */
    AUTH_ERROR_PASSWOR_INVALID(1101),
    AUTH_ERROR_USER_EXPIRE(1102),
    AUTH_ERROR_USER_DISABLE(1103),
    AUTH_ERROR_USER_TIMEOUT(1104),
    AUTH_ERROR_CHARACTERS_INCORRECT(1105),
    AUTH_ERROR_USER_NEED_WORD_VERIFICATION(1106),
    AUTH_ERROR_LDAP_SERVER_FAILED(1107),

    /**
     * certificate error
     */
    AUTH_ERROR_CERTIFICATE_INVALID(1201),
    AUTH_ERROR_CERTIFICATE_AUTH_DISABLE(1202),
    AUTH_ERROR_CERTIFICATE_REVOKED(1203),
    AUTH_ERROR_CERTIFICATE_CODE_ERR(1204),
    AUTH_ERROR_CERTIFICATE_SIGN_INVALID(1205),
    AUTH_ERROR_CERTIFICATE_NOT_EFFECT(1206),
    AUTH_ERROR_CERTIFICATE_EXPIRE(1207),

    /**
     * sms error
     */
    AUTH_ERROR_TICKET_MOBID_INVALID(1301),
    AUTH_ERROR_TICKET_CODEID_INVALID(1302),
    AUTH_ERROR_TICKET_PASS_CLOSE(1303),
    AUTH_ERROR_TICKET_UNKOWN(1304),

    AUTH_ERROR_SEND_SMS_MESSAGE(1401),
    AUTH_ERROR_SMS_PASSWORD_INVALID(1402),
    AUTH_ERROR_NOT_SET_PHONE_NUMBER(1403),
    AUTH_ERROR_PHONE_NUMBER_INCORRECT(1404),
    AUTH_ERROR_SMS_PASSWORD_EXPIRE(1405),

    /**
     * emm error
     */
    AUTH_ERROR_EMM_NOT_AUTHORZATION(1501),
    AUTH_ERROR_EMM_DEVICE_LIMIT(1502),
    AUTH_ERROR_EMM_DEVICE_FROZEN(1503),
    AUTH_ERROR_EMM_FAILED(1504),
    AUTH_ERROR_EMM_NETWORK_ERROR(1505),
    AUTH_ERROR_EMM_CRYPTO_KEY(1506),

    /**
     * hid token error
     */
    AUTH_ERROR_HID_VERIFY_FAILED(1601),
    AUTH_ERROR_HID_EXIST_NOTPASSED(1602),
    AUTH_ERROR_HID_INVALID(1603),
    AUTH_ERROR_HID_LIMIT(1604),
    AUTH_ERROR_HID_UPDATE_FAILED(1605),
    AUTH_ERROR_HID_GROUP_LIMIT(1606),
    AUTH_ERROR_HID_SN_LIMIT(1607),
    AUTH_ERROR_HID_FAILED(1608),
    AUTH_ERROR_HID_SUBMIT_FAILED(1609),
    AUTH_ERRPR_HID_CELLNUM_INVALID(1610),
    AUTH_ERROR_HID_COLLECT_FAILED(1611),

    /**
     * 三员+动态令牌错误
     */
    AUTH_ERROR_NO_EXTERNAL_SERVER(1701),
    AUTH_ERROR_TOKEN_PASSWORD_INCORRECT(1702),
    AUTH_ERROR_CHALLENGE_FAILED(1703),
    AUTH_ERROR_CHALLENGE_TIMEOUT(1704),

    /**
     * link error
     */
    AUTH_ERROR_CONNECT_VPN_FAILED(2001),
    AUTH_ERROR_URL_INVALID(2002),
    AUTH_ERROR_DOMAN_RESOLVE_FAILED(2003),
    AUTH_ERROR_CRACKED_PHONE(2004),
    AUTH_ERROR_SELECT_LINE_FAILED(2005),
    AUTH_ERROR_NET_INVALID(2006),
    AUTH_ERROR_ADDRESS_FORMAT(2007),
    /**
     * The link group ends at 2008 and the internal group starts at 2101, with no constants in
     * between.
     */
    AUTH_ERROR_CONN_TIMEOUT(2008),

    /**
     * sdk internal error
     */
    AUTH_ERROR_AUTH_PARAM_EMPTY(2101),
    AUTH_ERROR_AUTH_TYPE_INVALID(2102),
    AUTH_ERROR_CERTIFICATE_NOT_EXIST(2103),
    AUTH_ERROR_CERTIFICATE_TYPE_ERROR(2104),
    AUTH_ERROR_TICKET_AUTH_DISABLE(2105),
    AUTH_ERROR_BUILD_REQUEST(2106),
    AUTH_ERROR_SESSION_INVALID(2107),
    AUTH_ERROR_AUTH_TYPE_UNSPPORT(2108),
    AUTH_ERROR_STATUS_ERROR(2109),
    AUTH_ERROR_HID_GET_ERROR(2110),
    AUTH_ERROR_AUTH_INIT_ERROR(2111),
    AUTH_ERROR_AUTH_PARAM_ERROR(2112),
    AUTH_ERROR_CERTIFICATE_WRONG_PWD(2113),
    AUTH_ERROR_AUTH_FAILED(2114),
    /**
     * L3vpn internal error
     */
    AUTH_ERROR_START_L3VPN_FAILED(2201),

    /**
     * chpwd error
     */
    AUTH_ERROR_CHPWD_TIMEOUT(3001),
    AUTH_ERROR_CHPWD_NO_PERMISSION(3002),
    AUTH_ERROR_CHPWD_GETINFO_FAIL(3003),
    AUTH_ERROR_CHPWD_WRONG_PWD(3004),
    /**
     * Here 3005 is the busy case and 3006 the forbidden case, but SFErrorCode uses 3005 and 3006
     * for safe policy and other failure; the matching cases here are 3009 and 3010, so an int in
     * this range must be read with the enum it came from.
     */
    AUTH_ERROR_CHPWD_SYSTEM_BUSY(3005),
    AUTH_ERROR_CHPWD_FORBID_CHGPWD(3006),
    AUTH_ERROR_VPN_NOT_LOGIN(3007),
    AUTH_ERROR_NEW_PASSWORD_SAME_AS_OLD(3008),
    // 新密码不符合安全策略
    AUTH_ERROR_CHPWD_SAFE_POLICY(3009),
    // 修改密码其它原因
    AUTH_ERROR_CHPWD_FAILED(3010),
    // 没有修改密码权限
    AUTH_ERROR_CHPWD_RIGHT_CHGPWD(3013),
    // 没有修改备注权限
    AUTH_ERROR_CHPWD_RIGHT_CHGNOTE(3014),
    // 新密码过长
    AUTH_ERROR_CHPWD_NEWPWD_TOO_LONG(3015),

    /**
     * upload device info failed
     */
    AUTH_ERROR_UPLAOD_DEVICE_INFO_FAILED(3016),

    /**
     * ipv6 网络（仅支持IPv4）
     */
    AUTH_ERROR_IPV6_TO_TPV4_ONLY(3017),
    /**
     * ipv4 网络（仅支持IPv6）
     */
    AUTH_ERROR_IPV4_TO_TPV6_ONLY(3018),

    /**
     * Common error
     */
    AUTH_ERROR_FORWARD_FAILED(3101),

    /**
     * Memory error
     */
    AUTH_ERROR_OUT_OF_MEMORY(3201),

    /**
     * 其它错误
     */
    AUTH_ERROR_OTHER_ERROR(4001);

    /**
     * Holds the code each constant is given in its declaration; every constant in this enum has a
     * different number.
     */
    public int mValue;

    /**
     * Runs once for each constant when the enum class is initialised and stores the literal from
     * its declaration.
     */
    SFAuthErrorCode(int value)
    {
        mValue = value;
    }

    /**
     * Returns the stored code, e.g. 1101 for AUTH_ERROR_PASSWOR_INVALID; no method in this enum
     * maps an int back to a constant, so a reverse lookup has to scan values().
     */
    public int intValue()
    {
        return mValue;
    }
}
