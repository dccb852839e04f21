// Stands in for com.bigkoo.convenientbanner (2.0.x), which can't be had here: only what the app calls.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** 一页的视图：先创建，再按位置填数据 */
public interface Holder<T> {
	View createView(Context context);

	void UpdateUI(Context context, int position, T data);
}
