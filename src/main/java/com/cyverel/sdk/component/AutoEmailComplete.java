/*
 * An email field whose suggestions are built from the typed text rather than from a fixed list.
 * Its private adapter's filter splits the text at the first '@', keeps the part before it and
 * pairs it with each known suffix that starts with the part after it; publishResults swaps in the
 * new list and getView shows one suggestion per row.
 */
package com.cyverel.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框，输入时用@前的内容加上常用邮箱后缀作为候选项
 */
public class AutoEmailComplete extends AutoCompleteTextView {
	/**
	 * Suggestions appear in this order; a typed domain matches as a prefix, so "g" offers only
	 * gmail.com.
	 */
	private static final String[] emailSuffixes = new String[] { "gmail.com", "yahoo.com", "hotmail.com",
			"outlook.com", "icloud.com", "163.com", "126.com", "qq.com" };

	public AutoEmailComplete(Context context) {
		super(context);
		init(context);
	}

	public AutoEmailComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setAdapter(new EmailAdapter(context));
		// Filtering starts from the first typed character.
		setThreshold(1);
	}

	/**
	 * 候选邮箱列表
	 */
	private class EmailAdapter extends BaseAdapter implements Filterable {
		private Context context;
		/**
		 * Replaced as a whole in publishResults, never edited in place.
		 */
		private List<String> emails = new ArrayList<String>();

		public EmailAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return emails.size();
		}

		public Object getItem(int position) {
			return emails.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused; the text view is looked up on each call.
				convertView = LayoutInflater.from(context).inflate(
						Resource.getResId("cyverel_list_item_autocomplete", context, R.layout.class), parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(Resource.getResId("simple_item_0", context, R.id.class));
			textView.setText(emails.get(position));
			return convertView;
		}

		public Filter getFilter() {
			return new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> list = new ArrayList<String>();
					if (constraint != null) {
						String text = constraint.toString();
						int index = text.indexOf('@');
						// A second '@' stays in the domain, which then matches no suffix.
						String name = index == -1 ? text : text.substring(0, index);
						String domain = index == -1 ? "" : text.substring(index + 1).toLowerCase();
						// 已输入的后缀只保留匹配的，完全相同时不再提示
						if (name.length() > 0) {
							for (String suffix : emailSuffixes) {
								if (suffix.startsWith(domain) && !suffix.equals(domain)) {
									list.add(name + "@" + suffix);
								}
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				// Runs on the main thread after filtering; an empty list invalidates the data so
				// no stale rows stay shown.
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					emails = (List<String>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
	}
}
