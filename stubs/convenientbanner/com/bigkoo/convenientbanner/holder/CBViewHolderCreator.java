// Stands in for com.bigkoo.convenientbanner (2.0.x), which can't be had here: only what the app calls.
package com.bigkoo.convenientbanner.holder;

/** 每页新建一个 Holder */
public interface CBViewHolderCreator<H> {
	H createHolder();
}
