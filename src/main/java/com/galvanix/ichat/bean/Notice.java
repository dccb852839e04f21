/*
 * Notification record stored in table t_ichat_notice and keyed by gid. It holds the sender,
 * receiver, title and content, an attached file with its file type, and status and type codes.
 * Every field, createTime included, is kept as a string.
 */
package com.galvanix.ichat.bean;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 通知实体类
 */
@Table(name = "t_ichat_notice")
public class Notice implements Serializable {

    public static final long serialVersionUID = 1845362556725768545L;
    @Id(name = "gid")
    public String gid;
    @Column(name = "createTime")
    public String createTime;
    @Column(name = "receiver")
    public String receiver;
    @Column(name = "sender")
    public String sender;
    @Column(name = "content")
    public String content;
    @Column(name = "fileType")
    public String fileType;
    /**
     * Paired with fileType.
     */
    @Column(name = "file")
    public String file;
    @Column(name = "status")
    public String status;// 通知状态
    @Column(name = "type")
    public String type;// 通知类型
    @Column(name = "title")
    public String title;

}
