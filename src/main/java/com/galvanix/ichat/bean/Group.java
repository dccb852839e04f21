/*
 * Maps a group to the t_ichat_group table through the sqlite annotations. It also serves as a
 * MessageItemSource, so message lists can show its name, its web icon or a fallback drawable, and
 * tag it as a group source.
 */
package com.galvanix.ichat.bean;

import com.galvanix.ichat.R;
import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 群组实体类
 */
@Table(name = "t_ichat_group")
public class Group implements MessageItemSource, Serializable {

	private static final long serialVersionUID = 1L;

	@Id(name = "groupId")
	public String groupId;
	@Column(name = "name")
	public String name;
	@Column(name = "icon")
	public String icon;
	@Column(name = "summary")
	public String summary;
	@Column(name = "founder")
	public String founder;
	@Column(name = "category")
	public String category;

	/**
	 * Has no column annotation, so it is not read with the row; getMemberCount treats a missing
	 * list as zero members.
	 */
	public List<GroupMember> memberList;

	public int getMemberCount() {
		return memberList == null ? 0 : memberList.size();
	}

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
		return R.drawable.grouphead_normal;
	}

	@Override
	public String getId() {
		return groupId;
	}

	@Override
	public String getSourceType() {
		return SOURCE_GROUP;
	}
}
