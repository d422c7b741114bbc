/*
 * Edits one profile text and saves it on the server before handing it back. The mode and starting
 * text come from the intent, and initView fills the box with them. The save button sends the
 * stored user's nickname, sex and signature, with only the edited part replaced. The reply
 * callbacks then either finish with the new text or keep the page open with a message.
 */
package com.norvifen.mseelive.module.edit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.utils.ViewInject;

import org.apache.http.util.TextUtils;

/**
 * Edits the nickname ("isNick" true, extra "nickname") or the signature ("isNick" false, extra
 * "signature"). "保存" saves it on the server through /user/modiinfo and hands the new text back
 * under the same extra name.
 */
public class EditNickOrSignActivity extends BaseActivity {

	/** modiinfo's type: which field the request changes. */
	public static final String TYPE_NICKNAME = "1";
	/**
	 * TYPE_SEX is not sent from this page; EditSexActivity uses it.
	 */
	public static final String TYPE_SEX = "2";
	public static final String TYPE_SIGNATURE = "3";

	@ViewInject(id = R.id.edit_content)
	private EditText edit_content;

	private boolean isNick;
	private String oldValue;
	/**
	 * Kept from the save press, so the success callback returns exactly the text that was sent.
	 */
	private String newValue;
	private MyApi myApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_nick_sign);
		// Both values are read before super.onCreate runs; initView reads them to pick the hint
		// and fill in the old text.
		isNick = getIntent().getBooleanExtra("isNick", true);
		oldValue = getIntent().getStringExtra(isNick ? "nickname" : "signature");
		super.onCreate(savedInstanceState);
		setTitleName(isNick ? "修改昵称" : "个性签名");
		settingBtn.setVisibility(View.GONE);
		okTv.setText("保存");
		okTv.setVisibility(View.VISIBLE);
		myApi = new MyApi(mGetDataHandler);
	}

	@Override
	public void initView() {
		super.initView();
		edit_content.setHint(isNick ? "请输入昵称" : "写点什么介绍自己吧");
		if (oldValue != null) {
			edit_content.setText(oldValue);
			// Puts the cursor after the last char, e.g. at position 3 for "abc", so typing
			// appends.
			edit_content.setSelection(oldValue.length());
		}
	}

	@Override
	protected void setActionBarRight() {
		Utils.closeKeyboard(edit_content);
		newValue = edit_content.getText().toString().trim();
		// Only the nickname must be non-empty after trimming; an empty signature is sent as is,
		// which clears it.
		if (isNick && TextUtils.isEmpty(newValue)) {
			ToastUtils.ToastS("昵称不能为空。");
			return;
		}
		UserInfo user = UserManager.getInstance().getUser();
		String nickname = isNick ? newValue : user.getNickname();
		String signature = isNick ? user.getSignature() : newValue;
		showProgressDialog();
		// Null texts become "" and sex goes as text, e.g. 1 becomes "1".
		myApi.modiinfo(nickname == null ? "" : nickname, user.getSex() + "",
				signature == null ? "" : signature, isNick ? TYPE_NICKNAME : TYPE_SIGNATURE);
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		dismissProgressDialog();
		// Only the reply whose arg1 is 80001 closes the page; the extra key matches the one read
		// in onCreate.
		if (msg.arg1 == 80001) {
			Intent data = new Intent();
			data.putExtra(isNick ? "nickname" : "signature", newValue);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		dismissProgressDialog();
		if (msg.arg1 == 80001) {
			ToastUtils.ToastS(getHttpReturnMsg(msg.obj, "保存失败，请稍后再试。"));
		}
	}
}
