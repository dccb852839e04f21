package com.galvanix.ichat.bean;

/**
 * Common contract for anything a message can come from, giving its id, a SOURCE_* type code, name,
 * web icon and default drawable id.
 */
public interface MessageItemSource {

    /**
     * 单人
     */
    public static final String SOURCE_USER = "0";
    /**
     * 群组
     */
    public static final String SOURCE_GROUP = "1";
    /**
     * 组织部门
     */
    public static final String SOURCE_ORGANIZATION = "2";
    /**
     * 消息附带的数据关键字
     */
    public static final String SOURCE = "SOURCE";

    public String getId();

    public String getSourceType();

    public String getWebIcon();

    public String getName();

    public int getDefaultIconRID();

}
