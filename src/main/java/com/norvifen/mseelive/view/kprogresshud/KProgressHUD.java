package com.norvifen.mseelive.view.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norvifen.mseelive.R;

/**
 * A small modal progress dialog: a spinning ProgressBar over an optional label. Back closes it,
 * a touch outside does not.
 */
public class KProgressHUD extends Dialog {

    private final TextView label;

    public KProgressHUD(Context context) {
        super(context, R.style.foundation_progress_dialog);
        setContentView(R.layout.kprogresshud_hud);
        label = (TextView) findViewById(R.id.kprogresshud_label);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }
}
