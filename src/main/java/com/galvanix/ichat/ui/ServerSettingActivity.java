/*
 * Lets the user edit the server IP and server base path, then saves both and restarts the push
 * connection. Typing an IP rewrites the path field by swapping only the host inside the stored
 * path, so the scheme and port are kept. Saving writes both values to ClientConfig, stops and
 * re-initialises CIMPushManager with the new IP on port 34567, and resets the API URL to the path
 * plus "/cgi/".
 */
package com.galvanix.ichat.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.URLConstant;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.ClientConfig;

public class ServerSettingActivity extends CommonBaseActivity
{
	private EditText editText;
	private EditText ip;
	private Button baocun;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_set_activity);
		initView();
	}

	private void initView() {
		TextView textView=(TextView)findViewById(R.id.title);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.common_setting);
		LinearLayout back=(LinearLayout)findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		setBack(back);
		
		editText=(EditText)findViewById(R.id.path);
		ip=(EditText)findViewById(R.id.ip);
		
		// The watcher is added before the stored IP is set at the end of initView, so that setText
		// already runs this rewrite once.
		ip.addTextChangedListener(new TextWatcher() {
			
			// 用输入的ip替换服务地址中的主机部分，保留协议和端口
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String pathString=ClientConfig.getServerPath();
				String[] parts=pathString.split("//");
				if(parts.length>1){
					pathString=parts[0]+"//"+s;
					parts=parts[1].split(":");
					// When the stored path has no port after the host, the path field is left
					// unchanged.
					if(parts.length>1)
						editText.setText(pathString+":"+parts[1]);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		editText.setText(ClientConfig.getServerPath());
		ip.setText(ClientConfig.getServerIp());
		baocun=(Button)findViewById(R.id.baocun);
		baocun.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ClientConfig.saveServerIp(((EditText)findViewById(R.id.ip)).getText().toString());
				ClientConfig.saveServerPath(((EditText)findViewById(R.id.path)).getText().toString());
				// The push client is stopped before init, so it reconnects using the newly saved
				// IP.
				CIMPushManager.stop(ServerSettingActivity.this);
				CIMPushManager.init(ServerSettingActivity.this, ClientConfig.getServerIp(), 34567);
				// API_URL is assigned on the current instance before urlConstant is replaced with
				// a new URLConstant.
				urlConstant.API_URL = ClientConfig.getServerPath() + "/cgi/";
				urlConstant=new URLConstant();
				Toast.makeText(ServerSettingActivity.this, "保存成功"+ClientConfig.getServerPath()+urlConstant.API_URL, Toast.LENGTH_LONG).show();
				finish();
			}
		});
		
	}
	

}
