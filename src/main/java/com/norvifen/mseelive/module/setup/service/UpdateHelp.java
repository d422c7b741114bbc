/*
 * Checks whether a newer app version exists and offers to download it. start() checks the network
 * and the stored last-check time, then sends the version request with handler as its callback. The
 * handler compares the local and remote version strings and, if the remote one is newer, shows a
 * dialog that cannot be cancelled. Confirming starts and binds DownloadService, whose binder
 * receives the update record. A forced-update flag kept in SharedPreferences makes the next
 * start() check again whatever the interval, and when it is set, both dialog buttons end by
 * exiting the app. ishand marks a manual check, which adds a progress dialog and toasts.
 */
package com.norvifen.mseelive.module.setup.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.base.BaseActivity;
import com.norvifen.mseelive.base.BaseResult;
import com.norvifen.mseelive.http.StatusCode;
import com.norvifen.mseelive.module.my.api.MyApi;
import com.norvifen.mseelive.module.my.entity.UpdateV;
import com.norvifen.mseelive.utils.FileUtils;
import com.norvifen.mseelive.utils.NetUtils;
import com.norvifen.mseelive.utils.ToastUtils;
import com.norvifen.mseelive.utils.Utils;
import com.norvifen.mseelive.view.MyDialog;

import java.io.File;
import java.util.Map;

public class UpdateHelp {
	private Context context;
	private SharedPreferences preference;
	private Map<String, Object> map;
	private static final String KEY_LAST_UPDATE_TIME = "umeng_last_update_time";
	private static final String KEY_UPDATE_ISFORCED = "isforced";
	private static final long UPDATE_TIME_INTERVAL = 0;// 更新时间间隔，单位毫秒
	private boolean ishand ;
	private UpdateV update;
	private MyDialog updateDialog;
	private String savePath;
	
	/**
	 * The context must be an Activity, because handleMessage casts it to one before doing anything
	 * else.
	 */
	public UpdateHelp(Context context,boolean ishand){
		this.context=context;
		this.ishand=ishand;
		myApi=new MyApi();
		preference = context.getSharedPreferences("updateTime",Context.MODE_PRIVATE);
		map=Utils.getVersionCodeAndName(context);
		// Downloaded packages go under this external-storage folder; it is deleted once the
		// installed version is found to be current.
		savePath=Environment.getExternalStorageDirectory().getPath()+File.separator+"mseelive/update/";
	}
	
	public  void start(){
		if (NetUtils.isNetworkConnected(context)) {
			// Both values default to 0 on the first run, so the first check always goes ahead.
			long lastUpdateTime =preference.getLong(KEY_LAST_UPDATE_TIME, 0);
			int isforced =preference.getInt(KEY_UPDATE_ISFORCED, 0);
			long currentTime = System.currentTimeMillis();
		    long intervalTime = currentTime - lastUpdateTime;
		    // With an interval of 0, any positive elapsed time passes. A check is skipped only if
		    // the clock has not moved past the stored time, no forced update is pending and the
		    // check is not manual.
		    if (intervalTime>UPDATE_TIME_INTERVAL||isforced==1||ishand) {
		    	if(ishand&&context instanceof BaseActivity){
					((BaseActivity) context).showProgressDialog();
				}
		        myApi.updatev(handler);
		    	// The time is stored when the request is sent, not when it succeeds, so a failed
		    	// request still counts as a check.
		    	preference.edit().putLong(KEY_LAST_UPDATE_TIME,
						currentTime).commit();
		    }
		}else{
			if(ishand){
				ToastUtils.ToastS("网络好像有问题哦，");
			}
		}
	}
	


	private MyApi myApi;
	/**
	 * Created with no Looper argument, so it runs on the thread that constructed UpdateHelp,
	 * normally the UI thread that the dialogs and toasts need.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Returning here also leaves any progress dialog from a manual check undismissed.
			if (((Activity) context).isFinishing()) { 
				return;
			}
			if(ishand&&context instanceof BaseActivity){
				((BaseActivity) context).dismissProgressDialog();
			}
			switch (msg.what) {
			case StatusCode.REQUEST_SUCCESS:
				switch (msg.arg1) {
				case 80009:
					update=(UpdateV) ((BaseResult<?>) msg.obj).getData();
					if(update==null){
						if(ishand){
							ToastUtils.ToastS("当前已是最新版。");
						}
						return;
					}
					// Versions are compared part by part ("1.2.10" < "1.3.0"). A parse failure sets
					// the local code to 0, which makes any parsed remote code look newer.
					String localVersionName=(String) map.get("vname");
					String remoteVersionName=update.getCurrentVersion();
					
					int localVersionCode=0;
					int remoteVersionCode=0;
					try{
						String[] l=localVersionName.split("\\."), r=remoteVersionName.split("\\.");
						// The loop stops at the first part that differs. Missing parts count as 0,
						// so "1.2" and "1.2.0" are equal. For "1.2" against "1.2.1", i=2 gives 0
						// against 1, so an update is offered.
						for(int i=0;i<Math.max(l.length,r.length)&&localVersionCode==remoteVersionCode;i++){
							localVersionCode=i<l.length?Integer.parseInt(l[i]):0;
							remoteVersionCode=i<r.length?Integer.parseInt(r[i]):0;
						}
					
					}catch(Exception e){
						localVersionCode=0;
					}
					
					if(localVersionCode<remoteVersionCode){
						initDialog();
						updateDialog.show();
						
						// Saving the server's force flag makes the next start() check again even
						// if the interval has not passed.
						preference.edit().
						putInt(KEY_UPDATE_ISFORCED, update.getIsForceUpdate()).commit();
					}else{
						if(ishand){
							ToastUtils.ToastS("当前已是最新版。");
						}
						preference.edit().
						putInt(KEY_UPDATE_ISFORCED, 0).commit();
						// Any error while deleting is ignored, so a current version never reports
						// a failure.
						try {
							FileUtils.deleteDir(savePath);
						} catch (Exception e) {

						}
					}
					break;

				
				default:
					break;
				}
				break;
			case StatusCode.REQUEST_FAILED:
				switch (msg.arg1) {
				case 80009:
					if(ishand){
						ToastUtils.ToastS("版本检测失败，请重试。");
					}
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * A new dialog is built for every newer version found, bound to the update record current at
	 * that moment.
	 */
	private void initDialog() {
		updateDialog=new MyDialog(context, null, "有新版本啦", update.getUpdateLog());
		updateDialog.setCancelable(false);
		updateDialog.setNoText("取消");
		updateDialog.setYesText("立即升级");
		updateDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DownloadService.class);
				// The service is started before it is bound, so it keeps running after conn
				// unbinds right away.
				context.startService(intent);
				context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				
			}
		});
		updateDialog.setNoClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();
				// For a forced update, declining closes the whole app rather than only the dialog.
				if(update.getIsForceUpdate()==1){
					MseeLiveApplication.getInstance().exitApp(false);
				}
				
			}
		});
	}
	
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Binding only hands the update record to the download service. The connection is
			// released at once, and for a forced update the app exits while the service goes on
			// downloading.
			binder = (DownloadService.DownloadBinder) service;
			binder.start(update);
			context.unbindService(conn);
			updateDialog.dismiss();
			if(update.getIsForceUpdate()==1){
				MseeLiveApplication.getInstance().exitApp(false);
			}
		}
	};
	private DownloadService.DownloadBinder binder;

	public static boolean isWifiAvailable(Context ctx) {
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// This is true only when the Wi-Fi network info reports a connected state.
		return wifiInfo.isConnected();
	}
	
	/**
	 * Returns true at the first connected network of any type. It returns false when there is no
	 * ConnectivityManager, when nothing is connected, or when any exception is thrown.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		boolean result = false;
		ConnectivityManager cm=(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (cm!=null) {
				NetworkInfo[] netinfo = cm.getAllNetworkInfo();
				if (netinfo != null)
					for (NetworkInfo element : netinfo) {
						if (element.isConnected()) {
							return true;
						}
					}
			}
		} catch (Exception e) {
		}
		return result;
	}
}
