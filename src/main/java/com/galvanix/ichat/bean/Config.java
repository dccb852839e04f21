/*
 * Key-value setting stored in table t_ichat_config, keyed by key and grouped by domain.
 */
package com.galvanix.ichat.bean;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 设置实体类
 * 
 *
 */
@Table(name = "t_ichat_config")
public class Config implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 配置键值
     */
    @Id(name = "key")
    public String key;
    /**
     * 值
     */
    @Column(name = "value")
    public String value;
    /**
     * 所属域
     */
    @Column(name = "domain")
    public String domain;
    
    /**
     * Unlike the fields above, description and gid have no column annotation.
     */
    public String description;
    
    public String gid;
}
