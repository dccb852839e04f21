/*
 * Shows the contacts tab as a three-page ViewPager, organisation at index 0, groups at 1 and
 * friends at 2, kept in step with a RadioGroup of the same three modes. onViewCreated builds the
 * pages and a ContactsRequester, then starts the contacts request for the current user and loads
 * the panels. Finished downloads arrive in onLoadCompleted, which reloads the panel matching the
 * URL. Incoming CIM messages reload all panels, a successful client bind reply requests the
 * contacts again, and the panel callbacks toggle the empty-list tips or open a tapped organisation
 * entry.
 */
package com.galvanix.ichat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvanix.cim.nio.constant.CIMConstant;
import com.galvanix.cim.nio.mutual.Message;
import com.galvanix.cim.nio.mutual.ReplyBody;
import com.galvanix.ichat.R;
import com.galvanix.ichat.adapter.ViewPaperAdapter;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.BlackFriend;
import com.galvanix.ichat.bean.Friend;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.FriendListPanel;
import com.galvanix.ichat.component.GroupListPanel;
import com.galvanix.ichat.component.OrganizationListPanel;
import com.galvanix.ichat.db.BlackFriendDBManager;
import com.galvanix.ichat.network.ContactsRequester;
import com.galvanix.ichat.ui.HomeActivity;
import com.galvanix.ichat.ui.SousuoActivity;
import com.galvanix.ichat.ui.base.CIMMonitorFragment;
import com.galvanix.ichat.ui.chat.FriendChatActivity;
import com.galvanix.ichat.util.MyMenuPopupWindow;
import com.galvanix.ichat.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends CIMMonitorFragment implements View.OnClickListener,
				FriendListPanel.LoadFriendListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,ContactsRequester.OnLoadCompletedListener
				,GroupListPanel.LoadGroupListener,MyMenuPopupWindow.onPopupMenuItemClickListener{

	protected FriendListPanel friendListPanel;
	protected GroupListPanel groupListPanel;
	protected OrganizationListPanel organizationListPanel;

	TextView hasnoFriendTips;
	TextView hasnoGroupTips;
	TextView upper;
	RadioGroup radioGroup;
	List<View> pageViews;
	public ViewPager pager;
	ContactsRequester contactsRequester;
	/**
	 * Current user taken in onCreate; its account and departmentId key every contacts request and
	 * organisation load below.
	 */
	User self;
	private LinearLayout sousuo;
	
	LinearLayout menu;
	private static String Tag="ContactFragment";
	MyMenuPopupWindow mywindow;
	
	/**
	 * Receives taps from the organisation panel: type 0 only re-checks the upper view, type 1
	 * fetches the users of department id and shows them in the panel, and type 2 opens the tapped
	 * person.
	 */
	OrganizationListPanel.CallbackOrg org = new OrganizationListPanel.CallbackOrg() {
			@Override
            public void callbackorg(int contacttype, final String id, Friend person) {
				
				switch (contacttype) {
				case 0:
					showUpper();
					break;
				case 1:
					contactsRequester.executeUserfromdepartment(id, new ContactsRequester.UserFromDepartment() {
					@Override
					public void getUserListFromDepart(List<User> list) {
						System.out.println("获取的数据为为为"+list);
						// A null or empty user list keeps the current panel contents and only
						// shows a toast.
						if(list!= null&&list.size()!=0){
							organizationListPanel.refreshData(list);
						}else {
							Toast.makeText(getActivity(), "当前下面没有用户", Toast.LENGTH_LONG).show();;
						}
					}
				  });
				break;
				case 2:
					String account = person.account;
					BlackFriend friend = BlackFriendDBManager.getManager().queryFriend(account);
					// Someone found in the BlackFriendDBManager table, or the current user, gets
					// the detail screen; anyone else goes straight to a chat keyed by their
					// account and name.
					if(friend!=null||account.equals(self.account)){
						Intent intent = new Intent(getActivity(),UserDetailTwoActivity.class);
						intent.putExtra("user", person);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), FriendChatActivity.class);
						intent.putExtra("othersId", person.account);
						intent.putExtra("othersName", person.name);
						startActivity(intent);
					}
				}
            }
        };
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.self = Global.getCurrentUser();

		}
		
		
			
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.activity_contact, container, false);
			return root;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Reloads all three panels each time the fragment resumes; the panels already exist
			// because onViewCreated runs before onResume, and the org callback is attached here
			// rather than in initViews.
			friendListPanel.loadBlackFriends(this);
			groupListPanel.loadGroups(this);
			organizationListPanel.refreshData();
			organizationListPanel.setCallbackOrg(org);
			showUpper();
		}
		
		  @Override		
	      public void onActivityResult(int requestCode, int resultCode, Intent data) {		
	                super.onActivityResult(requestCode, resultCode, data);		
	                // Only request code 999 with result code 200 refreshes the organisation panel;
	                // other results are ignored.
	                if (requestCode == 999 && resultCode == 200) {
	                	
	                organizationListPanel.refreshData();
	                showUpper();
	                }		
	   }
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			// initViews must run first, since the panels it finds are used right after, and
			// contactsRequester must exist before the organisation panel is given it.
			this.initViews();
			contactsRequester = new ContactsRequester(getActivity(), this);
			organizationListPanel.setContactsRequester(contactsRequester);
			// Without a network the contacts are neither fetched nor loaded here.
			if(NetUtil.isNetWorkConn(getActivity())){
			contactsRequester.execute(self.account);
			friendListPanel.loadBlackFriends(this);
			groupListPanel.loadGroups(this);
			organizationListPanel.loadOrganizations(self.departmentId);
			showUpper();
			}else{
				Toast.makeText(getActivity(),R.string.dqmywl,Toast.LENGTH_LONG).show() ;
			}
			super.onViewCreated(view, savedInstanceState);
		}
		
	
		/**
		 * 初始化控件
		 */
		public void initViews() {
			
			radioGroup = (RadioGroup) findViewById(R.id.contact_mode);
			radioGroup.setOnCheckedChangeListener(this);
			findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
			
			pageViews = new ArrayList<View>();
	
			View cells = LayoutInflater.from(getActivity()).inflate(R.layout.paper_home_cells, null);
			friendListPanel = (FriendListPanel) cells.findViewById(R.id.friendList);
			groupListPanel = (GroupListPanel)cells.findViewById(R.id.groupList);
			organizationListPanel  = (OrganizationListPanel)cells.findViewById(R.id.organizationList);
			hasnoFriendTips = (TextView) cells.findViewById(R.id.hasnoFriendTips);
			hasnoGroupTips = (TextView) cells.findViewById(R.id.hasnoGroupTips);
			upper = (TextView)cells.findViewById(R.id.upper);
			sousuo= (LinearLayout)cells.findViewById(R.id.sousuo);
			sousuo.setOnClickListener(this);
			upper.setOnClickListener(this);
			// The add order fixes the page indices used everywhere else: 0 organisation, 1 groups,
			// 2 friends.
			pageViews.add(cells.findViewById(R.id.organizationPanel));
			pageViews.add(cells.findViewById(R.id.groupPanel));
			pageViews.add(cells.findViewById(R.id.friendPanel));
			
			pager = (ViewPager) getView().findViewById(R.id.view_pager);
			pager.setAdapter(new ViewPaperAdapter(pageViews));
			// A limit of 3 covers all three pages, so switching tabs never destroys and rebuilds a
			// panel.
			pager.setOffscreenPageLimit(3);
			pager.setOnPageChangeListener(this);
			getView().findViewById(R.id.TOP_RIGHT_BUTTON).setOnClickListener(this);
			
			menu= (LinearLayout) findViewById(R.id.menu) ;
			mywindow = new MyMenuPopupWindow(getActivity(),ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mywindow.setOnPopupMenuItemClickListener(this);
					
	 }	
		
		 /**
		  * Hides upper when organizationListPanel.panduanUpDeparment() returns true and shows it
		  * otherwise; called after every organisation reload so the view follows the panel's
		  * state.
		  */
		 public void showUpper() {
			 if(organizationListPanel.panduanUpDeparment()){
				 upper.setVisibility(View.GONE);
			 }else{
				 upper.setVisibility(View.VISIBLE);
			 }
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TOP_RIGHT_BUTTON:
				// What the right button does depends on the current page: organisation hides the
				// button, groups opens the popup menu, friends opens SousuoActivity.
				if(pager.getCurrentItem()==0){
					findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
				}
				   if(pager.getCurrentItem()==1){
					   // The overlay shown here is hidden again in onmenuclose.
					   HomeActivity.mengban.setVisibility(View.VISIBLE);
					   int[] location = new int[2];
					   v.getLocationOnScreen(location);
					   // Places the popup from the button's screen position: for a button at x
					   // 900, y 60 sized 100 by 80, x is 900 / 2 - 100 = 350 and y is 60 + 80 =
					   // 140, just under the button.
					   int x = location[0]/2 - v.getWidth() ;
					   int y = location[1]+v.getHeight() ;
					   mywindow.showAtLocation(menu, Gravity.TOP, x, y);
					}
				   
				if(pager.getCurrentItem()==2){
					startActivity(new Intent(getActivity(), SousuoActivity.class));
					 Log.i(Tag, "......后续需添加的组织机构的相关操作......");
				}
				break;
			case R.id.upper:
				Log.d(Tag, "........................upper");
				// Calls loadUpDeparment on the panel, then re-evaluates upper's visibility against
				// the panel's new state.
				organizationListPanel.loadUpDeparment();
				showUpper();
				break;
			case R.id.sousuo:
				 Intent intent = new Intent(getActivity(),SousuoActivity.class);
				 startActivity(intent);
				break;
			}
		}
			
		
	
		@Override
		public void onMessageReceived(Message msg) {
			
			// Any incoming message reloads all three panels, whatever its content.
			friendListPanel.loadBlackFriends(this);
			groupListPanel.loadGroups(this);
			organizationListPanel.loadOrganizations(self.departmentId);
			showUpper();
		}

		@Override
		public void onReplyReceived(ReplyBody reply) {

			// Requests the contacts again only after a successful client bind reply; other replies
			// are ignored.
			if (reply.getKey().equals(CIMConstant.RequestKey.CLIENT_BIND) && reply.getCode().equals(CIMConstant.ReturnCode.CODE_200)) {
				contactsRequester.execute(self.account);
			}
		}

		@Override
		public void onCheckedChanged(RadioGroup arg0, int vid) {
			setRadioGroup(vid);

			// Each mode sets the right button's visibility and moves the pager to its page;
			// friends and groups also call getBlackFriend or getGroup on contactsRequester.
			if (vid == R.id.friends_model) {	
				findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
				contactsRequester.getBlackFriend(self.account);
				pager.setCurrentItem(2);
			}

			if (vid == R.id.group_model) {
				findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
			    contactsRequester.getGroup(self.account);
				pager.setCurrentItem(1);
			}
			
			  if (vid == R.id.organization_model) {
				  findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
				  pager.setCurrentItem(0);
				 
			   }
		}

		/**
		 * Colours the child at position pos with the title background colour and every other child
		 * white, so pos is a child index.
		 */
		private void setRadioGroup(int pos) {
			for (int i = 0; i < radioGroup.getChildCount(); i++) {
				
				RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);

				if (i == pos) {
					childAt.setTextColor(getResources().getColor(R.color.window_title_bg));
				} else {
					childAt.setTextColor(getResources().getColor(R.color.white));
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		 @Override
			public void onPageSelected(int index) {
				 // Mirrors a swipe onto the radio buttons, refreshes groups or friends when their
				 // page is selected, then recolours the buttons by index.
				 if(index==0){
					    findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
						((RadioButton)findViewById(R.id.organization_model)).setChecked(true);
	
				}
				
				 if(index==1){
					 findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
					 contactsRequester.getGroup(self.account);
					 ((RadioButton)findViewById(R.id.group_model)).setChecked(true);
				 }
				
				
				 if(index==2){
					 findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.VISIBLE);
					 contactsRequester.getBlackFriend(self.account);
					 ((RadioButton)findViewById(R.id.friends_model)).setChecked(true);	
				 }
				 setRadioGroup(index);
			}

		@Override
		public void onLoadCompleted(String url) {
			Log.d(Tag, ".....onLoadCompleted..........");
			// The finished URL decides which panel reloads; upper is re-checked after every
			// completion.
			if (urlConstant.FRIEND_BLACKLIST_URL.equals(url)) {
				friendListPanel.loadBlackFriends(this);
			}
			if (urlConstant.GROUP_LIST_URL.equals(url)) {
				groupListPanel.loadGroups(this);
			}
			if (urlConstant.DEPARTMENT_LIST_URL.equals(url)) {
				organizationListPanel.loadOrganizations(self.departmentId);
			}
				showUpper();
		}

		@Override
		public void completed(int count) {
			// Uses the panel's own friend count instead of count to decide whether the no-friends
			// tip shows.
			if (friendListPanel.getFriendCount() == 0) {
				hasnoFriendTips.setVisibility(View.VISIBLE);
			} else {
				hasnoFriendTips.setVisibility(View.GONE);
			}
		}
		@Override
		public void completedGroup(int count) {
			// A count of 0 shows the no-groups tip; any positive count hides it.
			if (count == 0) {
				hasnoGroupTips.setVisibility(View.VISIBLE);
			} else {
				hasnoGroupTips.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void onMylinshiClick() {
			startActivity(new Intent(getActivity(), InviteLSGroupMemberActivity.class));
		}

		@Override
		public void onMyxinjianClick() {
			Intent intent = new Intent(getActivity(),CreateGroupActivity.class);
			startActivity(intent);
		}

		@Override
		public void onMysousuoClick() {
			startActivity(new Intent(getActivity(), GroupFindActivity.class));
		}


		@Override
		public void onmenuclose() {
			// Clears the overlay shown when the popup menu opened.
			HomeActivity.mengban.setVisibility(View.GONE);
			
		}
}
