/*
 * Draws a ring-shaped button that holds up to MAX_PARTICLE_CLUSTERS cluster icons, plus a drag-up
 * arrow that switches input precision. collapse and expand move the clusters between a single
 * centre point and fixed layouts for one to four clusters. updateClusterSelection and
 * updatePrecision restyle the clusters and the outer ring from the shared InputAttributes. The
 * touchDown, touchDrag and touchUp methods are called from outside with coordinates and drive the
 * arrow gesture. draw tints every child with the style colours for one frame only, so colours set
 * by actions stay untinted.
 */
package com.miriro.astrallight.customButtons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.astrallight.components.InputAttributes;
import com.miriro.astrallight.utils.GlobalConstants;
import com.miriro.astrallight.utils.themes.UiTheme;

/**
 * A scene2d Button whose children are all non-touchable, so a hit is decided only by the button's
 * own bounds, which are sized to the outer ring.
 */
public class ClusterButton extends Button {
  private final String TAG = getClass().getSimpleName();

  private int numberOfClusters;
  private int selectedClusterIndex;

  /**
   * Holds exactly MAX_PARTICLE_CLUSTERS images, one per slot; the loops in draw index it by that
   * constant and rely on this size.
   */
  private Array<Image> clusters;
  /**
   * Per-slot layout targets filled by updateTargetInfo; slots that no layout case writes keep
   * their earlier values, which start at zero.
   */
  private float[] targetX;
  private float[] targetY;
  private float[] targetScale;
  /**
   * Kept per slot so updateClusterSelection can check, by identity, whether the expand sequence is
   * still running on a cluster.
   */
  private SequenceAction[] setupActions;
  private Group mainRings;

  /**
   * Scale given to every cluster while it is stacked at the ring centre.
   */
  private final float COLLAPSED_CLUSTER_SCALE = 0.5f;
  /**
   * Multiplies the layout scale of non-selected clusters when the cluster mode is not ALL, for
   * example 0.72 * 0.8 = 0.576 in the two-cluster layout.
   */
  private final float UNSELECTED_CLUSTER_SCALE_FACTOR = 0.8f;

  /**
   * Drag span in units: the arrow travels from its start to the small ring over 300 units of
   * vertical movement.
   */
  private final float DRAG_DISTANCE = 300;
  private final Interpolation arrowMoveInterpolation = Interpolation.pow3Out;
  private Vector2 tempVec;

  private ClusterButtonStyle style;
  private InputAttributes inputAttributes;

  private Image upArrow;
  private Image outerRingSmall;
  private Image innerRingSmall;
  private Image outerRing;
  private Image innerRing;

  /**
   * Scratch colours that draw uses to save each child's colour before tinting and to restore it
   * afterwards.
   */
  private final Color outerRingColor = new Color();
  private final Color innerRingColor = new Color();
  private final Color smallOuterRingColor = new Color();
  private final Color smallInnerRingColor = new Color();
  private final Color arrowColor = new Color();

  private Color[] clustersColor;

  /**
   * Arrow and small-ring centre Y values captured at construction; touchDrag interpolates between
   * them.
   */
  private float initialArrowDistanceCenter;
  private float initialSmallRingDistanceCenter;

  public ClusterButton(ClusterButtonStyle style, InputAttributes inputAttributes) {
    super(style);

    clusters = new Array<Image>();
    targetX = new float[GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS];
    targetY = new float[GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS];
    targetScale = new float[GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS];
    setupActions = new SequenceAction[GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS];
    mainRings = new Group();

    tempVec = new Vector2();
    clustersColor = new Color[GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS];

    // With transform off, the button cannot scale or rotate its children; the pulse in enter and
    // exit scales only the mainRings group.
    setTransform(false);

    this.style = style;
    this.inputAttributes = inputAttributes;

    upArrow = new Image(style.upArrow, Scaling.none);
    outerRingSmall = new Image(style.outerRing, Scaling.none);
    innerRingSmall = new Image(style.innerRing, Scaling.none);
    outerRing = new Image(style.outerRing, Scaling.none);
    innerRing = new Image(style.innerRing, Scaling.none);

    // Creates one cluster image and one colour holder per slot, so both arrays have the same
    // length.
    for (int i = 0; i < GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS; i++) {
      clusters.add(new Image(style.cluster, Scaling.none));
      clustersColor[i] = new Color();
    }

    upArrow.setOrigin(Align.center);
    outerRingSmall.setOrigin(Align.center);
    innerRingSmall.setOrigin(Align.center);
    outerRing.setOrigin(Align.center);
    innerRing.setOrigin(Align.center);

    for (Image cluster : clusters) {
      cluster.setOrigin(Align.center);
    }

    upArrow.setTouchable(Touchable.disabled);
    outerRingSmall.setTouchable(Touchable.disabled);
    innerRingSmall.setTouchable(Touchable.disabled);
    outerRing.setTouchable(Touchable.disabled);
    innerRing.setTouchable(Touchable.disabled);

    for (Image cluster : clusters) {
      cluster.setTouchable(Touchable.disabled);
    }

    // Layout is relative to the outer ring at its default position: the inner ring is centred on
    // it, the arrow sits 25 units above its top, and the small rings overlap the arrow's top by 30
    // units. All of this lies above the button's bounds.
    innerRing.setPosition(outerRing.getX(Align.center), outerRing.getY(Align.center), Align.center);
    upArrow.setPosition(outerRing.getX(Align.center), outerRing.getY(Align.top) + 25, Align.bottom);
    outerRingSmall.setPosition(
        upArrow.getX(Align.center),
        upArrow.getY(Align.top) - 30,
        Align.bottom);
    innerRingSmall.setPosition(
        outerRingSmall.getX(Align.center),
        outerRingSmall.getY(Align.center),
        Align.center);

    // Read before the small rings are scaled; Align.center queries use position and size only, so
    // scaling around the centre origin does not shift these values.
    initialArrowDistanceCenter = upArrow.getY(Align.center);
    initialSmallRingDistanceCenter = outerRingSmall.getY(Align.center);

    outerRingSmall.setScale(0.5f);
    innerRingSmall.setScale(0.46f);

    // The arrow and the small rings start invisible; only the drag gesture fades them in.
    outerRingSmall.getColor().a = 0f;
    innerRingSmall.getColor().a = 0f;
    upArrow.getColor().a = 0f;

    mainRings.addActor(outerRing);
    mainRings.addActor(innerRing);

    // Insertion order sets the draw order: the arrow and small rings are drawn first, then the
    // main rings, and the clusters last, on top.
    addActor(upArrow);
    addActor(outerRingSmall);
    addActor(innerRingSmall);
    addActor(mainRings);

    for (Image cluster : clusters) {
      addActor(cluster);
    }

    // Both the ring group and the button take the outer ring's size, which fixes the touch area.
    mainRings.setSize(outerRing.getWidth(), outerRing.getHeight());
    setSize(mainRings.getWidth(), mainRings.getHeight());

    // Gives clusters, outer ring and selection a consistent starting state before the first draw.
    resetToDefault();
  }

  public void collapse(boolean animate) {
    // Touch stays off after collapsing; only expand turns it back on.
    setTouchable(Touchable.disabled);

    if (animate) {
      for (int i = 0; i < clusters.size; i++) {
        clusters.get(i).clearActions();

        SequenceAction actions = Actions.sequence();
        actions.addAction(
            Actions.parallel(
                Actions.scaleTo(
                    COLLAPSED_CLUSTER_SCALE,
                    COLLAPSED_CLUSTER_SCALE,
                    0.5f,
                    Interpolation.pow3Out),
                Actions.moveToAligned(
                    outerRing.getX(Align.center),
                    outerRing.getY(Align.center),
                    Align.center,
                    0.5f,
                    Interpolation.pow3Out)));

        clusters.get(i).addAction(actions);
      }
    } else {
      for (int i = 0; i < clusters.size; i++) {
        clusters.get(i).clearActions();
        clusters.get(i).setPosition(outerRing.getX(Align.center), outerRing.getY(Align.center), Align.center);
        clusters.get(i).setScale(COLLAPSED_CLUSTER_SCALE);
      }
    }
  }

  /**
   * The count decides both the layout and, through getClusterColor, which slots become
   * transparent: slots at or above the count get the OPACITY_0 colour but still receive a target
   * position.
   */
  public void expand(int amountOfClusters, boolean animate) {
    numberOfClusters = amountOfClusters;
    updateTargetInfo(amountOfClusters);

    if (animate) {
      setTouchable(Touchable.disabled);

      for (int i = 0; i < clusters.size; i++) {
        clusters.get(i).clearActions();

        // Each animated sequence runs a 0.2 s colour change, then a 0.5 s scale and move together,
        // then re-enables touch.
        setupActions[i] = Actions.sequence();
        setupActions[i].addAction(Actions.color(getClusterColor(i), 0.2f));

        setupActions[i].addAction(
            Actions.parallel(
                Actions.scaleTo(getClusterScale(i), getClusterScale(i), 0.5f, Interpolation.pow3Out),
                Actions.moveToAligned(targetX[i], targetY[i], Align.center, 0.5f, Interpolation.pow3Out)));

        // Every cluster carries this step, so touch turns back on as soon as the first sequence
        // finishes; all sequences share the same 0.7 s length.
        setupActions[i].addAction(Actions.run(() -> setTouchable(Touchable.enabled)));
        clusters.get(i).addAction(setupActions[i]);
      }
    } else {
      setTouchable(Touchable.enabled);

      for (int i = 0; i < clusters.size; i++) {
        clusters.get(i).clearActions();

        clusters.get(i).setColor(getClusterColor(i));
        clusters.get(i).setPosition(targetX[i], targetY[i], Align.center);
        clusters.get(i).setScale(getClusterScale(i));
      }
    }
  }

  /**
   * The layout scale is kept for the selected slot, or for every slot in ALL mode, and otherwise
   * reduced by the unselected factor.
   */
  private float getClusterScale(int index) {
    return index == selectedClusterIndex
        || inputAttributes.getClusterMode().equals(InputAttributes.ClusterMode.ALL)
            ? targetScale[index]
            : targetScale[index] * UNSELECTED_CLUSTER_SCALE_FACTOR;
  }

  /**
   * The checks run in order: a slot beyond numberOfClusters is hidden first, then the selected
   * slot or ALL mode gets the default colour, and any other slot gets the unselected colour.
   */
  private Color getClusterColor(int index) {
    return (index >= numberOfClusters)
        ? UiTheme.OPACITY_0
        : (index == selectedClusterIndex
                || inputAttributes.getClusterMode().equals(InputAttributes.ClusterMode.ALL))
            ? style.defaultColor
            : style.unselectedClusterColor;
  }

  /**
   * Fills the targets only for counts 1 to 4, centred on the inner ring; any other count reaches
   * the default case and leaves earlier targets unchanged.
   */
  private void updateTargetInfo(int amountOfClusters) {
    float centerX = innerRing.getX(Align.center);
    float centerY = innerRing.getY(Align.center);

    switch (amountOfClusters) {
      case 1:
        targetX[0] = centerX;
        targetY[0] = centerY;
        targetScale[0] = 1f;

        break;

      case 2:
        targetX[0] = centerX;
        targetY[0] = centerY + 35.91f;
        targetScale[0] = 0.72f;

        targetX[1] = centerX;
        targetY[1] = centerY - 35.91f;
        targetScale[1] = 0.72f;

        break;

      // Three clusters lie on a circle of radius 41.23 at 210, 90 and 330 degrees: dx ≈ 35.71 and
      // dy ≈ 20.62, so the lower pair sits at about (centre ± 35.71, centre − 23.62). The top one
      // sits at centre + 38.23, since the whole set is shifted 3 units down.
      case 3:
        float circleRadius = 41.23f;
        float dx = MathUtils.cos(30 * MathUtils.degreesToRadians) * circleRadius;
        float dy = MathUtils.sin(30 * MathUtils.degreesToRadians) * circleRadius;

        targetX[0] = centerX - dx;
        targetY[0] = centerY - dy - 3;
        targetScale[0] = 0.6875f;

        targetX[1] = centerX;
        targetY[1] = centerY + circleRadius - 3;
        targetScale[1] = 0.6875f;

        targetX[2] = centerX + dx;
        targetY[2] = centerY - dy - 3;
        targetScale[2] = 0.6875f;

        break;

      // The four clusters sit on the diagonals, 30.59 units along each axis, which puts them about
      // 43.26 units from the centre.
      case 4:
        targetX[0] = centerX - 30.59f;
        targetY[0] = centerY + 30.59f;
        targetScale[0] = 0.65625f;

        targetX[1] = centerX + 30.59f;
        targetY[1] = centerY + 30.59f;
        targetScale[1] = 0.65625f;

        targetX[2] = centerX - 30.59f;
        targetY[2] = centerY - 30.59f;
        targetScale[2] = 0.65625f;

        targetX[3] = centerX + 30.59f;
        targetY[3] = centerY - 30.59f;
        targetScale[3] = 0.65625f;

        break;

      default:
        break;
    }
  }

  /**
   * PRECISE shows the outer ring at full scale with the style's alpha. Any other precision shrinks
   * it to 0.85, fades it and then hides it.
   */
  public void updatePrecision(boolean animate) {
    outerRing.clearActions();

    if (animate) {
      if (inputAttributes.getInputPrecision() == InputAttributes.InputPrecision.PRECISE) {
        outerRing.setVisible(true);

        outerRing.addAction(
            Actions.parallel(
                Actions.scaleTo(1.0f, 1.0f, 0.3f, Interpolation.pow3Out),
                Actions.alpha(style.defaultColor.a, 0.3f, Interpolation.pow3Out)));
      } else {
        // The ring is hidden only after the 0.2 s fade, so the shrink stays visible while it runs.
        outerRing.addAction(
            Actions.sequence(
                Actions.parallel(
                    Actions.scaleTo(0.85f, 0.85f, 0.2f, Interpolation.pow2In),
                    Actions.alpha(0.0f, 0.2f, Interpolation.pow2In)),
                Actions.visible(false)));
      }
    } else {
      if (inputAttributes.getInputPrecision() == InputAttributes.InputPrecision.PRECISE) {
        outerRing.setVisible(true);
        outerRing.setScale(1.0f);
        outerRing.getColor().a = style.defaultColor.a;
      } else {
        outerRing.setVisible(false);
        outerRing.setScale(0.85f);
        outerRing.getColor().a = 0;
      }
    }
  }

  /**
   * Used by resetToDefault and callable with a new index. It restyles the clusters only and does
   * not move them.
   */
  public void updateClusterSelection(int clusterIndex, boolean animate) {
    selectedClusterIndex = clusterIndex;

    for (int i = 0; i < clusters.size; i++) {
      // If an expand sequence is still running, the cluster is snapped to its final colour,
      // position and scale first, because the clearActions below would otherwise leave it partway
      // through the move.
      if (clusters.get(i).getActions().contains(setupActions[i], true)) {
        Gdx.app.error(TAG, "If this gets printed, you have to investigate since it should never happen.");

        clusters.get(i).setColor(getClusterColor(i));
        clusters.get(i).setPosition(targetX[i], targetY[i], Align.center);
        clusters.get(i).setScale(getClusterScale(i));
      }
    }

    // The animated path tweens the scale over 0.4 s and the colour over 0.6 s. The direct path
    // sets both at once.
    for (int i = 0; i < clusters.size; i++) {
      clusters.get(i).clearActions();

      if (animate) {
        clusters.get(i).addAction(
            Actions.parallel(
                Actions.scaleTo(
                    getClusterScale(i),
                    getClusterScale(i),
                    0.4f,
                    Interpolation.pow3Out),
                Actions.color(getClusterColor(i), 0.6f, Interpolation.pow3Out)));
      } else {
        clusters.get(i).setScale(getClusterScale(i));
        clusters.get(i).setColor(getClusterColor(i));
      }
    }
  }

  /**
   * Starts the gesture by pulsing the rings, fading the arrow towards alpha 0.2, returning it to
   * its start and sizing it from the current drag amount.
   */
  public void touchDown(float x, float y) {
    enter();

    upArrow.clearActions();

    upArrow.addAction(Actions.alpha(0.2f, 0.2f));
    upArrow.setY(initialArrowDistanceCenter, Align.center); // Reset the arrow to its starting position

    float height = getHeight();
    // The drag amount counts from 50 units above the button's height over DRAG_DISTANCE. For
    // example, with height 100 and y 300, (300 − 150) / 300 = 0.5, and pow3Out gives 0.875, so the
    // scale is 0.8 + 0.2 * 0.125 = 0.825.
    float position = MathUtils.clamp((y - (height + 50)) / DRAG_DISTANCE, 0f, 1f);
    float positionLinear = arrowMoveInterpolation.apply(position);
    upArrow.setScale(0.8f + 0.2f * (1 - positionLinear));
  }

  /**
   * Ends the gesture. If the arrow was dragged far enough, it toggles precision and animates the
   * outer ring. It then fades the arrow and both small rings out over 0.15 s.
   */
  public void touchUp() {
    exit();


    upArrow.clearActions();
    innerRingSmall.clearActions();
    outerRingSmall.clearActions();

    SequenceAction actions = Actions.sequence();
    actions.addAction(Actions.alpha(0, 0.15f));

    // The toggle fires once the arrow's top has risen past the small ring's centre; at full drag
    // the arrow's centre reaches that point, so a partial drag is enough.
    boolean precisionModeSet =
        upArrow.getY(Align.top) > innerRingSmall.getY(Align.center);
    // The visibility step runs after the small outer ring's fade ends. It makes the ring visible
    // when switching to NORMAL and hidden when switching to PRECISE.
    if (precisionModeSet) {
      if (inputAttributes.getInputPrecision().equals(InputAttributes.InputPrecision.PRECISE)) {
        inputAttributes.setInputPrecision(InputAttributes.InputPrecision.NORMAL);
        actions.addAction(Actions.visible(true));
      } else {
        inputAttributes.setInputPrecision(InputAttributes.InputPrecision.PRECISE);
        actions.addAction(Actions.visible(false));
      }

      updatePrecision(true);
    }

    upArrow.addAction(Actions.alpha(0, 0.15f));
    innerRingSmall.addAction(Actions.alpha(0, 0.15f));
    outerRingSmall.addAction(actions);
  }

  /**
   * Both pulse methods reset the origin and replace any running scale action, so a quick press and
   * release cannot leave the two scales competing.
   */
  public void enter() {
    mainRings.setOrigin(Align.center);
    mainRings.clearActions();
    mainRings.addAction(Actions.scaleTo(1.06f, 1.06f, 0.2f, Interpolation.pow3Out));
  }

  public void exit() {
    mainRings.setOrigin(Align.center);
    mainRings.clearActions();
    mainRings.addAction(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.pow3Out));
  }

  /**
   * Uses the same drag amount as touchDown, so the arrow's size stays continuous between press and
   * drag.
   */
  public void touchDrag(float x, float y) {
    float height = getHeight();
    float distance = MathUtils.clamp((y - (height + 50)) / DRAG_DISTANCE, 0f, 1f);
    float distanceLinear = arrowMoveInterpolation.apply(distance);

    // The base alpha is capped at 0.2 and the drag adds up to 0.8, so alpha goes from at most 0.2
    // to at most 1.0 at full drag.
    upArrow.getColor().a = Math.min(upArrow.getColor().a, 0.2f) + 0.8f * distanceLinear;

    // Moves the arrow's centre linearly, in the eased amount, from its start to the small ring's
    // centre.
    upArrow.setY(
        initialArrowDistanceCenter
            + (initialSmallRingDistanceCenter - initialArrowDistanceCenter) * distanceLinear,
        Align.center);
    upArrow.setScale(0.8f + 0.2f * (1 - distanceLinear));

    // The small rings fade in directly with the eased drag amount and reach full alpha at full
    // drag.
    outerRingSmall.getColor().a = distanceLinear;
    innerRingSmall.getColor().a = distanceLinear;
  }

  /**
   * Tints every child for this frame only. It saves each colour, multiplies it by the style's
   * default colour (or by getClusterColor for clusters), draws, then restores it. The tint
   * therefore never builds up across frames, and actions keep seeing untinted colours.
   */
  @Override
  public void draw(Batch batch, float parentAlpha) {
    outerRingColor.set(outerRing.getColor());
    innerRingColor.set(innerRing.getColor());
    smallOuterRingColor.set(outerRingSmall.getColor());
    smallInnerRingColor.set(innerRingSmall.getColor());
    arrowColor.set(upArrow.getColor());
    for (int i = 0; i < GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS; i++) {
      clustersColor[i].set(clusters.get(i).getColor());
    }

    outerRing.getColor().mul(style.defaultColor);
    innerRing.getColor().mul(style.defaultColor);
    outerRingSmall.getColor().mul(style.defaultColor);
    innerRingSmall.getColor().mul(style.defaultColor);
    upArrow.getColor().mul(style.defaultColor);

    for (int i = 0; i < GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS; i++) {
      clusters.get(i).getColor().mul(getClusterColor(i));
    }

    // Children are drawn here while they still carry the tinted colours.
    super.draw(batch, parentAlpha);

    // Restores the saved colours so the next frame starts from the untinted values.
    outerRing.setColor(outerRingColor);
    innerRing.setColor(innerRingColor);
    outerRingSmall.setColor(smallOuterRingColor);
    innerRingSmall.setColor(smallInnerRingColor);
    upArrow.setColor(arrowColor);
    for (int i = 0; i < GlobalConstants.getInstance().MAX_PARTICLE_CLUSTERS; i++) {
      clusters.get(i).setColor(clustersColor[i]);
    }
  }

  /**
   * Stacks the clusters at the centre, applies the current precision and selects slot 0, all
   * without animation. Since numberOfClusters is still zero on the first call, every cluster gets
   * the OPACITY_0 colour.
   */
  public void resetToDefault() {
    collapse(false);
    updatePrecision(false);
    updateClusterSelection(0, false);
  }

  /**
   * The drawables and colours the button draws with; the constructor and draw read all six fields.
   */
  public static class ClusterButtonStyle extends ButtonStyle {
    public Drawable outerRing;
    public Drawable innerRing;
    public Drawable cluster;
    public Drawable upArrow;
    public Color defaultColor;
    public Color unselectedClusterColor;
  }
}
