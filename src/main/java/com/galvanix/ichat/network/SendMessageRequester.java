/*
 * Submits one chat message to the server, uploading its attachments first when it has any. execute
 * picks the path: with no file it posts the fields from getRequestParams at once; otherwise it
 * counts the comma-separated attachments and starts FileUploadHanlder with this object as the
 * upload callback, and complete posts the message only after every upload has reported. onSuccess
 * replaces the locally stored record with the server's id and time. Every outcome is reported
 * through OnMessageSendCallBack.
 */
package com.galvanix.ichat.network;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.db.MessageDBManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送消息任务管理类
 * <p>
 * 将Message实体的数据提交至服务器，有附件时先上传文件
 */
public class SendMessageRequester extends HttpAPIRequester implements
        HttpAPIResponser, FileUploader.OnUploadCallBack // 文件上传监听器
{

    /**
     * Reused across calls; getRequestParams overwrites the same seven keys each time rather than
     * building a new map.
     */
    public HashMap<String, Object> apiParams = new HashMap<String, Object>();

    Message message;

    /**
     * Set in execute and compared with count; count is never reset, so an instance is meant for a
     * single send.
     */
    int fileCount;

    int count = 0;

    URLConstant urlConstant;

    OnMessageSendCallBack onMessageSendCallBack;

    public SendMessageRequester(Message message, OnMessageSendCallBack onMessageSendCallBack) {
        this.message = message;
        urlConstant = new URLConstant();
        // Routes the results of super.execute back into this object's onSuccess and onFailed.
        responser = this;
        this.onMessageSendCallBack = onMessageSendCallBack;
    }

    public void execute() {
        if (message.file == null) {// 如果没有文件，直接发送文字
            Type type = new TypeReference<JSONObject>() {
            }.getType();
            super.execute(type, null, urlConstant.MESSAGE_SEND_URL);

        } else {
            // For example "a.jpg,b.png" gives 2, so the text request waits for two complete calls.
            fileCount = message.file.split(",").length;
            new FileUploadHanlder(message).execute(this);
        }
    }

    @Override
    public void onRequest() {
    }

    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {

        if (CIMConstant.ReturnCode.CODE_200.equals(code)) {
            // The old local row must be deleted before gid is overwritten, since after that the
            // local id is lost.
            MessageDBManager.getManager().deleteById(message.gid);

            JSONObject json = (JSONObject) data;
            message.gid = json.getString("id");
            message.createTime = json.getString("createTime");
            message.status = "1";

            onMessageSendCallBack.onMessageSend(message, true);
        } else {
            onMessageSendCallBack.onMessageSend(message, false);
        }
    }

    @Override
    public void onFailed(Exception e) {
        onMessageSendCallBack.onMessageSend(message, false);
    }

    @Override
    public Map<String, Object> getRequestParams() {
        apiParams.put("content", message.content);
        apiParams.put("title", message.title);
        apiParams.put("sender", message.sender);
        apiParams.put("receiver", message.receiver);
        apiParams.put("type", message.type);
        apiParams.put("fileType", message.fileType);
        apiParams.put("file", message.file);
        return apiParams;
    }

    @Override
    public void complete(String threadKey, File file) {
        count++;
        // Equality means the send fires exactly once, on the last completed upload; a failed
        // upload never increments count, so the send is never posted.
        if (fileCount == count) {
            Type type = new TypeReference<JSONObject>() {
            }.getType();
            SendMessageRequester.super.execute(type, null, urlConstant.MESSAGE_SEND_URL);
        }

    }

    @Override
    public void failed(Exception e, String threadKey) {

        // A failed upload does not call onMessageSendCallBack here; it posts what=1 to the handler
        // inherited from HttpAPIRequester.
        handler.sendEmptyMessage(1);

    }

    public interface OnMessageSendCallBack {
        void onMessageSend(Message sended, boolean ok);
    }

}
