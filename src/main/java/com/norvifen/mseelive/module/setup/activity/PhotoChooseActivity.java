/*
 * Lets the user take or pick a picture, previews it, then uploads it. The picker result arrives in
 * onActivityResult, which asks MyApi for an upload token. The token reply (arg1 70007) comes back
 * through getDataForView and starts UploaderService. The service's completion and error callbacks
 * hop to the UI thread into uploaded or uploadFailed. The camera target file is kept in the saved
 * state so a recreated activity can still read it, and both pick buttons stay disabled from the
 * token request until a failure re-enables them or the activity finishes.
 */
package com.norvifen.mseelive.module.setup.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvifen.mseelive.R;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.db.UserManager;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.stream.activity.LiveStartActivity;
import com.norvifen.mseelive.qiniu.Upload;
import com.norvifen.mseelive.qiniu.UploaderService;
import com.norvifen.mseelive.utils.ImageUtil;
import com.norvifen.mseelive.utils.SPUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture (camera or gallery) and uploads it to Qiniu as the avatar or the live cover.
 * Extra "from": 0 the cover asked for by home's go-live button (then goes on to LiveStartActivity),
 * 1 the avatar, 2 the cover (both from EditActivity, which gets the file URL back as "url").
 * The upload's oper is from + 1.
 */
public class PhotoChooseActivity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult which picker answered.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	@ViewInject(id = R.id.photo_preview)
	private ImageView photo_preview;
	@ViewInject(id = R.id.photo_hint)
	private TextView photo_hint;
	@ViewInject(id = R.id.photo_camera, click = "onClick")
	private Button photo_camera;
	@ViewInject(id = R.id.photo_album, click = "onClick")
	private Button photo_album;

	private int from;
	/** The picture being uploaded, a file the app owns. */
	private String photoPath;
	/** Where the camera writes its picture. */
	private File cameraFile;
	private MyApi myApi;
	private UploaderService uploader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo_choose);
		// A missing extra defaults to 1, the avatar; from also picks the title, the hint and the
		// upload oper.
		from = getIntent().getIntExtra("from", 1);
		// The camera writes into cameraFile, and its result may reach a recreated instance, so the
		// path is taken back from the saved state.
		if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
			cameraFile = new File(savedInstanceState.getString("cameraFile"));
		}
		super.onCreate(savedInstanceState);
		// Only 1 gets the avatar title; 0 and 2 both get the cover title.
		setTitleName(from == 1 ? "修改头像" : "设置直播封面");
		settingBtn.setVisibility(View.GONE);
		myApi = new MyApi(mGetDataHandler);
		uploader = new UploaderService(this);
	}

	@Override
	public void initView() {
		super.initView();
		photo_hint.setText(from == 1 ? "选择一张图片作为头像" : "选择一张图片作为直播封面");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getPath());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.photo_camera:
			// Each shot gets a fresh time-stamped name, so an earlier picture is never
			// overwritten.
			cameraFile = new File(pictureDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes straight into cameraFile, so onActivityResult reads that file and
			// ignores the returned Intent.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startPicker(camera, REQUEST_CAMERA);
			break;
		case R.id.photo_album:
			Intent album = new Intent(Intent.ACTION_PICK);
			album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startPicker(album, REQUEST_ALBUM);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast instead of crashing when no installed app handles the intent.
	 */
	private void startPicker(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (android.content.ActivityNotFoundException e) {
			ToastUtils.ToastS("没有可用的应用。");
		}
	}

	private File pictureDir() {
		// getExternalCacheDir returns null when shared storage is unavailable; the internal cache
		// is used then.
		File dir = getExternalCacheDir();
		return dir != null ? dir : getCacheDir();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the buttons, preview and photoPath as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		// A zero-length camera file means nothing was written, and it is treated like a failed
		// read.
		if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.length() > 0) {
			path = cameraFile.getPath();
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			path = copyToOwnFile(data.getData());
		}
		if (path == null) {
			ToastUtils.ToastS("读取图片失败。");
			return;
		}
		photoPath = path;
		// Decodes a preview bounded by the screen width in both directions; a null bitmap only
		// skips the preview, and the upload still goes on.
		Bitmap preview = ImageUtil.reduce(path, widthPixels, widthPixels);
		if (preview != null) {
			photo_preview.setImageBitmap(preview);
		}
		// An upload needs a token first; the upload starts when it comes (70007).
		photo_camera.setEnabled(false);
		photo_album.setEnabled(false);
		showProgressDialog("上传中...");
		myApi.getQiniuToken();
	}

	/** Copies the picked picture into the app's cache, where the uploader may also keep its records. */
	private String copyToOwnFile(Uri uri) {
		// Returns the copy's path, or null when the stream cannot be opened, any read or write
		// throws, or nothing was copied; both streams are closed in finally either way.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			File file = new File(pictureDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.length() > 0 ? file.getPath() : null;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void getDataForView(Message msg) {
		super.getDataForView(msg);
		// Only the token reply is handled here; its data is the token string.
		if (msg.arg1 == 70007) {
			String token = (String) ((BaseResult) msg.obj).getData();
			upload(token);
		}
	}

	@Override
	public void getDataError(Message msg) {
		super.getDataError(msg);
		if (msg.arg1 == 70007) {
			// A failed token request re-enables the buttons and shows the server's message, or the
			// fallback text.
			uploadFailed(getHttpReturnMsg(msg.obj, "获取上传凭证失败。"));
		}
	}

	private void upload(String token) {
		UserInfo user = UserManager.getInstance().getUser();
		String name = new File(photoPath).getName();
		Upload upload = new Upload();
		upload.setUtoken(token);
		upload.setOper(from + 1);
		upload.setRpath(photoPath);
		// The key joins uuid, oper, time and the original extension, e.g. uuid u1, from 1 and
		// photo_5.jpg give u1_2_<millis>.jpg; with no dot, lastIndexOf gives -1, Math.max makes it
		// 0, and the whole name is appended.
		upload.setKey(user.getUuid() + "_" + (from + 1) + "_" + System.currentTimeMillis()
				+ name.substring(Math.max(0, name.lastIndexOf('.'))));
		upload.setUuid(user.getUuid());
		upload.setGroupId(user.getGroupId());
		upload.setSource("android");
		// A null token ends the attempt here, before the uploader starts.
		if (token == null) {
			uploadFailed("获取上传凭证失败。");
			return;
		}
		uploader.setCancelled(false);
		uploader.start(upload, new UploaderService.OnInfoListener() {
			@Override
			public boolean onInfo(int wh, final Object... args) {
				// Only the completion event is acted on; it is posted with runOnUiThread before
				// any view is touched.
				if (wh == UploaderService.INF_COMPLETE) {
					runOnUiThread(new Runnable() {
						public void run() {
							// args[0] is the stored file's path or URL; null args reach uploaded
							// as null and count as a failure.
							uploaded(args == null ? null : (String) args[0]);
						}
					});
				}
				return true;
			}
		}, new UploaderService.OnErrorListener() {
			@Override
			public boolean onError(int err, Object... args) {
				runOnUiThread(new Runnable() {
					public void run() {
						uploadFailed("上传失败，请稍后再试。");
					}
				});
				return true;
			}
		});
	}

	private void uploadFailed(String text) {
		// Late answers are ignored once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		dismissProgressDialog();
		photo_camera.setEnabled(true);
		photo_album.setEnabled(true);
		ToastUtils.ToastS(text);
	}

	private void uploaded(String filePath) {
		if (isFinishing()) {
			return;
		}
		if (filePath == null || filePath.length() == 0) {
			uploadFailed("上传失败，请稍后再试。");
			return;
		}
		// A path is joined to DOMAIN_MSEE_LIVE with one leading slash dropped, e.g. "/u1_2.jpg"
		// becomes DOMAIN_MSEE_LIVE + "u1_2.jpg", while anything starting with http is used as it
		// is.
		dismissProgressDialog();
		// The upload service answers with the file's path, or with its whole URL.
		String url = filePath.startsWith("http") ? filePath
				: UploaderService.DOMAIN_MSEE_LIVE + (filePath.startsWith("/") ? filePath.substring(1) : filePath);
		if (from == 0) {
			// The first cover: remember it, so the go-live button goes straight on from now.
			SPUtils.putInt("isHasCover", 1);
			// Only the uuid and live cover are set on the UserInfo handed to updateUserInfo.
			UserInfo info = new UserInfo();
			info.setUuid(UserManager.getInstance().getUser().getUuid());
			info.setLiveCover(url);
			UserManager.getInstance().updateUserInfo(info);
			startActivity(new Intent(this, LiveStartActivity.class));
		} else {
			Intent data = new Intent();
			data.putExtra("url", url);
			setResult(RESULT_OK, data);
		}
		// Runs on both paths; in the EditActivity case it follows setResult, so the caller gets
		// the URL.
		finish();
	}

	@Override
	public void onDestroy() {
		// Ends an upload still running; its answer is not wanted any more.
		uploader.stop(true);
		super.onDestroy();
	}
}
