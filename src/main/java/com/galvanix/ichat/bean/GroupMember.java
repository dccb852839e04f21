/*
 * Membership row in table t_ichat_groupMember that links an account to a group, keyed by its own
 * gid.
 */
package com.galvanix.ichat.bean;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 群成员实体类
 * 
 *
 */
@Table(name = "t_ichat_groupMember")
public class GroupMember implements Serializable {

    /**
     * User declares the same serialVersionUID value.
     */
    public static final long serialVersionUID = 4733464888738356502L;
    @Id(name = "gid")
    public String gid;
    @Column(name = "groupId")
    public String groupId;
    @Column(name = "account")
    public String account;
    /**
     * Stored as a string, not a boolean.
     */
    @Column(name = "host")
    public String host;// 是否群主
}
