package com.galvanix.ichat.network;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.BlackFriend;
import com.galvanix.ichat.bean.Department;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.db.OrganizationDBManager;

/**
 * 通讯录同步：从服务器取好友、黑名单、群组和部门，存入本地库后按地址通知监听器
 */
public class ContactsRequester {

	Context context;

	OnLoadCompletedListener listener;

	public ContactsRequester(Context context, OnLoadCompletedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void execute(final String account) {
		URLConstant urlConstant = new URLConstant(); // the server may have changed since the last call
		request(urlConstant.FRIEND_LIST_URL, "account", account, new TypeReference<List<Friend>>() {}.getType(), new OnList() {
			@SuppressWarnings("unchecked")
			public void save(List<?> list) {
				FriendDBManager.getManager().saveFriends((List<Friend>) list);
			}
		});
		getBlackFriend(account);
		getGroup(account);
		request(urlConstant.DEPARTMENT_LIST_URL, "account", account, new TypeReference<List<Department>>() {}.getType(), new OnList() {
			@SuppressWarnings("unchecked")
			public void save(List<?> list) {
				OrganizationDBManager.getManager().saveOrganizations((List<Department>) list);
			}
		});
	}

	public void getBlackFriend(String account) {
		URLConstant urlConstant = new URLConstant();
		request(urlConstant.FRIEND_BLACKLIST_URL, "account", account, new TypeReference<List<BlackFriend>>() {}.getType(), new OnList() {
			@SuppressWarnings("unchecked")
			public void save(List<?> list) {
				BlackFriendDBManager.getManager().saveFriends((List<BlackFriend>) list);
			}
		});
	}

	public void getGroup(String account) {
		URLConstant urlConstant = new URLConstant();
		request(urlConstant.GROUP_LIST_URL, "account", account, new TypeReference<List<Group>>() {}.getType(), new OnList() {
			@SuppressWarnings("unchecked")
			public void save(List<?> list) {
				GroupDBManager.getManager().saveGroups((List<Group>) list);
			}
		});
	}

	/**
	 * 部门下的用户，不入库，直接交给回调（失败时为null）
	 */
	public void executeUserfromdepartment(String departmentId, final UserFromDepartment callback) {
		URLConstant urlConstant = new URLConstant();
		request(urlConstant.User_LIST_FORM_DEPARTMENT, "departmentId", departmentId, new TypeReference<List<User>>() {}.getType(), new OnList() {
			@SuppressWarnings("unchecked")
			public void save(List<?> list) {
				callback.getUserListFromDepart((List<User>) list);
			}

			@Override
			void completed(String url) {
			}

			@Override
			void failed() {
				callback.getUserListFromDepart(null);
			}
		});
	}

	void request(final String url, final String key, final String value, Type listType, final OnList onList) {
		new HttpAPIRequester(new HttpAPIResponser() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(Object data, List<?> list, Page page, String code, String requestUrl) {
				if (!CIMConstant.ReturnCode.CODE_200.equals(code)) {
					onList.failed();
					return;
				}
				onList.save(list);
				onList.completed(requestUrl);
			}

			@Override
			public void onFailed(Exception e) {
				onList.failed();
			}

			@Override
			public Map<String, Object> getRequestParams() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(key, value);
				return params;
			}
		}).execute(null, listType, url);
	}

	abstract class OnList {
		abstract void save(List<?> list);

		void completed(String url) {
			listener.onLoadCompleted(url);
		}

		void failed() {
		}
	}

	public interface OnLoadCompletedListener {
		void onLoadCompleted(String url);
	}

	public interface UserFromDepartment {
		void getUserListFromDepart(List<User> list);
	}
}
