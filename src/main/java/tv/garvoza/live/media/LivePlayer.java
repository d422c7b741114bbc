/*
 * Wraps a native live-stream player as a process-wide singleton and connects it to a SurfaceView,
 * audio focus and a Java event callback. getSharedInstance creates the one instance. It requests
 * music-stream audio focus, pausing on transient loss and resuming on regain, then initialises
 * native code. SurfaceHolder callbacks and startPlay hand the current Surface to native code,
 * while view removal or surface destruction hands it null. Native code reports events through
 * onEvent, which records the last event ID and forwards the event to the delegate.
 */
package tv.garvoza.live.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LivePlayer implements SurfaceHolder.Callback {

	public interface LivePlayerDelegate {
		void onEventCallback(int eventId, String msg);
	}

	private LivePlayerDelegate mLivePlayerDelegate = null;

	/**
	 * Created lazily in getSharedInstance and never cleared in this class.
	 */
	private static LivePlayer sharedInstance = null;

	/**
	 * Synchronized so concurrent first calls create only one instance. ctx is used only on the
	 * first call; later calls ignore it.
	 */
	public static synchronized LivePlayer getSharedInstance(Context ctx) {
		if (sharedInstance == null) {
			sharedInstance = new LivePlayer();
			sharedInstance.audioManager = (AudioManager) ctx
					.getSystemService(Context.AUDIO_SERVICE);
			sharedInstance.audioManager.requestAudioFocus(
					new AudioManager.OnAudioFocusChangeListener() {

						public void onAudioFocusChange(int focusChange) {
							Log.i("YiLiveMedia.LivePlayer", "onAudioFocusChange:" + focusChange);
							// Only transient loss pauses; permanent loss and duckable loss trigger
							// nothing here.
							if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
								sharedInstance.jniPause();
							} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
								sharedInstance.jniResume();
							}
						}
					}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			sharedInstance.jniInit(ctx);
		}
		return sharedInstance;
	}

	/**
	 * Reports the static singleton, so any instance returns true.
	 */
	public boolean hasInstantiate() {
		return sharedInstance != null;
	}

	static {
		// Native methods below bind against this library, which is loaded once when the class
		// initialises.
		System.loadLibrary("YXLiveMediaClient");
	}

	private native int jniInit(Object jctx);

	private native int jniSetUIVIew(Object jui);

	private native int jniSetBufferTime(int bufferTime);

	private native int jniSetMaxBufferTime(int maxBufferTime);

	private native int jniStartPlay(String url, String pageUrl, String swfUrl);

	private native int jniStopPlay();

	private native void jniPause();

	private native void jniResume();

	private native byte[] jniCapturePicture();

	private native int jniGetVideoWidth();

	private native int jniGetVideoHeight();

	private native int jniGetBufferLength();

	private AudioManager audioManager = null;
	private Surface mSurface = null;
	private boolean isStart;
	private SurfaceView mSurfaceView = null;
	private int currentEventId = 0;
	
	public void setUIView(SurfaceView surfaceView) {
		// Detaches from the old view first so its surface events no longer reach this player.
		if (mSurfaceView != null) {
			mSurfaceView.getHolder().removeCallback(this);
		}
		// Native code receives null for the old surface before the view switch.
		if (mSurface != null) {
			mSurface = null;
			jniSetUIVIew(null);
		}
		
		mSurfaceView = surfaceView;
		if (mSurfaceView == null) {
			jniSetUIVIew(null);
		} else {
			// The new view's surface is passed only later, by surfaceCreated, surfaceChanged or
			// startPlay.
			surfaceView.getHolder().setKeepScreenOn(true);
			surfaceView.getHolder().addCallback(this);
		}
	}

	public void setBufferTime(int bufferTime) {
		jniSetBufferTime(bufferTime);
	}

	public void setMaxBufferTime(int maxBufferTime) {
		jniSetMaxBufferTime(maxBufferTime);
	}

	public void startPlay(String url) {
		// Empty page and SWF URLs are passed.
		startPlay(url, "", "");
	}

	public void startPlay(String url, String pageUrl, String swfUrl) {
		// Covers a surface that already existed when the callback was added, since surfaceCreated
		// does not fire again for it.
		if(mSurface == null && mSurfaceView != null) {
			mSurface = mSurfaceView.getHolder().getSurface();
			jniSetUIVIew(mSurface);
		}
		// Set from the call itself, not from whether native playback actually started.
		isStart = true;
		jniStartPlay(url, pageUrl, swfUrl);
	}

	public void stopPlay() {
		isStart = false;
		jniStopPlay();
	}

	public boolean capturePicture(String imgFilePath) {
		boolean ret = false;
		// A zero width or height means no frame size is known, so nothing is written and false is
		// returned.
		if (jniGetVideoWidth() != 0 && jniGetVideoHeight() != 0) {
			FileOutputStream fos = null;
			try {
				File imageFile = new File(imgFilePath);
				fos = new FileOutputStream(imageFile);
				Bitmap bitmap = Bitmap.createBitmap(jniGetVideoWidth(), jniGetVideoHeight(),
						Bitmap.Config.RGB_565);
				byte[] imageBuffer = jniCapturePicture();
				ByteBuffer bytebuffer = ByteBuffer.wrap(imageBuffer);
				bitmap.copyPixelsFromBuffer(bytebuffer);
				// The file is written as JPEG at quality 85, whatever extension the path has.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
				fos.flush();
				fos.close();
				ret = true;
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				try {
					if (fos != null) fos.close();
				} catch (IOException ignored) {
				}
			}
		}
		return ret;
	}

	public int getBufferLength() {
		return jniGetBufferLength();
	}
	
	public boolean isStart() {
		return isStart;
	}
	
	public int getCurrentEventId() {
		return currentEventId;
	}

	public void setDelegate(LivePlayerDelegate delegate) {
		mLivePlayerDelegate = delegate;
	}

	// Called from native code.
    @SuppressWarnings("unused")
	private void onEvent(int eventId, String msg) {
		// Recorded even with no delegate, so getCurrentEventId reflects the latest event.
		currentEventId = eventId;
		if (mLivePlayerDelegate != null) {
			Log.d("YiLiveMedia.JAVA", "event:" + eventId + "  msg:" + msg);
			mLivePlayerDelegate.onEventCallback(eventId, msg);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Both creation and change hand the current Surface to native code.
		mSurface = holder.getSurface();

		jniSetUIVIew(mSurface);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurface = holder.getSurface();

		jniSetUIVIew(mSurface);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so a later startPlay fetches the surface again; native code receives null
		// meanwhile.
		mSurface = null;

		jniSetUIVIew(null);
	}

}
