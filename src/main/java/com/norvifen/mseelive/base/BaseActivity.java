package com.norvifen.mseelive.base;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.DatabaseHelper;
import com.norvifen.mseelive.http.GetDataHandler;
import com.norvifen.mseelive.utils.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * Base of the app's screens. Subclasses call setContentView (and set what initView needs) before
 * super.onCreate, which registers the screen with the application, sets up the request handler,
 * the database, the image loader and the screen size, builds the action bar (title, back,
 * settingBtn and okTv, which call setActionBarRight), binds the @ViewInject fields and then calls
 * initView().
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected GetDataHandler mGetDataHandler;

    protected DatabaseHelper mDatabaseHelper;

    protected ImageLoader imageLoader;

    /** Options for avatars and icons. */
    protected DisplayImageOptions avatarOptions;

    /** Options for pictures (covers, ads). */
    protected DisplayImageOptions pictureOptions;

    protected int widthPixels;

    protected int heightPixels;

    /** The action bar's right image button; visible unless a screen hides it. */
    protected ImageView settingBtn;

    /** The action bar's right text button; hidden unless a screen shows it. */
    protected TextView okTv;

    private View backBtn;

    private TextView titleTv;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so the application's logout and exit can reach this screen; onDestroy
        // unregisters it.
        MseeLiveApplication.getInstance().addActivity(this);

        // The handler is ready before initView, so requests sent from initView have somewhere to
        // reply.
        mGetDataHandler = new GetDataHandler(this);
        mDatabaseHelper = DatabaseHelper.getInstance(this);
        imageLoader = ImageLoader.getInstance();
        avatarOptions = imageOptions(R.drawable.default_avatar);
        pictureOptions = imageOptions(R.drawable.default_picture);
        // The size is read once per creation; a rotation that recreates the screen reads it again.
        widthPixels = getResources().getDisplayMetrics().widthPixels;
        heightPixels = getResources().getDisplayMetrics().heightPixels;

        // Order matters: the bar fields exist before injectViews, and initView runs only after the
        // views are bound.
        initActionBar();
        injectViews();
        initView();
    }

    static DisplayImageOptions imageOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The custom action bar view. It is built even when the window has no action bar (e.g.
     * FEATURE_NO_TITLE), so settingBtn and okTv are never null. The bar is not shown here: some
     * screens hide it before super.onCreate.
     */
    private void initActionBar() {
        // Inflated without a parent, so the root's layout params are dropped; setCustomView
        // supplies MATCH_PARENT ones instead.
        View bar = LayoutInflater.from(this).inflate(R.layout.actionbar_title, null);
        backBtn = bar.findViewById(R.id.actionbar_back);
        titleTv = (TextView) bar.findViewById(R.id.actionbar_title);
        settingBtn = (ImageView) bar.findViewById(R.id.actionbar_setting);
        okTv = (TextView) bar.findViewById(R.id.actionbar_ok);
        backBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        okTv.setOnClickListener(this);
        settingBtn.setVisibility(View.VISIBLE);
        okTv.setVisibility(View.GONE);
        titleTv.setText(getTitle());

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(bar, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Sets each @ViewInject field of the subclasses to the view with its id; a field with a click
     * gets the screen's onClick as the view's click handler.
     */
    private void injectViews() {
        // Walks from the concrete class up and stops at BaseActivity, so intermediate subclasses
        // are bound too but BaseActivity's own fields aren't. Private fields are included.
        for (Class<?> c = getClass(); c != BaseActivity.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // An id not in the layout leaves the field null instead of throwing.
                View view = findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("can't inject " + field.getName(), e);
                }
                // Only whether click is empty matters; its text is never read.
                if (view != null && !TextUtils.isEmpty(inject.click())) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    /** Called last in onCreate, after the views are bound. */
    public void initView() {
    }

    /** A request answered with errorcode 0. */
    public void getDataForView(Message msg) {
    }

    /** A request answered with another errorcode, or failed (what -1, obj a String). */
    public void getDataError(Message msg) {
    }

    @Override
    public void onClick(View v) {
        // A subclass that overrides onClick must call super, or back and the right buttons stop
        // working.
        if (v == backBtn) {
            finish();
        } else if (v == settingBtn || v == okTv) {
            setActionBarRight();
        }
    }

    /** The action bar's right button (settingBtn or okTv) was clicked. */
    protected void setActionBarRight() {
    }

    public void setTitleName(String title) {
        titleTv.setText(title);
    }

    public void hideSettingBtn() {
        settingBtn.setVisibility(View.GONE);
    }

    public void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void showProgressDialog() {
        showProgressDialog(getString(R.string.foundation_loading));
    }

    public void showProgressDialog(String message) {
        // A dialog isn't shown on a screen that is already going away.
        if (isFinishing()) {
            return;
        }
        // One dialog per screen is reused; its message is replaced even while it is showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Safe to call at any time, also when no dialog is shown or after onDestroy. */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone
            }
        }
    }

    /**
     * The server's errormsg when obj is a reply that has one, else def (obj is a String when the
     * request failed).
     */
    public String getHttpReturnMsg(Object obj, String def) {
        // ListResult has no errormsg, and null isn't a BaseResult, so both give def.
        if (obj instanceof BaseResult) {
            String msg = ((BaseResult<?>) obj).getErrormsg();
            if (!TextUtils.isEmpty(msg)) {
                return msg;
            }
        }
        return def;
    }

    /** Shows the image at url in iv, with the avatar or the picture placeholders. */
    public void displayImage(String url, ImageView iv, boolean isAvatar) {
        imageLoader.displayImage(url, iv, isAvatar ? avatarOptions : pictureOptions);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the screen is destroyed, so the dialog's window doesn't outlive the
        // activity.
        dismissProgressDialog();
        MseeLiveApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
