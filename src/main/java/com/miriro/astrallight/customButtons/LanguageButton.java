/*
 * A text button that holds the Locale it stands for; a null locale marks the system-default
 * option.
 */
package com.miriro.astrallight.customButtons;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.Locale;

public class LanguageButton extends TextButton {
    private Locale locale;
    public LanguageButton(Locale locale, String text, TextButtonStyle style) {
        super(text, style);
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isSystemDefault() {
        return locale == null;
    }
}
