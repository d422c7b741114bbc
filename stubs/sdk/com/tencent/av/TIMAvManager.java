// Stand-in for the Tencent IM SDK's TIMAvManager (server-side push and recording of an AV room): pushes answer a
// channel id and URLs built from the room, rtmp://127.0.0.1/live/<room> and http://127.0.0.1/live/<room>.flv;
// recordings answer their file ids when stopped. Needs an IM login; answers on the main looper.
package com.tencent.av;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMAvManager {

    private static final TIMAvManager INSTANCE = new TIMAvManager();

    /** Push channel id -> room (relation id) being pushed. */
    private final Map<Long, Integer> pushes = new HashMap<Long, Integer>();
    /** Room (relation id) -> file id of the recording in progress. */
    private final Map<Integer, String> recordings = new HashMap<Integer, String>();
    private long nextChannel = 100001;
    private int nextFile = 1;

    private TIMAvManager() {
    }

    public static TIMAvManager getInstance() {
        return INSTANCE;
    }

    public enum StreamEncode {
        FLV(2), RTMP(5);

        private final int value;

        StreamEncode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The AV room: roomId is the SDK's room id, relationId the app's room number. */
    public class RoomInfo {
        private int relationId;

        /**
         * The room id is dropped here and only the relation id is used; the SDK's RoomInfo keeps
         * it.
         */
        public void setRoomId(int roomId) {
        }

        public int getRelationId() {
            return relationId;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }
    }

    public class StreamParam {
        private final List<StreamEncode> encodes = new ArrayList<StreamEncode>();

        /**
         * The channel name is ignored in this stub; the SDK sends it with the push request.
         */
        public void setChannelName(String channelName) {
        }

        public void addEncode(StreamEncode encode) {
            if (encode != null && !encodes.contains(encode)) {
                encodes.add(encode);
            }
        }

        public List<StreamEncode> getEncodes() {
            return encodes;
        }
    }

    public class LiveUrl {
        private final int encode;
        private final String url;

        LiveUrl(int encode, String url) {
            this.encode = encode;
            this.url = url;
        }

        /** One of StreamEncode's values. */
        public int getEncode() {
            return encode;
        }

        public String getUrl() {
            return url;
        }
    }

    public class StreamRes {
        private final long chnlId;
        private final List<LiveUrl> urls;

        StreamRes(long chnlId, List<LiveUrl> urls) {
            this.chnlId = chnlId;
            this.urls = urls;
        }

        public long getChnlId() {
            return chnlId;
        }

        public List<LiveUrl> getUrls() {
            return urls;
        }
    }

    public class RecordParam {
        private String filename;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }

    /** Starts a push of the room; answers its channel id and one URL per encode asked (RTMP if none). */
    public void requestMultiVideoStreamerStart(RoomInfo roomInfo, StreamParam param, final TIMValueCallBack<StreamRes> cb) {
        if (!checkLogin(cb == null ? null : new ErrorSink() {
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }
        })) {
            return;
        }
        int room = roomInfo.getRelationId();
        List<StreamEncode> encodes = new ArrayList<StreamEncode>(param.getEncodes());
        if (encodes.isEmpty()) {
            encodes.add(StreamEncode.RTMP);
        }
        List<LiveUrl> urls = new ArrayList<LiveUrl>();
        for (StreamEncode e : encodes) {
            // Fixed local URLs made from the room number, not addresses the SDK's push service
            // hands out.
            String url = e == StreamEncode.FLV ? "http://127.0.0.1/live/" + room + ".flv" : "rtmp://127.0.0.1/live/" + room;
            urls.add(new LiveUrl(e.getValue(), url));
        }
        final StreamRes res;
        synchronized (this) {
            long channelId = nextChannel++;
            pushes.put(channelId, room);
            res = new StreamRes(channelId, urls);
        }
        post(new Runnable() {
            public void run() {
                if (cb != null) {
                    cb.onSuccess(res);
                }
            }
        });
    }

    /** Stops the given push channels of the room; 10 (unknown channel) if one of them is not pushing it. */
    public void requestMultiVideoStreamerStop(RoomInfo roomInfo, List<Long> channelIds, final TIMCallBack cb) {
        if (!checkLogin(sink(cb))) {
            return;
        }
        synchronized (this) {
            for (Long id : channelIds) {
                Integer room = pushes.get(id);
                if (room == null || room != roomInfo.getRelationId()) {
                    error(sink(cb), 10, "no push channel " + id + " in room " + roomInfo.getRelationId());
                    return;
                }
            }
            for (Long id : channelIds) {
                pushes.remove(id);
            }
        }
        success(cb);
    }

    /** Starts recording the room; 11 if it is being recorded already. */
    public void requestMultiVideoRecorderStart(RoomInfo roomInfo, RecordParam param, final TIMCallBack cb) {
        if (!checkLogin(sink(cb))) {
            return;
        }
        int room = roomInfo.getRelationId();
        synchronized (this) {
            if (recordings.containsKey(room)) {
                error(sink(cb), 11, "room " + room + " is being recorded");
                return;
            }
            String name = param.getFilename() == null || param.getFilename().length() == 0 ? "record" : param.getFilename();
            recordings.put(room, name + "_" + (nextFile++));
        }
        success(cb);
    }

    /** Stops recording the room and answers the ids of the files made; 12 if it is not being recorded. */
    public void requestMultiVideoRecorderStop(RoomInfo roomInfo, final TIMValueCallBack<List<String>> cb) {
        if (!checkLogin(cb == null ? null : new ErrorSink() {
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }
        })) {
            return;
        }
        final String file;
        synchronized (this) {
            file = recordings.remove(roomInfo.getRelationId());
        }
        if (file == null) {
            post(new Runnable() {
                public void run() {
                    if (cb != null) {
                        cb.onError(12, "room is not being recorded");
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            public void run() {
                if (cb != null) {
                    List<String> files = new ArrayList<String>();
                    files.add(file);
                    cb.onSuccess(files);
                }
            }
        });
    }

    /** The rooms (relation ids) being pushed, one entry per push channel, as the push service lists them. */
    public synchronized List<Integer> pushingRooms() {
        return new ArrayList<Integer>(pushes.values());
    }

    private interface ErrorSink {
        void onError(int code, String desc);
    }

    private static ErrorSink sink(final TIMCallBack cb) {
        return cb == null ? null : new ErrorSink() {
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }
        };
    }

    private static boolean checkLogin(ErrorSink sink) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            error(sink, 6014, "not logged in");
            return false;
        }
        return true;
    }

    private static void error(final ErrorSink sink, final int code, final String desc) {
        post(new Runnable() {
            public void run() {
                if (sink != null) {
                    sink.onError(code, desc);
                }
            }
        });
    }

    private static void success(final TIMCallBack cb) {
        post(new Runnable() {
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
