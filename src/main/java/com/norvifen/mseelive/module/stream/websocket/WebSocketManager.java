/*
 * Keeps one websocket to a live room and turns its JSON frames into callbacks. startConnect builds
 * the auth and heartbeat frames, then opens the client. The listener's onConnect marks the link
 * Connected and sends auth. An auth reply whose body command is 1 starts a heartbeat every 20
 * seconds. Frames with op 11 and a command above 9000 reach the callback whole. mConnectStatus and
 * isAuthSuccess gate every send. A drop that closeSocket did not ask for queues reConnect through
 * the Handler, which reuses the frames from the last startConnect, so startConnect must come
 * first.
 */
package com.norvifen.mseelive.module.stream.websocket;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.norvifen.mseelive.module.stream.websocket.message.BaseWSBody;
import com.norvifen.mseelive.module.stream.websocket.message.WSAuthEntity;
import com.norvifen.mseelive.module.stream.websocket.message.WSMessage;
import com.norvifen.mseelive.utils.L;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {
	
    /**
     * Milliseconds to wait before reconnecting after any drop except the first one.
     */
    private static final int RECONNECT_DELAY = 3000;
    /**
     * Handler message code that runs reConnect; closeSocket removes any still queued.
     */
    private static final int RECONNECT = 1;
    public static final String TAG = WebSocketManager.class.getSimpleName();

    /**
     * rep is the full raw frame text, not just its body, and cmd is the body's command. It is
     * called only for op 11 frames whose command is above 9000.
     */
    public interface SocketOpCallBack{
        public void onReceivedMessage(String rep, int cmd);
    }

    /**
     * CloseConnect marks a close asked for through closeSocket; onDisconnect then sets
     * DisConnected whichever state it finds.
     */
    public enum ConnectStatus{
        DisConnected,
        Connecting,
        Connected,
        CloseConnect
    }
    
    private String                      mUrl;
    private WebSocketClient             mSocketClient;
    private SocketOpCallBack            mCallback;
    /**
     * Set only from an auth reply and cleared on close or disconnect; sendMessage and the
     * heartbeat task both require it.
     */
    private boolean                     isAuthSuccess = false;
    private ConnectStatus               mConnectStatus = ConnectStatus.DisConnected;
    private Timer                       mHeartBeatTimer;
    private TimerTask                   mHeartBeatTimerTask;
    /**
     * Neither startConnect nor closeSocket resets this, so the immediate reconnect happens once in
     * the object's life.
     */
    private boolean                     isFirst = true;
    /**
     * Both frames are built once by prepareData and resent unchanged on every reconnect and
     * heartbeat.
     */
    private String 						mAuthData;
    private String 						mHeartBeatData;
    private String                      mRoomId;
    private String                      mToken;

    public WebSocketManager(String url, SocketOpCallBack callback){
        mUrl = url;
        mCallback = callback;
    }
    
    public void startConnect(String roomId, String token) {
    	L.v(TAG, "startConnect");
        mConnectStatus = ConnectStatus.Connecting;
        mRoomId = roomId;
    	mToken = token;
    	
    	// Must run before connect, because onConnect sends mAuthData.
    	prepareData();
    	
        mSocketClient = new WebSocketClient(URI.create(mUrl), mWebSocketListener, null);
        mSocketClient.connect();
    }
    
    private void reConnect() {
    	
    	// Empty values mean startConnect never supplied them, so there is no auth frame worth
    	// reconnecting with.
    	if (TextUtils.isEmpty(mRoomId) || TextUtils.isEmpty(mToken)) {
    		return;
    	}
    	
    	L.v(TAG, "reConnect");
        mConnectStatus = ConnectStatus.Connecting;
        mSocketClient = new WebSocketClient(URI.create(mUrl), mWebSocketListener, null);
        mSocketClient.connect();
    }
    
    private void handleAuthResult(JSONObject body) {
    	
        try {
            if (body != null) {
                // Only a command of exactly 1 counts as success; 0 or any other value leaves sends
                // blocked until the next auth reply. A body without command throws, and the flag
                // keeps its old value.
                isAuthSuccess = (1 == body.getInt(BaseWSBody.BODY_COMMAND));
                if (isAuthSuccess) startHeartBeat();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void handleMsgResult(String data,int command) {
        // The bound is strict: 9001 (SOCKET_ENTER) passes, 9000 is dropped.
        if(data != null && command > 9000) {
            mCallback.onReceivedMessage(data, command);
        }
    }
    
    private void prepareData() {
    	
    	Gson gson = new Gson();
    	// Auth body is room id and token joined by a comma, e.g. room "42" and token "t" give
    	// "42,t"; String.valueOf turns a null room id into "null".
    	String body = new StringBuilder(String.valueOf(mRoomId)).append(",").append(mToken).toString();
    	
    	WSAuthEntity authEntity = new WSAuthEntity();
        authEntity.setVer(WSMessage.WS_VER);
        authEntity.setSeq(1);
        authEntity.setOp(WSMessage.OP_DO_AUTH);
        authEntity.setBody(body);
        mAuthData = gson.toJson(authEntity);
        
        L.v(TAG, "mAuthData:" + mAuthData);
    	
        WSMessage<BaseWSBody<String>> entity = new WSMessage<>();
        entity.ver = WSMessage.WS_VER;
        // The heartbeat frame keeps seq 1 and no body on every beat.
        entity.op = WSMessage.OP_DO_HEARTBEAT;
        entity.seq = 1;
        mHeartBeatData = gson.toJson(entity);
        
        L.v(TAG, "mHeartBeatData:" + mHeartBeatData);
    }
    
    private void sendAuthRequest(){
    	L.v(TAG, "sendAuthRequest");
    	
    	// Does not check isAuthSuccess, since this request is what leads to it being set.
    	if (mSocketClient != null && mConnectStatus == ConnectStatus.Connected) {
        	mSocketClient.send(mAuthData);
        }
    }
    
    private void stopHeartBeat() {
        if (mHeartBeatTimer != null){
            mHeartBeatTimer.cancel();
        }
    }
    
    private void startHeartBeat(){

        // Stops any earlier timer so a repeated auth reply does not leave two heartbeats running;
        // a cancelled Timer cannot be scheduled again, hence the new one.
        stopHeartBeat();
        mHeartBeatTimer = new Timer();
        mHeartBeatTimerTask = new TimerTask(){
            @Override
            public void run() {
                // The task ends its own timer once the link or the auth is lost.
                if (mSocketClient != null && mConnectStatus == ConnectStatus.Connected && isAuthSuccess){
                	sendMessage(mHeartBeatData);
                }else{
                    mHeartBeatTimer.cancel();
                }
            }
        };
        // The first beat goes at once, then one every 20000 ms.
        mHeartBeatTimer.schedule(mHeartBeatTimerTask, 0, 20 * 1000);
    }
    
    public void closeSocket(){
        // The status must be CloseConnect before disconnect, so onDisconnect sees a requested
        // close and does not reconnect. Pending RECONNECT messages are removed so a queued
        // reconnect cannot reopen the socket.
        mConnectStatus = ConnectStatus.CloseConnect;
        isAuthSuccess = false;
        handler.removeMessages(RECONNECT);
        stopHeartBeat();
        if (mSocketClient != null){
            mSocketClient.disconnect();
        }
    }
    
    public void sendMessage(String msg) {
    	// Drops the message silently when it is empty, there is no client, auth has not succeeded
    	// or the link is not Connected.
    	if (!TextUtils.isEmpty(msg) && mSocketClient != null && isAuthSuccess && mConnectStatus == ConnectStatus.Connected) {
        	mSocketClient.send(msg);
        }
    }
    
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * reConnect runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECONNECT:
                    reConnect();
                    break;
                default:
                    break;
            }
        }
    };
    
    private WebSocketClient.Listener mWebSocketListener = new WebSocketClient.Listener() {
        @Override
        public void onConnect() {
            Log.d(TAG, "Connected!");
            // Has to be set before sendAuthRequest, which sends only when Connected.
            mConnectStatus = ConnectStatus.Connected;
            sendAuthRequest();
        }

        @Override
        public void onMessage(String data) {
            Log.d(TAG, String.format("got data! %s", data));
            try {
                // Text that is not JSON, or a frame without an int op or an object body, throws
                // and the whole frame is dropped, whatever its op.
                JSONObject frame = new JSONObject(data);
                int op = frame.getInt(WSMessage.MSG_OP);
                JSONObject body = frame.getJSONObject(WSMessage.MSG_BODY);
                switch (op) {
                case WSMessage.OP_DISTRIBUTE_MESSAGE:
                    break;
                case WSMessage.OP_DISTRIBUTE_MESSAGE_ELV:
                	// A body without command throws here, so the frame never reaches the callback.
                	int command = body.getInt(BaseWSBody.BODY_COMMAND);
                    handleMsgResult(data, command);
                    break;
                case WSMessage.OP_AUTH_RESULT:
                	handleAuthResult(body);
                	break;
                case WSMessage.OP_HEARTBEAT_REPLY:
                    break;
                case WSMessage.OP_SEND_MESSAGE:
                    break;
                default:
                    break;
                                
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }            
        }

        @Override
        public void onMessage(byte[] data) {
        }

        @Override
        public void onDisconnect(int code, String reason) {
            Log.d(TAG, String.format("Disconnected! Code: %d Reason: %s", code, reason));
            // A socket closed on purpose must not be reconnected
            boolean closedByUser = mConnectStatus == ConnectStatus.CloseConnect;
            stopHeartBeat();
            isAuthSuccess = false;
            mConnectStatus = ConnectStatus.DisConnected;
            if(!closedByUser) {
                if(isFirst) {
                    // Reconnects at once the first time, then after RECONNECT_DELAY, for example 3
                    // seconds after the second drop.
                    handler.sendEmptyMessage(RECONNECT);
                    isFirst = false;
                }else {
                    handler.sendEmptyMessageDelayed(RECONNECT,RECONNECT_DELAY);
                }
            }
        }

        @Override
        public void onError(Exception error) {
            // Only logs; reconnecting starts only from onDisconnect.
            Log.e(TAG, "Error!", error);
        }
    };
    
}
