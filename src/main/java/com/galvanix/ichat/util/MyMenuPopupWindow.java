/*
 * Shows a popup of three text menu items and reports each choice to one optional listener.
 * initViews looks up the three items and initEvents makes this window their click handler, so
 * initViews must run before initEvents. A click calls the matching listener method and then closes
 * the popup. dismiss is overridden to tell the listener about every close before the base class
 * hides the window.
 */
package com.galvanix.ichat.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvanix.ichat.R;

public class MyMenuPopupWindow extends BasePopupWindow implements View.OnClickListener{
	private TextView menu1,menu2,menu3;

	private onPopupMenuItemClickListener mOnPopupMenuItemClickListener;

	View view;

	public MyMenuPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_windown_menu, null), width, height);
	}

	@Override
	public void initViews() {
		menu1 = (TextView) findViewById(R.id.menu1);
		menu2 = (TextView) findViewById(R.id.menu2);
		menu3 = (TextView) findViewById(R.id.menu3);
	}

	public void init() {
	}

	@Override
	public void initEvents() {
		menu1.setOnClickListener(this);
		menu2.setOnClickListener(this);
		menu3.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu1:
			if(mOnPopupMenuItemClickListener!=null){
				mOnPopupMenuItemClickListener.onMylinshiClick();
			}
			break;
		// menu2 calls onMyxinjianClick and menu3 calls onMysousuoClick, which is not the order in
		// which the interface declares them.
		case R.id.menu2:
			if(mOnPopupMenuItemClickListener!=null){
				mOnPopupMenuItemClickListener.onMyxinjianClick();
			}
			break;
		case R.id.menu3:
			if(mOnPopupMenuItemClickListener!=null){
				mOnPopupMenuItemClickListener.onMysousuoClick();
			}
			break;

		default:
			break;
		}
		// Any click closes the menu, even one with an unknown id. The listener hears the item
		// callback first and onmenuclose second.
		dismiss();
	}

	public interface onPopupMenuItemClickListener{
		void onMylinshiClick();
		void onMysousuoClick();
		void onMyxinjianClick();
		void onmenuclose(); //菜单关闭
		}

	public void setOnPopupMenuItemClickListener(onPopupMenuItemClickListener mOnPopupMenuItemClickListener){
		this.mOnPopupMenuItemClickListener=mOnPopupMenuItemClickListener;
	}

	@Override
	public void dismiss(){
		// The listener is optional; when it is set, every dismiss made through this class fires
		// onmenuclose.
		if(mOnPopupMenuItemClickListener!=null){
			mOnPopupMenuItemClickListener.onmenuclose();
		}
		super.dismiss();
	}

}
