/*
 * Handles friend-request system messages. Encoding writes the requester's account, icon, name and
 * optional request text into the message as JSON. Decoding turns that JSON into a preview
 * sentence. The item view shows the requester with accept and reject buttons while no handle
 * result is stored in the content, and shows the outcome instead once one is.
 */
package com.galvanix.ichat.message.parser;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.SystemMsgListViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.SystemMsg;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.ui.chat.SystemMessageActivity;

import java.util.HashMap;

public class Type100MessageParser extends MessageParser {

    @Override
    public void encodeContentToJson(HashMap<String, Object> dataSet) {

        // dataSet must hold a User under "user" and the outgoing Message under "message"; if
        // either is missing or has the wrong type, an exception is thrown here or below.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sourceAccount", ((User) dataSet.get("user")).account);
        data.put("sourceIcon", ((User) dataSet.get("user")).icon);
        data.put("sourceName", ((User) dataSet.get("user")).name);
        // A missing requestMsg stays null, so the key is left out.
        data.put("requestMsg", (String) dataSet.get("requestMsg"));

        ((Message) dataSet.get("message")).content = JSON.toJSONString(data);

    }

    @Override
    public String decodeContentToString(Message msg) {
        StringBuffer s = new StringBuffer();

        JSONObject object = JSON.parseObject(msg.content);

        // The verify line is added only when requestMsg is present, after a newline. Example:
        // sourceName "x" with no requestMsg gives only the request tip formatted with "x"; with
        // requestMsg "y" a second line follows with the verify tip formatted with "y".
        s.append(MChatApplication.getInstance().getString(R.string.tip_request_addfriend, object.getString("sourceName"))).append(object.getString("requestMsg") == null ? "" : "\n" + MChatApplication.getInstance().getString(R.string.tip_request_verify, object.getString("requestMsg")));

        return s.toString();
    }

    @Override
    public void displayInItemView(final SystemMsgListViewAdapter.MessageViewHolder holder, final Message message) {

        holder.content.setVisibility(View.GONE);
        JSONObject json = JSON.parseObject(message.content);
        // A null handle result selects the pending branch with both buttons; any other value
        // selects the outcome branch.
        String result = json.getString(SystemMsg.HANDLE_RESULT);
        holder.requestMsg.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.result_show.setVisibility(View.VISIBLE);
        holder.requestMsg.setText(json.getString("requestMsg"));
        holder.name.setText(json.getString("sourceName"));
        // Both buttons start hidden and become visible only in the pending branch.
        holder.handleButton.setVisibility(View.GONE);
        holder.cancleButton.setVisibility(View.GONE);

        if (result == null) {

            holder.handleButton.setVisibility(View.VISIBLE);
            // Clicks go to the hosting SystemMessageActivity, reached by casting the content
            // view's context, so this item view works only inside that activity.
            holder.handleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((SystemMessageActivity) holder.content.getContext()).onHandleButtonClick(message);
                }
            });
            holder.cancleButton.setVisibility(View.VISIBLE);
            holder.cancleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((SystemMessageActivity) holder.content.getContext()).onCancleButtonClick(message);
                }
            });
            holder.result_show.setVisibility(View.GONE);

        } else {
            // A result other than the three known values leaves result_show visible with whatever
            // text and color it already had.
            if (result.equals(SystemMsg.RESULT_AGREE)) {
                holder.result_show.setText(R.string.common_has_agree);
                holder.result_show.setTextColor(MChatApplication.getInstance().getResources().getColor(R.color.green));
            } else if (result.equals(SystemMsg.RESULT_IGNORE)) {
                holder.result_show.setText(R.string.common_has_ignore);
                holder.result_show.setTextColor(MChatApplication.getInstance().getResources().getColor(R.color.gray));
            } else if (result.equals(SystemMsg.RESULT_REFUSE)) {
                holder.result_show.setTextColor(MChatApplication.getInstance().getResources().getColor(R.color.red));
                holder.result_show.setText(R.string.common_has_refuse);
            }
        }

        // The icon URL is built from sourceIcon, and icon_head_default is passed along with it.
        holder.headImageView.load(Constant.BuildIconUrl.geIconUrl(json.getString("sourceIcon")), R.drawable.icon_head_default);
    }

    @Override
    public HashMap<String, Object> decodeContentToDataSet(Message message) {
        // Returns null, so this type yields no data set.
        return null;
    }
}
