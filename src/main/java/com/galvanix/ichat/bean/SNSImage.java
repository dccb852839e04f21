/*
 * Unmapped holder for image and thumbnail strings, plus the int fields oh, ow, th and tw.
 */
package com.galvanix.ichat.bean;

import java.io.Serializable;

public class SNSImage implements Serializable {

	private static final long serialVersionUID = 1L;
	public String thumbnail;
	public String image;
	public int oh;
	public int ow;
	public int th;
	public int tw;
}
