/*
 * A list adapter that shows one question per row and reports taps to a Handler rather than a
 * listener interface. getView reuses rows through a ViewHolder kept in the view's tag and gives
 * each row a click listener carrying its position, which the handler receives as arg1 of a
 * SELECT_ITEM message.
 */
package com.cyverel.sdk.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.model.ViewHolder;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.util.List;

/**
 * 密保问题下拉列表的适配器
 */
public class QuestionAdapter extends BaseAdapter {
	/**
	 * Shared with the caller, not copied; after changing it the caller must call
	 * notifyDataSetChanged so getCount and getView agree with the list.
	 */
	private List<String> questions;
	private Context context;
	private Handler handler;

	public QuestionAdapter(List<String> questions, Context context, Handler handler) {
		this.questions = questions;
		this.context = context;
		this.handler = handler;
	}

	public int getCount() {
		return questions.size();
	}

	public Object getItem(int position) {
		return questions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					Resource.getResId("cyverel_select_popupmenu_item2", context, R.layout.class), parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(Resource.getResId("cyverel_item_text", context, R.id.class));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(questions.get(position));

		// 选中某一问题
		convertView.setOnClickListener(new View.OnClickListener() {

			// A new listener is set on every bind, so a recycled row reports its current position,
			// not the one it was created for.
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MessageType.SELECT_ITEM;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
