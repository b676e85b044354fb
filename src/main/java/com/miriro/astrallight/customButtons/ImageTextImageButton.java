/*
 * A scene2d Button that lays out an Image, a centered Label and a second Image in one table row, 3
 * units apart. Each image's drawable and the label's font color are picked from the button's
 * current state (disabled, pressed, hovered, checked, focused), with each case falling back to the
 * next when its style entry is null. Every draw recomputes all three, so state changes show up
 * without extra calls. The nested style adds seven optional drawables per side to TextButtonStyle.
 */
package com.miriro.astrallight.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/** A button with a {@link Label} between a left and a right child {@link Image}. */
public class ImageTextImageButton extends Button {
   /**
    * Created once in the constructor; later only their drawables change, the actors themselves are
    * never replaced.
    */
   private final Image imageLeft;
   private final Image imageRight;
   private Label label;
   private ImageTextImageButtonStyle style;
   
   public ImageTextImageButton (String text, ImageTextImageButtonStyle style) {
       super(style);
       this.style = style;
       // Must come before the add calls so the three cells inherit the spacing.
       defaults().space(3);
       imageLeft = new Image();
       imageLeft.setScaling(Scaling.fit);
       imageRight = new Image();
       imageRight.setScaling(Scaling.fit);
       // The label gets its own LabelStyle, so setStyle and draw can change its font and color in
       // place without touching any other label.
       label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
       label.setAlignment(Align.center);
       add(imageLeft);
       add(label);
       add(imageRight);
       // Called again now that the children exist; the Button constructor's earlier call to
       // setStyle ran while they were still null.
       setStyle(style);
       // Sizes the button to the preferred size of all three cells.
       setSize(getPrefWidth(), getPrefHeight());
   }

   /**
    * Only accepts an ImageTextImageButtonStyle and throws IllegalArgumentException for any other
    * style.
    */
   @Override
   public void setStyle (Button.ButtonStyle style) {
       if (!(style instanceof ImageTextImageButtonStyle)) {
           throw new IllegalArgumentException("style must be a ImageTextImageButtonStyle.");
       }
       // Assigned before the updates below, because the drawable and color lookups read this
       // field.
       this.style = (ImageTextImageButtonStyle)style;
       super.setStyle(style);
       // The null checks cover the call made from the Button constructor, which happens before
       // these final fields are set.
       if (imageLeft != null) {
           updateImageLeft();
       }
       if (imageRight != null) {
           updateImageRight();
       }
       if (label != null) {
           // Changes the label's own style object and passes it back, so the label applies the new
           // font.
           Label.LabelStyle labelStyle = label.getStyle();
           labelStyle.font = this.style.font;
           labelStyle.fontColor = getFontColor();
           label.setStyle(labelStyle);
       }
   }

   /** Returns the button's style. Modifying the returned style may not have an effect until {@link #setStyle(Button.ButtonStyle)} is
    * called. */
   @Override
   public ImageTextImageButtonStyle getStyle () {
       return style;
   }

   /**
    * Checks the state in this priority: disabled, pressed (checked-down, then down), hovered
    * (checked-over if checked, else over), checked, up. For example, a checked, hovered button
    * with no leftImageCheckedOver but a leftImageChecked returns leftImageChecked. If leftImageUp
    * is also null the result is null, which clears the image.
    */
   protected Drawable getLeftImageDrawable() {
       if (isDisabled() && style.leftImageDisabled != null) {
           return style.leftImageDisabled;
       }
       if (isPressed()) {
           if (isChecked() && style.leftImageCheckedDown != null) {
               return style.leftImageCheckedDown;
           }
           if (style.leftImageDown != null) {
               return style.leftImageDown;
           }
       }
       if (isOver()) {
           if (isChecked()) {
               if (style.leftImageCheckedOver != null) {
                   return style.leftImageCheckedOver;
               }
           } else {
               if (style.leftImageOver != null) {
                   return style.leftImageOver;
               }
           }
       }
       if (isChecked() && style.leftImageChecked != null) {
           return style.leftImageChecked;
       }
       // Only reached when leftImageChecked is null, so a checked, hovered button falls back to
       // the plain over image.
       if (isChecked() && isOver() && style.leftImageOver != null) {
           return style.leftImageOver;
       }
       return style.leftImageUp;
   }

   /**
    * Uses the same priority as the left image, but reads the right-side drawables.
    */
   protected Drawable getRightImageDrawable() {
       if (isDisabled() && style.rightImageDisabled != null) {
           return style.rightImageDisabled;
       }
       if (isPressed()) {
           if (isChecked() && style.rightImageCheckedDown != null) {
               return style.rightImageCheckedDown;
           }
           if (style.rightImageDown != null) {
               return style.rightImageDown;
           }
       }
       if (isOver()) {
           if (isChecked()) {
               if (style.rightImageCheckedOver != null) {
                   return style.rightImageCheckedOver;
               }
           } else {
               if (style.rightImageOver != null) {
                   return style.rightImageOver;
               }
           }
       }
       if (isChecked() && style.rightImageChecked != null) {
           return style.rightImageChecked;
       }
       if (isChecked() && isOver() && style.rightImageOver != null) {
           return style.rightImageOver;
       }
       return style.rightImageUp;
   }

   protected void updateImageLeft() {
       imageLeft.setDrawable(getLeftImageDrawable());
   }

   protected void updateImageRight() {
       imageRight.setDrawable(getRightImageDrawable());
   }

   /**
    * Uses the same priority as the images, but inside the checked case keyboard focus comes first:
    * checkedFocused, then checked, then over. Unchecked focus then gives focusedFontColor, and
    * fontColor is the final default. For example, a checked, focused, unhovered button with no
    * checkedFocusedFontColor returns checkedFontColor.
    */
   protected Color getFontColor() {
       if (isDisabled() && style.disabledFontColor != null) {
           return style.disabledFontColor;
       }
       if (isPressed()) {
           if (isChecked() && style.checkedDownFontColor != null) {
               return style.checkedDownFontColor;
           }
           if (style.downFontColor != null) {
               return style.downFontColor;
           }
       }
       if (isOver()) {
           if (isChecked()) {
               if (style.checkedOverFontColor != null) {
                   return style.checkedOverFontColor;
               }
           } else {
               if (style.overFontColor != null) {
                   return style.overFontColor;
               }
           }
       }
       boolean focused = hasKeyboardFocus();
       if (isChecked()) {
           if (focused && style.checkedFocusedFontColor != null) {
               return style.checkedFocusedFontColor;
           }
           if (style.checkedFontColor != null) {
               return style.checkedFontColor;
           }
           if (isOver() && style.overFontColor != null) {
               return style.overFontColor;
           }
       }
       if (focused && style.focusedFontColor != null) {
           return style.focusedFontColor;
       }
       return style.fontColor;
   }

   public void draw (Batch batch, float parentAlpha) {
       updateImageLeft();
       updateImageRight();
       // Writes straight into the label's style instead of calling setStyle; the label reads
       // fontColor when it draws, so no relayout is needed.
       label.getStyle().fontColor = getFontColor();
       super.draw(batch, parentAlpha);
   }

   /** Returns the left image actor in the button. */
   public Image getLeftImage () {
       return imageLeft;
   }

   /** Returns the right image actor in the button. */
   public Image getRightImage () {
       return imageRight;
   }

   /** Returns the cell for the left image actor in the button. */
   public Cell getLeftImageCell () {
       return getCell(imageLeft);
   }

   /** Returns the cell for the right image actor in the button. */
   public Cell getRightImageCell () {
       return getCell(imageRight);
   }

   /** Returns the label in the button. */
   public Label getLabel(){
       return label;
   }
   /** Returns the label's cell. */
   public Cell getLabelCell () {
       return getCell(label);
   }

   public void setText (CharSequence text) {
       label.setText(text);
   }

   /**
    * Uses the actor's name if one is set. Otherwise it takes the class name after the last dot and
    * prefixes "ImageTextButton " when the name contains '$'; an anonymous subclass "a.b.Foo$1"
    * becomes "ImageTextButton Foo$1". It then appends the left drawable, the label text and the
    * right drawable.
    */
   public String toString() {
       String name = getName();
       if (name != null) return name;
       String className = getClass().getName();
       int dotIndex = className.lastIndexOf('.');
       if (dotIndex != -1) className = className.substring(dotIndex + 1);
       if (className.indexOf('$') != -1) className = "ImageTextButton " + className;

       return className + ": " + imageLeft.getDrawable() + " " + label.getText() + ": " + imageRight.getDrawable();
   }

   /** The style for an image text image button, see {@link ImageTextImageButton}.
    * @see Button.ButtonStyle
    * @see TextButton.TextButtonStyle */
   static public class ImageTextImageButtonStyle extends TextButton.TextButtonStyle {

       /** Optional. */
       public Drawable leftImageUp, leftImageDown, leftImageOver, leftImageChecked, leftImageCheckedDown, leftImageCheckedOver, leftImageDisabled;

       /** Optional. */
       public Drawable rightImageUp, rightImageDown, rightImageOver, rightImageChecked, rightImageCheckedDown, rightImageCheckedOver, rightImageDisabled;

       public ImageTextImageButtonStyle () {
           super();
       }

   }
}
