/*
 * Holds one shared progress dialog and its message for the SDK through a lazily created singleton.
 * It also offers two helpers that show an info alert with a localized title and confirm button.
 * showWaitingDialog creates or reuses the dialog, and isWaitingDialogShowing and
 * getWaitingDialogMessage report on it. dismissWaitingDialog closes the dialog and drops the
 * reference, so the next show builds a new one bound to its caller's context.
 */
package com.cyverel.sdk.component;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup.LayoutParams;

import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

public class MultiplexingComponent {
	private static MultiplexingComponent instance = null;
	private ProgressDialog waitingDialog;
	private String message;

	private MultiplexingComponent() {
	}

	public static MultiplexingComponent getInstance() {
		if (instance == null) {
			instance = new MultiplexingComponent();
		}
		return instance;
	}

	public void showWaitingDialog(Context context, String message) {
		// There are three cases. With no dialog yet, one is built on the given context. A showing
		// dialog only gets new text and keeps its original context. A dialog that exists but is
		// hidden is dismissed and rebuilt on the new context. Each new dialog is shown before its
		// message and size are set, and back press or an outside touch cannot cancel it.
		if (waitingDialog == null) {
			waitingDialog = new ProgressDialog(context);
			waitingDialog.show();
			waitingDialog.setMessage(message);
			waitingDialog.setCancelable(false);
			waitingDialog.setCanceledOnTouchOutside(false);
			waitingDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			if (waitingDialog.isShowing()) {
				waitingDialog.setMessage(message);
			} else {
				waitingDialog.dismiss();
				waitingDialog = new ProgressDialog(context);
				waitingDialog.show();
				waitingDialog.setMessage(message);
				waitingDialog.setCancelable(false);
				waitingDialog.setCanceledOnTouchOutside(false);
				waitingDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		}
		// getWaitingDialogMessage returns this cached text while the dialog is showing.
		this.message = message;
	}

	public void setWaitingDialogMessage(String message) {
		// With no dialog the call does nothing, and the cached message is left unchanged.
		if (waitingDialog != null) {
			waitingDialog.setMessage(message);
			this.message = message;
		}
	}

	public Boolean isWaitingDialogShowing() {
		if (waitingDialog != null) {
			return waitingDialog.isShowing();
		} else {
			return false;
		}
	}
	
	/**
	 * Returns null when no dialog exists or it is hidden, even if a message is cached.
	 */
	public String getWaitingDialogMessage(){
		if(isWaitingDialogShowing()){
			return message;
		}else{
			return null;
		}
	}

	public void dismissWaitingDialog() {
		CyveRelLog.i("Lark", "dimiss");
		if (waitingDialog == null) {
			return;
		} else {
			if (waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			// The reference is cleared even when the dialog was hidden, so the next
			// showWaitingDialog takes the create path.
			waitingDialog = null;
		}
	}

	public void alert(Context context, String message) {
		// Title and button text are string resources resolved through WholeVariable.activity,
		// while the dialog itself uses the passed context. A null listener leaves the button only
		// closing the dialog.
		String tipStr = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_tips", WholeVariable.activity, R.string.class));
		String positiveStr = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_positive", WholeVariable.activity, R.string.class));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(tipStr);
		builder.setPositiveButton(positiveStr,null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.show();
	}
	/**
	 * Builds the same alert, but the positive button runs the given listener.
	 */
	public void alert(Context context, String message,DialogInterface.OnClickListener onClickListener) {
		String tipStr = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_tips", WholeVariable.activity, R.string.class));
		String positiveStr = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_positive", WholeVariable.activity, R.string.class));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(tipStr);
		builder.setPositiveButton(positiveStr,onClickListener);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.show();
	}

}
