/*
 * Friend record mapped to table t_ichat_friend through the sqlite annotations, with account as the
 * id column; it also serves as a MessageItemSource for row views that show a person.
 */
package com.galvanix.ichat.bean;

import com.galvanix.ichat.R;
import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

/**
 * 好友实体类
 */
@Table(name = "t_ichat_friend")
public class Friend implements MessageItemSource, Serializable {

	private static final long serialVersionUID = 1L;

	@Id(name = "account")
	public String account;
	@Column(name = "name")
	public String name;
	@Column(name = "icon")
	public String icon;
	@Column(name = "online")
	public String online;
	@Column(name = "motto")
	public String motto;
	@Column(name = "mobile")
	public String mobile;
	@Column(name = "email")
	public String email;
	@Column(name = "departmentId")
	public String departmentId;
	/**
	 * Coordinates are kept as text; NearbyListViewAdapter parses them and shows no distance when
	 * parsing fails.
	 */
	@Column(name = "longitude")
	public String longitude;
	@Column(name = "latitude")
	public String latitude;
	@Column(name = "location")
	public String location;

	/**
	 * The icon is a file key, which callers turn into a URL with Constant.BuildIconUrl.geIconUrl.
	 */
	@Override
	public String getWebIcon() {
		return icon;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getDefaultIconRID() {
		return R.drawable.icon_head_default;
	}

	@Override
	public String getId() {
		return account;
	}

	@Override
	public String getSourceType() {
		return SOURCE_USER;
	}
}
