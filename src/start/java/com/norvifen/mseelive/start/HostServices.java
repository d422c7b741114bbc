package com.norvifen.mseelive.start;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for the app's own services (set for every run in robolectric.properties): a service
 * that the app starts or binds is created once, a start reaches its onStartCommand, and a bind hands
 * its binder to the app's ServiceConnection, each on the main thread as Android does. Anything else is
 * Robolectric's, as before.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostServices extends ShadowContextImpl {
	/**
	 * One controller per component. It is static, so it lasts across contexts until stopAll clears
	 * it.
	 */
	private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<ComponentName, ServiceController<? extends Service>>();
	private static int startId;

	@Override
	@Implementation
	protected ComponentName startService(final Intent intent) {
		final ComponentName cn = resolve(intent);
		if (cn != null) {
			// Posted, so onStartCommand runs on a later pass of the main looper and not inside the
			// caller.
			post(new Runnable() {
				public void run() {
					// startId counts up from 1 across all services; the flags are always 0.
					service(cn, intent).startCommand(0, ++startId);
				}
			});
		}
		// The super call still records the start for Robolectric.
		return super.startService(intent);
	}

	@Override
	@Implementation
	protected boolean bindService(final Intent intent, final ServiceConnection conn, int flags) {
		final ComponentName cn = resolve(intent);
		// An intent naming no service of this app goes to Robolectric's own handling.
		if (cn == null) return super.bindService(intent, conn, flags);
		post(new Runnable() {
			public void run() {
				// The service is created on the first start or bind. onBind runs on every bind.
				conn.onServiceConnected(cn, service(cn, intent).get().onBind(intent));
			}
		});
		return true;
	}

	/** The app's service that the intent names, or null. */
	private static ComponentName resolve(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	/** The running service, created on first use. */
	private static ServiceController<? extends Service> service(ComponentName cn, Intent intent) {
		ServiceController<? extends Service> c = running.get(cn);
		if (c == null) {
			try {
				// create() runs onCreate once, with the first intent that reached this service.
				c = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(cn, c);
		}
		return c;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** No service runs yet (a new host: Robolectric resets only its own shadows between tests). */
	static void stopAll() {
		running.clear();
		startId = 0;
	}
}
