// Stands in for com.bigkoo.convenientbanner (2.0.x), which can't be had here: only what the app calls.
package com.bigkoo.convenientbanner.listener;

/** 点击某一页 */
public interface OnItemClickListener {
	void onItemClick(int position);
}
