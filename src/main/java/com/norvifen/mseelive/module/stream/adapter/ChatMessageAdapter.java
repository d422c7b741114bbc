/*
 * Turns each IMMessage into a Line (user id, level, name, content, colour, trailing icon) in
 * getLine, then builds a styled CharSequence from that Line for the row's TextView. Event rows
 * read their user data straight from the WebSocket body. A text message carries only a sender id,
 * so getProfile looks it up in mProfiles and fires one request for each unknown id.
 * mProfileHandler stores the reply and calls notifyDataSetChanged, and the rows rebuild with name
 * and level. Until the reply arrives, a text row shows the raw sender id and no level badge.
 */
package com.norvifen.mseelive.module.stream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.http.StatusCode;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.stream.entity.IMMessage;
import com.norvifen.mseelive.module.stream.websocket.WSSystem;
import com.norvifen.mseelive.module.stream.websocket.message.BaseWSBody;
import com.norvifen.mseelive.module.stream.websocket.message.BaseWSListBody;
import com.norvifen.mseelive.module.stream.websocket.message.WSBlackMember;
import com.norvifen.mseelive.module.stream.websocket.message.WSClickLight;
import com.norvifen.mseelive.module.stream.websocket.message.WSMember;
import com.norvifen.mseelive.module.stream.websocket.message.WSMessage;
import com.norvifen.mseelive.module.stream.websocket.message.WSPresent;
import com.norvifen.mseelive.utils.LevelUtil;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 直播间消息列表: 按 IMMessage.Type 显示一行 "等级 昵称 内容"。
 * 点击带用户的一行, 把该用户的 uuid 交给 OnclickOperListener。
 * 文字消息只带发送者 id, 昵称与等级向服务端(80000)取一次后缓存
 */
public class ChatMessageAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, not copied; getCount and getView always read the current list.
     */
    private List<IMMessage> mMessages;

    private OnclickOperListener mListener;

    /** 文字消息发送者的资料 **/
    private final Map<String, UserInfo> mProfiles = new HashMap<String, UserInfo>();

    /**
     * Uuids already requested, whether or not an answer came; a failed request is never retried
     * for that uuid.
     */
    private final Set<String> mRequested = new HashSet<String>();

    /**
     * Created without a handler; profile replies go to mProfileHandler, passed with each call.
     */
    private MyApi mMyApi = new MyApi();

    public ChatMessageAdapter(Context context, List<IMMessage> messages) {
        mContext = context;
        mMessages = messages;
        // Seeding with the current user lets their own messages show name and level without a
        // request.
        UserInfo self = UserManager.getInstance().getUser();
        if (self != null && self.getUuid() != null) {
            mProfiles.put(self.getUuid(), self);
        }
    }

    public void setOnclickOperListener(OnclickOperListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; the text and click listener are reset on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_stream_chat, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.item_live_chat_text);
        // The Line is rebuilt on every getView, so a profile that arrives later changes the row at
        // the next redraw.
        final Line line = getLine(mMessages.get(position));
        tv.setText(line.build());
        // A new listener on each bind captures this row's Line; a row without a uuid, such as a
        // plain notification, does nothing when tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !TextUtils.isEmpty(line.uuid)) {
                    mListener.onclickOper(OnclickOperListener.OperType.ToPersonalPage, line.uuid);
                }
            }
        });
        return convertView;
    }

    /** 一行的内容 **/
    private class Line {
        String uuid;
        int level;
        String name;
        /**
         * content starts empty, so build never appends null when a message body is missing.
         */
        String content = "";
        /**
         * Colours are resource ids resolved in build; white unless the type sets another.
         */
        int contentColor = R.color.white;
        int iconRes;

        CharSequence build() {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // A level of 0 or below skips the lookup, and a zero resource id also means no badge.
            int levelRes = level > 0 ? LevelUtil.getStreamChatLevelResNum(mContext, level) : 0;
            if (levelRes != 0) {
                appendImage(sb, levelRes);
                sb.append(" ");
            }
            if (!TextUtils.isEmpty(name)) {
                int start = sb.length();
                // The name and its full-width colon share the name colour span.
                sb.append(name).append("：");
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.stream_chat_name)),
                        start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int start = sb.length();
            sb.append(content);
            sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(contentColor)),
                    start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (iconRes != 0) {
                sb.append(" ");
                appendImage(sb, iconRes);
            }
            return sb;
        }

        private void appendImage(SpannableStringBuilder sb, int res) {
            Drawable d = mContext.getResources().getDrawable(res);
            // Images are scaled to 14dp high and keep their aspect ratio, e.g. a 40x20 drawable at
            // density 2 becomes 28 high and 28*40/20 = 56 wide.
            int size = (int) (14 * mContext.getResources().getDisplayMetrics().density);
            int width = d.getIntrinsicHeight() > 0 ? size * d.getIntrinsicWidth() / d.getIntrinsicHeight() : size;
            d.setBounds(0, 0, width, size);
            int start = sb.length();
            // A placeholder character carries the ImageSpan, which draws the image in its place.
            sb.append("*");
            sb.setSpan(new ImageSpan(d), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private Line getLine(IMMessage msg) {
        Line line = new Line();
        IMMessage.Type type = msg.getType();
        // A message with no type yields an empty Line, which shows as a blank row.
        if (type == null) {
            return line;
        }
        switch (type) {
        case Enter:
        case UserExit: {
            // Enter and exit bodies carry a list of members, and only the first is shown.
            WSMessage<BaseWSListBody<WSMember>> ws = msg.getWsMessage();
            if (ws != null && ws.body != null && ws.body.args != null && ws.body.args.size() > 0) {
                setMember(line, ws.body.args.get(0));
            }
            line.content = type == IMMessage.Type.Enter ? "进入直播间" : "离开直播间";
            line.contentColor = R.color.stream_chat_system;
            break;
        }
        case Subscribe:
        case Share: {
            // Subscribe and share bodies carry a single member, not a list.
            WSMessage<BaseWSBody<WSMember>> ws = msg.getWsMessage();
            if (ws != null && ws.body != null && ws.body.args != null) {
                setMember(line, ws.body.args);
            }
            line.content = type == IMMessage.Type.Subscribe ? "关注了主播" : "分享了直播";
            line.contentColor = R.color.stream_chat_system;
            break;
        }
        case HeartClickLight: {
            WSMessage<BaseWSBody<WSClickLight>> ws = msg.getWsMessage();
            if (ws != null && ws.body != null && ws.body.args != null) {
                WSClickLight light = ws.body.args;
                line.uuid = light.uuid;
                line.name = light.nickname;
                // getIdentifier returns 0 for an unknown name, which build treats as no icon.
                if (!TextUtils.isEmpty(light.heart)) {
                    // 爱心样式形如 Live_Zan_3, 资源名须小写
                    line.iconRes = mContext.getResources().getIdentifier(light.heart.toLowerCase(), "drawable", mContext.getPackageName());
                }
            }
            line.content = "点亮了";
            line.contentColor = R.color.stream_chat_system;
            break;
        }
        case Gift: {
            WSMessage<BaseWSBody<WSPresent>> ws = msg.getWsMessage();
            if (ws != null && ws.body != null && ws.body.args != null) {
                WSPresent present = ws.body.args;
                line.uuid = present.getFromUuid();
                line.name = present.getFromName();
                // A count below 1 shows as 1 and a missing name as a generic word, e.g. count 0
                // with a null name reads 送了1个礼物.
                line.content = "送了" + Math.max(1, present.getGiftCount()) + "个" + (present.getGiftName() == null ? "礼物" : present.getGiftName());
            }
            line.contentColor = R.color.stream_gift_count;
            break;
        }
        case System: {
            WSMessage<BaseWSBody<WSSystem>> ws = msg.getWsMessage();
            line.name = "系统消息";
            if (ws != null && ws.body != null && ws.body.args != null && ws.body.args.message != null) {
                line.content = ws.body.args.message;
            }
            line.contentColor = R.color.stream_chat_system;
            break;
        }
        case Silent: {
            WSMessage<BaseWSBody<WSBlackMember>> ws = msg.getWsMessage();
            line.name = "系统消息";
            if (ws != null && ws.body != null && ws.body.args != null) {
                // owner 为被禁言者的 uuid
                line.uuid = ws.body.args.owner;
                line.content = ws.body.args.blackname + " 被主播禁言";
            }
            line.contentColor = R.color.stream_chat_system;
            break;
        }
        case Notification: {
            // Notifications have no name and no uuid, so only the text is shown and a tap does
            // nothing.
            WSMessage<BaseWSBody<String>> ws = msg.getWsMessage();
            if (ws != null && ws.body != null && ws.body.args != null) {
                line.content = ws.body.args;
            }
            line.contentColor = R.color.stream_chat_system;
            break;
        }
        case Text: {
            TIMMessage tim = msg.getTimMsg();
            String sender = msg.getSenderId();
            // The sender id stored on the IMMessage wins, and the TIM message's sender is the
            // fallback.
            if (TextUtils.isEmpty(sender) && tim != null) {
                sender = tim.getSender();
            }
            line.uuid = sender;
            UserInfo profile = getProfile(sender);
            // With no profile yet, the name falls back to the raw sender id and the level to 0,
            // which hides the badge.
            line.name = profile != null && !TextUtils.isEmpty(profile.getNickname()) ? profile.getNickname() : sender;
            line.level = profile != null ? profile.getLevel() : 0;
            line.content = getText(tim);
            break;
        }
        }
        return line;
    }

    private void setMember(Line line, WSMember member) {
        line.uuid = member.uuid;
        line.name = member.nickname;
        line.level = member.level;
    }

    /**
     * Joins the text of Text elements in order and skips all others, so a message with no text
     * elements gives an empty string.
     */
    private String getText(TIMMessage tim) {
        StringBuilder sb = new StringBuilder();
        if (tim != null) {
            for (int i = 0; i < tim.getElementCount(); i++) {
                TIMElem elem = tim.getElement(i);
                if (elem != null && elem.getType() == TIMElemType.Text) {
                    sb.append(((TIMTextElem) elem).getText());
                }
            }
        }
        return sb.toString();
    }

    /**
     * 发送者资料, 没有缓存时向服务端取, 取到后刷新列表
     */
    private UserInfo getProfile(String uuid) {
        // An empty id never triggers a request.
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        UserInfo info = mProfiles.get(uuid);
        // Set.add returns false for a repeat, so each uuid is requested at most once while this
        // adapter lives.
        if (info == null && mRequested.add(uuid)) {
            mMyApi.getUserInfo(mProfileHandler, uuid);
        }
        return info;
    }

    @SuppressLint("HandlerLeak")
    private Handler mProfileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only successful replies with a BaseResult body are used; other replies are dropped,
            // and since the uuid stays in mRequested, they are not retried.
            if (msg.what == StatusCode.REQUEST_SUCCESS && msg.obj instanceof BaseResult) {
                UserInfo info = (UserInfo) ((BaseResult) msg.obj).getData();
                if (info != null && info.getUuid() != null) {
                    mProfiles.put(info.getUuid(), info);
                    // The whole list redraws, so every earlier message from this sender gets the
                    // name and level too.
                    notifyDataSetChanged();
                }
            }
        }
    };
}
