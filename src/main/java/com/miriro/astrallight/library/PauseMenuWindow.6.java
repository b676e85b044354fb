package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.customButtons.StoreButton;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.enums.StoreIdentifier;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.listeners.StoreListener;
import com.miriro.astrallight.utils.themes.UiTheme;

public class PauseMenuWindow extends Window {

	private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;
	private boolean isShown;

	private MyGame myGame;

	private TextureRegionDrawable unitPixel;
	private TextureAtlas atlas;

	private BasicMessageToast basicMessageToast;

	private ImageTextButton stardustCount;
	private ImageTextButton hintCount;

	private ImageButton addStardustButton;
	private ImageButton addHintsButton;

	private StoreButton removeAdsButton;
	private StoreButton unlockUnlimitedHintsButton;
	private StoreButton unlockAllCategoriesButton;
	private StoreButton premiumButton;

	private TextButton restorePurchaseButton;

	private Table storeTable;

	private boolean storeItemInformationLoaded;

	private void initStoreTable () {
		storeTable = new Table();
		storeTable.setTransform(false);
		storeTable.setOrigin(Align.center);
		storeTable.align(Align.center);

		TextureRegionDrawable checkMarkImage = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.STORE_CHECKMARK.value));

		StoreButton.StoreButtonStyle storeButtonStyle = new StoreButton.StoreButtonStyle();
		storeButtonStyle.backgroundStyle = Utils.getDefaultButtonStyle(unitPixel, UiTheme.BUTTON_BG);
		storeButtonStyle.imageButtonStyle = Utils.getDefaultImageButtonStyle(checkMarkImage, null);
		storeButtonStyle.textButtonStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.BUTTON_BG_PURPLE, null);
		storeButtonStyle.labelStyle = Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont());
		storeButtonStyle.bestValueStyle = Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.TOAST_BG, UiTheme.TOAST_FONT);

		removeAdsButton = new StoreButton("", "", storeButtonStyle);
		unlockUnlimitedHintsButton = new StoreButton("", "", storeButtonStyle);
		unlockAllCategoriesButton = new StoreButton("", "", storeButtonStyle);
		premiumButton = new StoreButton("", "", storeButtonStyle);

		removeAdsButton.setFontScale(0.85f);
		unlockUnlimitedHintsButton.setFontScale(0.85f);
		unlockAllCategoriesButton.setFontScale(0.85f);
		premiumButton.setFontScale(0.85f);

		restorePurchaseButton = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value),
			Utils.getDefaultTextButtonStyle(myGame.localizationManager.getSmallFont(), unitPixel, UiTheme.BUTTON_BG_PURPLE, null));

		restorePurchaseButton.getLabel().setFontScale(0.85f);
		restorePurchaseButton.pad(30f, 40f, 30f, 40f);

		clickListenerArrayMap.put(removeAdsButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_NO_ADS.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(unlockUnlimitedHintsButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(unlockAllCategoriesButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_CATEGORIES.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(premiumButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchase(StoreIdentifier.UNLOCK_PREMIUM.value);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		clickListenerArrayMap.put(restorePurchaseButton, new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
				basicMessageToast.show();
				myGame.iapManager.purchaseRestore();
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if(Gdx.app.getType() == Application.ApplicationType.Desktop)
					if(pointer == -1)
						myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});

		myGame.iapManager.setStoreListener(new StoreListener() {
			@Override
			public void handleRestore(Transaction[] consumables) {
				super.handleRestore(consumables);
				if(isShown) {
					if (consumables.length == 0) {
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.NOTHING_TO_RESTORE.value));
						basicMessageToast.show();
					}
					else {
						for (Transaction t : consumables) {
							if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_NO_ADS.value))
								refreshAllValues();
							else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value))
								refreshAllValues();
							else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_CATEGORIES.value))
								refreshAllValues();
							else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_PREMIUM.value))
								refreshAllValues();
						}
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_SUCCESSFUL.value));
						basicMessageToast.show();
					}
				}
			}

			@Override
			public void handleRestoreError(Throwable t) {
				super.handleRestoreError(t);
				if(isShown) {
					basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
					basicMessageToast.show();
				}
			}

			@Override
			public void handlePurchase(Transaction t) {
				super.handlePurchase(t);
				if(isShown) {
					if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_NO_ADS.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.NO_ADS_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					} else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLIMITED_HINTS_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					} else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_CATEGORIES.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.CATEGORIES_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					} else if (t.getIdentifier().equals(StoreIdentifier.UNLOCK_PREMIUM.value)) {
						refreshAllValues();
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.PREMIUM_UNLOCKED_MESSAGE.value));
						basicMessageToast.show();
					}
				}
			}

			@Override
			public void handlePurchaseError(Throwable t) {
				super.handlePurchaseError(t);
				if(isShown) {
					//On Android, an already owned item shows no failure message.
					if (Gdx.app.getType() == Application.ApplicationType.Android && t instanceof ItemAlreadyOwnedException) {} else {
						basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
						basicMessageToast.show();
					}
				}
			}

			@Override
			public void handlePurchaseCanceled() {
				super.handlePurchaseCanceled();
				if(isShown) {
					basicMessageToast.setText(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_CANCELED.value));
					basicMessageToast.show();
				}
			}
		});
	}

	private void refreshStoreState () {
		//Load the prices until the payment provider has them all.
		if(!storeItemInformationLoaded) {
			Information noAdsInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_NO_ADS.value);
			Information unlimitedHintsInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_UNLIMITED_HINTS.value);
			Information allCategoriesInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_CATEGORIES.value);
			Information premiumInfo = myGame.iapManager.getInformation(StoreIdentifier.UNLOCK_PREMIUM.value);

			String rawNoAdsPrice;
			String rawUnlimitedHintsPrice;
			String rawAllCategoriesPrice;
			String rawPremiumPrice;

			if (noAdsInfo == null || noAdsInfo.equals(Information.UNAVAILABLE) || noAdsInfo.getLocalPricing().equals("null"))
				rawNoAdsPrice = "N/A";
			else
				rawNoAdsPrice = noAdsInfo.getLocalPricing() + " " + noAdsInfo.getPriceCurrencyCode();

			if (unlimitedHintsInfo == null || unlimitedHintsInfo.equals(Information.UNAVAILABLE) || unlimitedHintsInfo.getLocalPricing().equals("null"))
				rawUnlimitedHintsPrice = "N/A";
			else
				rawUnlimitedHintsPrice = unlimitedHintsInfo.getLocalPricing() + " " + unlimitedHintsInfo.getPriceCurrencyCode();

			if (allCategoriesInfo == null || allCategoriesInfo.equals(Information.UNAVAILABLE) || allCategoriesInfo.getLocalPricing().equals("null"))
				rawAllCategoriesPrice = "N/A";
			else
				rawAllCategoriesPrice = allCategoriesInfo.getLocalPricing() + " " + allCategoriesInfo.getPriceCurrencyCode();

			if (premiumInfo == null || premiumInfo.equals(Information.UNAVAILABLE) || premiumInfo.getLocalPricing().equals("null"))
				rawPremiumPrice = "N/A";
			else
				rawPremiumPrice = premiumInfo.getLocalPricing() + " " + premiumInfo.getPriceCurrencyCode();

			//If any price is unavailable, all prices show "N/A".
			if (rawNoAdsPrice.equals("N/A") || rawUnlimitedHintsPrice.equals("N/A") || rawAllCategoriesPrice.equals("N/A") || rawPremiumPrice.equals("N/A")) {
				rawNoAdsPrice = "N/A";
				rawUnlimitedHintsPrice = "N/A";
				rawAllCategoriesPrice = "N/A";
				rawPremiumPrice = "N/A";
			} else {
				storeItemInformationLoaded = true;
			}

			removeAdsButton.getRightLabel().setText(rawNoAdsPrice);
			unlockUnlimitedHintsButton.getRightLabel().setText(rawUnlimitedHintsPrice);
			unlockAllCategoriesButton.getRightLabel().setText(rawAllCategoriesPrice);
			premiumButton.getRightLabel().setText(rawPremiumPrice);
		}

		//Set all buttons to the defaults of not owned and available.
		setStoreButtonToNotOwned(removeAdsButton);
		setStoreButtonToNotOwned(unlockUnlimitedHintsButton);
		setStoreButtonToNotOwned(unlockAllCategoriesButton);
		setStoreButtonToNotOwned(premiumButton);

		enableStoreButton(removeAdsButton);
		enableStoreButton(unlockUnlimitedHintsButton);
		enableStoreButton(unlockAllCategoriesButton);
		enableStoreButton(premiumButton);
		premiumButton.enableBestItem();

		if (myGame.preferences.isUnlimitedHintsActivated() && myGame.preferences.isNoAdsActivated() && myGame.preferences.isAllCategoriesUnlockedActivated()) {
			disableStoreButton(removeAdsButton);
			disableStoreButton(unlockUnlimitedHintsButton);
			disableStoreButton(unlockAllCategoriesButton);
			disableStoreButton(premiumButton);
			disableStoreButton(restorePurchaseButton);

			setStoreButtonToOwned(removeAdsButton);
			setStoreButtonToOwned(unlockUnlimitedHintsButton);
			setStoreButtonToOwned(unlockAllCategoriesButton);
			setStoreButtonToOwned(premiumButton);
			premiumButton.disableBestItem();
		} else if(!storeItemInformationLoaded) {
			disableStoreButton(removeAdsButton);
			disableStoreButton(unlockUnlimitedHintsButton);
			disableStoreButton(unlockAllCategoriesButton);
			disableStoreButton(premiumButton);
			premiumButton.disableBestItem();
		} else {
			if (myGame.preferences.isNoAdsActivated()) {
				disableStoreButton(removeAdsButton);
				setStoreButtonToOwned(removeAdsButton);
			}
			if (myGame.preferences.isUnlimitedHintsActivated()) {
				disableStoreButton(unlockUnlimitedHintsButton);
				setStoreButtonToOwned(unlockUnlimitedHintsButton);
			}
			if (myGame.preferences.isAllCategoriesUnlockedActivated()) {
				disableStoreButton(unlockAllCategoriesButton);
				setStoreButtonToOwned(unlockAllCategoriesButton);
			}
		}
		recreateStoreTable();
	}

	private void disableStoreButton (Button button) {
		button.setDisabled(true);
		button.setTouchable(Touchable.disabled);
	}

	private void enableStoreButton (Button button) {
		button.setDisabled(false);
		button.setTouchable(Touchable.enabled);
	}

	private void setStoreButtonToNotOwned(StoreButton button) {
		button.setModeDoubleLabel();
	}

	private void setStoreButtonToOwned(StoreButton button) {
		button.setModeLabelImage();
	}

	protected void refreshHintAndCurrencyBalances () {
		if (myGame.preferences.isUnlimitedCurrencyActivated()) {
			stardustCount.setText("\u221E");
			addStardustButton.setVisible(false);
		} else {
			stardustCount.setText(String.valueOf(myGame.preferences.getCurrencyBalance()));
			stardustCount.pack();
			addStardustButton.setVisible(true);
		}

		if (myGame.preferences.isUnlimitedHintsActivated()) {
			hintCount.setText("\u221E");
			addHintsButton.setVisible(false);
		} else {
			hintCount.setText(String.valueOf(myGame.preferences.getNumberOfHints()));
			hintCount.pack();
			addHintsButton.setVisible(true);
		}
	}
}
