/*
 * Pop-up offering more hints, either through a rewarded video ad or by going to the store. The
 * constructor builds labels, drawables, buttons and a toast once, fills the reward-dependent texts
 * through refreshConfig and then hides instantly. The layout is built only in reconstruct, which
 * the base class calls from refreshOrientation, or from display once that flag is set. When a
 * reward arrives, the listener shows a toast, adds the configured reward to the stored hint total
 * and asks the game screen to refresh its counter. Every button click plays a sound and logs an
 * analytics event naming the choice.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.listeners.RewardedAdEventListener;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.services.GoogleAdsServices;
import com.miriro.astrallight.utils.themes.UiTheme;

public class AddMoreHintsWindow extends AbstractWindow {

	private Label title;
	private Label message;
	private TextureRegionDrawable unitPixel;
	private TextureRegionDrawable hintDrawable;
	private TextureRegionDrawable watchAdDrawable;
	private TextureRegionDrawable storeDrawable;
	private AbstractPopUpButton watchAd;
	private AbstractPopUpButton store;
	private AbstractPopUpButton close;

	/**
	 * Shows reward and loading messages inside this window; reconstruct adds it as a child and
	 * sets its end position.
	 */
	private BasicMessageToast basicMessageToast;

	/**
	 * Kept in a field so every rewarded-ad request passes the same listener instance.
	 */
	private RewardedAdEventListener rewardedAdEventListener;

	public AddMoreHintsWindow (MyGame myGame) {
		super(myGame);

		// Labels
		String titleString = myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value);
		title = new Label(titleString, Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
		title.setTouchable(Touchable.disabled);
		title.setAlignment(Align.center);
		// The text is filled by refreshConfig because it contains the reward count.
		message = new Label("", Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
		message.setTouchable(Touchable.disabled);
		message.setWrap(true);
		message.setAlignment(Align.center);

		// Drawables
		TextureAtlas.AtlasRegion region = atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value);
		// Each drawable wraps a new TextureRegion built from its atlas region.
		TextureRegion textureRegion = new TextureRegion(region);
		unitPixel = new TextureRegionDrawable(textureRegion);
		region = atlas.findRegion(Assets.RegionName.HINT_IMAGE.value);
		textureRegion = new TextureRegion(region);
		hintDrawable = new TextureRegionDrawable(textureRegion);
		region = atlas.findRegion(Assets.RegionName.WATCH_AD_ICON.value);
		textureRegion = new TextureRegion(region);
		watchAdDrawable = new TextureRegionDrawable(textureRegion);
		region = atlas.findRegion(Assets.RegionName.STORE_IMAGE.value);
		textureRegion = new TextureRegion(region);
		storeDrawable = new TextureRegionDrawable(textureRegion);

		// Buttons
		BitmapFont font = myGame.localizationManager.getSmallFont();
		Color colorToUse = UiTheme.BUTTON_BG_PURPLE;
		// The ad and store buttons share a purple background on the unit pixel; the close style
		// passes no image and no colour, so that button is label-only.
		ImageTextButton.ImageTextButtonStyle buttonStyle = Utils.getDefaultImageTextButtonStyle(font, watchAdDrawable, unitPixel, null, null, colorToUse);
		// Empty for now; refreshConfig sets the text with the reward count.
		watchAd = new AbstractPopUpButton("", buttonStyle);
		String storeString = myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_UNLIMITED_HINTS.value);
		buttonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), storeDrawable, unitPixel, null, null, colorToUse);
		store = new AbstractPopUpButton(storeString, buttonStyle);
		String closeString = myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value);
		buttonStyle = Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(), null, unitPixel, null, null, null);
		close = new AbstractPopUpButton(closeString, buttonStyle);

		// Toast
		basicMessageToast = new BasicMessageToast(myGame);

		// Reward interface
		rewardedAdEventListener = new RewardedAdEventListener() {
			@Override
			public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
				super.onUserDidEarnReward(rewardType);
				// The toast and the stored total use the same config value: with a reward of 3,
				// the placeholder becomes 3 and 5 stored hints become 8.
				String message = myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value)
					.replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
				basicMessageToast.setText(message);
				basicMessageToast.show();
				myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() + GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
				// Updates the hint count on the game screen held by myGame.
				myGame.gameScreen.refreshHintCount();
			}

			@Override
			public void onTriedToShowAdButVideoIsLoading() {
				super.onTriedToShowAdButVideoIsLoading();
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
				basicMessageToast.show();
			}
		};

		// Listeners
		watchAd.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myGame.assets.playSound(Assets.SOUND_CLICK);
				// The ad service gets the listener, whose loading callback shows a toast if the
				// video is not ready yet.
				myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.STARDUST, rewardedAdEventListener);
				myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "watchAd");
			}
		});
		store.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myGame.assets.playSound(Assets.SOUND_CLICK);
				// Switches to the store only when the active screen is the game screen; the window
				// hides in either case.
				if (myGame.getScreen() instanceof GameScreen) {
					((GameScreen) myGame.getScreen()).transitionToStore();
				}
				hide(false);
				myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "store");
			}
		});
		close.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				myGame.assets.playSound(Assets.SOUND_CLICK);
				hide(false);
				myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "close");
			}
		});

		// The reward texts are filled before the first hide; hide(true) leaves the window
		// invisible and untouchable with no animation.
		refreshConfig();
		hide(true);
	}

	/**
	 * Rewrites the message and the watch-ad text with the current hint reward from the global
	 * config; call it again whenever that config changes.
	 */
	public void refreshConfig() {
		String messageString = myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_MESSAGE.value)
			.replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
		message.setText(messageString);
		String watchAdString = myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_WATCH_AD.value)
			.replace("{count}", String.valueOf(GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
		watchAd.setText(watchAdString);
	}

	public void refreshLocalization() {
		// After a language change, swaps the font and text of each label, button and the toast.
		// Each style is passed back to setStyle so the new font takes effect, and refreshConfig
		// supplies the watch-ad and message texts.
		title.getStyle().font = myGame.localizationManager.getMediumFont();
		title.setStyle(title.getStyle());
		title.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value));
		message.getStyle().font = myGame.localizationManager.getSmallFont();
		message.setStyle(message.getStyle());
		watchAd.getStyle().font = myGame.localizationManager.getSmallFont();
		watchAd.setStyle(watchAd.getStyle());
		refreshConfig();
		store.getStyle().font = myGame.localizationManager.getSmallFont();
		store.setStyle(store.getStyle());
		store.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_UNLIMITED_HINTS.value));
		close.getStyle().font = myGame.localizationManager.getSmallFont();
		close.setStyle(close.getStyle());
		close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
		basicMessageToast.getStyle().font = myGame.localizationManager.getSmallFont();
		basicMessageToast.setStyle(basicMessageToast.getStyle());
	}

	/**
	 * Order matters here: the base step sets the width first, pack then gives the height that
	 * refreshPosition and addCloseButton rely on, and the toast's end point depends on the
	 * window's new y.
	 */
	@Override
	protected void reconstruct () {
		super.reconstruct();
		requiresReconstruction = false;

		// Also removes actors added outside cells, so the close button and toast are added again
		// after pack.
		clearChildren();

		// Title
		add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0f,0f,50f,0f);

		row();

		// Message
		add(message).expandX().prefWidth(getWidth()).pad(0f,0f,70f,0f);

		row();
		// Only the ad and store buttons appear, one per row.
		add(getButtonsTableVertical(watchAd, store));

		pack();

		refreshPosition();

		addCloseButton();
		addActor(basicMessageToast);
		if (MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) {
			// The end point is window-local, so -getY() * 0.4 puts the toast below the window, 40
			// percent of the way down to stage y 0. A window at y 552 puts the toast centre at
			// -220.8 in landscape, or -165.6 in portrait.
			basicMessageToast.setEndPos(getWidth() / 2f, -getY() * 0.4f);
		} else {
			basicMessageToast.setEndPos(getWidth() / 2f, -getY() * 0.3f);
		}
		// Snaps the toast to the new spot now and cancels any slide in progress.
		basicMessageToast.refreshPosition();
	}

}
