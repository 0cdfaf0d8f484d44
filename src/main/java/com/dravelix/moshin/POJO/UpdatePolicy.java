/*
 * Holds the app's update policy, a message, a version name and the time of the last check. The
 * model constructor starts at NORMAL and reads the last check time from a stored preference. The
 * empty constructor leaves Policy at 0, which matches none of the three constants.
 */
package com.dravelix.moshin.POJO;

import com.dravelix.moshin.sharedmodel.IMoshinModel;
import com.dravelix.moshin.sharedmodel.Const;

public class UpdatePolicy
{
    public static final byte NORMAL = 1;
    public static final byte READ_ONLY = 2;
    public static final byte MUST_UPDATE = 3;

    public byte Policy;
    public String Message;
    public String VersionName;
    public long lastCheckDate;
    private IMoshinModel model;

    public UpdatePolicy(){}

    public UpdatePolicy(IMoshinModel model) {
        this.model = model;
        Policy = NORMAL;
        lastCheckDate = model.GetPrefLong(Const.LAST_UPDATE_POLICY_CHECK);
    }
}
