/*
 * A list adapter for saved account names whose rows carry two tap targets: the row selects an
 * account and its delete icon removes one. Both send a message to the given Handler with the row's
 * position in arg1, SELECT_ITEM or DELETE_ITEM, and leave changing the list to the handler. Rows
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.cyverel.sdk.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.model.ViewHolder;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.util.ArrayList;

/**
 * 登录页面历史账号下拉列表的适配器
 */
public class UserAdapter extends BaseAdapter {
	/**
	 * Shared with the caller, not copied; after a deletion the caller must call
	 * notifyDataSetChanged, or positions sent later point at shifted names.
	 */
	private ArrayList<String> usernames;
	private Context context;
	private Handler handler;

	public UserAdapter(ArrayList<String> usernames, Context context, Handler handler) {
		this.usernames = usernames;
		this.context = context;
		this.handler = handler;
	}

	public int getCount() {
		return usernames.size();
	}

	public Object getItem(int position) {
		return usernames.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					Resource.getResId("cyverel_select_popupmenu_item", context, R.layout.class), parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(Resource.getResId("cyverel_item_text", context, R.id.class));
			// The delete icon is its own click target, so tapping it sends DELETE_ITEM without
			// also sending SELECT_ITEM.
			holder.imageView = (ImageView) convertView.findViewById(Resource.getResId("cyverel_item_delImage", context, R.id.class));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(usernames.get(position));

		// 选中某一账号
		convertView.setOnClickListener(new View.OnClickListener() {

			// A new listener per bind captures the current position, which stays right when a row
			// view is recycled.
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MessageType.SELECT_ITEM;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		// 删除某一账号
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			// Same position as the row's own listener, so the handler deletes the name shown in
			// that row.
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MessageType.DELETE_ITEM;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
