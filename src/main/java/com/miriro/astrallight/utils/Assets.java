/*
 * Declares asset descriptors for atlases, sounds, music, particle effects, a skin and a
 * translation bundle, and queues them in groups on one AssetManager: the loading atlas, the bundle
 * for a locale, and the main set. The constructor has to run before loadMain, because it fills the
 * static particle-effect descriptors and, on desktop only, the skin descriptor. Loading only
 * queues, so the assets can be fetched only after the manager has finished. The class also builds
 * two textures by hand from pixmaps, keeps them outside the manager and frees them together with
 * it in dispose. playSound applies the user's sound settings.
 */
package com.miriro.astrallight.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.miriro.astrallight.MyGame;

import java.util.Locale;

/**
 * Class for handling assets.
 */
public class Assets {

  /**
   * This atlas and the skin built on it are queued only on desktop, in loadMain.
   */
  public static final AssetDescriptor<TextureAtlas> SKIN_ATLAS =
      new AssetDescriptor<TextureAtlas>("../desktopAssets/skin/uiskin.atlas",
          TextureAtlas.class);
  public static final AssetDescriptor<TextureAtlas> DEFAULT_ATLAS =
      new AssetDescriptor<TextureAtlas>("ui/default.atlas",
          TextureAtlas.class);

  public static final AssetDescriptor<TextureAtlas> LOADING_ATLAS =
      new AssetDescriptor<TextureAtlas>("ui/loading.atlas",
          TextureAtlas.class);

  public static final AssetDescriptor<Music> MUSIC =
      new AssetDescriptor<Music>("audio/polarWind.mp3", Music.class);

  public static final AssetDescriptor<Music> INTRO_MUSIC =
      new AssetDescriptor<Music>("audio/intro.mp3", Music.class);

  public static final AssetDescriptor<Sound> SOUND_CLICK =
      new AssetDescriptor<Sound>("audio/click.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_HOVER =
      new AssetDescriptor<Sound>("audio/hover.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_IMPLOSION_1 =
      new AssetDescriptor<Sound>("audio/implosion1.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_EXPLOSION_1 =
      new AssetDescriptor<Sound>("audio/explosion1.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_EXPLOSION_2 =
      new AssetDescriptor<Sound>("audio/explosion2.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_LEVEL_COMPLETE =
      new AssetDescriptor<Sound>("audio/levelComplete4.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_HINT =
      new AssetDescriptor<Sound>("audio/hint.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_CLUSTER_SELECT_1 =
      new AssetDescriptor<Sound>("audio/selectCluster1.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_TUTORIAL_PROGRESS_COMPLETE =
      new AssetDescriptor<Sound>("audio/tutorialProgressComplete.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_SOLUTION_PROGRESS_REGISTER =
      new AssetDescriptor<Sound>("audio/firstTimeProgressBarRegisters.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_CATEGORY_UNLOCK =
      new AssetDescriptor<Sound>("audio/unlockCategory.mp3", Sound.class);

  public static final AssetDescriptor<Sound> SOUND_DAILY_REWARD_WINDOW_APPEAR =
      new AssetDescriptor<Sound>("audio/rewardWindowAppear.mp3", Sound.class);

  /**
   * Stays null unless the constructor runs on desktop, and loadMain queues it only in that same
   * case.
   */
  public static AssetDescriptor<Skin> SKIN;

  /**
   * Static but assigned in the constructor, so these stay null until an Assets instance exists.
   */
  public static AssetDescriptor<ParticleEffect> SHOOTING_STAR_PARTICLE_EFFECT;
  public static AssetDescriptor<ParticleEffect> IMPLOSION_ORB_PARTICLE_EFFECT;
  public static AssetDescriptor<ParticleEffect> ORB_INTRO_ANIMATION_TRAIL_PARTICLE_EFFECT;
  public static AssetDescriptor<ParticleEffect> HOUSE_SMOKE_EFFECT;

  /**
   * loadI18NBundle replaces this descriptor whenever the locale changes, so callers must read the
   * field again after a switch instead of keeping the old descriptor.
   */
  public static AssetDescriptor<I18NBundle> i18nBundle =
          new AssetDescriptor<I18NBundle>("i18n/MyBundle",
                  I18NBundle.class,
                  new I18NBundleLoader.I18NBundleParameter());

  /**
   * Holds every asset queued in this class, so disposing it frees all of them together.
   */
  public AssetManager manager = new AssetManager();

  /**
   * Built with the instance, outside the manager, so dispose frees it separately: a 250 by 100
   * white frame 6 pixels wide around a translucent dark fill.
   */
  public final Texture levelEditorButtonTexture = 
		  getRectangleLineWithFill(250, 100, 6, Color.WHITE);

  /**
   * A 20 by 100 white bar with 30 empty pixels on its left and on its right, giving an 80 by 100
   * texture.
   */
  public final Texture scrollBarKnob =
		  getXByYTexture(20, 100, 0, 30, 0, 30, Color.WHITE);

  private MyGame game;

  /**
   * Each constant carries its name string in value; the enum's own code does not resolve these
   * names.
   */
  public enum RegionName {

    UNIT_PIXEL("1by1"),
    SHADER_DITHER("blueTri"),
    BG_GRADIENT_PURPLE("bgGradientPurple"),
    BG_GRADIENT_BLUE("bgGradientBlue"),
    BG_GRADIENT_GREEN("bgGradientGreen"),
    BG_GRADIENT_PINK("bgGradientPink"),
    BG_GRADIENT_GREY("bgGradientGrey"),
    FOG_LANDSCAPE("fogLandscape"),
    FOG_PORTRAIT("fogPortrait"),
    WATER("water"),

    DEEP_MOUNTAINS("deepMountains"),
    LEFT_MOUNTAINS("leftMountains"),
    RIGHT_MOUNTAINS("rightMountains"),
    CENTER_HILL("centerHill"),
    LEFT_HILL_LOWER("leftHillLower"),
    LEFT_HILL_HIGHER("leftHillHigher"),
    RIGHT_HILL_LOWER("rightHillLower"),
    RIGHT_HILL_HIGHER("rightHillHigher"),
    PORTRAIT_MOUNTAINS("portraitMountains"),
    PORTRAIT_HILL_CENTER("portraitHillCenter"),
    LAKE_FOG_1("lakeFog1"),
    LAKE_FOG_2("lakeFog2"),
    LAKE_FOG_3("lakeFog3"),

    WATER_RIPPLE("ripple"),

    TALL_TREE("tallTree"),
    FAT_TREE("fatTree"),
    MEDIUM_TREE("mediumTree"),
    CONE_TREE("coneTree"),
    HOUSE("house"),
    LIGHT_INSIDE_HOUSE("houseLight"),

    BIRD_1("bird1"),
    BIRD_2("bird2"),
    BIRD_3("bird3"),
    BIRD_4("bird4"),
    BIRD_5("bird5"),
    BIRD_6("bird6"),
    BIRD_7("bird7"),
    BIRD_8("bird8"),
    BIRD_9("bird9"),
    BIRD_10("bird10"),

    LEVEL_COMPLETE_GRADIENT_PURPLE("levelCompleteGradientPurple"),

    TITLE("title"),
    MOON("moon"),
    GLOW("glow"),
    GLOW_NO_BLEND("glowNoBlend"),
    BG_STAR("bgStar"),
    STAR_HIGH_Q("starHighQuality"),
    STAR_MEDIUM_Q("starMediumQuality"),
    STAR_LOW_Q("starLowQuality"),

    PROGRESS_BAR_DOT("progressBarDot"),

    CLUSTER_BUTTON_CLUSTER("buttonCluster"),
    CLUSTER_BUTTON_INNER_RING("buttonInnerRing"),
    CLUSTER_BUTTON_OUTER_RING("buttonOuterRing"),
    CLUSTER_BUTTON_ARROW("clusterButtonArrow"),
    PAUSE_BUTTON("pauseButton"),
    HINT_BUTTON("hintButton"),
    LEVELS_BUTTON("levelsButton"),
    REPLAY_BUTTON("replay"),
    SHARE_BUTTON("share"),
    DOWNLOAD_BUTTON("download"),
    NEXT_LEVEL_BUTTON("nextLevel"),

    SHOOTING_STAR("shootingStar"),
    SNOWFLAKE1("snowflake1"),
    SNOWFLAKE2("snowflake2"),
    SNOWFLAKE3("snowflake3"),
    SNOWFLAKE4("snowflake4"),

    IMPLOSION_IMAGE("implosionImage"),
    IMPLOSION_IMAGE_SPIKE("implosionImageSpike2"),
    HALO("halo"),
    HALO_GLOW("haloGlow"),

    TUTORIAL_HINT_BUTTON("tutorialHintButton"),
    TUTORIAL_HINT_BUTTON_AURA("tutorialHintButtonAura"),
    TUTORIAL_PROGRESS_BG("tutorialProgressBg"),
    TUTORIAL_PROGRESS_FG("tutorialProgressFg"),
    TAP_GESTURE("tapGesture"),
    ROTATION_GESTURE("rotationGesture"),
    SPIN_GESTURE("spinGesture"),

    PLUS_IMAGE("plus"),
    HINT_IMAGE("hintImage"),
    STARDUST_IMAGE("stardust"),
    STARDUST_IMAGE_BIG("stardustBig"),
    RESTART_IMAGE("restartImage"),
    HOME_IMAGE("homeImage"),
    RESUME_IMAGE("resumeImage"),
    LEVELS_IMAGE("levelsImage"),
    SETTINGS_IMAGE("settingsImage"),
    STORE_IMAGE("storeImage"),
    SOCIAL_IMAGE("socialImage"),
    CREDITS_IMAGE("creditsImage"),
    LANGUAGE_IMAGE("languageImage"),
    SLIDER("slider"),
    SLIDER_KNOB("sliderKnob"),
    SCROLLBAR_KNOB("scrollBarKnob"),
    STORE_CHECKMARK("storeCheckmark"),
    BUTTON_ACHIEVEMENTS("achievements"),
    BUTTON_PRIVACY("privacyImage"),
    BUTTON_SOUND_ON("soundOn"),
    BUTTON_SOUND_OFF("soundOff"),
    BUTTON_MUSIC_ON("musicOn"),
    BUTTON_MUSIC_OFF("musicOff"),
    BUTTON_TOGGLE_ON("toggleButtonOn"),
    BUTTON_TOGGLE_OFF("toggleButtonOff"),
    TOOLTIP("tooltip"),

    BUTTON_LANDSCAPE("landscapeButton"),
    BUTTON_PORTRAIT("portraitButton"),
    BUTTON_CONTROLLER("controller"),

    BUTTON_YOUTUBE("youtube"),
    BUTTON_INSTAGRAM("instagram"),
    BUTTON_FACEBOOK("facebook"),
    BUTTON_TWITTER("twitter"),
    BUTTON_EMAIL("newsletter"),

    LEVEL_BUTTON_BG("levelButtonBg"),
    LEVEL_SELECTOR_EDGE("levelSelectorEdge"),
    LEVEL_SELECTOR_VERTEX("levelSelectorVertex"),
    LEVEL_QUESTION_MARK("questionMark"),
    LOCK("lock"),
    BUTTON_CLOSE("closeButton"),
    BUTTON_BACK("backButton"),
    WATCH_AD_ICON("watchAdIcon"),
    SELECTED_LEVEL("selectedLevel"),

    BUTTON_MENU("mainMenuButton"),
    ERASER("eraser"),
    TRIGGER_BUTTON_PATH("editorTriggerPath"),
    ERASER_TRIGGER_BUTTON_PATH("editorRemovePath"),
    BUTTON_UNDO("undoButton"),
    SMALL_HALO("smallHalo"),
    PARTICLE_SHOWER("particleShower"),
    SOLUTION_ARROW("solutionArrow"),

    TUTORIAL_HAND("tutorialHand");

    public String value;

    RegionName(String value) {
      this.value = value;
    }
  }

  /**
   * TITLE here has the same string as RegionName.TITLE but is a separate constant of its own enum.
   */
  public enum LoadingRegionName {

    LOADING_ANIMATION("loading"),
    HEADPHONES("headphones"),
    TITLE("title");

    public String value;

    LoadingRegionName(String value) {
      this.value = value;
    }
  }

  public Assets(MyGame game) {
    this.game = game;

    // One parameter object is shared by all four effect descriptors, so each effect takes its
    // images from the default atlas.
    ParticleEffectLoader.ParticleEffectParameter parameter =
        new ParticleEffectLoader.ParticleEffectParameter();
    parameter.atlasFile = DEFAULT_ATLAS.fileName;

    SHOOTING_STAR_PARTICLE_EFFECT = new AssetDescriptor<ParticleEffect>(
        "particleEffects/shootingStarEffect", ParticleEffect.class, parameter);

    IMPLOSION_ORB_PARTICLE_EFFECT = new AssetDescriptor<ParticleEffect>(
        "particleEffects/implosionOrbEffect", ParticleEffect.class, parameter);

    ORB_INTRO_ANIMATION_TRAIL_PARTICLE_EFFECT = new AssetDescriptor<ParticleEffect>(
        "particleEffects/implosionOrbTrailEffect", ParticleEffect.class, parameter);

    HOUSE_SMOKE_EFFECT = new AssetDescriptor<ParticleEffect>(
        "particleEffects/houseSmokeEffect", ParticleEffect.class, parameter);

    // The skin parameter points at SKIN_ATLAS, so the skin's regions come from that atlas.
    if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
      SKIN = new AssetDescriptor<Skin>("../desktopAssets/skin/uiskin.json", Skin.class,
            new SkinLoader.SkinParameter(SKIN_ATLAS.fileName));
    }
  }

  /**
   * Only queues the atlas; it becomes usable once the manager has finished loading.
   */
  public void loadLoading() {
    manager.load(Assets.LOADING_ATLAS);
  }

  public void unloadLoading() {
    manager.unload(Assets.LOADING_ATLAS.fileName);
  }

  /**
   * Queues a bundle only when it is needed: when the requested locale differs from the one in the
   * current descriptor, or when no bundle is loaded yet. A bundle already loaded for another
   * locale is unloaded first. Then the descriptor is replaced with one that carries the new
   * locale, because the manager keys assets by file name and would otherwise keep the old
   * translation.
   */
  public void loadI18NBundle(Locale currentLocale) {
	  I18NBundleLoader.I18NBundleParameter param =
			  (I18NBundleLoader.I18NBundleParameter) Assets.i18nBundle.params;
	  
  	// Compares locales without failing on null: a null request is checked by reference against the
  	// stored locale, and any other request with equals. With fr stored and loaded, a request for
  	// fr does nothing, while a request for de reloads.
  	if ((currentLocale == null
  			? currentLocale != param.locale
  			: !currentLocale.equals(param.locale))
  					|| !manager.isLoaded(Assets.i18nBundle.fileName)) {
  		if (manager.isLoaded(Assets.i18nBundle.fileName)) {
	      manager.unload(Assets.i18nBundle.fileName);
	    }
	
	    // Path and type stay the same; only the loader parameter and its locale change.
	    Assets.i18nBundle = new AssetDescriptor<I18NBundle>(Assets.i18nBundle.fileName,
	    		Assets.i18nBundle.type,
	    		new I18NBundleLoader.I18NBundleParameter(currentLocale));

	    manager.load(Assets.i18nBundle);
    }
  }

  /**
   * The static particle and skin descriptors must already be set by the constructor; on desktop
   * the skin atlas is queued ahead of the skin that draws from it.
   */
  public void loadMain() {
    if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
      manager.load(Assets.SKIN_ATLAS);
      manager.load(SKIN);
    }

    manager.load(Assets.SOUND_CLICK);
    manager.load(Assets.SOUND_HOVER);
    manager.load(Assets.SOUND_IMPLOSION_1);
    manager.load(Assets.SOUND_EXPLOSION_1);
    manager.load(Assets.SOUND_EXPLOSION_2);
    manager.load(Assets.SOUND_LEVEL_COMPLETE);
    manager.load(Assets.SOUND_HINT);
    manager.load(Assets.SOUND_CLUSTER_SELECT_1);
    manager.load(Assets.SOUND_TUTORIAL_PROGRESS_COMPLETE);
    manager.load(Assets.SOUND_SOLUTION_PROGRESS_REGISTER);
    manager.load(Assets.SOUND_CATEGORY_UNLOCK);
    manager.load(Assets.SOUND_DAILY_REWARD_WINDOW_APPEAR);
    manager.load(Assets.MUSIC);
    manager.load(Assets.INTRO_MUSIC);
    // The four particle effects below read their images from this atlas through their shared
    // parameter.
    manager.load(Assets.DEFAULT_ATLAS);
    manager.load(Assets.SHOOTING_STAR_PARTICLE_EFFECT);
    manager.load(Assets.IMPLOSION_ORB_PARTICLE_EFFECT);
    manager.load(Assets.ORB_INTRO_ANIMATION_TRAIL_PARTICLE_EFFECT);
    manager.load(Assets.HOUSE_SMOKE_EFFECT);
  }

  /**
   * Plays at normal pitch.
   */
  public void playSound(AssetDescriptor<Sound> soundFile) {
	  playSound(soundFile, 1);
  }

  /**
   * Volume is the global scale times the sound setting. A scale of 1 with sound enabled at volume
   * 0.5 gives 0.5, and with sound disabled it gives 0, though the sound is still started.
   */
  public void playSound(AssetDescriptor<Sound> soundFile, float pitch) {
	  float volume = MyGame.getSoundVolumeScaler();

	  // Without a game only the global scale applies.
	  if (game != null) {
	    volume *= (game.preferences.isSoundEnabled() ? 1f : 0f)
	    		* game.preferences.getSoundVolume();
    }

    // A pan of 0 centers the sound; the asset must already be loaded, or the manager's get throws.
    manager.get(soundFile).play(volume, pitch, 0);
  }

  /**
   * The two hand-built textures are not managed assets, so they are freed here as well.
   */
  public void dispose() {
    manager.dispose();
    levelEditorButtonTexture.dispose();
    scrollBarKnob.dispose();
  }

  /**
   Should be disposed.
   */
  public Texture getXByYTexture(int x, int y, int topPadding,
                                 int leftPadding, int bottomPadding, int rightPadding,
                                 Color color) {
    // The canvas grows by the padding on each side, and the unfilled border stays transparent.
    Pixmap pixmap = new Pixmap(x + leftPadding + rightPadding, y + topPadding
            + bottomPadding, Pixmap.Format.RGBA8888);

    pixmap.setColor(color);
    // Only the x by y area at the left and top offsets is colored; for the scroll bar knob that
    // means columns 30 to 49 out of 80.
    pixmap.fillRectangle(leftPadding, topPadding, x, y);

    Texture texture = new Texture(pixmap);
    // The texture keeps its own copy of the pixels, so the pixmap can be freed at once; the caller
    // owns the returned texture.
    pixmap.dispose();

    return texture;
  }
  
  /**
   * Draws a frame lineWidth pixels wide along all four edges, then a translucent dark fill inside
   * it; the caller must dispose the result.
   */
  private Texture getRectangleLineWithFill(int x, int y, int lineWidth, Color color) {
	  Pixmap pixmap = new Pixmap(x, y, Pixmap.Format.RGBA8888);

	  pixmap.setColor(color);
	  // Top, bottom, left and right strips in turn; the corners are painted by two strips in the
	  // same color.
	  pixmap.fillRectangle(0, 0, x, lineWidth);
	  pixmap.fillRectangle(0, y - lineWidth, x, lineWidth);
	  pixmap.fillRectangle(0, 0, lineWidth, y);
	  pixmap.fillRectangle(x - lineWidth, 0, lineWidth, y);

	  pixmap.setColor(new Color(.15f, .15f, .15f, .4f));
	  // The fill starts lineWidth in from each edge: for 250 by 100 with a width of 6 it covers
	  // 238 by 88 starting at (6, 6).
	  pixmap.fillRectangle(lineWidth, lineWidth, x - 2 * lineWidth, y - 2 * lineWidth);

	  Texture texture = new Texture(pixmap);
	  pixmap.dispose();

	  return texture;
  }

}
