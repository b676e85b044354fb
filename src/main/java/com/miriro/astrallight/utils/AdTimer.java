/*
 * Tracks the countdowns that decide when ads may appear: a seconds timer and a level counter for
 * interstitials, and a seconds delay for banners. The constructor restores both interstitial
 * counters from preferences and then caps them through refreshConfig. updateTimer is fed frame
 * time and counts every timer down. About every five seconds it saves the interstitial counters
 * back to preferences. An interstitial is due as soon as either counter runs out, and reset
 * restores both from the config and saves them at once.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.Gdx;
import com.miriro.astrallight.MyGame;

/** Class for determining when to show ads. */
public class AdTimer {

	final String TAG = getClass().getSimpleName();

	public MyGame game;
	private float interstitialAdTimer;
	private float timeBeforeShowingBannerAds;
	private int levelCountBeforeShowingAds;

	/**
	 * Seconds until the next save of the interstitial counters; it starts at 5, so the first save
	 * comes five seconds after construction.
	 */
	private float writeTimer = 5;

	public AdTimer(MyGame game) {
		this.game = game;

		interstitialAdTimer = game.preferences.getTimeBeforeShowingAds();

		levelCountBeforeShowingAds = game.preferences.getLevelsCountBeforeShowingAds();

		refreshConfig();
	}

	/** Applies the current ad config, capping the stored interstitial counters at the configured intervals. */
	public void refreshConfig() {
		// The banner delay is never written to preferences, so it restarts from the config on each
		// construction or refresh.
		timeBeforeShowingBannerAds = game.platformServices.isInstant()
				? GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstant()
				: GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstalled();

		interstitialAdTimer = Math.min(interstitialAdTimer,
				GlobalConstants.getInstance().interstitialAdConfig.timeInterval);

		levelCountBeforeShowingAds = Math.min(levelCountBeforeShowingAds,
				GlobalConstants.getInstance().interstitialAdConfig.levelInterval);
	}

	public void updateTimer(float delta) {
		// Clamping at -1 keeps the timers from drifting far negative; any value below zero already
		// counts as expired.
		interstitialAdTimer = Math.max(interstitialAdTimer - delta, -1);
		writeTimer = Math.max(writeTimer - delta, -1);
		timeBeforeShowingBannerAds = Math.max(timeBeforeShowingBannerAds - delta, -1);

		if (writeTimer < 0) {
			Gdx.app.log(TAG, String.format(
					"Writing ad timer info to preferences (time, level): (%s, %s)",
					interstitialAdTimer, levelCountBeforeShowingAds));
			writeTimer = 5;

			game.preferences.setTimeBeforeShowingAds(interstitialAdTimer);
			game.preferences.setLevelCountBeforeShowingAds(levelCountBeforeShowingAds);
		}
	}

	public void decrementLevelCounter() {
		levelCountBeforeShowingAds--;
	}

	public boolean isTimeToShowInterstitialAd() {
		// Either condition is enough: a timer with 30 seconds left and a level counter at 0 still
		// returns true.
		boolean timeToShowAd = interstitialAdTimer < 0 || levelCountBeforeShowingAds <= 0;

		if (timeToShowAd) {
			Gdx.app.log(TAG, "Time to show interstitial ads");
		}

		return timeToShowAd;
	}

	public void reset() {
		Gdx.app.log(TAG, String.format("Ad timer reset to (time, level): (%s, %s)",
				GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval(),
				GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval()));

		interstitialAdTimer = GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval();
		levelCountBeforeShowingAds = GlobalConstants.getInstance().interstitialAdConfig
				.getLevelInterval();

		game.preferences.setTimeBeforeShowingAds(interstitialAdTimer);
		game.preferences.setLevelCountBeforeShowingAds(levelCountBeforeShowingAds);
	}

	public boolean canShowBannerAds() {
		return timeBeforeShowingBannerAds <= 0;
	}

}
