/*
 * Downloads an update APK in the background, shows its progress in a notification, and then
 * launches the system installer. A client binds, receives the DownloadBinder and calls start,
 * which builds the notification and starts a worker thread that reads update.getJumpUrl() into a
 * file under external storage. The worker only affects the UI by posting to mHandler: what 1
 * carries progress, 0 means finished, and 3 means failure. The binder's cancelNotification posts
 * what 2. The volatile canceled flag is shared by the binder, onDestroy and the worker loop, and
 * apkpath lets the handler find the file the worker wrote.
 */
package com.norvifen.mseelive.module.setup.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.module.my.entity.UpdateV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Describe:升级服务
 */
public class DownloadService extends Service {

    private DownloadBinder binder;
    /**
     * Maps each download's start timestamp (the tag) to the full path of its APK. The worker
     * thread writes to it and installApk reads it.
     */
    private Map<Long, String> apkpath = new HashMap<Long, String>();
    private Thread downLoadThread;
    private NotificationManager mNotificationManager;

    /**
     * Volatile because it is set from the binder and from onDestroy but read by the worker
     * thread's loop condition.
     */
    private volatile boolean canceled;
    /**
     * Whole percent of bytes received, exposed through getProgress.
     */
    private int progress;
    private String savePath;
    /**
     * Every notify and cancel uses this one id, so each update replaces the same notification.
     */
    private static final int NOTIFY_ID = 1111;
    private UpdateV update;
    private Context mContext = this;

    Notification mNotification;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 下载完成，安装apk
                    mNotificationManager.cancel(NOTIFY_ID);
                    // obj holds the Long tag that the worker put into apkpath.
                    long tag = (Long) msg.obj;
                    installApk(tag);
                    stopSelf();
                    break;
                case 1:
                    int rate = msg.arg1;
                    // Values below 100 redraw the text and the bar. At 100 or more the
                    // notification is removed, and installation waits for the what 0 message.
                    if (rate < 100) {
                        RemoteViews contentview = mNotification.contentView;
                        contentview.setTextViewText(R.id.tv_progress, rate + "%");
                        contentview.setProgressBar(R.id.progressbar, 100, rate, false);
                        mNotificationManager.notify(NOTIFY_ID, mNotification);
                    } else {
                        mNotificationManager.cancel(NOTIFY_ID);
                    }
                    break;
                case 2:
                    mNotificationManager.cancel(NOTIFY_ID);
                    stopSelf();
                    break;
                case 3:
                    // 下载失败

                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotification.contentView.setTextViewText(R.id.tv_progress, "下载失败");
                    mNotificationManager.notify(NOTIFY_ID, mNotification);
                    stopSelf();
                    break;

                default:
                    break;
            }
        }
    };

    public class DownloadBinder extends Binder {

        public void start(UpdateV update) {// 开始下载
            // A call made while an earlier worker thread is still alive is ignored, so only one
            // download runs at a time. State is reset before the new thread starts.
            if (downLoadThread == null || !downLoadThread.isAlive()) {
                DownloadService.this.update = update;
                canceled = false;
                progress = 0;
                setUpNotification();
                downloadApk();
            }
        }

        public void cancel() {// 取消下载
            // Only sets the flag. The worker stops when its loop condition next checks it, after
            // the current chunk is written.
            canceled = true;

        }

        public int getProgress() {// 获取当前下载的进度
            return progress;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void cancelNotification() {
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag ends the worker loop at its next check, and the thread is also
        // interrupted.
        canceled = true;
        if (downLoadThread != null) {
            downLoadThread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The binder is created once in onCreate, so every client gets the same instance.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The path ends in a slash, so the worker appends the file name directly.
        savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "mseelive/update/";
    }

    private void setUpNotification() {
        int icon = R.drawable.logo;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        mNotification = new Notification(icon, tickerText, when);

        // The ongoing flag keeps the notification from being swiped away during the download. The
        // what 1 messages fill in its tv_progress and progressbar views.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.update_notification);
        contentView.setTextViewText(R.id.name, "正在获取新版咪嘻...");
        mNotification.contentView = contentView;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    private void downloadApk() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Returns quietly when the tag is unknown or the file is gone. Otherwise it opens the file
     * with the APK MIME type. NEW_TASK is required because the activity is started from a service
     * context.
     */
    private void installApk(long tag) {
        String saveFileName = apkpath.get(tag);
        if (null == saveFileName) {
            return;
        }
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    private int lastRate = 0;
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            URL url = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // update was set by start before this thread began.
                url = new URL(update.getJumpUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Allows 10 seconds to connect and up to 300 seconds between reads.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(300000);
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                // 创建输入流
                is = conn.getInputStream();
                File file = new File(savePath);
                if (!file.exists()) {// 判断文件目录是否存在
                    file.mkdirs();
                }

                // The timestamp makes each name unique, such as MseeLive_<millis>.apk. It is
                // recorded in apkpath before any bytes are written.
                long tag = System.currentTimeMillis();
                String fname = "MseeLive";// 保存的apk文件名
                String saveFileName = savePath + fname + "_" + tag + (".apk");
                apkpath.put(tag, saveFileName);
                File apkFile = new File(saveFileName);
                fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = progress;
                    // Posts only when progress has risen at least one point since the last post.
                    // With lastRate 50, a progress of 50 is skipped and 51 is sent.
                    if (progress >= lastRate + 1) {
                        mHandler.sendMessage(msg);
                        lastRate = progress;
                    }
                    // A read that returns no bytes marks the end of the stream. A what 0 message
                    // with the tag then requests installation, and canceled is set to end the
                    // loop.
                    if (numread <= 0) {
                        // 下载完成--注意下载完成不等于安装完成啊
                        // 发送给mhandler告知进行安装
                        msg.what = 0;
                        msg.obj = tag;
                        mHandler.sendMessage(msg);
                        canceled = true;
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!canceled);// 点击取消就停止下载

            } catch (Exception e) {
                // Any exception, including a failed connect, a failed read or a failed file
                // creation, sets canceled and reports failure through what 3.
                canceled = true;
                // 下载失败
                Message msg = mHandler.obtainMessage();
                msg.what = 3;
                mHandler.sendMessage(msg);
            } finally {
                // 关闭输出流
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }

                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

}
