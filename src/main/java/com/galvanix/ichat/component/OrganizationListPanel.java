/*
 * Shows one level of the local department table at a time, followed by the people of the
 * department that was opened. loadOrganizations picks the starting level from the user's own
 * department, loadUpDeparment moves up a level, and tapping a department moves down into it. The
 * level is kept in upId, and users holds the people fetched for the open department. Both feed
 * refreshData, which rebuilds the single list the adapter reads. Taps are reported through
 * CallbackOrg: a department tap fires types 0 then 1 with the department id, and a user tap fires
 * type 2 with the account and a Friend copy.
 */
package com.galvanix.ichat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvanix.ichat.adapter.OrganizationListViewAdapter;
import com.galvanix.ichat.bean.Department;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.bean.UserAndDepartment;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.OrganizationDBManager;
import com.galvanix.ichat.network.ContactsRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织机构页：本地部门表（ContactsRequester 从 department_list.api 填入）的一层部门，
 * 打开部门后再列出回调取回的该部门人员。
 */
public class OrganizationListPanel extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * Rows backing the adapter, with departments first and then users. refreshData clears and
	 * refills this same object, so the adapter never needs a new list.
	 */
	List<UserAndDepartment> list = new ArrayList<UserAndDepartment>();
	OrganizationListViewAdapter adapter;
	CallbackOrg callbackOrg;
	ContactsRequester contactsRequester;
	/** 当前显示上级为 upId 的部门 */
	String upId;
	/** 自己所在的部门，显示为灰色 */
	String selfDepartmentId;
	/** 当前打开的部门的人员 */
	List<User> users;

	public OrganizationListPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The adapter is handed this exact list instance, which is why every refresh mutates it in
		// place instead of replacing it.
		adapter = new OrganizationListViewAdapter(context, list);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setCallbackOrg(CallbackOrg callbackOrg) {
		this.callbackOrg = callbackOrg;
	}

	public void setContactsRequester(ContactsRequester contactsRequester) {
		this.contactsRequester = contactsRequester;
	}

	/** 显示 departmentId 所在的一层部门 */
	public void loadOrganizations(String departmentId) {
		// Shows the level that contains the user's own department, meaning all departments sharing
		// its parent. If the department has no row, upId becomes null and no departments are
		// listed.
		selfDepartmentId = departmentId;
		Department department = OrganizationDBManager.getManager().queryOrganization(departmentId);
		show(department == null ? null : department.departmentUpId);
	}

	/** true：没有上一层 */
	public boolean panduanUpDeparment() {
		// Also true when the current parent id exists but has no row of its own, because then
		// there is nothing to show above it.
		return upId == null || OrganizationDBManager.getManager().queryOrganization(upId) == null;
	}

	public void loadUpDeparment() {
		// Moves up one level by listing the children of the current parent's parent. If the parent
		// row is missing, the view stays as it is.
		Department department = OrganizationDBManager.getManager().queryOrganization(upId);
		if (department != null) {
			show(department.departmentUpId);
		}
	}

	void show(String upId) {
		this.upId = upId;
		// A newly shown level lists departments only, until refreshData(List) supplies the people
		// of that department.
		users = null;
		refreshData();
	}

	public void refreshData(List<User> users) {
		this.users = users;
		refreshData();
	}

	public void refreshData() {
		list.clear();
		// With no parent id the department section is skipped, but users are still appended.
		if (upId != null) {
			for (Department d : OrganizationDBManager.getManager().queryOrganizations(upId)) {
				UserAndDepartment row = new UserAndDepartment();
				row.departmentId = d.departmentId;
				row.departmentName = d.departmentName;
				row.departmentUpId = d.departmentUpId;
				// Marks the row of the user's own department, so only that one row gets flag set.
				row.flag = d.departmentId.equals(selfDepartmentId);
				list.add(row);
			}
		}
		if (users != null) {
			for (User u : users) {
				UserAndDepartment row = new UserAndDepartment();
				row.isuser = true;
				row.account = u.account;
				row.name = u.name;
				row.icon = u.icon;
				row.moto = u.motto;
				row.departmentId = u.departmentId;
				// One blacklist lookup per user. isblack is true when the account has a row in the
				// blacklist table.
				row.isblack = BlackFriendDBManager.getManager().queryFriend(u.account) != null;
				list.add(row);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserAndDepartment row = list.get(position);
		if (row.isuser) {
			// 人员排在部门之后
			User u = users.get(position - (list.size() - users.size()));
			callbackOrg.callbackorg(2, u.account, toFriend(u));
			return;
		}
		// The tap moves into the department first, then reports the department id with type 0 and
		// then type 1, in that order. The new level starts without people.
		show(row.departmentId);
		callbackOrg.callbackorg(0, row.departmentId, null);
		callbackOrg.callbackorg(1, row.departmentId, null);
	}

	static Friend toFriend(User u) {
		// Copies only the contact fields listed below into a new Friend. Any other Friend fields
		// keep their defaults.
		Friend f = new Friend();
		f.account = u.account;
		f.name = u.name;
		f.icon = u.icon;
		f.motto = u.motto;
		f.mobile = u.mobile;
		f.email = u.email;
		f.departmentId = u.departmentId;
		f.location = u.location;
		f.longitude = u.longitude;
		f.latitude = u.latitude;
		return f;
	}

	public interface CallbackOrg {
		void callbackorg(int contacttype, String id, Friend person);
	}
}
