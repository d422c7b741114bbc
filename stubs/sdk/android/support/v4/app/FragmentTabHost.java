// Stands for android.support.v4.app.FragmentTabHost, missing from the served support-v4 r7 jar; a small working replacement written from HomeActivity's calls.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabHost whose tabs are fragments. Each tab's fragment is made on first selection and added to
 * the container tagged with the tab's tag; switching tabs detaches the old one and attaches the new
 * one, so fragments keep their state (and views they cache) while hidden.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private static class Tab {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        Tab(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    private final List<Tab> mTabs = new ArrayList<Tab>();
    private Context mContext;
    private FragmentManager mManager;
    private int mContainerId;
    /**
     * The current tab is not kept in saved instance state here, unlike the support library, which
     * restores it after re-creation.
     */
    private Tab mCurrent;
    private TabHost.OnTabChangeListener mUserListener;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Finds @android:id/tabs and @android:id/tabcontent; fragments go into containerId. */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mManager = manager;
        mContainerId = containerId;
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        mUserListener = l;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        final Context context = mContext;
        // The fragment is the tab's real content; TabHost itself only gets an empty view.
        tabSpec.setContent(new TabHost.TabContentFactory() {
            public View createTabContent(String tag) {
                View v = new View(context);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        Tab tab = new Tab(tabSpec.getTag(), clss, args);
        // After the activity is re-created the manager has already restored the tab's fragment:
        // reuse it, detached until its tab is selected.
        tab.fragment = mManager.findFragmentByTag(tab.tag);
        if (tab.fragment != null && !tab.fragment.isDetached()) {
            mManager.beginTransaction().detach(tab.fragment).commit();
        }
        mTabs.add(tab);
        // On a device TabHost makes the first tab added current here (calling onTabChanged);
        // Robolectric's TabHost does not, so the first tab is shown below then.
        addTab(tabSpec);
        if (mCurrent == null) {
            switchTo(getCurrentTabTag());
        }
    }

    public void onTabChanged(String tabId) {
        switchTo(tabId);
        if (mUserListener != null) {
            mUserListener.onTabChanged(tabId);
        }
    }

    private void switchTo(String tabId) {
        Tab next = null;
        for (Tab t : mTabs) {
            if (t.tag.equals(tabId)) {
                next = t;
            }
        }
        // A tag with no tab is ignored here, while the support library throws
        // IllegalStateException for it.
        if (next != null && next != mCurrent) {
            FragmentTransaction ft = mManager.beginTransaction();
            if (mCurrent != null && mCurrent.fragment != null) {
                ft.detach(mCurrent.fragment);
            }
            if (next.fragment == null) {
                next.fragment = Fragment.instantiate(mContext, next.clss.getName(), next.args);
                ft.add(mContainerId, next.fragment, next.tag);
            } else {
                ft.attach(next.fragment);
            }
            ft.commit();
            mCurrent = next;
        }
    }
}
