/*
 * Edits an existing group's name, summary and icon. The group arrives as the serializable "group"
 * extra. The user may pick a gallery image, which is shrunk to a 150x150 thumbnail and cached as a
 * file, and the save action sends an update request. Edits are gathered into newGroup in doUpdate,
 * read back in getRequestParams, and replaced by the server's Group once code 200 arrives. On
 * success the local database row for the old group is swapped for the returned one, a newly picked
 * icon is uploaded under the returned icon key, and the screen closes.
 */
package com.galvanix.ichat.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.network.FileUploader;
import com.galvanix.ichat.network.FileUploader.OnUploadCallBack;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.FileUtil;
import com.galvanix.ichat.util.MD5;
import com.galvanix.ichat.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class UpdateGroupActivity extends CommonBaseActivity implements OnUploadCallBack,OnClickListener,HttpAPIResponser {


	ImageView icon;
	EditText name,summary;
	/**
	 * group is the unchanged original, still used for its id and groupId. newGroup starts blank,
	 * collects the edits, and is overwritten by the server's reply in onSuccess.
	 */
	Group group , newGroup = new Group();
	HttpAPIRequester requester;
	/**
	 * Stays null until an image is picked. A non-null value is what makes onSuccess start an
	 * upload.
	 */
	File file;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_group);
		initViews();
	}

	private void initViews() {
		
		// Requires the launching intent to carry extras holding a Group under "group"; every later
		// step reads from it.
		group = (Group) this.getIntent().getExtras().getSerializable("group");
		
		name    = (EditText) findViewById(R.id.name);
		summary = (EditText) findViewById(R.id.summary);
		icon    = (ImageView) findViewById(R.id.icon);
		
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.label_group_update);
		
		LinearLayout back = (LinearLayout) this.findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		setBack(back);
		
		LinearLayout right = (LinearLayout) this.findViewById(R.id.title_right);
		TextView right_text=(TextView) right.findViewById(R.id.title_right_text);
		right.setVisibility(View.VISIBLE);
		right_text.setText(R.string.baocun);
		// The save button and the icon switch share this activity's onClick, which tells them
		// apart by view id.
		right.setOnClickListener(this);

		this.findViewById(R.id.iconSwitch).setOnClickListener(this);
		
		((WebImageView)this.findViewById(R.id.icon)).load(Constant.BuildIconUrl.geIconUrl(group.icon),R.drawable.grouphead_normal);
		((TextView)this.findViewById(R.id.groupID)).setText(group.groupId);
		((TextView)this.findViewById(R.id.name)).setText(group.name);
		((TextView)this.findViewById(R.id.summary)).setText(group.summary);
		
		requester = new HttpAPIRequester(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iconSwitch:
				    Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					// Request code 9 is the one onActivityResult turns into a thumbnail.
					startActivityForResult(intentFromGallery, 9);
			  break;
		case R.id.title_right:
			 doUpdate();
		  break;
		default:
		  break;
		}

	}
	
	private void doUpdate() {
		
		// Summary is trimmed and may be empty. Only the name is required, and it is stored
		// untrimmed.
		newGroup.summary=summary.getText().toString().trim();
		
		if(StringUtils.isEmpty(name.getText()))
		{
			Toast.makeText(this, R.string.tip_required_name, Toast.LENGTH_LONG).show();
			return;
		}
		
		newGroup.name = name.getText().toString();
		newGroup.founder=Global.getCurrentUser().account;
		
		// The requester was built with this activity as its responder, so the request parameters
		// and results are handled by this class's getRequestParams, onRequest, onSuccess and
		// onFailed.
		requester.execute(new TypeReference<Group>(){}.getType(), null, urlConstant.GROUP_UPDATE_URL);
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode == Activity.RESULT_OK) {
			 switch (requestCode) {
			 // 相册选的图裁成方形小图放进 "data"，接着走 case 11
			 case 9:
				 // If the picked image cannot be opened or decoded, the break leaves the switch
				 // and the icon stays as it was.
				 try {
					 data.putExtra("data", ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())), 150, 150));
				 } catch (Exception e) {
					 break;
				 }
			 // Reached by fall-through from case 9 as well as directly for code 11. Either way,
			 // the bitmap is expected in the "data" extra.
			 case 11:
				 if (data != null) {
					 Bundle extras = data.getExtras();
					 if (extras != null) { 
						 Bitmap photo = extras.getParcelable("data"); 
						 // A random UUID name gives each pick its own cache file. The file is kept
						 // so onSuccess can upload it after the save.
						 file = FileUtil.saveFile(new File(Constant.CACHE_DIR+"/"+StringUtils.getUUID()), photo);
						 // The preview is decoded back from the saved file, so it shows exactly
						 // what will be uploaded.
						 Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
						 icon.setImageBitmap(bm);
				      }
				 }
				break;
			 default:
				  break;
			 }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSuccess(Object data,List<?> list,Page page,String code,String url) {
		hideProgressDialog();
		// Any other code only closes the progress dialog, leaving the screen open with the edits
		// intact.
		if(CIMConstant.ReturnCode.CODE_200.equals(code))
		{
			showToast(R.string.tip_baocun_complete);
			newGroup = (Group) data;
			if(file!=null)
			{
				// The upload key is the icon name returned by the server. The activity finishes
				// right after, so complete runs later against the same newGroup.
				FileUploader.asyncUpload(newGroup.icon,file,this);
			}
			// Deleting by the old id and then saving the returned Group replaces the local record
			// rather than adding a second one.
			GroupDBManager.getManager().deleteGroup(group.getId());
			GroupDBManager.getManager().saveGroup(newGroup);
			
			this.finish();
		}
	}

	@Override
	public void onFailed(Exception e) {
		hideProgressDialog();
	}
	
	@Override
	public Map<String, Object> getRequestParams() {
		apiParams.put("name", newGroup.name);
		apiParams.put("founder", newGroup.founder);
		
		// An empty or null summary is sent as the four-letter string "null", and that value is
		// also written back into newGroup. Category gets the same treatment below.
		if(newGroup.summary==null||"".equals(newGroup.summary))
			newGroup.summary="null";
		apiParams.put("summary", newGroup.summary);
		
		if(newGroup.category==null||"".equals(newGroup.category))
			newGroup.category="null";
		apiParams.put("category", newGroup.category);
		
		// The id comes from the original group, because newGroup has no groupId until the server
		// answers.
		apiParams.put("groupId", group.groupId);
		return apiParams;
	}

	@Override
	public void onRequest() {
		showProgressDialog(getString(R.string.tip_loading,getString(R.string.common_update)));
	}

	@Override
	public void complete(String key, File file) {
		try {
			// After a successful upload, the local file is moved into the cache directory under
			// the MD5 of the icon's URL, so its name can be derived from that URL. A failed move
			// is only logged.
			FileUtils.moveFile(file, new File(Constant.CACHE_DIR+"/"+MD5.getMD5(Constant.BuildIconUrl.geIconUrl(newGroup.icon))));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	@Override
	public void failed(Exception e, String filekey) {
	}
}
