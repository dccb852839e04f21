/*
 * Blocked-contact record stored in table t_ichat_blackFriend and keyed by account. It presents
 * itself as a user-type MessageItemSource, so it offers the same id, name and icon accessors as
 * other sources. Several columns start with the strings "0" or "null" rather than Java null.
 */
package com.galvanix.ichat.bean;

import com.galvanix.ichat.R;
import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;

@Table(name = "t_ichat_blackFriend")
public class BlackFriend implements MessageItemSource, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Id(name = "account")
	public String account;

	@Column(name = "name")
	public String name;

	@Column(name = "icon")
	public String icon;

	@Column(name = "online")
	public String online = "0";

	@Column(name = "motto")
	public String motto = "null";

	@Column(name = "mobile")
	public String mobile = "null";

	@Column(name = "email")
	public String email;

	@Column(name = "departmentId")
	public String departmentId;

	@Column(name = "longitude")
	public String longitude = "0";

	@Column(name = "latitude")
	public String latitude = "0";

	@Column(name = "location")
	public String location = "0";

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
		// Every blocked contact returns the same default head drawable.
		return R.drawable.icon_head_default;
	}

	@Override
	public String getId() {
		// The account serves as the source id, the same value as the @Id column.
		return account;
	}

	@Override
	public String getSourceType() {
		return SOURCE_USER;
	}

}
