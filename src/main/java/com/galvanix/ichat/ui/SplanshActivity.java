/*
 * Shows a splash screen, starts the push connection and asks the server for a config list before
 * sending the user on. onCreate fires the request through HttpAPIRequester, which reads
 * getRequestParams and then calls onSuccess or onFailed. Both paths end in initIntent, which runs
 * a one-second fade on the root view and opens LoginActivity or HomeActivity when the fade ends.
 * If the server's versionCode is above the installed one, an upgrade dialog appears instead.
 * downLoadApk then fetches the package on a worker thread, passes it to installApk, and reports
 * failure back through handler with arg1 set to 2.
 */
package com.galvanix.ichat.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Config;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.db.MessageDBManager;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CIMMonitorFragmentActivity;
import com.galvanix.ichat.util.ApkUtils;
import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.CenterDialog;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.util.NetUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 欢迎界面
 */
public class SplanshActivity extends CIMMonitorFragmentActivity implements HttpAPIResponser {


    HttpAPIRequester requester;
    /**
     * Created while the activity is constructed on the main thread, so this callback runs there;
     * the download thread posts to it so the error toast is shown from the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int errorCode = msg.arg1;
            // Only code 2, posted by the download thread on failure, shows anything; other codes
            // are still consumed because true is returned.
            switch (errorCode) {
                case 2:
                    showToast(getString(R.string.error_apk));
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.activity_splansh, null);
        setContentView(view);
        String signature = AppTools.getSignature(this);
        Log.e("ss", signature);
        System.out.print(signature);
        // The push connection starts before any network check, so it runs even when the device is
        // offline.
        CIMPushManager.init(this, ClientConfig.getServerIp(), 34567);
        // Sending status in the message store is reset only when a current user is stored.
        if (Global.getCurrentUser() != null) {
            MessageDBManager.getManager().resetSendingStatus();
        }
        System.out.println("进入");

        requester = new HttpAPIRequester(this);
        // The TypeReference makes the requester parse the response as List<Config>, which arrives
        // as the list argument of onSuccess. Offline, the request is skipped and initIntent(1)
        // still routes by the stored user.
        if(NetUtil.isNetWorkConn(this)){
            requester.execute(null, new TypeReference<List<Config>>() {}.getType(), urlConstant.CONFIG_LIST_URL);
        }else{
            Toast.makeText(this,"当前没有网络，请确保网络连接正常" ,Toast.LENGTH_LONG).show();
            initIntent(1);
        }

    }

    /**
     * pos 0 always opens LoginActivity with flag=true. Any other value opens HomeActivity if a
     * user is stored, otherwise LoginActivity. The 0.9 to 1.0 alpha change over 1000 ms works
     * mainly as a visible delay before routing.
     */
    private void initIntent(final int pos) {
        Animation aAnimation = new AlphaAnimation(0.9f, 1.0f);
        aAnimation.setDuration(1000);
        aAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only onFailed passes 0; every other caller passes 1.
                if (pos == 0) {
                    Intent intent = new Intent(SplanshActivity.this, LoginActivity.class);
                    intent.putExtra("flag", true);
                    startActivity(intent);
                } else {
                    if (Global.getCurrentUser() != null) {
                        Intent intent = new Intent(SplanshActivity.this, HomeActivity.class);
                        intent.putExtra("source", SplanshActivity.class.getSimpleName());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplanshActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Only the non-zero branch finishes the splash, so after pos 0 it stays in the
                    // back stack under LoginActivity.
                    SplanshActivity.this.finish();
                }
            }
        });
        // Routing happens only in onAnimationEnd, so the inflated layout must contain rootview for
        // the app to move on.
        View view = this.findViewById(R.id.rootview);
        view.startAnimation(aAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back undoes the CIMPushManager.init done in onCreate before closing the splash.
        CIMPushManager.destory(this);
        finish();
    }


    @Override
    public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
        System.out.println("出来");
        if (list != null) {
            // Config entries are folded into a key-to-value map; if a key appears twice, the later
            // entry wins.
            HashMap<String, Object> configMap = new HashMap<>();
            @SuppressWarnings("unchecked")
            List<Config> dataList = (List<Config>) list;
            for (Config config : dataList) {
                configMap.put(config.key, config.value);
            }
            System.out.println(configMap.get("versionCode") + "当前的：" + AppTools.getVersionCode(SplanshActivity.this));
            // The server value is parsed from its string form. Example: "12" against installed 11
            // shows the dialog; "11", "10" or a missing key goes straight to initIntent(1).
            if (configMap.get("versionCode") != null && Integer.parseInt(configMap.get("versionCode").toString()) > AppTools.getVersionCode(SplanshActivity.this)) {
                // The upgrade path also reads the url and versionName keys from the same map.
                final String urlvalue = configMap.get("url").toString();
                final CenterDialog dialog = new CenterDialog(this);
                View.OnClickListener click2 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On Wi-Fi the download starts at once. Otherwise a second dialog asks
                        // first: its cancel button continues with initIntent(1) and its confirm
                        // button downloads anyway.
                        if (NetUtil.isWifi(SplanshActivity.this)){
                            downLoadApk(urlvalue);
                        }else{
                            CenterDialog dialog=new CenterDialog(SplanshActivity.this);
                            dialog.createDialog(getString(R.string.ts_wifi_sj),
                                    new String[] { getString(R.string.cansel), getString(R.string.comfirm) },
                                    new View.OnClickListener[] {
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    initIntent(1);
                                                }
                                            }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            downLoadApk(urlvalue);
                                        }
                                    } });
                            dialog.show();
                        }

                    }
                };
                View.OnClickListener click1 = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initIntent(1);
                    }
                };
                // Buttons and listeners pair by index, so cancel runs click1, which skips the
                // upgrade, and confirm runs click2.
                dialog.createDialog("当前版本是：" + AppTools.getVersionName(SplanshActivity.this) + "\n发现新版本："
                                + configMap.get("versionName").toString() + "\n是否升级？",
                        new String[] { getString(R.string.cansel), getString(R.string.comfirm) },
                        new View.OnClickListener[]{click1,click2});
                dialog.show();

            } else {
                initIntent(1);
            }
        } else {
            initIntent(1);
        }

    }

    @Override
    public void onFailed(Exception e) {
        // Any request failure opens the login screen via pos 0, whether or not a user is stored.
        initIntent(0);
    }

    @Override
    public Map<String, Object> getRequestParams()throws UnsupportedEncodingException {
        Map<String, Object> params = new HashMap<>();
        // The request carries a single fixed parameter, domain.
        params.put("domain", "groupoa");
        return params;
    }

    @Override
    public void onRequest() {

    }

    /**
     * 下载apk文件
     */
    protected void downLoadApk(final String url) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The two placeholders show downloaded and total size; pd goes to
        // ApkUtils.getFileFromServer together with the url.
        pd.setProgressNumberFormat("%1d kB/%2d kB");
        pd.setMessage(getResources().getString(R.string.begingupload));
        pd.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    File file = ApkUtils.getFileFromServer(url, pd);
                    // The worker thread waits three seconds after the download before starting the
                    // install.
                    sleep(3000);
                    installApk(file);
                    pd.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg = new Message();
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 安装apk文件
     */
    protected void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // 设置intent的file与MimeType
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task. The process is then killed, so code after
        // installApk in the download thread does not run.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityForResult(intent, 0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
