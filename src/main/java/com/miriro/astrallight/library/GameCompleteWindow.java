/*
 * Builds the end-of-game window: localized labels, a More Games button and a row of community
 * image buttons, where each click opens a web page and logs an analytics event. The constructor
 * creates every widget and listener once and then hides the window. reconstruct lays the widgets
 * out in table rows when the AbstractWindow base asks for it. refreshLocalization swaps fonts and
 * text on the existing widgets after a language change, so nothing has to be rebuilt. All of this
 * relies on the myGame and atlas members inherited from AbstractWindow.
 */
package com.miriro.astrallight.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.enums.MyBundle;
import com.miriro.astrallight.utils.Assets;
import com.miriro.astrallight.utils.Utils;
import com.miriro.astrallight.utils.services.FirebaseServices;
import com.miriro.astrallight.utils.themes.UiTheme;

public class GameCompleteWindow extends AbstractWindow
{
	// Title
	private Label title;
	
	// You Have Completed
	private Label youHaveCompleted;
	
	// Game Title
	private Label gameTitle;
	
	// Stay Updated
	private Label socialMessage;
	
	// simple unit pixel background for Buttons
	private TextureRegionDrawable unitPixel;
	
	// More Games Button
	private AbstractPopUpButton moreGames;
	
	// Add buttons for socials: Youtube, Instagram, facebook, twitter, and email newsletter
	private ImageButton youtubeButton;
	private ImageButton instagramButton;
	private ImageButton facebookButton;
	private ImageButton twitterButton;
	private ImageButton emailButton;
	
	/**
	 * Holds the community image buttons in a single row, so reconstruct can place them as one
	 * table cell.
	 */
	private HorizontalGroup communityButtonsGroup;
	
	/**
	 * super(myGame) must run first, because the inherited atlas is read straight afterwards to
	 * find every button region.
	 */
	public GameCompleteWindow(final MyGame myGame)
	{
		super(myGame);
		
		title = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_TITLE.value),
				Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
		// A disabled Touchable makes scene2d skip this label when hit-testing, so touches fall
		// through to whatever lies beneath it.
		title.setTouchable(Touchable.disabled);
		title.setAlignment(Align.center);
		
		youHaveCompleted = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_1.value),
						Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
		youHaveCompleted.setTouchable(Touchable.disabled);
		// Wrapping only works once the label has a width; reconstruct gives it the window's width
		// as its preferred width.
		youHaveCompleted.setWrap(true);
		youHaveCompleted.setAlignment(Align.center);
		
		gameTitle = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_2.value),
				Utils.getDefaultLabelStyle(myGame.localizationManager.getMediumFont()));
		gameTitle.setTouchable(Touchable.disabled);
		gameTitle.setWrap(true);
		gameTitle.setAlignment(Align.center);
		
		socialMessage = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_3.value),
						Utils.getDefaultLabelStyle(myGame.localizationManager.getSmallFont()));
		socialMessage.setTouchable(Touchable.disabled);
		socialMessage.setWrap(true);
		socialMessage.setAlignment(Align.center);
		
		// The region is wrapped as a drawable and passed into the More Games button style through
		// Utils, together with the purple theme value.
		unitPixel = new TextureRegionDrawable(new TextureRegion(
				atlas.findRegion(Assets.RegionName.UNIT_PIXEL.value)));
		
		moreGames = new AbstractPopUpButton(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value),
										Utils.getDefaultImageTextButtonStyle(myGame.localizationManager.getSmallFont(),
										null, unitPixel, null,	null, UiTheme.BUTTON_BG_PURPLE));
		
		youtubeButton = new ImageButton(Utils.getDefaultImageButtonStyle(
				new TextureRegionDrawable(
						atlas.findRegion(Assets.RegionName.BUTTON_YOUTUBE.value))));
		
		instagramButton = new ImageButton(Utils.getDefaultImageButtonStyle(
				new TextureRegionDrawable(
						atlas.findRegion(Assets.RegionName.BUTTON_INSTAGRAM.value))));
		
		facebookButton = new ImageButton(Utils.getDefaultImageButtonStyle(
				new TextureRegionDrawable(
						atlas.findRegion(Assets.RegionName.BUTTON_FACEBOOK.value))));
		
		twitterButton = new ImageButton(Utils.getDefaultImageButtonStyle(
				new TextureRegionDrawable(
						atlas.findRegion(Assets.RegionName.BUTTON_TWITTER.value))));
		
		emailButton = new ImageButton(Utils.getDefaultImageButtonStyle(
				new TextureRegionDrawable(
						atlas.findRegion(Assets.RegionName.BUTTON_EMAIL.value))));
		
		communityButtonsGroup = new HorizontalGroup();
		// There are 70 units of space between neighbouring buttons. Turning transform off lets the
		// group draw without its own matrix push and batch flush.
		communityButtonsGroup.space(70f);
		communityButtonsGroup.setTransform(false);
		communityButtonsGroup.addActor(youtubeButton);
		communityButtonsGroup.addActor(instagramButton);
		communityButtonsGroup.addActor(facebookButton);
		communityButtonsGroup.addActor(emailButton);
		// pack sizes the group to its children's preferred sizes, so the table cell added in
		// reconstruct gets a correct width and height.
		communityButtonsGroup.pack();
		
		moreGames.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// The event is logged before any URL opens, so a click is recorded on every
				// platform, including ones that match no branch below.
				myGame.firebaseServices.logSingleStringParamEvent(
						FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value,
						"moreGames");
				
				// Mobile links
				if (Gdx.app.getType().equals(Application.ApplicationType.Android))
				{
					Gdx.net.openURI("https://play.google.com/store/apps/dev?id=1234567890123456789");
				}
				else if (Gdx.app.getType().equals(Application.ApplicationType.iOS))
				{
					Gdx.net.openURI("https://apps.apple.com/us/developer/example-games/id000000000");
				}
				// Desktop Links
				else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop))
				{
					Gdx.net.openURI("https://store.steampowered.com/curator/00000000-Example-Games/#browse");
				}
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer,
							  Actor fromActor) {
				// In scene2d a pointer of -1 marks a mouse hover with no button pressed. The hover
				// sound therefore plays only for desktop mouse movement and not for touch-driven
				// enter events.
				if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
					myGame.assets.playSound(Assets.SOUND_HOVER);
				}
			}
		});
		
		youtubeButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// Unlike More Games, the community buttons open the page first and log afterwards.
				// The string parameter tells which button was pressed under the shared
				// COMMUNITY_EVENT.
				Gdx.net.openURI("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID");

				myGame.firebaseServices.logSingleStringParamEvent(
						FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
						"youtube");
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer,
							  Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
					myGame.assets.playSound(Assets.SOUND_HOVER);
				}
			}
		});
		
		instagramButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				Gdx.net.openURI("https://www.instagram.com/example.games");

				myGame.firebaseServices.logSingleStringParamEvent(
						FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
						"instagram");
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer,
							  Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
					myGame.assets.playSound(Assets.SOUND_HOVER);
				}
			}
		});
		
		facebookButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				Gdx.net.openURI("https://www.facebook.com/ExampleGames/");

				myGame.firebaseServices.logSingleStringParamEvent(
						FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
						"facebook");
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer,
							  Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
					myGame.assets.playSound(Assets.SOUND_HOVER);
				}
			}
		});
		
		emailButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				Gdx.net.openURI("https://newsletter.example/signup");

				myGame.firebaseServices.logSingleStringParamEvent(
						FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value,
						"newsletter");
			}
			
			@Override
			public void enter(InputEvent event, float x, float y, int pointer,
							  Actor fromActor) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
					myGame.assets.playSound(Assets.SOUND_HOVER);
				}
			}
		});
		
		// The window starts hidden once all its widgets and listeners exist.
		hide(true);
	}
	
	/**
	 * Call this after the language changes; the widgets created in the constructor are reused in
	 * place. For each widget, the font is written into the existing style and the style is set
	 * again, so the widget picks up the new font before the new bundle text is applied.
	 */
	public void refreshLocalization()
	{
		title.getStyle().font = myGame.localizationManager.getMediumFont();
		// Changing only the style's font field would leave the label's cached text layout
		// unchanged. setStyle makes the label recompute its size with the new font.
		title.setStyle(title.getStyle());
		title.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_TITLE.value));
		
		youHaveCompleted.getStyle().font = myGame.localizationManager.getSmallFont();
		youHaveCompleted.setStyle(youHaveCompleted.getStyle());
		youHaveCompleted.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_1.value));
		
        gameTitle.getStyle().font = myGame.localizationManager.getMediumFont();
        gameTitle.setStyle(gameTitle.getStyle());
        gameTitle.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_2.value));
		
		socialMessage.getStyle().font = myGame.localizationManager.getSmallFont();
		socialMessage.setStyle(socialMessage.getStyle());
		socialMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_3.value));
		
		// The button style is reset the same way, so the button uses the new small font before its
		// text is replaced.
		moreGames.getStyle().font =  myGame.localizationManager.getSmallFont();
		moreGames.setStyle(moreGames.getStyle());
		moreGames.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));
	}
	
	@Override
	protected void reconstruct()
	{
		// The flag is cleared after the base reconstruct runs, which marks the layout built here
		// as current.
		super.reconstruct();
		
		requiresReconstruction = false;
		
		// Removing the old cells first means repeated calls rebuild the rows instead of appending
		// duplicate ones.
		clearChildren();
		
		// The title's preferred width is the TITLE_WIDTH fraction of the window width, while the
		// wrapped labels below use the full width. The bottom pads (100, 30, 60, 80, 100) set the
		// vertical gap after each row.
		add(title).expandX().prefWidth(getWidth() * TITLE_WIDTH).pad(0,0,100f,0f);
		row();
		add(youHaveCompleted).expandX().prefWidth(getWidth()).pad(0,0,30f,0f);
		row();
		add(gameTitle).expandX().prefWidth(getWidth()).pad(0,0,60f,0f);
		row();
		add(socialMessage).expandX().prefWidth(getWidth()).pad(0,0,80f,0f);
		row();
		add(communityButtonsGroup).pad(0,0,100f,0f);
		row();
		// The More Games button goes last, inside a horizontal button table built by the base
		// class.
		add(getButtonsTableHorizontal(moreGames));
		
		// pack sizes the window to its rows before refreshPosition runs.
		pack();
		
		refreshPosition();
		
		addCloseButton();
	}
}
