/*
 * Stores the server path, the server IP and three unread counters as strings in one private
 * SharedPreferences file, reached through the application instance. Each save writes one key with
 * a synchronous commit. Each read returns null if its key was never saved. getServerFileUrl builds
 * on the stored server path.
 */
package com.galvanix.ichat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvanix.ichat.app.MChatApplication;

/**
 * <p>Title: ClientConfig </p>
 * <p>Description: 本地化配置存储</p>
 */
public class ClientConfig {

    /**
     * Name of the preferences file. Every method opens this same file, so the keys must stay
     * distinct.
     */
    static final String MODEL_KEY = "CLIENT_CONFIG";

    final static String SERVER_PATH = "SERVER_PATH"; //服务器地址

    final static String SERVER_IP = "SERVER_IP";//服务器IP地址

    /**
     * Counts are kept as strings, so callers parse them and must handle null before the first
     * save.
     */
    final static String RDXW_COUNT = "RDXW_COUNT"; //热点新闻消息未读计数

    final static String TZGG_COUNT = "TZGG_COUNT"; //通知公告消息未读计数

    final static String XYZX_COUNT = "XYZX_COUNT"; //校园资讯消息未读计数


    /**
     * <p>Description:存储系统的服务器地址  </p>
     *
     * @param value
     */
    public static void saveServerPath(String value) {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        // commit writes before returning, so a read right after sees the value, but the calling
        // thread waits meanwhile.
        sp.edit().putString(SERVER_PATH, value).commit();
    }

    /**
     * <p>Description:存储系统的服务器IP地址  </p>
     *
     * @param value
     */
    public static void saveServerIp(String value) {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        sp.edit().putString(SERVER_IP, value).commit();
    }

    /**
     * <p>Description: 获取系统的服务器IP地址 </p>
     *
     * @return
     */
    public static String getServerIp() {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        // The null default means "never saved", which callers must check.
        return sp.getString(SERVER_IP, null);
    }

    /**
     * <p>Description: 获取系统的服务器地址 </p>
     *
     * @return
     */
    public static String getServerPath() {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        return sp.getString(SERVER_PATH, null);
    }

    public static String getServerFileUrl() {
        // A saved path P gives P + "/file/", so P should have no trailing slash. If nothing was
        // saved, concatenation gives "null/file/".
        return getServerPath() + "/file/";
    }


    /**
     * <p>Description:存储热点新闻消息的未读计数  </p>
     *
     * @param value
     */
    public static void saveRdxx(String value) {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        sp.edit().putString(RDXW_COUNT, value).commit();
    }


    /**
     * <p>Description: 获取热点新闻消息的未读计数 </p>
     *
     * @return
     */
    public static String getRdxx() {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        return sp.getString(RDXW_COUNT, null);
    }


    /**
     * <p>Description:存储通知通知消息的未读计数  </p>
     *
     * @param value
     */
    public static void saveTzgg(String value) {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        sp.edit().putString(TZGG_COUNT, value).commit();
    }

    /**
     * <p>Description: 获取通知公告消息未读计数 </p>
     *
     * @return
     */
    public static String getTzgg() {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        return sp.getString(TZGG_COUNT, null);
    }

    /**
     * <p>Description:存储校园资讯消息的未读计数  </p>
     *
     * @param value
     */
    public static void saveXyzx(String value) {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        sp.edit().putString(XYZX_COUNT, value).commit();
    }

    /**
     * <p>Description: 获取校园资讯消息未读计数 </p>
     *
     * @return
     */
    public static String getXyzx() {

        SharedPreferences sp = MChatApplication.getInstance().getSharedPreferences(MODEL_KEY, Context.MODE_PRIVATE);

        return sp.getString(XYZX_COUNT, null);
    }




}
