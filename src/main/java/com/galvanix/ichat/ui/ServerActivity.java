/*
 * Opens the server screen by inflating its layout on the CIM-monitoring fragment activity base,
 * adding no other logic.
 */
package com.galvanix.ichat.ui;

import android.os.Bundle;

import com.galvanix.ichat.R;
import com.galvanix.ichat.ui.base.CIMMonitorFragmentActivity;

public class ServerActivity extends CIMMonitorFragmentActivity
{

	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_activity);
	}

}
