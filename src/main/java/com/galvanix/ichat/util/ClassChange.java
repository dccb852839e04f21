/*
 * Copies the same ten profile fields between Friend and BlackFriend in either direction, building
 * a new object each time. A null argument throws on its first field read.
 */
package com.galvanix.ichat.util;

import com.galvanix.ichat.bean.BlackFriend;
import com.galvanix.ichat.bean.Friend;

/**
 * <p>Title:ClassChange.java</p>
 * <p>Description: Friend和黑名单BlackFriend 之间的类型转换 </p>
 */
public class ClassChange {

    /**
     * friend对象转化为blackFriend
     *
     * @param friend
     * @return
     */
    public static BlackFriend getblackFriend(Friend friend) {
        // Any field besides these ten keeps its default in the new object, so a round trip through
        // getFriend carries only these fields.
        BlackFriend blackFriend = new BlackFriend();
        blackFriend.account = friend.account;
        blackFriend.departmentId = friend.departmentId;
        blackFriend.name = friend.name;
        blackFriend.email = friend.email;
        blackFriend.icon = friend.icon;
        blackFriend.latitude = friend.latitude;
        blackFriend.location = friend.location;
        blackFriend.longitude = friend.longitude;
        blackFriend.mobile = friend.mobile;
        blackFriend.motto = friend.motto;
        return blackFriend;
    }

    /**
     * blackFriend转化为friend
     *
     * @param blackFriend
     * @return
     */
    public static Friend getFriend(BlackFriend blackFriend) {
        Friend friend = new Friend();
        friend.account = blackFriend.account;
        friend.departmentId = blackFriend.departmentId;
        friend.name = blackFriend.name;
        friend.email = blackFriend.email;
        friend.icon = blackFriend.icon;
        friend.latitude = blackFriend.latitude;
        friend.location = blackFriend.location;
        friend.longitude = blackFriend.longitude;
        friend.mobile = blackFriend.mobile;
        friend.motto = blackFriend.motto;

        return friend;
    }
}
