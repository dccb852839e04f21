/*
 * Lets the user pick friends for a temporary group, shows the picks, and asks the server to create
 * the group. initViews fills allList with every stored friend and copies it into list, the
 * adapter's data, minus the accounts preset in the "acctount" extra. Each check or uncheck arrives
 * in onChecked, which updates the counter, the avatar strip and the suggested name in qunming.
 * Confirming with two or more picks starts a request built from getRequestParams; onSuccess stores
 * the returned Group and closes the screen. The remaining helpers compose a tiled head image and
 * file an uploaded image in the cache.
 */
package com.galvanix.ichat.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.GroupMemberInviteAdapter;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.Group;
import com.galvanix.ichat.bean.Page;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.WebImageView;
import com.galvanix.ichat.db.FriendDBManager;
import com.galvanix.ichat.db.GroupDBManager;
import com.galvanix.ichat.network.FileUploader;
import com.galvanix.ichat.network.HttpAPIRequester;
import com.galvanix.ichat.network.HttpAPIResponser;
import com.galvanix.ichat.ui.base.CommonBaseActivity;
import com.galvanix.ichat.util.FileUtil;
import com.galvanix.ichat.util.MD5;
import com.galvanix.ichat.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * descriptions:发起临时群页面
 */

public class InviteLSGroupMemberActivity extends CommonBaseActivity implements
		GroupMemberInviteAdapter.OnChechedListener, HttpAPIResponser,View.OnClickListener,FileUploader.OnUploadCallBack {
	ListView memberListView;
	protected GroupMemberInviteAdapter adapter;
	EditText qunEdt;
	EditText name;
	ImageView sousuo;
	LinearLayout add;
	LinearLayout scrollView;
	User self;
	HttpAPIRequester requester;
	/**
	 * Comma-separated accounts preset by the caller; they are hidden from the choices but still
	 * sent as members.
	 */
	String chuanid;
	/**
	 * Suggested group name, sent when the name field is left empty; starts as the own name.
	 */
	String qunming;
	/**
	 * Set only by a successful create; complete reads its icon, so it must run after onSuccess.
	 */
	Group group;
	Context context;
	/**
	 * Composite head image written by setBitmap.
	 */
	File file;
	/**
	 * Backing list of the adapter; it is refilled in place and followed by notifyDataSetChanged,
	 * so the adapter keeps the same object.
	 */
	private ArrayList<Friend> list = new ArrayList<Friend>();
	/**
	 * Every friend from the database, kept unfiltered so searches and the cleared search box can
	 * rebuild list from it.
	 */
	private ArrayList<Friend> allList = new ArrayList<Friend>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member_invite_linshi);
		// Must be set before initViews, which seeds qunming from self.name.
		self = Global.getCurrentUser();
		initViews();
	}

	public void initViews() {
		Intent intent = getIntent();
		chuanid = intent.getStringExtra("acctount");

		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.label_group_invite);
		LinearLayout back =  (LinearLayout) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		setBack(back);

		memberListView = (ListView) findViewById(R.id.memberListView);

		add=(LinearLayout) findViewById(R.id.group_sousuo);
		add.setVisibility(View.VISIBLE);

		qunEdt = (EditText) findViewById(R.id.groupName_two);
		name = (EditText) findViewById(R.id.group_account);
		
		// Only an emptied box restores the full list; typing alone does not filter, which waits
		// for the search icon in onClick.
		name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() == 0) {
					list.clear();
					list.addAll(allList);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }

		});
		sousuo = (ImageView) findViewById(R.id.group_img);
		sousuo.setOnClickListener(this);
		
		View confirmInvite = findViewById(R.id.title_right);
		confirmInvite.setVisibility(View.VISIBLE);
	
		TextView right = (TextView) findViewById(R.id.title_right_text);
		// Starts at 0; onChecked rewrites it with the live count.
		right.setText(getString(R.string.label_group_invite_count, 0));
		confirmInvite.setOnClickListener(this);

		scrollView = (LinearLayout) findViewById(R.id.horizontalScrollView);

		allList.clear();
		allList.addAll(FriendDBManager.getManager().queryFriendList());

		list.clear();
		list.addAll(allList);

		// chuanid may hold several accounts, comma separated. Any friend whose account is one of
		// them is dropped from the choices.
		if(chuanid!=null && !"".equals(chuanid)){
			for(int i=0;i<list.size();i++){
				if(Arrays.asList(chuanid.split(",")).contains(list.get(i).account)){
					list.remove(i);
					// Stepping back keeps the friend that shifted into slot i from being skipped;
					// removing index 1 from [a, b, c] moves c to index 1, which is then checked.
					i--;	
				}
			}
		}
		qunming=self.name;
		adapter = new GroupMemberInviteAdapter(this, list,this);
		memberListView.setAdapter(adapter);
		// The activity is its own responder, so the create request reports to onRequest,
		// getRequestParams, onSuccess and onFailed here.
		requester = new HttpAPIRequester(this);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.TOP_BACK_BUTTON:
			finish();
			break;
		case R.id.title_right:
			 // More than one checked account means at least two picks; preset accounts do not
			 // count toward this.
			 if(adapter.getCheckedUsers().size()>1){
					requester.execute(
							new TypeReference<Group>(){}.getType(), null,urlConstant.GROUP_LINSHI_URL);
			 }else{
				 Toast.makeText(InviteLSGroupMemberActivity.this, "请选择邀请的人", Toast.LENGTH_LONG).show();
			 }
			break;
		case R.id.group_img:
			// Blank or space-only input leaves the current list untouched.
			String str=name.getText().toString().trim();
			if(!str.isEmpty()){
				list.clear();
				list.addAll(search(str, allList));
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Returns a new list in the order of the input; account is tested before name, so a friend
	 * matching both is added once. For "an", both account "dan" and name "Ann" match.
	 */
	public List<Friend> search(String str,List<Friend> list) {
		List<Friend> list2 = new ArrayList<Friend>();
		// The typed text is matched literally, brackets and dots included.
		Pattern p = Pattern.compile(Pattern.quote(str));
		for (int i = 0; i < list.size(); i++) {
			Matcher m = p.matcher(list.get(i).account);
			Matcher m2=p.matcher(list.get(i).name);
			if (m.find()) {
				list2.add(list.get(i));
			}else if(m2.find()){
				list2.add(list.get(i));
			}
		}
		return list2;
	}
	
	@Override
	public void onSuccess(Object data, List datalist, Page page,
			String resultCode, String url) {
		// The dialog is hidden for any result code; a non-200 reply leaves the screen open with
		// the picks intact.
		hideProgressDialog();

		if (CIMConstant.ReturnCode.CODE_200.equals(resultCode)) {
			showToast(R.string.tip_create_complete);
			group = (Group) data;
			// Saved locally before finishing so the new group is available once this screen
			// closes.
			GroupDBManager.getManager().saveGroup(group);
			finish();
		}
	}
	
	/**
	 * Builds a tiled head image and writes it to a new UUID-named file in CACHE_DIR. source, the
	 * owner's head, only fixes the canvas size; the owner is tile one and the next tiles come from
	 * iconids, preset accounts first, then checked ones. iconids[1] is always read, so at least
	 * two ids are needed; exactly two give three heads, more add a fourth.
	 */
	private  void setBitmap(){
		
		
		Bitmap source=gettupian(self.icon);
		Bitmap first=null;
		Bitmap second=null;
		Bitmap third=null;
		Bitmap fourth=null;
		if(self.icon!=null){
			// A known icon is decoded from the path geIconUrl builds; no icon falls back to the
			// default head shrunk by compressScale.
			first=sizeCompres(Constant.BuildIconUrl.geIconUrl(self.icon), 2, 2);
		}else{
			first=compressScale(gettupian(self.icon));
		}
		
		String inviter=""; 
		if(chuanid!=null){
			inviter=chuanid+","+TextUtils.join(",", adapter.getCheckedUsers().toArray()); 
		}else{
			inviter=TextUtils.join(",", adapter.getCheckedUsers().toArray()); 
		}
		String[] iconids=inviter.split(",");
		
		
		Friend gfriend=FriendDBManager.getManager().queryFriend(iconids[0]);
		if(gfriend.icon!=null){
			second=sizeCompres(Constant.BuildIconUrl.geIconUrl(gfriend.icon), 2, 2);
		}else{
			second=compressScale(gettupian(gfriend.icon));
		}
		
		Friend tfriend=FriendDBManager.getManager().queryFriend(iconids[1]);
		if(tfriend.icon!=null){
			third=sizeCompres(Constant.BuildIconUrl.geIconUrl(tfriend.icon), 2, 2);
		}else{
			third=compressScale(gettupian(tfriend.icon));
		}
		
		
		// Two ids mean three heads, which go to the three-tile layout.
		if(iconids.length<=2){
			Bitmap bitmap=createWaterMaskImage(source,first,second,third);  
			file = FileUtil.saveFile(new File(Constant.CACHE_DIR+"/" + StringUtils.getUUID()), bitmap);
		}else{
			
		Friend ffriend=FriendDBManager.getManager().queryFriend(iconids[2]);
			if(ffriend.icon!=null){
				fourth=sizeCompres(Constant.BuildIconUrl.geIconUrl(ffriend.icon), 2, 2);
			}else{
				fourth=compressScale(gettupian(ffriend.icon));
			}
			Bitmap bitmap=createWaterMaskImage(source,first,second,third,fourth);
			file = FileUtil.saveFile(new File(Constant.CACHE_DIR+"/" + StringUtils.getUUID()), bitmap);
		}
	}
	
	
	
	/**
	 * A null argument gives the bundled default head; otherwise the file at the path geIconUrl
	 * builds from self.icon is decoded through zhuanBitmap.
	 */
	public Bitmap gettupian(String iconstr){
		Bitmap self_pit;
		if(iconstr!=null){
			self_pit=zhuanBitmap(Constant.BuildIconUrl.geIconUrl(self.icon));
		}else{
			self_pit=BitmapFactory.decodeResource(getResources(), R.drawable.icon_head_default);  
		}
		return self_pit;
	}
	
	 /**
	  * Decodes twice: the first pass reads only the size, the second decodes with the chosen
	  * sample size. A 0 request disables sampling. For a 200 wide, 100 high image and a 2x2
	  * request, the ratios are 100 and 50, so 50 is used; an image no larger than the request
	  * keeps 1.
	  */
	 private Bitmap sizeCompres(String filePath, int rqsW, int rqsH) {
		 final BitmapFactory.Options options = new BitmapFactory.Options();  
	     options.inJustDecodeBounds = true;  
	     BitmapFactory.decodeFile(filePath, options);  
	     
	     final int height = options.outHeight;  
	     final int width = options.outWidth;  
	     int inSampleSize = 1;  
	     if (rqsW == 0 || rqsH == 0) {  
	         inSampleSize = 1;  
	     } else {  
	         if (height > rqsH || width > rqsW) {  
	   
	             // Calculate ratios of height and width to requested height and  
	             // width  
	             final int heightRatio = Math.round((float) height  
	                     / (float) rqsH);  
	             final int widthRatio = Math.round((float) width / (float) rqsW);  
	   
	             // Choose the smallest ratio as inSampleSize value, this will  
	             // guarantee a final image with both dimensions larger than or  
	             // equal to the requested height and width.  
	             inSampleSize = heightRatio < widthRatio ? heightRatio  
	                     : widthRatio;  
	         }  
	     }  
	  
	     options.inSampleSize = inSampleSize;  
	  
	     options.inJustDecodeBounds = false;  
	  
	     return BitmapFactory.decodeFile(filePath, options);  
	 }
	 
	 /**
	  * A missing file prints a stack trace and leaves fs null; closeQuietly ignores a null stream
	  * and swallows close errors.
	  */
	 public static Bitmap  zhuanBitmap(String  path) {
		 FileInputStream fs = null;
		try {
			fs = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		 Bitmap bitmap = BitmapFactory.decodeStream(fs);
		 IOUtils.closeQuietly(fs);
		return bitmap;
	 }
	@Override
	public void onFailed(Exception exception) {
		hideProgressDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// A typed group name wins; else qunming, the auto-built name kept up to date in onChecked,
		// which starts as the own name.
		String gname=qunEdt.getText().toString().trim();
		// When used, the automatic name includes the "..." suffix that onChecked appends.
		apiParams.put("name","".equals(gname)?qunming:gname);
		apiParams.put("founder", self.account);
		
		if(chuanid!=null){
			// Checked accounts come first, then the preset ones; the founder is sent on its own
			// and is not in this list.
			apiParams.put("accounts", TextUtils.join(",", adapter.getCheckedUsers().toArray())+","+chuanid); 
		}else{
			apiParams.put("accounts", TextUtils.join(",", adapter.getCheckedUsers().toArray())); 
		}
		return apiParams;
	}

	@Override
	public void onRequest() {
		// Hidden again by onSuccess or onFailed.
		showProgressDialog(getString(R.string.jianlilinshiqun));
	}
	
	@Override
	public void onChecked(String account, boolean selected) {
		
		// In the adapter's order; getqunming takes names from its front.
		ArrayList<String> checkedAccounts=adapter.getCheckedUsers();
		int num=checkedAccounts.size();
		TextView right = (TextView) findViewById(R.id.title_right_text);
		right.setText(getString(R.string.label_group_invite_count, num));
		if(selected){
			int dip=40;
			// Converts 40dp to pixels, rounding to nearest; at density 2.0 this is 80.5, cast to
			// 80 px.
			int px = (int) (getResources().getDisplayMetrics().density * dip + 0.5);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 0, 0);
			params.width = px;
			params.height = px;
			WebImageView image = new WebImageView(this);
			// The account tag is what the uncheck branch matches on to remove this avatar.
			image.setTag(account);
			image.setLayoutParams(params);
			image.load(Constant.BuildIconUrl.getUserIconUrlByAccount(account),
					R.drawable.icon_head_default);
			scrollView.addView(image);
		}else{
			// Every child tagged with the account is removed, not just the first.
			for(int i=0;i<scrollView.getChildCount();i++){
				if(scrollView.getChildAt(i).getTag().equals(account)){
					scrollView.removeViewAt(i);
				}
			}
		}
		
		String gname=qunEdt.getText().toString().trim();
		
		// The automatic name is rebuilt only while the name field is empty; a typed name leaves
		// the hint as it was.
		if(gname==null || "".equals(gname)){
			qunming=self.name;
			if(chuanid!=null && !"".equals(chuanid)){
				// The first preset account names the group; one that is no friend shows as the account.
				String first=chuanid.split(",")[0];
				Friend friend=FriendDBManager.getManager().queryFriend(first);
				qunming=qunming+"、"+(friend==null?first:friend.getName());
				int nameCount=0;
				// With preset accounts the name holds the owner, the first preset and up to two
				// picks; without, the owner and up to three picks, so four names at most either
				// way.
				if(num>=2){
					nameCount=2;
				}else{
					nameCount=checkedAccounts.size();
					
				}
				getqunming(checkedAccounts,nameCount);
			}else{
				int nameCount=0;
				if(num>=3){
					nameCount=3;
				}else{
					nameCount=checkedAccounts.size();
				}
				getqunming(checkedAccounts,nameCount);
			}
			// Example: owner "Ann", picks "Bob", "Cy", "Dee" give "Ann、Bob、Cy、Dee" (14 chars), cut
			// to "Ann、Bob、Cy", then "Ann、Bob、Cy...". The suffix is added even when nothing is cut.
			if(qunming.length()>10){
				qunming=qunming.substring(0, 10);
			}
			if(qunming.endsWith("、")){
				qunming=qunming.substring(0, qunming.length()-1);
			}
			qunming=qunming+"...";
			qunEdt.setHint("");
			qunEdt.setHint(qunming);
		}
	}
	
	/**
	 * nameCount must not exceed checkedAccounts.size(). Each account is looked up again in the friend
	 * table.
	 */
	private void getqunming(ArrayList<String> checkedAccounts, int nameCount) {
		
		// Appends to the qunming field directly, each name preceded by "、".
		for(int i=0;i<nameCount;i++){
			String account=checkedAccounts.get(i);
			Friend friend = FriendDBManager.getManager().queryFriend(account);
			String mingzi=friend.getName();
			qunming+="、"+mingzi;
		}
	}

	/**
	 * The canvas takes src's size and the heads are not scaled, so each tile covers as much as its
	 * own bitmap size. src2 is drawn opaque at the top left; the others use alpha 122 of 255 at
	 * the top right, bottom left and bottom right corners, e.g. 55,0 / 0,55 / 55,55 for a 110x110
	 * source. A null src returns null.
	 */
	private Bitmap createWaterMaskImage(Bitmap src, Bitmap src2,Bitmap src3,Bitmap src4,Bitmap src5) {
	 	int w = 110;
		int h = 110;  
		Log.d("createBitmap", "create a new bitmap");  
		if (src == null)  
		{  
			return null;  
		}else  
		{  
			 w = src.getWidth();  
			 h = src.getHeight();  
		}  
		Paint paint = new Paint();
		paint.setAlpha(122); 
		paint.setAntiAlias(true);
		Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );   
		Canvas cv = new Canvas( newb );  
		cv.drawBitmap( src2, 0, 0, null);  
		cv.drawBitmap(src3, w/2, 0, paint);  
		cv.drawBitmap(src4, 0, h/2, paint);
		cv.drawBitmap(src5, w/2, h/2, paint);

		cv.save( Canvas.ALL_SAVE_FLAG );  
		cv.restore();  

		return newb;  
	}  
	/**
	 * Same as the four-tile version, but the third head sits at w/4 in the bottom half, x 27 for a
	 * 110 wide source.
	 */
	private Bitmap createWaterMaskImage(Bitmap src, Bitmap src2,Bitmap src3,Bitmap src4) {
	 	int w = 110;
		int h = 110;  
		Log.d("createBitmap", "create a new bitmap");  
		if (src == null)  
		{  
			return null;  
		}else  
		{  
			 w = src.getWidth();  
			 h = src.getHeight();  
		}  
		Paint paint = new Paint();
		paint.setAlpha(122); 
		paint.setAntiAlias(true);
		Bitmap newb = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );   
		Canvas cv = new Canvas( newb );  
		cv.drawBitmap( src2, 0, 0, null);  
		cv.drawBitmap(src3, w/2, 0, paint);  
		cv.drawBitmap(src4, w/4, h/2, paint);
		cv.save( Canvas.ALL_SAVE_FLAG );  
		cv.restore();  

		return newb;  
	}  
	
	 public static Bitmap compressScale(Bitmap image) {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		  // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		  if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
		   baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
		   image.compress(Bitmap.CompressFormat.JPEG, 80, baos);// 这里按质量80压缩，把压缩后的数据存放到baos中
		  }
		  ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		  BitmapFactory.Options newOpts = new BitmapFactory.Options();
		  // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		  newOpts.inJustDecodeBounds = true;
		  Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		  newOpts.inJustDecodeBounds = false;
		  int w = newOpts.outWidth;
		  int h = newOpts.outHeight;
		  
		  float hh = h / 2;// 目标高度为原高度的一半
		  float ww = w / 2;// 目标宽度为原宽度的一半
		  // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		  int be = 1;// be=1表示不缩放
		  // hh and ww use integer halves, so a 300x200 image gives ww 150 and be 2. A square image
		  // matches neither branch and keeps be 1, decoding at full size.
		  if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
		   be = (int) (newOpts.outWidth / ww);
		  } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
		   be = (int) (newOpts.outHeight / hh);
		  }
		  if (be <= 0)
		   be = 1;
		  newOpts.inSampleSize = be;// 设置缩放比例
		  // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		  isBm = new ByteArrayInputStream(baos.toByteArray());
		  bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		  return bitmap;
		 }

	/**
	 * Upload callback: moves the uploaded file into CACHE_DIR under the MD5 of the group icon URL;
	 * a failed move is only printed.
	 */
	@Override
	public void complete(String key, File file) {
		try {
			FileUtils.moveFile(file, new File(Constant.CACHE_DIR + "/"+MD5.getMD5(Constant.BuildIconUrl.geIconUrl(group.icon))));
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upload failures are not acted on.
	 */
	@Override
	public void failed(Exception e, String key) {
		
	}

}
