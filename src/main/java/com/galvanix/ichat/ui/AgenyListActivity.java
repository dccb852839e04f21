package com.galvanix.ichat.ui;

import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.bean.AgencyTwo;
import com.galvanix.ichat.ui.base.CommonBaseActivity;

/**
 * 全部待办来源，点一行打开该来源的页面
 */
public class AgenyListActivity extends CommonBaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ageny_list);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.daibanshixiang);
		setBack((LinearLayout) findViewById(R.id.title_back));

		LinearLayout rows = (LinearLayout) findViewById(R.id.agency_list);
		for (final AgencyTwo agency : (List<AgencyTwo>) getIntent().getSerializableExtra("list")) {
			View row = getLayoutInflater().inflate(R.layout.home_linear_daiban_item, rows, false);
			((TextView) row.findViewById(R.id.fromdata)).setText(agency.getFromdata());
			((TextView) row.findViewById(R.id.title)).setText(agency.getTitle());
			((TextView) row.findViewById(R.id.context)).setText(agency.getContext());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AgenyListActivity.this, AgencyViewTwoActivity.class);
					intent.putExtra("fromdata", agency.getFromdata());
					intent.putExtra("url", agency.getDataurl());
					startActivity(intent);
				}
			});
			rows.addView(row);
		}
	}
}
