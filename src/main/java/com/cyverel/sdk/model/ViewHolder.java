/*
 * Groups one ImageView and one TextView as public fields for a list row.
 */
package com.cyverel.sdk.model;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView 辅助控件
 */
public class ViewHolder {
	public ImageView imageView;
	public TextView textView;
}
