/*
 * Runs a one-to-one chat screen. It shows paged history from MessageDBManager and appends live
 * messages from the partner. Outgoing text, photo, voice and other attachments are added to the
 * list as pending entries through submitToSendQueue. History paging is driven by currentPage,
 * which onPreviou raises and loadChatRecord lowers again when a page comes back empty. A voice
 * note records while the voice button is held: dispatchTouchEvent starts the MediaRecorder and a
 * repeating alarm whose broadcasts update the timer and cap the length, and recordCompleted tears
 * both down. On finish the last message is broadcast with a MESSAGE_APPEND action.
 */
package com.galvanix.ichat.ui.chat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.ChatListViewAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.app.GlobalMediaPlayer;
import com.galvanix.ichat.app.GlobalVoicePlayer;
import com.galvanix.ichat.bean.ChatItem;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.bean.MessageItemSource;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.ChatListView;
import com.galvanix.ichat.component.CustomInputPanelView;
import com.galvanix.ichat.component.SimpleInputPanelView;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CIMMonitorFragmentActivity;
import com.galvanix.ichat.ui.contact.GroupDetailActivity;
import com.galvanix.ichat.ui.contact.UserDetailTwoActivity;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.BitmapUtil;
import com.galvanix.ichat.util.ChatRecordTimeAscComparator;
import com.galvanix.ichat.util.MessageUtil;
import com.galvanix.ichat.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Serves as the base for GroupChatActivity, which overrides messageType, onMessageReceived and
 * getOthers, so those members stay non-private.
 */
public class FriendChatActivity extends CIMMonitorFragmentActivity implements View.OnClickListener,
        ChatListView.OnPreviouListener, SimpleInputPanelView.OnOperationListener, ChatListView.OnTouchDownListenter {
    public ChatListView chatListView;
    /**
     * Number of the oldest history page loaded so far; 0 means the first page came back empty, and
     * the first sent or received message resets it to 1.
     */
    public int currentPage = 1;
    public ArrayList<Message> messageList = new ArrayList<Message>();
    /**
     * Type stamped on every outgoing message by submitToSendQueue; "0" here, while
     * GroupChatActivity sets "1".
     */
    public String messageType = "0";
    public ChatListViewAdapter adapter;
    public User self;
    public String othersId;
    public String othersName;
    /**
     * voiceFile, startTime and endTime are shared by dispatchTouchEvent, recordCompleted and
     * RecordBroadcastReceiver for the recording in progress.
     */
    public File voiceFile;
    public long startTime;
    public long endTime;
    CustomInputPanelView customInputPanelView;
    /**
     * Newest message sent or received while this screen is open; finish broadcasts it only when it
     * is non-null.
     */
    Message lastMessage;
    Intent recordReceiverIntent;// 录音广播
    PendingIntent recordPendingIntent;
    RecordBroadcastReceiver recordBroadcastReceiver;
    Button voiceButton;
    View voiceRecordingPanel;
    TextView recordTime;
    TextView recordingHint;
    ImageView right_img;
    LinearLayout right_linear;
    HttpAPIRequester judgeblackfriend;
    /**
     * True only between a successful press on the voice button and recordCompleted; it guards
     * recordCompleted so a stray ACTION_UP does nothing.
     */
    boolean isVoiceRecording = false;
    private MediaRecorder mediaRecorder;
    boolean isblackfriend = false;
    HttpAPIResponser judgeblack = new HttpAPIResponser() {
        @Override
        public void onSuccess(Object response, List<?> itemlist, Page page, String code, String url) {
            // The response is cast to Boolean, matching the TypeReference<Boolean> passed when the
            // request is executed in onCreate.
            if (CIMConstant.ReturnCode.CODE_200.equals(code) && null != response) {
                isblackfriend = (Boolean) response;
                if (isblackfriend) {
                    // Only shows the notice when the partner is blacklisted; a false result leaves
                    // the view in its layout state.
                    findViewById(R.id.tishi).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onFailed(Exception cause) {
        }

        @Override
        public java.util.Map<String, Object> getRequestParams()
                throws UnsupportedEncodingException {
            // Sends the current account and the partner id so the server can tell whether they are
            // blacklisted.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("account", self.account);
            params.put("friend", othersId);
            return params;
        }

        @Override
        public void onRequest() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_chat);
        ImageLoader.getInstance().clearMemoryCache();
        // othersId is the key for every database query, filter and outgoing receiver on this
        // screen.
        othersId = getIntent().getStringExtra("othersId");
        othersName = getIntent().getStringExtra("othersName");
        self = Global.getCurrentUser();
        judgeblackfriend = new HttpAPIRequester(judgeblack);
        // The blacklist check runs asynchronously, and its result only toggles the notice view.
        judgeblackfriend.execute(new TypeReference<Boolean>() {
        }.getType(), null, urlConstant.JUDGE_BLACK_FRIEDN);

        initViews();
    }


    public void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(othersName);
        LinearLayout back = (LinearLayout) findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        setBack(back);
        right_linear = (LinearLayout) findViewById(R.id.title_set);
        right_linear.setVisibility(View.VISIBLE);
        right_img = (ImageView) right_linear.findViewById(R.id.img_set);
        right_img.setImageResource(R.drawable.skin_header_icon_single_selector);
        right_linear.setOnClickListener(this);
        // 初始化数据
        chatListView = (ChatListView) findViewById(R.id.chat_list);
        chatListView.setOnPreviouListener(this);
        customInputPanelView = (CustomInputPanelView) findViewById(R.id.customInputPanelView);
        customInputPanelView.setOnOperationListener(this);
        voiceButton = (Button) findViewById(R.id.voiceButton);
        // 标记消息为已读取
        MessageDBManager.getManager().readBySender(othersId);
        self = Global.getCurrentUser();
        adapter = new ChatListViewAdapter(this, messageList, othersId);
        chatListView.setAdapter(adapter);
        chatListView.setOnTouchDownListenter(this);
        // Loads page 1 into messageList, which the adapter was just bound to.
        loadChatRecord();
        recordBroadcastReceiver = new RecordBroadcastReceiver();
        registerReceiver(recordBroadcastReceiver, recordBroadcastReceiver.getIntentFilter());
        recordReceiverIntent = new Intent(RecordBroadcastReceiver.ACTION_RECORDING);
        // Each alarm tick fires this broadcast back into recordBroadcastReceiver, which must be
        // registered first.
        recordPendingIntent = PendingIntent.getBroadcast(this, 0, recordReceiverIntent, 0);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pulls page currentPage for this partner and merges it into messageList in the comparator's
     * order. The list is then positioned at the bottom for page 1, or at the boundary of the new
     * rows for later pages.
     */
    public void loadChatRecord() {
        List<Message> items = MessageDBManager.getManager().queryMessage(othersId, currentPage);
        if (items == null || items.isEmpty()) {
            // Undoes the increment from onPreviou, so asking again retries the same page number;
            // on the initial load it leaves 0.
            currentPage--;
        } else {
            messageList.addAll(items);
            Collections.sort(messageList, new ChatRecordTimeAscComparator());
            adapter.notifyDataSetChanged();
            if (currentPage == 1) {
                chatListView.setSelection(messageList.size());
            } else {
                // With 20 older rows sorted ahead of the existing ones, selecting position 20
                // keeps the row that was first before the load in view instead of jumping.
                chatListView.setSelection(items.size());
            }
        }

        // Always signals the list view that the pull for previous records has ended, even when
        // nothing was found.
        chatListView.previousComplete();
    }

    @Override
    public void onMessageReceived(com.galvanix.cim.nio.mutual.Message message) {
        // Only chat messages of type "0" sent by the current partner are shown; anything else is
        // ignored by this screen.
        Message reply = MessageUtil.transform(message);
        if ("0".equals(reply.type) && reply.sender.equals(othersId)) {
            lastMessage = MessageUtil.transform(message);
            messageList.add(lastMessage);
            adapter.notifyDataSetChanged();
            chatListView.setSelection(messageList.size());
            // Sets the stored copy's status to "1" because the message is already on screen.
            MessageDBManager.getManager().updateStatus(reply.gid, "1");
            // Ends the empty-history state so a later onPreviou asks for page 2, not page 1 again.
            if (messageList.size() == 1 && currentPage == 0) {
                currentPage = 1;
            }
        }
    }


    @Override
    public void onPreviou() {
        currentPage++;
        loadChatRecord();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 99 closes the screen, 1 is a camera photo, 2 a picked image, 3 and 4
        // carry content prepared by another screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 99) {
                finish();
            }

            if (requestCode == 1) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // First pass decodes only the bounds so the sample size can be computed without
                // loading the full bitmap.
                BitmapFactory.decodeFile(customInputPanelView.photoFile.getAbsolutePath(), opt);
                // Sampling aims for at most 640 * 750 = 480000 pixels.
                opt.inSampleSize = AppTools.computeSampleSize(opt, -1, 640 * 750);
                opt.inJustDecodeBounds = false;
                // The second decode reads the file by its name under Constant.CACHE_DIR, so the
                // camera output is expected to live there.
                Bitmap bitmap = BitmapFactory.decodeFile(Constant.CACHE_DIR + "/"
                        + customInputPanelView.photoFile.getName(), opt);
                compressThenToSend(bitmap, customInputPanelView.photoFile);
            } else if (requestCode == 2) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                    // The picked image gets a new UUID-named file in the cache directory, which
                    // compressThenToSend then writes and renames.
                    customInputPanelView.photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
                    customInputPanelView.photoFile.createNewFile();
                    compressThenToSend(bitmap, customInputPanelView.photoFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                submitToSendQueue(data.getStringExtra("info"), data.getStringExtra("file"), "3");
            } else if (requestCode == 4) {
                // Type 4 passes a map whose "file" entry becomes the attachment, and the remaining
                // entries become the JSON content.
                HashMap<String, Object> dict = (HashMap<String, Object>) data
                        .getSerializableExtra("data");
                String file = dict.get("file").toString();
                dict.remove("file");
                submitToSendQueue(JSON.toJSONString(dict), file, "4");
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean sent = false;
        // Holds the voice button's left, top, right and bottom in window coordinates for the
        // AppTools.contains hit tests.
        int[] loc = new int[4];
        voiceButton.getLocationInWindow(loc);
        loc[2] = loc[0] + voiceButton.getWidth();
        loc[3] = loc[1] + voiceButton.getHeight();
        // The recording panel views are looked up once, on the first touch event.
        if (voiceRecordingPanel == null) {
            voiceRecordingPanel = findViewById(R.id.recordingPanelView);
            recordTime = (TextView) findViewById(R.id.recordingTime);
            recordingHint = (TextView) findViewById(R.id.recordingHint);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (AppTools.contains(loc, event)) {
                    GlobalMediaPlayer.getPlayer().start(R.raw.startrecord);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // First tick one second after the press, then once per second until
                    // recordCompleted cancels it.
                    am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                            + 1000, 1000, recordPendingIntent);
                    isVoiceRecording = true;

                    voiceButton.setSelected(true);
                    voiceButton.setText(R.string.label_chat_soundrecord_pressed);
                    recordingHint.setText(R.string.label_chat_soundcancle);
                    try {
                        voiceRecordingPanel.setVisibility(View.VISIBLE);
                        mediaRecorder = new MediaRecorder();
                        voiceFile = new File(Constant.CACHE_DIR + "/" + UUID.randomUUID().toString());
                        voiceFile.createNewFile();
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
                        mediaRecorder.prepare();
                        startTime = System.currentTimeMillis();
                        mediaRecorder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A recorder that fails to prepare ends the recording unsent, deleting the
                        // empty file.
                        recordCompleted(false);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // Sends only if released over the button and at least one whole second passed: 900
                // ms gives 0 and is discarded, 1500 ms gives 1.
                if (AppTools.contains(loc, event) && (((endTime - startTime) / 1000) > 0)) {
                    sent = true;
                }
                recordCompleted(sent);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isVoiceRecording) {
                    // Dragging off the button switches the hint to release-to-cancel; dragging
                    // back restores it. The final decision is made on ACTION_UP.
                    if (!AppTools.contains(loc, event)) {
                        recordingHint.setText(R.string.label_chat_unlashcancle);
                        findViewById(R.id.recordingBanner).setSelected(true);
                        voiceButton.setSelected(false);
                    } else {
                        recordingHint.setText(R.string.label_chat_soundcancle);
                        findViewById(R.id.recordingBanner).setSelected(false);
                        voiceButton.setSelected(true);
                    }
                }
                break;
            default:
                break;
        }
        // Events are always passed on, so the voice button and other views still receive them.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Stops the alarm and recorder and resets the UI. It then either queues the voice note or
     * deletes its file, depending on sent.
     */
    private void recordCompleted(boolean sent) {
        if (isVoiceRecording) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(recordPendingIntent);
            try {
                // MediaRecorder.stop throws when no valid audio was captured. That case, and a
                // recorder that never started, end up here and are ignored; release runs either way.
                mediaRecorder.stop();
            } catch (Exception e) {
            }
            mediaRecorder.release();
            voiceButton.setSelected(false);
            voiceRecordingPanel.setVisibility(View.GONE);
            voiceButton.setText(R.string.label_chat_soundrecord_normal);
            if (sent) {
                // Content is the duration in whole seconds, and the file field is the bare file
                // name under the cache directory.
                submitToSendQueue(String.valueOf((endTime - startTime) / 1000),
                        voiceFile.getName(), "2");
            } else {
                FileUtils.deleteQuietly(voiceFile);
            }
        }
        // Cleared even when no recording was running, so the flag cannot stay set.
        isVoiceRecording = false;
    }

    /**
     * Looks up the partner as a friend; GroupChatActivity returns the group instead, which decides
     * the branch taken in onClick.
     */
    public MessageItemSource getOthers() {
        return FriendDBManager.getManager().queryFriend(othersId);
    }

    @Override
    public void onSendContent(String message) {
        submitToSendQueue(message, null, "0");
        ((EditText) findViewById(R.id.messageEditText)).getText().clear();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.TOP_BACK_BUTTON:
                finish();
                break;
            case R.id.title_set:
                MessageItemSource source = getOthers();
                Intent friendDetail = new Intent();
                // The Group branch only runs when getOthers is overridden to return a group.
                if (source instanceof Group) {
                    Intent groupmember = new Intent(FriendChatActivity.this, GroupDetailActivity.class);
                    groupmember.putExtra("group", (Group) source);
                    groupmember.putExtra("liaotian", true);
                    startActivity(groupmember);
                }
                if (source instanceof Friend) {
                    friendDetail.setClass(FriendChatActivity.this, UserDetailTwoActivity.class);
                    friendDetail.putExtra("user", (Friend) source);
                    friendDetail.putExtra("liaotian", true);
                    startActivity(friendDetail);
                }
                break;
        }
    }


    /**
     * Builds a pending message with status "-1" and appends it to the visible list. It does not
     * write it to the database or network here.
     */
    public void submitToSendQueue(String content, String file, String fileType) {
        Message msg = new Message();
        // gid and createTime both come from the current time in milliseconds.
        msg.gid = String.valueOf(System.currentTimeMillis());
        msg.content = content;
        msg.sender = self.account;
        msg.receiver = othersId;
        msg.fileType = fileType;
        msg.file = file;
        msg.type = messageType;
        msg.createTime = String.valueOf(System.currentTimeMillis());
        msg.status = "-1";
        lastMessage = msg;
        messageList.add(msg);
        adapter.notifyDataSetChanged();
        chatListView.setSelection(messageList.size());
        // Same empty-history reset as in onMessageReceived.
        if (messageList.size() == 1 && currentPage == 0) {
            currentPage = 1;
        }
        // Hides the emoticon and tool panels after any send.
        findViewById(R.id.emoticoPanelView).setVisibility(View.GONE);
        findViewById(R.id.panelAioTool).setVisibility(View.GONE);
    }

    /**
     * Saves a compressed copy under a fresh UUID name and creates a thumbnail. The message content
     * is JSON with image and thumbnail sizes and names, and the file field lists "image" or
     * "image,thumbnail".
     */
    public void compressThenToSend(Bitmap bitmap, File file) {
        Bitmap compressedBitmap = BitmapUtil.compressionAndSavePhoto(800, bitmap, file);
        StringBuffer bf = new StringBuffer();
        String fileName = StringUtils.getUUID();
        // The file is renamed after the compression step has written into it, so the saved data
        // ends up under fileName.
        file.renameTo(new File(Constant.CACHE_DIR + "/" + fileName));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ow", compressedBitmap.getWidth());
        params.put("oh", compressedBitmap.getHeight());
        params.put("image", fileName);
        String thumbFileName = StringUtils.getUUID();
        bf.append(fileName);
        Bitmap thumbnailBitmap = BitmapUtil.getThumbnail(compressedBitmap, thumbFileName);
        params.put("tw", thumbnailBitmap.getWidth());
        params.put("th", thumbnailBitmap.getHeight());

        // When getThumbnail hands back the same Bitmap object, no separate thumbnail file is
        // listed and "thumbnail" points at the image itself.
        if (thumbnailBitmap != compressedBitmap) {
            params.put("thumbnail", thumbFileName);
            bf.append(",").append(thumbFileName);
        } else {
            params.put("thumbnail", fileName);
        }
        submitToSendQueue(JSON.toJSONString(params), bf.toString(), "1");
    }

    @Override
    public void onDestroy() {
        messageList.clear();
        // The list is cleared and dropped once the screen is gone.
        messageList = null;
        GlobalVoicePlayer.getPlayer().stop();
        unregisterReceiver(recordBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Nothing is broadcast when no message was sent or received during this visit.
        if (lastMessage != null) {
            ChatItem item = new ChatItem();
            item.source = getOthers();
            item.message = lastMessage;
            Intent intent = new Intent();
            intent.putExtra("data", item);
            intent.setAction("com.galvanix.ichat.MESSAGE_APPEND");
            sendBroadcast(intent);
        }
        super.finish();
    }

    @Override
    public void onTouchDown() {
        customInputPanelView.reset();
    }

    /**
     * Receives the once-per-second alarm broadcasts while recording, showing elapsed seconds and
     * ending the note at 60 seconds.
     */
    public class RecordBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_RECORDING = "ACTION_RECORDING";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Elapsed whole seconds since startTime: 7 s shows "00:07", 42 s shows "00:42".
            long et = System.currentTimeMillis();
            int times = (int) ((et - startTime) / 1000);

            // At 60 seconds the recording is sent automatically, so the display never needs more
            // than two digits.
            if (times >= 60) {
                endTime = et;
                recordCompleted(true);
            } else if (times < 10) {
                recordTime.setText("00:0" + (times));
            } else {
                recordTime.setText("00:" + (times));
            }
        }

        public IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_RECORDING);
            return intentFilter;
        }
    }

}
