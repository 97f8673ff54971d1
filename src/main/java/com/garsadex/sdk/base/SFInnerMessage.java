/*
 * Passes the error code, text and detail to the base message and adds an MDM identifier, twfid,
 * login user and two MDM flags, all set by the constructor and read through getters.
 */
package com.garsadex.sdk.base;

public class SFInnerMessage extends SFBaseMessage
{
    public String mdmUqid = "";
    public String twfid = "";
    public boolean isSupportMdm = false;
    public boolean isMdmEnable = false;
    public String loginUser = "";

    /**
     * Arguments list isSupportMdm before isMdmEnable; a null string argument replaces the empty
     * default, because the assignment runs after the field initialisers.
     */
    public SFInnerMessage(String uqid, String twfid, String loginUser, boolean isSupportMdm, boolean isMdmEnable, int errorCodeValue, String errorString, String detail)
    {
        super(errorCodeValue, errorString, detail);
        this.mdmUqid = uqid;
        this.twfid = twfid;
        this.loginUser = loginUser;
        this.isSupportMdm = isSupportMdm;
        this.isMdmEnable = isMdmEnable;
    }

    public String getLoginUser()
    {
        return loginUser;
    }

    public String getMdmUqid()
    {
        return mdmUqid;
    }

    public String getTwfid()
    {
        return twfid;
    }

    public boolean isMdmEnable()
    {
        return isMdmEnable;
    }

    public boolean isSupportMdm()
    {
        return isSupportMdm;
    }
}
