/*
 * Android activity that starts the libGDX game and serves as its platform bridge. onCreate reads
 * total RAM, builds the ads, platform, Firebase and notification helpers, passes them and itself
 * into MyGame, creates the game view and hands it to the helpers before their setup runs. As
 * ApplicationServices it reports safe-area insets cached from the display cutout by a
 * window-insets listener, sets the requested orientation, maps RAM to a performance tier and
 * supplies a music-configured audio backend. New intents go to FirebaseManager, and activity
 * results go to PlatformManager.
 */
package com.miriro.astrallight;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AsynchronousAndroidAudio;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.miriro.astrallight.enums.DeviceOrientationMode;
import com.miriro.astrallight.enums.PerformanceLevel;
import com.miriro.astrallight.utils.listeners.ApplicationServices;

public class AndroidLauncher extends AndroidApplication implements ApplicationServices {
	// Firebase:
	private FirebaseManager firebaseManager;
	// Google Ads:
	private GoogleAdsManager googleAdsManager;
	// Platform services:
	private PlatformManager platformManager;
	// local notifications:
	private MyNotificationManager notificationManager;
	// View:
	private View gameView;
	// Game
	private MyGame myGame;
	// device memory in MB, -1 if unknown:
	private long deviceMemory = -1;
	// safe area insets:
	private int safeInsetLeft;
	/**
	 * The four insets stay 0 until an insets pass reports a display cutout, and keep their last
	 * values when a later pass finds none.
	 */
	private int safeInsetTop;
	private int safeInsetRight;
	private int safeInsetBottom;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		// requestWindowFeature only works before the content view is set, so it runs first, ahead
		// of initializeForView.
		requestWindow();

		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// Requests two samples per pixel for multisample antialiasing.
		config.numSamples = 2;
		config.useImmersiveMode = true;

		// Eight bits for each of red, green, blue and alpha, a 32-bit colour buffer.
		config.r = 8;
		config.g = 8;
		config.b = 8;
		config.a = 8;

		try {
			final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			((ActivityManager)this.getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
			// totalMem is in bytes, and dividing by 1048576 (2^20) gives MiB; for example
			// 3221225472 bytes gives 3072.
			deviceMemory = memoryInfo.totalMem / 1048576L;
		}
		catch (Exception e) {
			// On failure deviceMemory stays -1, which getDevicePerformanceLevel treats as AVERAGE.
			System.out.println("Could not determine memory info. " + e);
		}

		// AdMobInfo:
		googleAdsManager = new GoogleAdsManager(this);

		// setup platform service:
		platformManager = new PlatformManager(this);

		// Firebase services:
		firebaseManager = new FirebaseManager(this);

		// Local notifications:
		notificationManager = new MyNotificationManager(this);

		// game:
		myGame = new MyGame(
				googleAdsManager,
				platformManager,
				firebaseManager,
				notificationManager,
				this,
				new MyGame.GameSettings().setPurchaseManager(new PurchaseManagerGoogleBilling(this))
		);

		// view:
		gameView = initializeForView(myGame, config);

		// game view for platform service:
		platformManager.setGameView(gameView);

		// game view for ad view:
		googleAdsManager.setGameView(gameView);
		// Runs after setGameView, so the ads helper already holds the view just returned by
		// initializeForView.
		googleAdsManager.updateView();

		// setup platform services:
		platformManager.setup();

		// setup firebase services:
		firebaseManager.setup();

		// insets listener:
		initSafeAreaInsetsListener();
	}

	private void requestWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	private void initSafeAreaInsetsListener() {
		// Each insets dispatch on the decor view refreshes the cached cutout values, and the
		// insets are returned unchanged so the views below still receive them.
		ViewCompat.setOnApplyWindowInsetsListener(getApplicationWindow().getDecorView(), (view, windowInsets) -> {
			updateSafeAreaInsets();
			return windowInsets;
		});
	}

	private void updateSafeAreaInsets() {
		// DisplayCutout exists from API 28, so on older devices the insets remain 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				DisplayCutout displayCutout = getApplicationWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

				// A null cutout leaves the previous values in place and queues no resize.
				if (displayCutout != null) {

					// if any value is changed we will request safe area update on main thread:
					boolean shouldUpdate = safeInsetLeft != displayCutout.getSafeInsetLeft() ||
							safeInsetRight != displayCutout.getSafeInsetRight() ||
							safeInsetTop != displayCutout.getSafeInsetTop() ||
							safeInsetBottom != displayCutout.getSafeInsetBottom();

					// update insets:
					safeInsetRight = displayCutout.getSafeInsetRight();
					safeInsetBottom = displayCutout.getSafeInsetBottom();
					safeInsetTop = displayCutout.getSafeInsetTop();
					safeInsetLeft = displayCutout.getSafeInsetLeft();

					// shouldUpdate was computed before the fields were overwritten, so a resize is
					// queued only on a real change: top going from 0 to 80 queues one, and a
					// repeat pass still reporting 80 does not.
					if (shouldUpdate) {
						// Posted to the libGDX thread, where resize must run. It resends the
						// current width and height so the listener's resize runs again and can
						// read the new values through the getters.
						Gdx.app.postRunnable(() -> {
							Gdx.app.log("AndroidGraphics", "Safe area requires update.");
							getApplicationListener().resize(graphics.getWidth(), graphics.getHeight());
						});
					}
				}
			} catch (UnsupportedOperationException exception) {
				// The exception is logged only, and the insets keep their earlier values.
				Gdx.app.log("AndroidGraphics", "Unable to get safe area insets");
			}
		}
	}


	/**
	 * The four getters return pixel values from the last cutout seen, or 0 below API 28 or before
	 * any cutout has been reported.
	 */
	@Override
	public int getSafeInsetLeft() {
		return safeInsetLeft;
	}

	@Override
	public int getSafeInsetTop() {
		return safeInsetTop;
	}

	@Override
	public int getSafeInsetRight() {
		return safeInsetRight;
	}

	@Override
	public int getSafeInsetBottom() {
		return safeInsetBottom;
	}

	@Override
	public void setDeviceOrientationMode(DeviceOrientationMode deviceOrientationMode) {
		// Instant apps always use portrait.
		if (platformManager.isInstant()) {
			// The instant check comes first, so the requested mode is ignored for instant apps.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			return;
		}

		if (deviceOrientationMode == DeviceOrientationMode.LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else if (deviceOrientationMode == DeviceOrientationMode.PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else {
			// Any other value, including null, allows every orientation the sensor reports.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}

	@Override
	public PerformanceLevel getDevicePerformanceLevel() {
		// When memory is unknown, AVERAGE is returned before anything is logged.
		if (deviceMemory == -1) return PerformanceLevel.AVERAGE;

		System.out.println("DEVICE MEMORY: " + deviceMemory);

		// Thresholds are in MiB: 1900 gives WEAK, 3072 gives AVERAGE, and exactly 4000 gives
		// STRONG. Because 2000 is below 2048, a device reporting 2000 MiB is already AVERAGE.
		if (deviceMemory < 2000) return PerformanceLevel.WEAK;
		else if (deviceMemory < 4000) return PerformanceLevel.AVERAGE;
		else return PerformanceLevel.STRONG;
	}

	@Override
	public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
		// Uses libGDX's asynchronous audio but overrides player creation so every MediaPlayer is
		// tagged as music.
		return new AsynchronousAndroidAudio(context, config) {
			@Override
			protected MediaPlayer createMediaPlayer() {
				MediaPlayer mediaPlayer = new MediaPlayer();

				// API 21 and below use the legacy stream type. Newer versions describe the player
				// with AudioAttributes as music content for media use.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				} else {
					mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.setUsage(AudioAttributes.USAGE_MEDIA)
							.build());
				}

				return mediaPlayer;
			}
		};
	}

	// handle intent:
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// false marks this as a later intent; setup passes true for the launch intent.
		firebaseManager.onNewIntent(intent, false);
	}

	// activity results for platform services:
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach PlatformManager after the base activity has handled them.
		platformManager.onActivityResult(requestCode, resultCode, data);
	}
}
