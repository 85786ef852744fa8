/*
 * Tints an ImageView's drawable with a color state list, given either as an XML resource id or as
 * a ready ColorStateList.
 */
package com.branerix.android.commonui.core.utilities;

import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.branerix.android.commonui.core.uicomponents.CUICroppedImageView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CUIImagePainter {

    public static void colorImageViewWithColorStateList(ImageView iv, int colorStateListResId) {
        // The parser is closed in finally. On a parse or read error the stack trace is printed and
        // the image is left untinted.
        XmlResourceParser parser = iv.getResources().getXml(colorStateListResId);
        try {
            ColorStateList colorStateList = ColorStateList.createFromXml(iv.getResources(), parser);
            colorImageViewWithColorStateList(iv, colorStateList);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
    }

    public static void colorImageViewWithColorStateList(ImageView iv, ColorStateList colorStateList) {
        // The ImageView must already hold a drawable. mutate keeps the tint from reaching other
        // drawables that share the same state.
        Drawable drawable = iv.getDrawable().mutate();

        drawable.setTintList(colorStateList);

        // Applies the view's current state so the matching color shows at once rather than on the
        // next state change.
        drawable.setState(iv.getDrawableState());
        if (iv instanceof CUICroppedImageView) {
            ((CUICroppedImageView) iv).setTintList(colorStateList);
        }
        iv.setImageDrawable(drawable);
    }

}
