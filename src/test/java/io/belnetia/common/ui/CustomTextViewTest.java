/*
 * Builds CustomTextView from an attribute set and from code, and checks the colours it derives.
 * The selected state takes textSelectedColor, while with selectedOnly set a pressed state alone
 * keeps textNormalColor. The code path gives a GradientDrawable background in the solid colour set
 * on it.
 */
package io.belnetia.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import io.fusiond.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTextViewTest {
    @Test
    public void attributesReadByPositionGiveTheTextColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTextView view = new CustomTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textNormalColor, "#ff000000")
                .addAttribute(R.attr.textSelectedColor, "#ffff0000")
                .addAttribute(R.attr.selectedOnly, "true")
                .build());
        ColorStateList colors = view.getTextColors();
        assertTrue(view.isClickable());
        assertEquals(0xffff0000, colors.getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // selected only: pressing alone keeps the normal colour
        assertEquals(0xff000000, colors.getColorForState(new int[]{android.R.attr.state_pressed}, 0));
    }

    @Test
    public void viewBuiltInCodeTakesASolidColour() {
        CustomTextView view = new CustomTextView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setSolidColor(0xff00ff00);
        // The cast requires the background to be a GradientDrawable; the default colour of its
        // colour state list carries the value passed to setSolidColor.
        assertEquals(0xff00ff00, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
    }
}
