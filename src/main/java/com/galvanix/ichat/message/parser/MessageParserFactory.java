/*
 * Maps a message type to a parser class named in parsers.properties, creating each parser by
 * reflection on first request and caching it. It also builds the short preview text shown for a
 * message.
 */
package com.galvanix.ichat.message.parser;

import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Message;
import com.galvanix.ichat.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

public class MessageParserFactory {

    static MessageParserFactory factory;
    /**
     * Both maps are static and shared; properties stay empty until getFactory first builds the
     * instance.
     */
    static HashMap<String, MessageParser> parsers = new HashMap<String, MessageParser>();
    static Properties properties = new Properties();

    private MessageParserFactory() {
        try (InputStream in = MessageParserFactory.class.getResourceAsStream("parsers.properties")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static MessageParserFactory getFactory() {

        if (factory == null) {
            factory = new MessageParserFactory();
        }
        return factory;
    }

    public MessageParser getMessageParser(String msgType) {

        // A failed lookup, including a type missing from the properties, caches nothing and
        // returns null.
        if (parsers.get(msgType) == null) {
            try {
                parsers.put(msgType, (MessageParser) Class.forName(properties.getProperty(msgType)).newInstance());
            } catch (Exception e) {
            }
        }
        return parsers.get(msgType);
    }

    public static String getPreviewText(Message message) {

        // fileType "1", "3", "2" and "4" each give a fixed bracketed label. An empty or "0"
        // fileType means text, shown as is, or with a fixed prefix when the current user sent it.
        // Any other value gives an empty string. Example: fileType "0" from another account
        // returns the content unchanged.
        return "1".equals(message.fileType) ? "[图片]"
                : "3".equals(message.fileType) ? "[文件]"
                : "2".equals(message.fileType) ? "[语音]"
                : "4".equals(message.fileType) ? "[地图]"
                : (StringUtils.isEmpty(message.fileType) || "0".equals(message.fileType)) ?
                message.sender.equals(Global.getCurrentUser().account) ?
                        "我说:" + message.content : message.content : "";
    }

}
