/*
 * Checks the server's config list for a newer app version and, once the user confirms, downloads
 * and installs the APK. excute stores whether the user should see feedback and requests the Config
 * list. onRequest shows a loading dialog only when that flag is set, and onSuccess flattens the
 * list into a key-value map and compares versionCode with the installed one. A newer version opens
 * a confirm dialog; off Wi-Fi a second dialog asks again before downLoadApk starts. The download
 * runs on a background thread, and its errors come back to the UI through handler with arg1 2.
 */
package com.galvanix.ichat.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.bean.Config;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.component.CustomProgressDialog;
import com.galvanix.ichat.util.ApkUtils;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.CenterDialog;
import com.galvanix.ichat.util.NetUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeManger implements HttpAPIResponser,// 请求监听器
        FileDownloader.FileDownloadCallBack// 下载监听器
{
    /**
     * Two decimals, e.g. 512 of 2048 bytes formats as "25.00".
     */
    final DecimalFormat format = new DecimalFormat("0.00");
    public Map<String, Object> apiParams = new HashMap<String, Object>();
    static UpgradeManger upgradeManger;
    FileDownloader downloader;
    File file;
    boolean flag;
    /**
     * Built with the one-argument constructor, so it binds to the Looper of the thread that
     * constructs this object; that thread must have a Looper, and the toasts posted from the
     * download thread run there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Only arg1 2, the download failure, produces a toast; any other value is consumed
            // silently because the callback returns true.
            int item = msg.arg1;
            switch (item) {
                case 2:
                    Toast.makeText(activity, activity.getString(R.string.error_apk), Toast.LENGTH_LONG).show();

                    break;

                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Constructed with this as the responser, so onRequest, onSuccess, onFailed and
     * getRequestParams of this class drive the request.
     */
    HttpAPIRequester requester = new HttpAPIRequester(this);
    Activity activity;
    CustomProgressDialog progressDialog;

    public UpgradeManger(Activity activity) {
        this.activity = activity;
        this.progressDialog = new CustomProgressDialog(activity);
    }

    /**
     * A true flag means a user-started check with progress and result toasts; false keeps the
     * check silent unless an update exists.
     */
    public void excute(boolean flag) {// 是否提示
        this.flag = flag;
        // The Config list type goes in the second Type argument, and onSuccess reads the result
        // from its list parameter.
        requester.execute(null, new TypeReference<List<Config>>() {
        }.getType(), new URLConstant().CONFIG_LIST_URL);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object data, List<?> list, Page page,
                          String code, String url) {
        // Dismissed unconditionally, even when onRequest never showed it because flag was false.
        progressDialog.dismiss();
        System.out.println("出来");
        if (list != null) {

            HashMap<String, Object> map = new HashMap<String, Object>();
            List<Config> conficlist = (List<Config>) list;
            // If a key repeats, the later Config value overwrites the earlier one.
            for (Config config : conficlist) {
                map.put(config.key, config.value);
            }

            System.out.println(map.get("versionCode") + "当前的：" + AppTools.getVersionCode(activity));
            // The server value is parsed as an int, e.g. "12" against installed 11 shows the
            // dialog, while 11 or lower falls to the up-to-date branch; a non-numeric value makes
            // parseInt throw.
            if (map.get("versionCode") != null
                    && Integer.parseInt(map.get("versionCode").toString()) > AppTools
                    .getVersionCode(activity)) {

                // When the version is newer, both "url" and "versionName" must be present, because
                // toString is called on them directly.
                final String urlvalue = map.get("url").toString();
                final CenterDialog dialog = new CenterDialog(activity);

                View.OnClickListener click2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On Wi-Fi the download starts at once; on other networks the user must
                        // confirm a second time.
                        if (NetUtil.isWifi(activity)) {
                            downLoadApk(urlvalue);
                        } else {
                            // This local dialog shadows the outer one, so its cancel button closes
                            // only the network warning.
                            CenterDialog dialog = new CenterDialog(activity);
                            dialog.createDialog(activity.getString(R.string.ts_wifi_sj), new String[]{
                                            activity.getString(R.string.cansel),
                                            activity.getString(R.string.comfirm)},
                                    new View.OnClickListener[]{new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            dialog.dismiss();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            downLoadApk(urlvalue);
                                        }
                                    },});
                            dialog.show();
                        }
                    }
                };

                View.OnClickListener click1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                };

                // Labels and listeners are matched by index: cancel goes with click1 and confirm
                // with click2.
                dialog.createDialog("当前版本是：" + AppTools.getVersionName(activity) + "\n发现新版本：" + map.get("versionName").toString() + "\n是否升级？",
                        new String[]{activity.getString(R.string.cansel),
                                activity.getString(R.string.comfirm)},
                        new View.OnClickListener[]{click1, click2});
                dialog.show();

            } else if (flag) {
                Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_LONG).show();
            }

        } else if (flag) {
            Toast.makeText(activity, "检查更新失败，请重试", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onFailed(Exception e) {
        progressDialog.dismiss();
        if (flag) {
            Toast.makeText(activity, "检查更新失败，请重试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Map<String, Object> getRequestParams() {
        apiParams.put("domain", "groupoa");
        return apiParams;
    }

    @Override
    public void onRequest() {
        if (flag) {
            progressDialog.setMessage(activity.getString(R.string.tip_loading,
                    activity.getString(R.string.common_detection)));
            progressDialog.show();
        }
    }

    @Override
    public void progress(String threadKey, long maxSize, long downSize) {

        // Percentage of bytes received, e.g. 1536 of 2048 gives "75.00%".
        String progress = format.format(((double) downSize / (double) maxSize) * 100d) + "%";

        progressDialog.setMessage(activity.getString(R.string.label_file_download, progress));

        // The install intent is sent only when downSize exactly equals maxSize.
        if (downSize == maxSize) {
            progressDialog.dismiss();

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Names the platform package installer activity explicitly rather than letting the
            // system pick a handler for the APK type.
            intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");

            activity.startActivity(intent);
        }
    }

    @Override
    public void statusChange(String threadKey, int status) {

    }

    protected void downLoadApk(final String url) {
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // In ProgressDialog's number format, the first argument is the current progress and the
        // second is the maximum.
        pd.setProgressNumberFormat("%1d kB/%2d kB");
        pd.setMessage(activity.getResources().getString(R.string.begingupload));
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The dialog is handed to ApkUtils together with the url; this blocks the
                    // background thread until the file is returned.
                    File file = ApkUtils.getFileFromServer(url, pd);
                    sleep(3000);
                    installApk(file);
                    pd.dismiss();

                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 0);
        // The process is killed right after the installer is launched, so no result for request
        // code 0 is ever delivered and the pd.dismiss call after installApk in the thread never
        // runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
