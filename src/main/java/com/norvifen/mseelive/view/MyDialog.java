/*
 * Builds a centered message dialog with a title, an optional message and OK and No buttons.
 * Callers configure it through the setters before it is shown, because the fields are read once
 * during creation. onCreate sizes the window to three quarters of the screen width, and initView
 * then fills in the texts and listeners. A button without a caller-supplied listener simply
 * cancels the dialog.
 */
package com.norvifen.mseelive.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.utils.Utils;

import org.apache.http.util.TextUtils;

public class MyDialog extends Dialog {
	private Context context;
	private Handler handler;
	private String title;
	private String msg;
	private TextView dialog_my_ok;
	private TextView dialog_my_title;
	private TextView dialog_my_text;
	private TextView dialog_my_no;
	private ImageView dialog_my_line;
	private String noBtnText;
	private String yesBtnText;
	private int titleHeight = 0;
	private boolean isOneBtn = false;

	public final static int DIALOG_OK = 0;

	public MyDialog(Context context, Handler handler, String title, String msg) {
		super(context, R.style.DialogStyle);
		this.context = context;
		this.handler = handler;
		this.title = title;
		this.msg = msg;
	}

	/**
	 * Title height in dp. Zero or less keeps the layout's own height; otherwise initView converts
	 * it with Utils.dip2px.
	 */
	public void setTitleHeight(int dph) {
		this.titleHeight = dph;
	}
	public void setOneBtn(boolean isOneBtn) {
		this.isOneBtn = isOneBtn;
	}

	private View.OnClickListener mOkClickListener;

	/**
	 * This is the listener for the OK button, not for the dialog as a whole. It replaces the
	 * default cancel action and is read only in initView.
	 */
	public void setOnClickListener(View.OnClickListener l) {
		mOkClickListener = l;
	}

	private View.OnClickListener mNoClickListener;

	public void setNoClickListener(View.OnClickListener l) {
		mNoClickListener = l;
	}

	public void setNoText(String no) {
		this.noBtnText = no;
	}

	public void setYesText(String yes) {
		this.yesBtnText = yes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my);
		setCanceledOnTouchOutside(false);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		Window window = this.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();

		// On a 1080-pixel-wide screen the dialog is 810 pixels wide. Integer division truncates,
		// so a 1081-pixel screen also gives 810.
		p.width = dm.widthPixels * 3 / 4;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;

		p.gravity = Gravity.CENTER;
		window.setAttributes(p);

		initView();
	}

	private void initView() {
		dialog_my_title = (TextView) findViewById(R.id.dialog_my_title);
		dialog_my_text = (TextView) findViewById(R.id.dialog_my_text);
		dialog_my_ok = (TextView) findViewById(R.id.dialog_my_ok);
		dialog_my_no = (TextView) findViewById(R.id.dialog_my_no);
		dialog_my_line = (ImageView) findViewById(R.id.dialog_my_line);
		
		// Hides the No button together with the line view, leaving only OK.
		if(isOneBtn){
			dialog_my_line.setVisibility(View.GONE);
			dialog_my_no.setVisibility(View.GONE);
		}

		if (titleHeight > 0) {
			dialog_my_title.getLayoutParams().height = Utils
					.dip2px(titleHeight);
		}
		if (noBtnText != null) {
			dialog_my_no.setText(noBtnText);
		}
		if (yesBtnText != null) {
			dialog_my_ok.setText(yesBtnText);
		}
		dialog_my_title.setText(title);
		// A null or empty message leaves the message view in its layout state.
		if (!TextUtils.isEmpty(msg)) {
			dialog_my_text.setVisibility(View.VISIBLE);
			dialog_my_text.setText(msg);
		}

		// A custom listener replaces the cancel call, so closing the dialog is up to that
		// listener.
		if (mOkClickListener != null) {
			dialog_my_ok.setOnClickListener(mOkClickListener);
		} else {
			dialog_my_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cancel();
				}
			});
		}
		if (mNoClickListener != null) {
			dialog_my_no.setOnClickListener(mNoClickListener);
		} else {
			dialog_my_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cancel();
				}
			});
		}
	}

}
