/*
 * Tap-to-dismiss label that slides and fades into a fixed end point inside its parent, waits, then
 * fades out. Callers set the end point with setEndPos and then call show; the display time grows
 * with the text length. refreshPosition snaps the toast to its end point when the parent's layout
 * changes, and setText keeps the height matched to the wrapped text.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.themes.UiTheme;

public class BasicMessageToast extends Label {

	private MyGame myGame;

	private float endX;
	private float endY;

	/**
	 * Shown for the larger of 3 seconds and 0.07 seconds per character, so 43 characters or more
	 * stay longer: 100 characters give 7 seconds.
	 */
	private final float MIN_DURATION = 3f;
	private final float DURATION_PER_CHAR = 0.07f;
	private final float DISTANCE_TRANSITION_DEFAULT = 100f;
	/**
	 * With false, show starts the toast 100 units below its end point and slides it up.
	 */
	private boolean fromTop = false;

	public BasicMessageToast(CharSequence text, MyGame myGame) {
		// The background is the unit pixel tinted with the toast colour; the 50-unit margins set
		// below act as the label's padding.
		super(text, Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont(),
			new TextureRegionDrawable(myGame.mainAtlas.findRegion(Assets.RegionName.UNIT_PIXEL.value))
				.tint(UiTheme.TOAST_BG)));
		this.myGame = myGame;

		setFontScale(1f);
		setWrap(true);
		setAlignment(Align.center);
		setVisible(false);
		getColor().a = 0f;
		// Fixed at 80 percent of the world's short side; with wrap on, the height follows the text
		// through getPrefHeight.
		setWidth(MyGame.WORLD_SHORT_SIDE * 0.8f);
		getStyle().fontColor = UiTheme.TOAST_FONT;
		getStyle().background.setLeftWidth(50f);
		getStyle().background.setRightWidth(50f);
		getStyle().background.setTopHeight(50f);
		getStyle().background.setBottomHeight(50f);
		setHeight(getPrefHeight());
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
	}

	public BasicMessageToast(MyGame myGame) {
		this("", myGame);
	}

	public void refreshPosition() {
		// Does nothing until the toast has a parent. Only the slide is dropped, so a fade already
		// running carries on from the new spot.
		if (getParent() == null) return;
		for (Action action : getActions()) {
			if (action instanceof MoveToAction) {
				removeAction(action);
				break;
			}
		}
		setPosition(endX, endY, Align.center);
	}

	@Override
	public void setText (CharSequence text) {
		super.setText(text);
		setHeight(getPrefHeight());
	}

	public void setEndPos(float endX, float endY) {
		this.endX = endX;
		this.endY = endY;
	}

	public void show() {
		show(Math.max(MIN_DURATION, getText().length * DURATION_PER_CHAR));
	}

	public void show(float duration) {
		// Cancels any earlier show or hide. The slide and the fade run as two separate actions so
		// that refreshPosition can cancel the slide alone.
		clearActions();
		toFront();
		setVisible(true);
		getColor().a = 0f;
		setY(endY + (fromTop ? DISTANCE_TRANSITION_DEFAULT : -DISTANCE_TRANSITION_DEFAULT), Align.center);
		// Keeps the current horizontal centre; only y moves, over 0.4 seconds.
		addAction(Actions.moveToAligned(getX(Align.center), endY, Align.center, 0.4f, Interpolation.pow4Out));
		addAction(Actions.sequence(Actions.fadeIn(0.4f, Interpolation.fade), Actions.delay(duration), Actions.fadeOut(0.8f, Interpolation.fade)
			, Actions.visible(false)));
	}

	public void hide() {
		clearActions();
		// Fades from the current alpha over 0.8 seconds; a tap on the toast also calls this.
		addAction(Actions.sequence(Actions.fadeOut(0.8f, Interpolation.fade), Actions.visible(false)));
	}
}
