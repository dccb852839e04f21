/*
 * Lists a mixed sequence of users and departments, where each UserAndDepartment entry's isuser
 * flag decides how it is drawn. Every getView call inflates a new item_contact_organization view,
 * so no holder or recycling is involved and each row starts from layout defaults. User rows show
 * name and account and are shaded by comparison with the user captured from Global.getCurrentUser.
 * Department rows show the department name, shaded by their flag.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.app.Global;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.bean.UserAndDepartment;
import com.galvanix.ichat.component.WebImageView;

import java.util.List;

public class OrganizationListViewAdapter extends BaseAdapter {
	private static String Tag = OrganizationListViewAdapter.class
			.getSimpleName();
	protected Context context;
	protected List<UserAndDepartment> list;
	User self;

	public OrganizationListViewAdapter(Context context,
			List<UserAndDepartment> userList) {
		this.context = context;
		this.list = userList;

		// Captured once here, so rows are compared against whoever was current when the adapter
		// was built.
		self = Global.getCurrentUser();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserAndDepartment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserAndDepartment organization = list.get(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_contact_organization, null);

		TextView organizationName = (TextView) view
				.findViewById(R.id.organizationname);
		TextView detailed = (TextView) view.findViewById(R.id.detailed);

		// A null entry returns the freshly inflated layout unchanged.
		if (organization != null) {
			if (organization.isuser) {
				organizationName.setText(organization.name);
				detailed.setVisibility(View.VISIBLE);
				detailed.setText("(" + organization.account + ")");

				if (organization.account.equals(self.account)) {
					view.setBackgroundResource(R.color.gray);
				}

				// Applied after the account check, so when both hold, the blackfriend color
				// replaces the gray.
				if (organization.isblack) {
					view.setBackgroundResource(R.color.blackfriend);
				}
				((WebImageView)view.findViewById(R.id.organizationIcon)).setBackgroundResource(R.drawable.icon_head_default);
				// The default head is set as background first, so it stays when icon is null. A
				// non-null icon path is expanded through Constant.BuildIconUrl and loaded, with
				// the same drawable as fallback.
				if (organization.icon != null) {
					((WebImageView)view.findViewById(R.id.organizationIcon)).
							load(Constant.BuildIconUrl.geIconUrl(organization.icon),R.drawable.icon_head_default);
				}

			} else {
				detailed.setVisibility(View.GONE);
				organizationName.setText(organization.departmentName);

				if (organization.flag) {
					view.setBackgroundResource(R.color.gray);
				}
				((WebImageView)view.findViewById(R.id.organizationIcon))
						.setBackgroundResource(R.drawable.organizationhead_normal);
				// Same pattern for departments, with organizationhead_normal as both background
				// and load fallback.
				if (organization.icon != null) {
					((WebImageView)view.findViewById(R.id.organizationIcon)).
							load(Constant.BuildIconUrl.geIconUrl(organization.icon),R.drawable.organizationhead_normal);
				}
			}
		}

		return view;
	}

}
