/*
 * Lists files and folders for a file chooser: folders show an arrow, and files show their size and
 * a type icon. notifyDataSetChanged first sorts the list in place, folders before files and each
 * group by case-insensitive name. Callers should therefore change the list and then call it to get
 * ordered rows. Row views are reused, but their children are looked up again on each bind.
 */
package com.galvanix.ichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanix.ichat.R;
import com.galvanix.ichat.util.FileTypeIconBuilder;
import com.galvanix.ichat.util.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooseViewAdapter extends BaseAdapter {

	protected Context context;
	protected List<File> list;

	public FileChooseViewAdapter(Context context, List<File> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public File getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting here rather than in the constructor means the initial list keeps the caller's
		// order until the first notify.
		Collections.sort(list, new FileAscComparator());
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int index, View v, ViewGroup parent) {

		File target = getItem(index);
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_filechoose,null);
		}
		TextView name = (TextView) v.findViewById(R.id.fileName);
		name.setText(target.getName());
		// Each branch resets the arrow, size and icon, since a reused row may have shown the other
		// kind of entry.
		if (target.isDirectory()) {
			v.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
			v.findViewById(R.id.fileSize).setVisibility(View.GONE);
			((ImageView) v.findViewById(R.id.fileIcon)).setImageResource(R.drawable.file_icon_folder);
		} else {
			v.findViewById(R.id.fileSize).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.fileSize)).setText(FileUtil.getSizeName(target.length()));
			v.findViewById(R.id.arrow).setVisibility(View.GONE);
			((ImageView) v.findViewById(R.id.fileIcon)).setImageResource(FileTypeIconBuilder.create(context).getFileIcon(target.getName(), false));
		}

		return v;
	}

	/**
	 * Orders directories before files and compares names ignoring case within each group. For
	 * example, folder "b" against file "A.txt" gives -1, so the folder comes first, while files
	 * "a" and "B" compare by name and "a" comes first.
	 */
	public static class FileAscComparator implements Comparator<File> {

		@Override
		public int compare(File left, File right) {

			if (left.isDirectory() && right.isDirectory()) {
				return left.getName().compareToIgnoreCase(right.getName());
			}
			if (left.isFile() && right.isFile()) {
				return left.getName().compareToIgnoreCase(right.getName());
			}

			if (left.isDirectory() && right.isFile()) {
				return -1;
			}
			if (left.isFile() && right.isDirectory()) {
				return 1;
			}

			// Reached when either entry is neither a directory nor a file, such as a path that no
			// longer exists, because File reports false for both checks.
			return 0;
		}
	}
}
