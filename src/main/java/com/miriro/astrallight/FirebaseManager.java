/*
 * Bridges the game's FirebaseServices calls to Firebase Analytics, Remote Config, Crashlytics and
 * Cloud Messaging, and also extends the messaging service class. The activity constructor is the
 * one AndroidLauncher uses, and setup must run before any analytics or remote-config method,
 * because those dereference fields that only setup assigns. When the remote config fetch
 * completes, a flag is set and the registered listener is called on the libGDX thread. The
 * messaging token, launch intent extras and incoming messages are only logged. An instance built
 * with the no-argument constructor has a null activity.
 */
package com.miriro.astrallight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.miriro.astrallight.utils.listeners.FirebaseEventsListener;
import com.miriro.astrallight.utils.services.FirebaseServices;

public class FirebaseManager extends FirebaseMessagingService implements FirebaseServices {
	// Logger:
	private final AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();

	// Context
	private Activity activity;

	// Firebase remote config:
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Becomes true once fetchAndActivate completes, whether or not the fetch succeeded.
	 */
	private boolean hasRemoteConfigFetchedAndActivated = false;

	// Firebase analytics
	private FirebaseAnalytics mFirebaseAnalytics;

	// Firebase listener
	private FirebaseEventsListener firebaseEventsListener;

	/**
	 * Leaves activity null; on such an instance only onMessageReceived, crashLog and onNewIntent
	 * avoid touching it.
	 */
	public FirebaseManager() {}

	public FirebaseManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Analytics is set up first so the log methods work. Messaging runs last and reads the
	 * activity's launch intent.
	 */
	public void setup() {
		setupFirebaseAnalytics();
		setupFirebaseRemoteConfig();
		setupFirebaseCloudMessaging();
	}

	private void setupFirebaseAnalytics() {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}

	private void setupFirebaseCloudMessaging() {
		// get token:
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					// A failed token fetch is logged and the callback ends, with no retry.
					if (!task.isSuccessful()) {
						LOGGER.log("ANDROID_FIREBASE_SERVICE", "Fetching FCM registration token failed", task.getException());
						return;
					}

					String token = task.getResult();
					// The token is formatted into the msg_token_fmt string and only logged, not
					// stored.
					String msg = activity.getString(R.string.msg_token_fmt, token);
					LOGGER.log("ANDROID_FIREBASE_SERVICE", msg);
				});


		// get push notifications
		onNewIntent(activity.getIntent(), true);
	}

	/**
	 * Serves both the launch intent from setup (firstInit true) and later intents from
	 * AndroidLauncher (false); either way it only logs.
	 */
	public void onNewIntent(Intent intent, boolean firstInit) {
		LOGGER.log("ANDROID_FIREBASE_SERVICE", "On new intent.");

		// getExtras is null when the intent carries no extras, so that case logs nothing further.
		if (intent.getExtras() != null) {
			LOGGER.log("ANDROID_FIREBASE_SERVICE", "Extras: " + intent.getExtras());
		}
	}

	@Override
	public void crashLog(String message) {
		// Crashlytics keeps the message in its log, which is sent with the next crash report.
		FirebaseCrashlytics.getInstance().log(message);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// The base method runs first; this override then only logs the sender and any payloads.
		super.onMessageReceived(remoteMessage);

		LOGGER.log("ANDROID_FIREBASE_SERVICE", "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			LOGGER.log("ANDROID_FIREBASE_SERVICE", "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			LOGGER.log("ANDROID_FIREBASE_SERVICE", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	private void setupFirebaseRemoteConfig() {
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// With a 3600-second minimum interval, fetches within an hour use cached values instead of
		// contacting the server.
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
				.build();

		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		// The activity-scoped listener is removed when the activity stops, so a fetch finishing
		// after that does not run this callback.
		mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> {
			// remote config fetched:
			hasRemoteConfigFetchedAndActivated = true;
			// A listener registered only after completion is not called from here, because only
			// the flag records that the fetch finished.
			if (firebaseEventsListener != null) {
				// Posted so the game's listener runs on the libGDX render thread rather than the
				// Task callback thread.
				Gdx.app.postRunnable(() -> {
					firebaseEventsListener.onRemoteConfigFetchedAndActivated();
				});
			}

			if (task.isSuccessful()) {
				// The result is true when newly fetched values were activated, and false when the
				// active values were already current.
				boolean updated = task.getResult();
				LOGGER.log("ANDROID_FIREBASE_SERVICE", "Firebase Remote Config params updated: " + updated);
			}
			else {
				LOGGER.log("ANDROID_FIREBASE_SERVICE", "Firebase Remote Config params failed to update.");
			}
		});
	}

	// remote config
	@Override
	public String remoteConfigGetString(String remoteConfigKey) {
		// Returns the active value for the key; before the first activation that is the default or
		// static value.
		return mFirebaseRemoteConfig.getString(remoteConfigKey);
	}

	// log level
	@Override
	public void logLevelStart(String categoryName, String levelName) {
		Bundle bundle = new Bundle();
		// Category and level are joined with a hyphen, for example "world" and "2" give "world-2";
		// logLevelComplete uses the same form, so start and end events share a level name.
		bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, categoryName + "-" + levelName);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_START, bundle);
	}

	// log level
	@Override
	public void logLevelComplete(String categoryName, String levelName, float levelTimeToComplete) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.LEVEL_NAME, categoryName + "-" + levelName);
		// The completion time goes under a custom parameter key taken from AnalyticsEvents.
		bundle.putFloat(AnalyticsEvents.PR_TIME_TO_COMPLETE.value, levelTimeToComplete);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, bundle);
	}

	// log custom event
	@Override
	public void logSingleStringParamEvent(String eventName, String value) {
		Bundle bundle = new Bundle();
		// The event name is caller-supplied, and the single value always goes under the generic
		// parameter key.
		bundle.putString(AnalyticsParams.GENERIC_VALUE.value, value);
		mFirebaseAnalytics.logEvent(eventName, bundle);
	}

	// set property
	@Override
	public void setProperty(String propertyName, String value) {
		mFirebaseAnalytics.setUserProperty(propertyName, value);
	}

	// set firebase event listener
	@Override
	public void setFirebaseEventsListener(FirebaseEventsListener firebaseEventsListener) {
		LOGGER.log("ANDROID_FIREBASE_SERVICE", "Set firebase events listener to: " + firebaseEventsListener);
		// Replaces any earlier listener; passing null stops remote config callbacks, since the
		// completion handler checks for null.
		this.firebaseEventsListener = firebaseEventsListener;
	}
}
