/*
 * Defines a second set of SDK error codes, each constant holding a fixed integer that value()
 * reads back. It uses the same numbering as SFAuthErrorCode for most entries but has no constant
 * for 1011, 1107, 1405, 1505, 1506, 1610, 1611, 2112 to 2114 or 3009 to 3018. It adds a 5xxx block
 * of IP events, so a code from one enum may have no match, or a different meaning, in the other.
 */
package com.garsadex.sdk.base;

public enum SFErrorCode
{
    /**
     * auth error
     */
    SF_ERROR_CODE_NONE(1000),
    SF_ERROR_SERVER_BUSY(1001),
    SF_ERROR_TIME_DENY(1002),
    SF_ERROR_AUTH_TYPE_DISABLE(1003),
    SF_ERROR_NOT_SAME_USER(1004),
    SF_ERROR_AUTH_COMBINATION_INVALID(1005),
    SF_ERROR_LICENSED_USER_LIMIT(1006),
    SF_ERROR_GROUP_USER_LIMIT(1007),
    /**
     * password error
     */
    SF_ERROR_ACCOUNT_LOCKED(1008),
    SF_ERROR_IP_LOCKED(1009),
    SF_ERROR_IP_NEED_WORD_VERIFICATION(1010),
    SF_ERROR_PASSWOR_INVALID(1101),
    SF_ERROR_USER_EXPIRE(1102),
    SF_ERROR_USER_DISABLE(1103),
    SF_ERROR_USER_TIMEOUT(1104),
    SF_ERROR_CHARACTERS_INCORRECT(1105),
    SF_ERROR_USER_NEED_WORD_VERIFICATION(1106),

    /**
     * certificate error
     */
    SF_ERROR_CERTIFICATE_INVALID(1201),
    SF_ERROR_CERTIFICATE_AUTH_DISABLE(1202),
    SF_ERROR_CERTIFICATE_REVOKED(1203),
    SF_ERROR_CERTIFICATE_CODE_ERR(1204),
    SF_ERROR_CERTIFICATE_SIGN_INVALID(1205),
    SF_ERROR_CERTIFICATE_NOT_EFFECT(1206),
    SF_ERROR_CERTIFICATE_EXPIRE(1207),

    /**
     * sms error
     */
    SF_ERROR_TICKET_MOBID_INVALID(1301),
    SF_ERROR_TICKET_CODEID_INVALID(1302),
    SF_ERROR_TICKET_PASS_CLOSE(1303),
    SF_ERROR_TICKET_UNKOWN(1304),

    SF_ERROR_SEND_SMS_MESSAGE(1401),
    SF_ERROR_SMS_PASSWORD_INVALID(1402),
    SF_ERROR_NOT_SET_PHONE_NUMBER(1403),
    SF_ERROR_PHONE_NUMBER_INCORRECT(1404),

    /**
     * emm error
     */
    SF_ERROR_EMM_NOT_AUTHORZATION(1501),
    SF_ERROR_EMM_DEVICE_LIMIT(1502),
    SF_ERROR_EMM_DEVICE_FROZEN(1503),
    SF_ERROR_EMM_FAILED(1504),

    /**
     * hid token error
     */
    SF_ERROR_HID_VERIFY_FAILED(1601),
    SF_ERROR_HID_EXIST_NOTPASSED(1602),
    SF_ERROR_HID_INVALID(1603),
    SF_ERROR_HID_LIMIT(1604),
    SF_ERROR_HID_UPDATE_FAILED(1605),
    SF_ERROR_HID_GROUP_LIMIT(1606),
    SF_ERROR_HID_SN_LIMIT(1607),
    SF_ERROR_HID_FAILED(1608),
    SF_ERROR_HID_SUBMIT_FAILED(1609),

    /**
     * 三员+动态令牌错误
     */
    SF_ERROR_NO_EXTERNAL_SERVER(1701),
    SF_ERROR_TOKEN_PASSWORD_INCORRECT(1702),
    SF_ERROR_CHALLENGE_FAILED(1703),
    SF_ERROR_CHALLENGE_TIMEOUT(1704),



    /**
     * link error
     */
    SF_ERROR_CONNECT_VPN_FAILED(2001),
    SF_ERROR_URL_INVALID(2002),
    SF_ERROR_DOMAN_RESOLVE_FAILED(2003),
    SF_ERROR_CRACKED_PHONE(2004),
    SF_ERROR_SELECT_LINE_FAILED(2005),
    SF_ERROR_NET_INVALID(2006),
    SF_ERROR_ADDRESS_FORMAT(2007),
    SF_ERROR_CONN_TIMEOUT(2008),

    /**
     * sdk internal error
     */
    SF_ERROR_AUTH_PARAM_EMPTY(2101),
    SF_ERROR_AUTH_TYPE_INVALID(2102),
    SF_ERROR_CERTIFICATE_NOT_EXIST(2103),
    SF_ERROR_CERTIFICATE_TYPE_ERROR(2104),
    SF_ERROR_TICKET_AUTH_DISABLE(2105),
    SF_ERROR_BUILD_REQUEST(2106),
    SF_ERROR_SESSION_INVALID(2107),
    SF_ERROR_AUTH_TYPE_UNSPPORT(2108),
    SF_ERROR_STATUS_ERROR(2109),
    SF_ERROR_HID_GET_ERROR(2110),
    SF_ERROR_AUTH_INIT_ERROR(2111),
    /**
     * L3vpn internal error
     */
    SF_ERROR_START_L3VPN_FAILED(2201),

    /**
     * chpwd error
     */
    SF_ERROR_CHPWD_TIMEOUT(3001),
    SF_ERROR_CHPWD_NO_PERMISSION(3002),
    SF_ERROR_CHPWD_GETINFO_FAIL(3003),
    SF_ERROR_CHPWD_WRONG_PWD(3004),
    /**
     * 3005 and 3006 mean safe policy and other change failure here, while the same numbers in
     * SFAuthErrorCode mean system busy and change forbidden; translate by meaning, not by number.
     */
    SF_ERROR_CHPWD_SAFE_POLICY(3005),
    SF_ERROR_CHPWD_FAILED(3006),
    SF_ERROR_VPN_NOT_LOGIN(3007),
    SF_ERROR_NEW_PASSWORD_SAME_AS_OLD(3008),

    /**
     * Common error
     */
    SF_ERROR_FORWARD_FAILED(3101),

    /**
     * Memory error
     */
    SF_ERROR_OUT_OF_MEMORY(3201),

    /**
     * 其它错误
     */
    SF_ERROR_OTHER_ERROR(4001),

    /**
     *  IP error
     */
    SF_ERROR_IP(5001),
    /**
     * Values jump from 5001 to 5005, so a number from 5002 to 5004 matches no constant in this
     * enum.
     */
    SF_ERROR_IP_CONFLIC(5005),
    SF_ERROR_IP_SHORTAGE(5006),
    SF_ERROR_IP_KICK(5007),
    SF_ERROR_IP_OTHER(5008),
    SF_ERROR_IP_QUIT(5009),
    SF_ERROR_IP_RECV(5010),
    SF_ERROR_IP_RESET(5011),
    SF_ERROR_IP_RECONNECT(5012);



    /**
     * The zero initialiser runs before the constructor body, which overwrites it, so every
     * constant ends with its declared number and never 0.
     */
    public int value = 0;

    SFErrorCode(int value)
    {
        this.value = value;
    }
    /**
     * The method and the field share the name value, which Java allows; both give the same number,
     * e.g. 2001 for SF_ERROR_CONNECT_VPN_FAILED.
     */
    public int value()
    {
        return value;
    }
}
