/*
 * Base for modal, fixed pop-up windows centred on the UI camera. The constructor sets the shared
 * look, a listener that hides the window when a touch starts and ends outside it, and a close
 * button. Subclasses build their content in reconstruct, using the helpers that lay pop-up buttons
 * out in a row or a column. display and hide animate between the two states tracked by isShown.
 * refreshOrientation rebuilds a shown window at once and marks a hidden one through
 * requiresReconstruction, so display rebuilds it first.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.DeviceOrientation;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public abstract class AbstractWindow extends Window {

	/**
	 * Turns false as soon as hide starts, while the fade-out still runs, so calling display during
	 * that fade starts the show animation again.
	 */
	protected boolean isShown = false;
	/**
	 * Set by refreshOrientation while the window is hidden; the base reconstruct does not clear
	 * it, and the override in AddMoreHintsWindow does.
	 */
	protected boolean requiresReconstruction;
	/**
	 * Width fractions: the title's share of the window width, and the window's share of the world
	 * width in landscape and in portrait.
	 */
	protected final float TITLE_WIDTH = 0.8f;
	protected final float LANDSCAPE_WIDTH_RATIO = 0.7f;
	protected final float PORTRAIT_WIDTH_RATIO = 0.85f;

	protected MyGame myGame;
	protected TextureAtlas atlas;
	/**
	 * Kept in a field so setCloseOnOutsideTouch can remove the same instance it added.
	 */
	private ClickListener outsideTouchListener;
	protected ImageButton closeButton;

	public AbstractWindow (MyGame myGame) {
		// The background is the default atlas's unit-pixel region, drawn through the default
		// window style with the medium font.
		super("", Utils.getDefaultWindowStyle(myGame.localizationManager.getMediumFont(),
			new TextureRegionDrawable(myGame.assets.manager.get(Assets.DEFAULT_ATLAS).findRegion(Assets.RegionName.UNIT_PIXEL.value))));
		this.myGame = myGame;
		atlas = myGame.assets.manager.get(Assets.DEFAULT_ATLAS);

		// General window settings
		setTransform(false);
		setModal(true);
		setMovable(false);
		setResizable(false);
		setOrigin(Align.center);
		align(Align.center);
		pad(70f);

		// Hides the window when a touch both starts and ends outside of it
		outsideTouchListener = new ClickListener() {
			// Remembers that the press began outside; x and y are window-local, so outside means
			// below zero or beyond the width or height.
			boolean touchDownActivated;
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if (x < 0 || x > getWidth() || y < 0 || y > getHeight())
					touchDownActivated = true;
				// Returning true for every press, inside or out, makes this listener get the
				// matching touchUp; outside presses reach it because the window is modal.
				return true;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Hides only if both ends of the gesture are outside; a drag from outside to
				// inside, or the reverse, leaves the window open. The flag is reset either way.
				if (touchDownActivated && (x < 0 || x > getWidth() || y < 0 || y > getHeight()))
					hide(false);
				touchDownActivated = false;
			}
		};
		// On by default; subclasses can switch it off with setCloseOnOutsideTouch(false).
		setCloseOnOutsideTouch(true);

		// Drawn at 50 percent opacity; it only appears in the window once a subclass calls
		// addCloseButton.
		closeButton = new ImageButton(Utils.getDefaultImageButtonStyle(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_CLOSE.value)), UiTheme.OPACITY_50));
		closeButton.setSize(150f, 150f);
		closeButton.align(Align.center);
		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				myGame.assets.playSound(Assets.SOUND_CLICK);
				hide(false);
			}

			@Override
			public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
				// On desktop a pointer of -1 is a mouse hover, not a touch, so the hover sound
				// plays for the mouse only.
				if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1)
					myGame.assets.playSound(Assets.SOUND_HOVER);
			}
		});
	}

	//////////////////////////////////// ACTION BUTTON TABLES ////////////////////////////////////

	protected Table getButtonsTableHorizontal(AbstractPopUpButton... buttons) {
		// The window width must already be set, for example by reconstruct. Each cell has 25 units
		// on both sides, so 50 per button comes off the width: a 1000-wide window with two buttons
		// gives (1000 - 100) / 2 = 450 per button.
		Table buttonsTable = new Table();
		buttonsTable.setTransform(false);
		buttonsTable.setWidth(getWidth());
		float buttonWidth = (getWidth() - ((buttons.length) * 50f)) / buttons.length;
		buttonsTable.defaults().width(buttonWidth);
		buttonsTable.defaults().minHeight(145f);
		for (AbstractPopUpButton button : buttons) {
			buttonsTable.add(button).padRight(25f).padLeft(25f).fill();
		}
		buttonsTable.pack();
		// pack has given the buttons their final widths. Each label cell is narrowed to what is
		// left after the label padding and, on icon buttons, the image padding and image width, so
		// the wrapped label can break its lines. invalidateHierarchy applies the new cell width.
		for (AbstractPopUpButton button : buttons) {
			if (button.getImageCell() == null) {
				button.getLabelCell().width(button.getWidth() - button.getLabelCell().getPadX());
			} else {
				button.getLabelCell().width((button.getWidth() - button.getLabelCell().getPadX()
					- button.getImageCell().getPadX() - button.getImage().getWidth()) * 1f);
			}
			button.invalidateHierarchy();
		}
		return buttonsTable;
	}

	protected Table getButtonsTableVertical(AbstractPopUpButton... buttons) {
		// A gap of 50 is split into 25 above and 25 below each button.
		return getButtonsTableVertical(50f, buttons);
	}

	protected Table getButtonsTableVertical(float paddingBetweenButtons, AbstractPopUpButton... buttons) {
		Table buttonsTable = new Table();
		buttonsTable.setTransform(false);
		buttonsTable.setWidth(getWidth());
		// Buttons take 70 percent of the window width in landscape and 90 percent otherwise; a
		// 900-wide portrait window gives 810-wide buttons.
		float buttonWidth = getWidth() * ((MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) ? LANDSCAPE_WIDTH_RATIO : 0.9f);
		buttonsTable.defaults().width(buttonWidth);
		buttonsTable.defaults().minHeight(145f);
		for (AbstractPopUpButton button : buttons) {
			buttonsTable.add(button).padTop(paddingBetweenButtons / 2f).padBottom(paddingBetweenButtons / 2f);
			buttonsTable.row();
		}
		buttonsTable.pack();
		// Same label-width step as in the horizontal table.
		for (AbstractPopUpButton button : buttons) {
			if (button.getImageCell() == null) {
				button.getLabelCell().width(button.getWidth() - button.getLabelCell().getPadX());
			} else {
				button.getLabelCell().width((button.getWidth() - button.getLabelCell().getPadX()
					- button.getImageCell().getPadX() - button.getImage().getWidth()) * 1f);
			}
			button.invalidateHierarchy();
		}
		return buttonsTable;
	}

	public void setCloseOnOutsideTouch (boolean closeOnOutsideTouch) {
		// Removing first means calling with true twice still registers the listener only once.
		removeListener(outsideTouchListener);
		if (closeOnOutsideTouch)
			addListener(outsideTouchListener);
	}

	public void display() {
		toFront();
		// Runs even when already shown, which cancels any animation and snaps the window back to
		// its resting spot at full opacity.
		refreshPosition();
		if (!isShown) {
			isShown = true;
			// A pending orientation change is applied before the window becomes visible.
			if (requiresReconstruction) {
				reconstruct();
			}
			clearActions();
			setVisible(true);
			getColor().a = 0f;
			setTouchable(Touchable.enabled);
			// Starts 50 units above the resting spot and slides down 50 while fading in over 0.3
			// seconds, ending where refreshPosition put it.
			setY(getY() + 50f);
			addAction(Actions.sequence(
				Actions.parallel(
					Actions.fadeIn(0.3f, Interpolation.fade),
					Actions.moveBy(0f, -50f, 0.3f, Interpolation.pow4Out)
				)
			));
		}
	}

	/**
	 * With instant true the window vanishes at once. Otherwise it fades out while rising 50 units
	 * over 0.4 seconds and then turns invisible. Touch is disabled right away in both cases, so a
	 * fading window ignores input.
	 */
	public void hide (boolean instant) {
		// Runs before isShown is cleared, so a shown window is reset to full opacity at its
		// resting spot and the fade-out starts from there.
		refreshPosition();
		isShown = false;
		clearActions();
		setTouchable(Touchable.disabled);
		if (instant) {
			setVisible(false);
		} else {
			addAction(Actions.sequence(
				Actions.parallel(
					Actions.fadeOut(0.4f, Interpolation.fade),
					Actions.moveBy(0f, 50f, 0.4f, Interpolation.pow3Out)
				),
				Actions.visible(false))
			);
		}
	}

	protected void refreshPosition() {
		// Cancels animations, takes alpha from isShown, centres horizontally on the UI camera and
		// uses the lower of two heights. Example: camera y 960, viewport height 1920 and window
		// height 1000 give upperY 960 - 400 = 560 and lowerY 0 + (1920 - 1000) * 0.6 = 552, so y
		// is 552.
		clearActions();
		getColor().a = isShown ? 1f : 0f;
		float upperY = myGame.cameraUi.position.y - (getHeight() * 0.4f);
		float lowerY = myGame.cameraUi.position.y - (myGame.cameraUi.viewportHeight / 2f) + ((myGame.cameraUi.viewportHeight - getHeight()) * 0.6f);
		setPosition(myGame.cameraUi.position.x - (getWidth() / 2f), Math.min(upperY, lowerY));
	}

	public boolean isShown() {
		return isShown;
	}

	protected void reconstruct() {
		// Only sets the width; subclasses call this first and then rebuild their content.
		setWidth(MyGame.WORLD_WIDTH * ((MyGame.currentOrientation == DeviceOrientation.LANDSCAPE) ? LANDSCAPE_WIDTH_RATIO : PORTRAIT_WIDTH_RATIO));
	}

	protected void addCloseButton() {
		// Uses the current size, so it must run after pack; the button's top-right corner sits 10
		// units in from the window's top-right.
		closeButton.setPosition(getWidth() - 10f, getHeight() - 10f, Align.topRight);
		addActor(closeButton);
	}

	public void refreshOrientation() {
		if (isShown)
			reconstruct();
		else
			requiresReconstruction = true;
	}

	//////////////////////////////////// INNER CLASSES ////////////////////////////////////

	class AbstractPopUpButton extends ImageTextButton {

		/**
		 * When the style has no imageUp, the children are cleared and only the label is added
		 * back, so getImageCell returns null; the button-table helpers test for that when sizing
		 * the label.
		 */
		public AbstractPopUpButton(String text, ImageTextButtonStyle style) {
			super(text, style);
			if (style.imageUp == null) {
				clearChildren();
				add(getLabel());
			}
			getLabel().setWrap(true);
			getLabel().setFontScale(1f);
			getLabel().setAlignment(Align.center);
			getImage().setAlign(Align.center);
			getLabelCell().padTop(20f).padBottom(20f);

			if (getImageCell() != null) {
				getImageCell().size(100f, 75f);
				getImageCell().padLeft(40f).padRight(40f);
				getLabelCell().padLeft(40f);
				getLabelCell().padRight(140f);
			} else {
				getLabelCell().padLeft(40f);
				getLabelCell().padRight(40f);
			}

			// Allow to trigger listeners even if we touch images or labels, not just its button
			getImage().setTouchable(Touchable.disabled);
			getLabel().setTouchable(Touchable.disabled);

			align(Align.left);
		}
	}
}
