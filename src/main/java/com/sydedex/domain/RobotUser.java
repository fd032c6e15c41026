/*
 * EaseUser subtype built from a username alone, handed straight to the superclass.
 */
package com.sydedex.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{
    public RobotUser(String username){
        super(username);
    }
}
