/*
 * Presents a bottom popup of share targets and reports the chosen one to a listener. The
 * constructor inflates the layout, builds the PopupWindow and wires each target and the cancel
 * view to onClick. onClick maps the clicked view id to a share platform constant. Picking a
 * platform dismisses the popup and then calls the listener with the Share operation, while cancel
 * only dismisses.
 */
package com.norvifen.mseelive.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog implements View.OnClickListener {
    protected static final String TAG = ShareDialog.class.getSimpleName();

    private View contentView;
    private Context mContext;
    private OnclickOperListener mListener;
    private PopupWindow mShareDialog;
    private TextView mTitle;


    public ShareDialog(Context context, OnclickOperListener listener) {
        mContext = context;
        mListener = listener;

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        // The popup is full width with its height wrapped to the content, so it spans the screen
        // edge it is shown at.
        mShareDialog = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mShareDialog.setBackgroundDrawable(new BitmapDrawable());
        mShareDialog.setFocusable(false);
        // With focus and outside touches turned off, tapping outside does not close the popup. It
        // stays open until a button or dismiss() closes it.
        mShareDialog.setOutsideTouchable(false);
        mShareDialog.setAnimationStyle(R.style.PopupAnimation);

        mTitle = (TextView)contentView.findViewById(R.id.popup_share_title);
        mTitle.setText("分享");

        initView();
    }

    private void initView() {
        contentView.findViewById(R.id.popup_share_platform_sina).setOnClickListener(this);
        contentView.findViewById(R.id.popup_share_platform_weixin).setOnClickListener(this);
        contentView.findViewById(R.id.popup_share_platform_wxmoments).setOnClickListener(this);
        contentView.findViewById(R.id.popup_share_platform_qq).setOnClickListener(this);
        contentView.findViewById(R.id.popup_share_platform_qqzone).setOnClickListener(this);
        contentView.findViewById(R.id.popup_share_cancel).setOnClickListener(this);
    }

    /**
     * Because the popup is dismissed first, the listener runs after it has closed. With a null
     * listener the popup just closes.
     */
    private void onclickOper(SHARE_MEDIA platform) {
        mShareDialog.dismiss();
        if (mListener != null) mListener.onclickOper(OnclickOperListener.OperType.Share, platform);
    }

    /**
     * The isShowing check makes repeated calls do nothing. v only supplies the window to attach
     * to, and the popup sits at the bottom with no offset.
     */
    public void show(View v) {
        if (null != mShareDialog && !mShareDialog.isShowing()) {
            mShareDialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.popup_share_platform_sina:
                onclickOper(SHARE_MEDIA.SINA);
                break;
            case R.id.popup_share_platform_weixin:
                onclickOper(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.popup_share_platform_wxmoments:
                onclickOper(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.popup_share_platform_qq:
                onclickOper(SHARE_MEDIA.QQ);
                break;
            case R.id.popup_share_platform_qqzone:
                onclickOper(SHARE_MEDIA.QZONE);
                break;
            // Cancel dismisses the popup without notifying the listener.
            case R.id.popup_share_cancel:
                mShareDialog.dismiss();
                break;
        }
    }
}
