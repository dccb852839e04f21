package com.galvanix.ichat.db;

import java.util.HashMap;
import java.util.List;

import com.galvanix.ichat.bean.Message;

/**
 * Lazily created singleton over the chat message table. It saves messages, changes their status,
 * deletes them, and reads them either as one paged conversation, by sender, or all at once.
 * Conversation queries match the other party in either the sender or the receiver column, so both
 * directions come back together.
 */
public class MessageDBManager extends BaseDBManager<Message> {
	static MessageDBManager manager;

	private MessageDBManager() {
		super(Message.class);
	}

	public static MessageDBManager getManager() {
		if (manager == null) {
			manager = new MessageDBManager();
		}
		return manager;
	}

	/**
	 * Page size for queryMessage(String, int).
	 */
	static final int PAGE_SIZE = 20;

	/**
	 * 保存消息，gid相同则替换
	 */
	public void saveMessage(Message message) {
		mBeanDao.insert(message);
	}

	public void updateStatus(String gid, String status) {
		// Changes the status of the single message with this gid. An unknown gid changes nothing.
		mBeanDao.execute("update t_ichat_message set status=? where gid=?", new String[]{status, gid});
	}

	public void deleteById(String gid) {
		mBeanDao.execute("delete from t_ichat_message where gid=?", new String[]{gid});
	}

	/**
	 * 删除与某人（或某群）的全部聊天记录，收发两个方向
	 */
	public void deleteBySender(String sender) {
		// The same id is bound to both sender and receiver.
		mBeanDao.execute("delete from t_ichat_message where sender=? or receiver=?", new String[]{sender, sender});
	}

	/**
	 * 与othersId的会话，按时间倒序分页，第1页为最新的PAGE_SIZE条
	 */
	public List<Message> queryMessage(String othersId, int page) {
		// Page 2 gives limit 20 and offset 20, which is the 21st to 40th newest message in either
		// direction.
		return mBeanDao.query("select * from t_ichat_message where sender=? or receiver=? order by createTime desc limit ? offset ?",
				new String[]{othersId, othersId, String.valueOf(PAGE_SIZE), String.valueOf((page - 1) * PAGE_SIZE)});
	}

	/**
	 * 某发送者的全部消息，最新的在前
	 */
	public List<Message> queryMessage(String sender) {
		// Matches only the sender column, so messages sent to this id are not included.
		return mBeanDao.query("select * from t_ichat_message where sender=? order by createTime desc", new String[]{sender});
	}

	/**
	 * 全部消息，按时间先后
	 */
	public List<Message> queryMessageList() {
		// Ascending order, so the oldest message comes first.
		return mBeanDao.query("select * from t_ichat_message order by createTime", new String[0]);
	}

	public Message queryMessageById(String gid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gid", gid);
		return first(mBeanDao.queryList(map));
	}

	/**
	 * 标记消息为已读取
	 */
	public void readBySender(String sender) {
		// Only rows with status '0' change, to '1'. Messages in any other status are left alone.
		mBeanDao.execute("update t_ichat_message set status='1' where sender=? and status='0'", new String[]{sender});
	}

	/**
	 * 启动时仍在未发送或发送中的消息不会再发出，改为发送失败
	 */
	public void resetSendingStatus() {
		// Only statuses '-1' and '-2' are rewritten, to '-3'.
		mBeanDao.execute("update t_ichat_message set status='-3' where status in ('-1','-2')", new String[0]);
	}

	public static void destory() {
		if (manager != null) {
			manager.close();
			manager = null;
		}
	}
}
