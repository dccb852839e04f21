/*
 * Builds the full set of server endpoint addresses for the client's HTTP API when an instance is
 * constructed. Each public field is the base API_URL joined with an endpoint name ending in
 * ".api". That base is ClientConfig.getServerPath() plus "/cgi/", read once inside the
 * constructor. Because the fields are plain assignments made once, a server path or auth key that
 * changes later is seen only by a newly constructed URLConstant. The news view address is the only
 * one carrying a query string: the API auth key is baked in and the news id is left for the caller
 * to append.
 */
package com.galvanix.ichat.app;

import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.ClientConfig;

/**
 * All fields are public, non-static and non-final. Code holding an instance can overwrite any
 * address, and each new instance recomputes all of them from the current configuration.
 */
public class URLConstant {
	/**
	 * 登陆api地址
	 */
	public  String USER_LOGIN_URL;
	
	
	/**
	 * 注册api地址
	 */
	public  String USER_REGISTER_URL;
	
	
	/**
	 * 找回密码api地址
	 */
	public  String USER_SENDPASSWORD_URL;
	
	/**
	 * 获取一个用户的详细内容，对应用户详情界面
	 */
	public  String USER_DETAILED_URL;
	
	/**
	 * 获取搜索的用户列表
	 */
	public  String USER_SEARCH_URL;
	
	/**
	 * 获取推荐的用户列表
	 */
	public  String USER_RECOMMENDLIST_URL;
	
	/**
	 * 修改个人用户信息
	 */
	public  String USER_MODIFY_URL;
	
	/**
	 * 修改密码
	 */
	public  String USER_MODIFYPASSWORD_URL;
	
	/**
	 * 我的周边
	 */
	public  String USER_NEARBY_URL;
	
	/**
	 * 批量检测用户是否在线
	 */
	public  String USER_DETECTONLINE_URL;
	
	/**
	 * 删除好友
	 */
	public  String FRIEND_DELETE_URL;
	/**
	 * 删除黑名单
	 */
	public  String BLACKFRIEND_DELETE_URL;
	
	/**
	 * 添加好友api地址
	 */
	public  String FRIEND_ADD_URL;
	
	/**
	 * 添加黑名单
	 */
	public  String BLACKFRIEND_ADD_URL;
	
	/**
	 * 判断当前用户是否属于黑名单
	 */
	public  String JUDGE_BLACK_FRIEDN;
	
	/**
	 * 获取用户的 好友列表
	 */
	public  String FRIEND_LIST_URL;
	
	/**
	 * 获取用户的 黑名单列表
	 */
	public  String FRIEND_BLACKLIST_URL;
	
	/**
	 * 获取一个群的详细内容，对应群详情界面
	 */
	public  String GROUP_DETAILED_URL;
	
	
	/**
	 * 获取搜索的群列表
	 */
	public  String GROUP_SEARCH_URL;
	
	/**
	 * 获取用户已经加入群列表
	 */
	public  String GROUP_LIST_URL;
	
	/**
	 * 获取部门下的员工的列表
	 */
	public  String User_LIST_FORM_DEPARTMENT;
	
	/**
	 * 获取部门列表
	 */
	public  String DEPARTMENT_LIST_URL;
	

	/**
	 * 获取兄弟部门列表
	 */
	public  String ORGANIZATION_LIST_BROTHER_URL;
	
	/**
	 * 获取上层兄弟部门列表
	 */
	public  String ORGANIZATION_LIST_UPPER_BROTHER_URL;
	
	/**
	 * 获取下层兄弟部门列表
	 */
	public  String ORGANIZATION_LIST_LOWER_BROTHER_URL;


	
	/**
	 * 获取机构下的人员
	 */
	public  String ORGANIZATION_USER_LIST_URL;
	

	/**
	 * 获取推荐列表缺省的群列表
	 */
	public  String GROUP_RECOMMENDLIST_URL;
	
	/**
	 * 添加群成员 api地址
	 */
	public  String GROUPMEMBER_ADD_URL;
	
	
	/**
	 * 移出群成员 api 地址
	 */
	public  String GROUPMEMBER_REMOVE_URL;

	/**
	 * 退出群聊 api地址
	 */
	public  String GROUPMEMBER_GETOUT_URL;
	
	
	/**
	 * 创建群组 api地址
	 */
	public  String GROUP_CREATE_URL;
	
	
	//编辑修改群名称
	public  String GROUP_UPDATE_URL;
	
	/**
	 * 解散群组 api地址
	 */
	public  String GROUP_DISBAND_URL;

	/**
	 * 获取群成员列表 api 地址
	 */
	public  String GROUPMEMBER_LIST_URL;
	

	/**
	 * 邀请群成员 api地址
	 */
	public  String GROUPMEMBER_INVITE_URL;
	 
	/**
	 * 发送消息 api地址
	 */
	public  String MESSAGE_SEND_URL;
	
	
	/**
	 * 获取群组离线消息 api地址
	 */
	public  String MESSAGE_RECEIVED_URL;
	

	/**
	 * 发布话题 添加话题api 地址
	 */
	public  String ARTICLE_PUBLISH_URL;
	
	/**
	 * 获取相关的话题列表
	 */
	public  String ARTICLE_RELEVANTLIST_URL;
	
	/**
	 * 获取我发表的话题列表
	 */
	public  String ARTICLE_MYLIST_URL;
	
	/**
	 * 获取一篇文章详细信息
	 */
	public  String ARTICLE_DETAILED_URL;
	
	/**
	 * 删除自己发表的文章
	 */
	public  String ARTICLE_DELETE_URL;
	
	/**
	 * 发表评论api 地址
	 */
	public  String COMMENT_PUBLISH_URL;
	
	/**
	 * 删除评论api 地址
	 */
	public  String COMMENT_DELETE_URL;
	
	
	/**
	 * 获取标签类型
	 */
	public  String CONFIG_LIST_URL;
	
	/**
	 * 获取新闻分类列表
	 */
	public  String NEWSTYPE_LIST_URL;
	
	/**
	 * 新闻查询
	 */
	public  String NEW_LIST_URL;
	
	/**
	 * 获取新闻内容URL
	 */
	public  String NEW_VIEW_URL;
	
	
	/**
	 * 文件上传地址
	 */
	public  String FILE_UPLOAD_URL;

/**
 *查询待办地址 
 */
public  String DAIBAN_URL;

/**
 * 新闻分类标签地址
 */
public  String NEWSTYPE_URL;

/**
 * 添加临时群组 api 地址
 */
public  String GROUP_LINSHI_URL;



/**
 * Base prefix shared by every endpoint. It stays null until the constructor sets it to the server
 * path followed by "/cgi/".
 */
public  String API_URL;
	
	/**
	 * Assigns every field twice: first from a null base, then from the configured base. Only the
	 * second set of values is visible once construction finishes.
	 */
	public URLConstant() {
    	
		// 此时 API_URL 尚未赋值，下方会在赋值后重新生成全部地址
		USER_LOGIN_URL =API_URL + "user_login.api";
		// With API_URL still null, Java string concatenation yields the text "null" before the
		// endpoint name, for example "nulluser_login.api". Every field set in this stretch is
		// reassigned below.
		USER_REGISTER_URL =API_URL +"user_register.api";
		USER_SENDPASSWORD_URL = API_URL + "user_sendPassword.api";
		USER_DETAILED_URL = API_URL + "user_detailed.api";
		USER_SEARCH_URL = API_URL + "user_search.api";
		USER_RECOMMENDLIST_URL = API_URL + "user_recommendList.api";
		USER_MODIFY_URL = API_URL + "user_modify.api";
		USER_MODIFYPASSWORD_URL =API_URL + "user_modifyPassword.api";
		USER_NEARBY_URL =API_URL + "user_nearby.api";
		USER_DETECTONLINE_URL = API_URL + "user_detectOnline.api";
		FRIEND_DELETE_URL = API_URL + "friend_delete.api";
		BLACKFRIEND_DELETE_URL=API_URL + "friend_deleteblackfriend.api";
		FRIEND_ADD_URL = API_URL + "friend_add.api";
		BLACKFRIEND_ADD_URL=API_URL + "friend_blackfriendadd.api";
		JUDGE_BLACK_FRIEDN=API_URL + "friend_judgeblack.api";
		FRIEND_LIST_URL = API_URL + "friend_list.api";
		FRIEND_BLACKLIST_URL=API_URL + "friend_blacklist.api";
		GROUP_DETAILED_URL = API_URL + "group_detailed.api";
		GROUP_SEARCH_URL = API_URL + "group_search.api";
		GROUP_LIST_URL = API_URL + "group_list.api";
		User_LIST_FORM_DEPARTMENT=API_URL + "department_nodeAccount.api";
		DEPARTMENT_LIST_URL = API_URL + "department_list.api";
		ORGANIZATION_LIST_BROTHER_URL=API_URL+"department_brotherlist.api";
		ORGANIZATION_LIST_UPPER_BROTHER_URL=API_URL+"department_node.api";
		ORGANIZATION_LIST_LOWER_BROTHER_URL=API_URL+"department_childnode.api";
		ORGANIZATION_USER_LIST_URL = API_URL + "departmentUser_list.api";
		GROUP_RECOMMENDLIST_URL = API_URL + "group_recommendList.api";
		GROUPMEMBER_ADD_URL = API_URL + "groupMember_add.api";
		GROUPMEMBER_REMOVE_URL = API_URL + "groupMember_remove.api";
		GROUPMEMBER_GETOUT_URL = API_URL + "groupMember_getout.api";
		GROUP_CREATE_URL = API_URL + "group_create.api";
		GROUP_UPDATE_URL = API_URL + "group_edit.api";
		GROUP_DISBAND_URL = API_URL + "group_disband.api";
		GROUPMEMBER_LIST_URL = API_URL + "groupMember_list.api";
		GROUPMEMBER_INVITE_URL = API_URL + "groupMember_invite.api";
		MESSAGE_SEND_URL = API_URL + "message_send.api";
		MESSAGE_RECEIVED_URL = API_URL + "message_received.api";
		ARTICLE_PUBLISH_URL = API_URL + "article_publish.api";
		ARTICLE_RELEVANTLIST_URL = API_URL + "article_relevantList.api";
		ARTICLE_MYLIST_URL = API_URL + "article_myList.api";
		ARTICLE_DETAILED_URL = API_URL + "article_detailed.api";
		ARTICLE_DELETE_URL = API_URL + "article_delete.api";
		COMMENT_PUBLISH_URL = API_URL + "comment_publish.api";
		COMMENT_DELETE_URL = API_URL + "comment_delete.api";
		CONFIG_LIST_URL = API_URL + "config_list.api";	
		NEWSTYPE_LIST_URL = API_URL + "newsType_list.api";
		NEW_LIST_URL = API_URL + "news_list.api";
		// getApiAuthKey() is evaluated here and copied into the string. The address therefore
		// holds the key as it was at this moment, not whatever the key becomes later.
		NEW_VIEW_URL = API_URL + "news_view.api?API_AUTH_KEY="+ AppTools.getApiAuthKey() +"&nid=";
		FILE_UPLOAD_URL=API_URL+"file_upload.api";
		GROUP_LINSHI_URL = API_URL + "group_addtemporary.api";
		DAIBAN_URL = API_URL + "agency_list.api";
		NEWSTYPE_URL=API_URL + "news_find.api";
		
    		// Worked value: if getServerPath() returns S, the base becomes S + "/cgi/" and the
    		// login address becomes S + "/cgi/user_login.api". A trailing slash in S would leave a
    		// doubled slash, since nothing trims it.
    		API_URL= ClientConfig.getServerPath() + "/cgi/";
    		// From here each field is rebuilt from the real base, replacing the "null"-prefixed
    		// value from the first pass.
    		USER_LOGIN_URL =API_URL + "user_login.api";
    		USER_REGISTER_URL =API_URL +"user_register.api";
    		USER_SENDPASSWORD_URL = API_URL + "user_sendPassword.api";
    		USER_DETAILED_URL = API_URL + "user_detailed.api";
    		USER_SEARCH_URL = API_URL + "user_search.api";
    		USER_RECOMMENDLIST_URL = API_URL + "user_recommendList.api";
    		USER_MODIFY_URL = API_URL + "user_modify.api";
    		USER_MODIFYPASSWORD_URL =API_URL + "user_modifyPassword.api";
    		USER_NEARBY_URL =API_URL + "user_nearby.api";
    		USER_DETECTONLINE_URL = API_URL + "user_detectOnline.api";
    		FRIEND_DELETE_URL = API_URL + "friend_delete.api";
    		BLACKFRIEND_DELETE_URL=API_URL + "friend_deleteblackfriend.api";
    		FRIEND_ADD_URL = API_URL + "friend_add.api";
    		BLACKFRIEND_ADD_URL=API_URL + "friend_blackfriendadd.api";
    		JUDGE_BLACK_FRIEDN=API_URL + "friend_judgeblack.api";
    		FRIEND_LIST_URL = API_URL + "friend_list.api";
    		FRIEND_BLACKLIST_URL=API_URL + "friend_blacklist.api";
    		GROUP_DETAILED_URL = API_URL + "group_detailed.api";
    		GROUP_SEARCH_URL = API_URL + "group_search.api";
    		GROUP_LIST_URL = API_URL + "group_list.api";
     		User_LIST_FORM_DEPARTMENT=API_URL + "department_nodeAccount.api";
    		DEPARTMENT_LIST_URL = API_URL + "department_list.api";
    		ORGANIZATION_LIST_BROTHER_URL=API_URL+"department_brotherlist.api";
    		ORGANIZATION_LIST_UPPER_BROTHER_URL=API_URL+"department_node.api";
    		ORGANIZATION_LIST_LOWER_BROTHER_URL=API_URL+"department_childnode.api";
    		ORGANIZATION_USER_LIST_URL = API_URL + "departmentUser_list.api";
    		GROUP_RECOMMENDLIST_URL = API_URL + "group_recommendList.api";
    		GROUPMEMBER_ADD_URL = API_URL + "groupMember_add.api";
    		GROUPMEMBER_REMOVE_URL = API_URL + "groupMember_remove.api";
    		GROUPMEMBER_GETOUT_URL = API_URL + "groupMember_getout.api";
    		GROUP_CREATE_URL = API_URL + "group_create.api";
    		
    		GROUP_DISBAND_URL = API_URL + "group_disband.api";
    		GROUPMEMBER_LIST_URL = API_URL + "groupMember_list.api";
    		GROUPMEMBER_INVITE_URL = API_URL + "groupMember_invite.api";
    		MESSAGE_SEND_URL = API_URL + "message_send.api";
    		MESSAGE_RECEIVED_URL = API_URL + "message_received.api";
    		ARTICLE_PUBLISH_URL = API_URL + "article_publish.api";
    		ARTICLE_RELEVANTLIST_URL = API_URL + "article_relevantList.api";
    		ARTICLE_MYLIST_URL = API_URL + "article_myList.api";
    		ARTICLE_DETAILED_URL = API_URL + "article_detailed.api";
    		ARTICLE_DELETE_URL = API_URL + "article_delete.api";
    		COMMENT_PUBLISH_URL = API_URL + "comment_publish.api";
    		COMMENT_DELETE_URL = API_URL + "comment_delete.api";
    		CONFIG_LIST_URL =API_URL + "config_list.api";	
    		NEWSTYPE_LIST_URL =API_URL +  "newsType_list.api";
    		NEW_LIST_URL = API_URL + "news_list.api";
    		// With base B and auth key K, this gives B + "news_view.api?API_AUTH_KEY=K&nid=". A
    		// caller appending news id 42 gets B + "news_view.api?API_AUTH_KEY=K&nid=42".
    		NEW_VIEW_URL = API_URL + "news_view.api?API_AUTH_KEY="+ AppTools.getApiAuthKey() +"&nid=";
    		FILE_UPLOAD_URL= API_URL+"file_upload.api";
    		DAIBAN_URL =API_URL + "agency_list.api";
    		
    		
    		// The lines from here to the end repeat earlier assignments with identical
    		// expressions, so those values do not change. GROUP_UPDATE_URL, NEWSTYPE_URL and
    		// GROUP_LINSHI_URL, however, get their real base only in this stretch. Removing it
    		// would leave those three with the "null"-prefixed values from the first pass.
    		GROUP_UPDATE_URL = API_URL + "group_edit.api";
    		GROUP_DISBAND_URL = API_URL + "group_disband.api";
    		GROUPMEMBER_LIST_URL = API_URL + "groupMember_list.api";
    		GROUPMEMBER_INVITE_URL = API_URL + "groupMember_invite.api";
    		MESSAGE_SEND_URL = API_URL + "message_send.api";
    		MESSAGE_RECEIVED_URL = API_URL + "message_received.api";
    		ARTICLE_PUBLISH_URL = API_URL + "article_publish.api";
    		ARTICLE_RELEVANTLIST_URL = API_URL + "article_relevantList.api";
    		ARTICLE_MYLIST_URL = API_URL + "article_myList.api";
    		ARTICLE_DETAILED_URL = API_URL + "article_detailed.api";
    		ARTICLE_DELETE_URL = API_URL + "article_delete.api";
    		COMMENT_PUBLISH_URL = API_URL + "comment_publish.api";
    		COMMENT_DELETE_URL = API_URL + "comment_delete.api";
    		CONFIG_LIST_URL =API_URL + "config_list.api";	
    		NEWSTYPE_LIST_URL =API_URL +  "newsType_list.api";
    		NEW_LIST_URL = API_URL + "news_list.api";
    		// getApiAuthKey() is called again, so the final NEW_VIEW_URL carries the key returned
    		// by this last call.
    		NEW_VIEW_URL = API_URL + "news_view.api?API_AUTH_KEY="+ AppTools.getApiAuthKey() +"&nid=";
    		FILE_UPLOAD_URL= API_URL+"file_upload.api";
    		DAIBAN_URL =API_URL + "agency_list.api";
    		NEWSTYPE_URL=API_URL + "news_find.api";
    		// After this line every endpoint field starts with the configured base. No field keeps
    		// a value from the first pass.
    		GROUP_LINSHI_URL = API_URL + "group_addtemporary.api";
    		
    }
	
}
