/*
 * Lets the viewer pick a gift from a paged grid and a quantity from seven options, then posts each
 * send to the caller's Handler as a WHAT_SEND_PRESENT message. The constructor builds the popup,
 * the quantity row and one GridView page per eight gifts. Grid taps, quantity taps and the send
 * button go through select, setNumType and send, which share mSelected, mNumType and the combo
 * state. After each send, mLianHandler ticks every 100 ms for about three seconds, relabelling the
 * send button and refreshing the coin balance. Another send in that window raises lian_count,
 * while changing gift or quantity, or the window running out, resets it through stopLian.
 */
package com.norvifen.mseelive.module.stream.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.stream.adapter.StreamPagerAdapter;
import com.norvifen.mseelive.module.stream.entity.Present;
import com.norvifen.mseelive.module.stream.websocket.message.WSPresent;
import com.norvifen.mseelive.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 送礼物弹窗: 礼物分页(每页 8 个), 数量(1/10/21/66/188/521/1314), 美币余额, 发送。
 * 发送时给 handler 发 what=10000, obj=Present, data={present_num, lian_count, num_type}。
 * 发送后 LIAN_TIME 内再点发送为连击(同一礼物同一数量, lian_count 递增), 这期间 isLian 为 true,
 * 直播间再次打开礼物时沿用本弹窗
 */
public class GivePresentPopup implements View.OnClickListener {

    /**
     * Message code the caller's Handler must check for; the gift travels in obj and the counts in
     * the message's Bundle.
     */
    public static final int WHAT_SEND_PRESENT = 10000;

    /** 连击中 **/
    public static boolean isLian = false;

    /** 连击等待时间(毫秒) **/
    private static final int LIAN_TIME = 3000;

    /**
     * Countdown step in milliseconds: with LIAN_TIME of 3000 the button shows 30, 29, … 1, and the
     * combo ends on the 31st tick.
     */
    private static final int LIAN_TICK = 100;

    /**
     * Gifts per grid page; with nine gifts this makes two pages, the second holding only the last
     * gift.
     */
    private static final int PAGE_SIZE = 8;

    /** 礼物目录: id, 名称, 价格(美币) **/
    private static final Present[] PRESENTS = {
            new Present(1, "玫瑰", 1),
            new Present(2, "啤酒", 2),
            new Present(3, "棒棒糖", 5),
            new Present(4, "香吻", 10),
            new Present(5, "钻戒", 50),
            new Present(6, "跑车", 100),
            new Present(7, "游艇", 500),
            new Present(8, "城堡", 1000),
            new Present(9, "火箭", 2000),
    };

    /**
     * Drawables matched to PRESENTS by index, so both arrays must keep the same order and length.
     */
    private static final int[] ICONS = {
            R.drawable.gift_rose, R.drawable.gift_beer, R.drawable.gift_lollipop,
            R.drawable.gift_kiss, R.drawable.gift_ring, R.drawable.gift_car,
            R.drawable.gift_yacht, R.drawable.gift_castle, R.drawable.gift_rocket,
    };

    /**
     * 礼物 id 对应的本地图片, 没有则为 0
     */
    public static int getPresentIconRes(int giftId) {
        // Linear search by id; the index found in PRESENTS picks the icon from the parallel ICONS
        // array, e.g. id 5 sits at index 4 and returns the ring drawable.
        for (int i = 0; i < PRESENTS.length; i++) {
            if (PRESENTS[i].getGiftId() == giftId) {
                return ICONS[i];
            }
        }
        // An unknown id gives 0 rather than an exception, so callers must treat 0 as no icon.
        return 0;
    }

    private Context mContext;

    private Handler mHandler;

    private PopupWindow mPopup;

    private TextView tvCoins;

    private TextView tvNum;

    private TextView tvSend;

    private LinearLayout llNums;

    /**
     * One indicator dot per grid page, in page order, so selectDot can index them by pager
     * position.
     */
    private final List<ImageView> mDots = new ArrayList<ImageView>();

    /**
     * Every page's adapter, kept so a selection change can redraw all pages and clear a highlight
     * left on another page.
     */
    private final List<GiftAdapter> mPageAdapters = new ArrayList<GiftAdapter>();

    /**
     * Chosen gift, compared by reference against PRESENTS entries; it stays null until the user
     * taps one, and send refuses to post while it is null.
     */
    private Present mSelected;

    /**
     * Quantity option index 0..6 passed to WSPresent.getGiftNumByType; 0 is the option active
     * after construction.
     */
    private int mNumType = 0;

    /**
     * Combo counter sent as lian_count: 1 on a fresh send, then 2, 3, … for each send inside the
     * countdown window.
     */
    private int mLianCount = 0;

    /**
     * Milliseconds left in the combo window, lowered by LIAN_TICK on each tick of mLianHandler.
     */
    private int mLianLeft = 0;

    /**
     * Field initializers, including mLianHandler, run before this body, so stopLian is usable from
     * the calls made here.
     */
    public GivePresentPopup(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_live_give_gift, null);
        mPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(0));
        mPopup.setFocusable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(R.style.PopupAnimation);

        tvCoins = (TextView) contentView.findViewById(R.id.popup_givegift_coins);
        tvNum = (TextView) contentView.findViewById(R.id.popup_givegift_num);
        tvSend = (TextView) contentView.findViewById(R.id.popup_givegift_send);
        llNums = (LinearLayout) contentView.findViewById(R.id.popup_givegift_ll_nums);
        tvNum.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        initNums();
        initPages((ViewPager) contentView.findViewById(R.id.popup_givegift_pager),
                (LinearLayout) contentView.findViewById(R.id.popup_givegift_ll_dot));
        // mNumType already starts at 0, so this only writes the initial quantity label and leaves
        // the combo state alone.
        setNumType(0);
    }

    private void initPages(ViewPager pager, LinearLayout llDot) {
        List<View> pages = new ArrayList<View>();
        // Steps from = 0, 8, … across the catalogue; each pass makes one page and one dot, and the
        // inner loop clips the last page to the gifts that remain.
        for (int from = 0; from < PRESENTS.length; from += PAGE_SIZE) {
            List<Present> list = new ArrayList<Present>();
            for (int i = from; i < Math.min(from + PAGE_SIZE, PRESENTS.length); i++) {
                list.add(PRESENTS[i]);
            }
            GridView grid = (GridView) LayoutInflater.from(mContext).inflate(R.layout.item_live_gift_page, null);
            // Final so the click listener below resolves positions against this page's own list,
            // not the whole catalogue.
            final GiftAdapter adapter = new GiftAdapter(list);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    select((Present) adapter.getItem(position));
                }
            });
            mPageAdapters.add(adapter);
            pages.add(grid);

            // Dots start unselected; selectDot(0) after the loop marks the first one.
            ImageView dot = new ImageView(mContext);
            dot.setBackgroundResource(R.drawable.popup_givegift_point_unselected);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(dp(8), dp(8));
            llp.leftMargin = dp(5);
            llDot.addView(dot, llp);
            mDots.add(dot);
        }
        pager.setAdapter(new StreamPagerAdapter(pages));
        // Keeps the dot row in step with swipes.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        selectDot(0);
    }

    private void selectDot(int position) {
        // Resets every dot and marks only the one at position, so exactly one dot is lit for any
        // valid page.
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setBackgroundResource(i == position ? R.drawable.popup_givegift_point_selected
                    : R.drawable.popup_givegift_point_unselected);
        }
    }

    /** 数量选项 **/
    private void initNums() {
        for (int type = 0; type <= 6; type++) {
            // Inflated against llNums with attachToRoot false so the item gets that parent's
            // layout params, then added explicitly below.
            TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_live_gift_num, llNums, false);
            tv.setText(String.valueOf(WSPresent.getGiftNumByType(type)));
            // Copy of the loop variable so each listener keeps its own type.
            final int numType = type;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNumType(numType);
                    // Picking a quantity also closes the option row that the quantity label
                    // opened.
                    llNums.setVisibility(View.GONE);
                }
            });
            llNums.addView(tv);
        }
    }

    private void setNumType(int numType) {
        // A different quantity ends any running combo, so a combo never mixes quantities; choosing
        // the same one again keeps it going.
        if (numType != mNumType) {
            stopLian();
        }
        mNumType = numType;
        tvNum.setText("x" + WSPresent.getGiftNumByType(numType));
    }

    private void select(Present present) {
        // Reference comparison: tapping the gift already selected keeps the combo, and a different
        // gift ends it.
        if (mSelected != present) {
            stopLian();
        }
        mSelected = present;
        // Every page redraws because the old selection may sit on a page other than the one
        // tapped.
        for (GiftAdapter adapter : mPageAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateCoins() {
        UserInfo user = UserManager.getInstance().getUser();
        // A missing user shows 0, and a negative balance is clamped to 0.
        int coins = user == null ? 0 : Math.max(0, user.getNumCoins());
        tvCoins.setText("美币 " + coins);
    }

    public void show(View anchor) {
        // The balance is refreshed on every call, even when the popup is already showing.
        updateCoins();
        if (!mPopup.isShowing()) {
            mPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popup_givegift_num) {
            llNums.setVisibility(llNums.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.popup_givegift_send) {
            send();
        }
    }

    private void send() {
        // Without a gift nothing is posted and the combo state is left as it was.
        if (mSelected == null) {
            ToastUtils.ToastS("请选择礼物");
            return;
        }
        // Inside the window the count grows (three quick sends give 1, 2, 3); outside it the count
        // restarts at 1.
        mLianCount = isLian ? mLianCount + 1 : 1;
        // The Present instance held in PRESENTS is what the handler receives in msg.obj.
        Message msg = mHandler.obtainMessage(WHAT_SEND_PRESENT, mSelected);
        Bundle data = new Bundle();
        data.putInt("present_num", WSPresent.getGiftNumByType(mNumType));
        data.putInt("lian_count", mLianCount);
        // Both the resolved count and its type index are sent, so the receiver can use either.
        data.putInt("num_type", mNumType);
        msg.setData(data);
        mHandler.sendMessage(msg);
        // Each send restarts the three-second window, so a combo lasts as long as sends keep
        // arriving within it.
        startLian();
    }

    /** 开始(或重新开始)连击倒计时 **/
    private void startLian() {
        isLian = true;
        mLianLeft = LIAN_TIME;
        // Drops any pending tick first so only one countdown chain runs; otherwise each send would
        // add a chain and the window would shrink.
        mLianHandler.removeMessages(0);
        // The first tick runs at once, so the button is relabelled straight after sending.
        mLianHandler.sendEmptyMessage(0);
    }

    private void stopLian() {
        // Cancelling pending ticks stops the countdown from relabelling the button after the
        // reset.
        mLianHandler.removeMessages(0);
        isLian = false;
        mLianCount = 0;
        tvSend.setText(R.string.live_gift_send);
    }

    /**
     * Tick loop for the combo window: each message either ends the combo or shows the time left in
     * 100 ms units and schedules the next tick LIAN_TICK later.
     */
    @SuppressLint("HandlerLeak")
    private Handler mLianHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reached on the tick after the one that showed 1 (mLianLeft 100 → 0), about 3 s after
            // the last send.
            if (mLianLeft <= 0) {
                stopLian();
                return;
            }
            tvSend.setText("连送 " + (mLianLeft / LIAN_TICK));
            // 美币余额随送礼结果更新
            updateCoins();
            // 3000 → 2900 → … → 0 over 30 ticks.
            mLianLeft -= LIAN_TICK;
            sendEmptyMessageDelayed(0, LIAN_TICK);
        }
    };

    private int dp(int dp) {
        // Rounds to the nearest pixel: at density 1.5, dp(8) = 8 × 1.5 + 0.5 = 12.5, truncated to
        // 12.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Adapter for one grid page; it reads the outer mSelected, so notifyDataSetChanged is all a
     * selection change needs.
     */
    private class GiftAdapter extends BaseAdapter {

        private final List<Present> mList;

        GiftAdapter(List<Present> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and every field below is reset so nothing from an earlier
            // gift survives.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_gift, parent, false);
            }
            Present present = mList.get(position);
            ((ImageView) convertView.findViewById(R.id.item_gift_icon)).setImageResource(getPresentIconRes(present.getGiftId()));
            ((TextView) convertView.findViewById(R.id.item_gift_name)).setText(present.getName());
            ((TextView) convertView.findViewById(R.id.item_gift_price)).setText(present.getPrice() + "美币");
            // Both the selected state and the background are set on every bind, which clears the
            // highlight on a recycled cell.
            convertView.setSelected(present == mSelected);
            convertView.setBackgroundResource(present == mSelected ? R.color.stream_gift_selected : android.R.color.transparent);
            return convertView;
        }
    }
}
