/*
 * Uploads a local file to Qiniu storage through the Qiniu Android SDK and reports the outcome to
 * two listeners supplied by the caller. start checks the Upload, then builds UploadOptions that
 * carry the Upload's custom fields, a progress callback and a cancellation check. put then creates
 * an UploadManager with a file-based resume recorder and submits the file. Progress arrives as
 * INF_PROGRESS and success as INF_COMPLETE with the returned file path; failures arrive as ERR_
 * codes chosen from the HTTP status and the JSON body. The SDK reads the shared isCancelled flag
 * during the upload, so stop or setCancelled can abort it.
 */
package com.norvifen.mseelive.qiniu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploaderService {

    /**
     * Receives INF_ codes: with INF_PROGRESS the single argument is a boxed long percentage, and
     * with INF_COMPLETE it is the uploaded file path or null.
     */
    public interface OnInfoListener {
        public boolean onInfo(int what, Object... args);
    }

    /**
     * Receives ERR_ codes; every call in put passes null as the varargs, so args arrives as a null
     * array rather than an empty one.
     */
    public interface OnErrorListener {
        public boolean onError(int err, Object... args);
    }

    @SuppressWarnings("unused")
    protected static final String TAG = "UploaderService";

    public static final String DOMAIN_MSEE_LIVE = "http://uploads.example/";

    public static final int INF_PREPARE = 100;
    public static final int INF_STARTING = 101;
    public static final int INF_PROGRESS = 102;
    public static final int INF_COMPLETE = 103;
    public static final int INF_REUPLOAD = 104;

    public static final int ERR_TOKEN_OUT = -200;
    public static final int ERR_TIME_OUT = -201;
    public static final int ERR_IO_EXCEP = -202;
    public static final int ERR_INTERUPT = -203;
    public static final int ERR_NET_EXCEP = -204;
    public static final int ERR_CALLBACK = -205;
    public static final int ERR_UNKNOWN = -206;

    private static final int UPLOAD_ERROR_579 = 579;
    private static final int UPLOAD_OK_200 = 200;
    private static final int UPLOAD_ERROR_401 = 401;

    /**
     * Polled by the SDK's cancellation signal. Only the constructor, stop and setCancelled change
     * it, and nothing resets it after an upload, so it must be false again before the next start
     * or that upload is cancelled at once.
     */
    private boolean isCancelled;
    private Context context;

    public UploaderService(Context context) {
        isCancelled = false;
        this.context = context;
    }

    public void stop(boolean stop) {
        isCancelled = stop;
    }

    public void start(Upload upload, OnInfoListener onInfoListener,
                             OnErrorListener onErrorListener) {

        // Invalid input returns without calling either listener, so the caller gets no error event
        // for it.
        if (upload == null || onInfoListener == null || onErrorListener == null) { return; }

        String uToken = upload.getUtoken();
        int oper = upload.getOper();
        String rpath = upload.getRpath();

        // Because && binds tighter than ||, this rejects an oper outside 1 to 3, a null token, an
        // empty path, or a path whose file does not exist.
        if (oper != 1 && oper != 2
                        && oper != 3 || uToken == null
                        || TextUtils.isEmpty(rpath) || !(new File(rpath)).exists()) {
            return;
        }
        Log.e(TAG, "start");
        UploadOptions uploadOptions = getUploadOptions(upload, onInfoListener, null);
        put(uploadOptions, upload, rpath, onInfoListener, onErrorListener);
    }


    private void put(UploadOptions uploadOptions, Upload upload, String rpath,
                            final OnInfoListener onInfoListener,
                            final OnErrorListener onErrorListener) {

        // A null manager means the resume recorder could not be created, which is reported as
        // ERR_IO_EXCEP.
        UploadManager uploadManager = getUploadManager(rpath);
        if (uploadManager == null) {
            onErrorListener.onError(ERR_IO_EXCEP, null);
            return;
        }
        uploadManager.put(rpath, upload.getKey(), upload.getUtoken(),
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info,
                                                 JSONObject response) {
                                String furl = null;
                                if (response != null) {
                                    Log.e(TAG, "response=" + response.toString());
                                }
                                // Success needs a JSON body whose errorcode field is present and
                                // equals 0; the HTTP status is not checked on this path.
                                if (response != null && !response.isNull("errorcode")
                                        && response.optInt("errorcode") == 0) {
                                    // A missing data object or file_path leaves furl null, and
                                    // INF_COMPLETE is still sent.
                                    try {
                                        furl = response.getJSONObject("data").getString("file_path");
                                    } catch (JSONException e) {

                                    }
                                    onInfoListener.onInfo(INF_COMPLETE, furl);
                                } else if (info.statusCode == UPLOAD_ERROR_401) {
                                    onErrorListener.onError(ERR_TOKEN_OUT, null);
                                } else {
                                    // A null body gives ERR_IO_EXCEP. Otherwise, status 579 or
                                    // either listed value gives ERR_CALLBACK, and anything else
                                    // gives ERR_UNKNOWN. Those values are read from the body's
                                    // error_code field, a different key from the errorcode tested
                                    // for success.
                                    if (response == null) {
                                        onErrorListener.onError(ERR_IO_EXCEP, null);
                                    } else if (info.statusCode == UPLOAD_ERROR_579
                                            || response.optInt("error_code") == 26910
                                            || response.optInt("error_code") == 26904) {
                                        onErrorListener.onError(ERR_CALLBACK, null);
                                    } else {
                                        onErrorListener.onError(ERR_UNKNOWN, null);
                                    }
                                }

                            }
                        }, uploadOptions);
    }


    /**
     * Returns null if the FileRecorder cannot be created; put then reports ERR_IO_EXCEP.
     */
    private UploadManager getUploadManager(String rpath) {

        final File file = new File(rpath);
        UploadManager uploadManager = null;
        FileRecorder fileRecorder;
        try {
            // Resume records are kept in a MseeQiniu directory next to the source file.
            fileRecorder = new FileRecorder(file.getParentFile().getPath() + "/MseeQiniu");
            uploadManager = new UploadManager(fileRecorder, new KeyGenerator() {
                @Override
                public String gen(String key, File source) {
                    // The record key ignores the SDK's key and source and is the URL-safe Base64
                    // of the file's absolute path, so a later upload of the same path finds the
                    // same record and can resume.
                    return UrlSafeBase64.encodeToString(file.getAbsolutePath());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uploadManager;
    }


    private UploadOptions getUploadOptions(Upload upload, final OnInfoListener onInfoListener,
                                           Upload uploadPara) {

        HashMap<String, String> params = new HashMap<String, String>();
        // Each key carries the x: prefix that Qiniu uses for custom variables passed along with
        // the upload.
        params.put("x:uuid", upload.getUuid());
        params.put("x:group_id", upload.getGroupId());
        params.put("x:oper", "" + upload.getOper());
        params.put("x:source", upload.getSource());

        // No MIME type and no CRC check are set. The anonymous handlers read the live isCancelled
        // field, so they see changes made after the options are built.
        return new UploadOptions(params, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // percent runs from 0 to 1; for example 0.456 becomes 46, delivered as a boxed
                // long.
                onInfoListener.onInfo(INF_PROGRESS, Math.round(percent * 100));
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isCancelled;
            }
        });
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }


}
