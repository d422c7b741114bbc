/*
 * Shows a confirmation dialog with a title and one or two buttons, and reports which button was
 * pressed to a listener. The constructor only stores the texts and the button mode. onCreate
 * applies them to the views, so they are fixed before the dialog is first shown. Button clicks go
 * through oper, which passes the button type and a null payload.
 */
package com.norvifen.mseelive.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.stream.adapter.OnclickOperListener;

public class DialogOkCancel extends Dialog {
    private Context mContext;
    private OnclickOperListener mListener;

    private TextView mTitle;
    private View mRoot;
    private Button mLeft, mRight;
    private View mDivider;
    private String title, left, right;
    private boolean onlyOneBtn;

    public DialogOkCancel(Context context, boolean onlyOneBtn, String title, String left, String right) {
        super(context, R.style.dialog);
        mContext = context;
        this.onlyOneBtn = onlyOneBtn;
        this.title = title;
        this.left = left;
        this.right = right;
    }

    public void setOnclickOperListener(OnclickOperListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_type_ok_cancel);
        this.setCanceledOnTouchOutside(false);

        mTitle = (TextView) findViewById(R.id.dialog_type_ok_cancel_title);
        mLeft = (Button) findViewById(R.id.dialog_type_ok_cancel_leftbtn);
        mRight = (Button) findViewById(R.id.dialog_type_ok_cancel_rightbtn);
        mDivider = findViewById(R.id.dialog_type_ok_cancel_divider);

        // In one-button mode only the right button stays visible, so a single-button dialog
        // reports RightBtnClick.
        if (onlyOneBtn) {
            mDivider.setVisibility(View.GONE);
            mLeft.setVisibility(View.GONE);
        }
        // A null or empty text leaves whatever the layout defines for that view.
        if (!TextUtils.isEmpty(title)) mTitle.setText(title);
        if (!TextUtils.isEmpty(left)) mLeft.setText(left);
        if (!TextUtils.isEmpty(right)) mRight.setText(right);

        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                oper(OnclickOperListener.OperType.LeftBtnClick);
            }
        });

        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                oper(OnclickOperListener.OperType.RightBtnClick);
            }
        });
    }

    /**
     * Clicks before a listener is set are dropped. Nothing here dismisses the dialog, so the
     * listener must close it if that is wanted.
     */
    private void oper(OnclickOperListener.OperType type) {
        if (mListener != null) {
            mListener.onclickOper(type, null);
        }
    }
}
