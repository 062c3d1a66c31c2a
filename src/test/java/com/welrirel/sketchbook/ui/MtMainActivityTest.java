package com.welrirel.sketchbook.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import com.welrirel.sketchbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MtMainActivityTest {

    @Test
    public void launchShowsPenSelectedAndPenColour() {
        MtMainActivity activity = Robolectric.buildActivity(MtMainActivity.class).setup().get();
        Button pen = activity.findViewById(R.id.mt_btn_pen);
        assertEquals(R.drawable.menu_pen_selected,
                Shadows.shadowOf(pen.getBackground()).getCreatedFromResId());
        GradientDrawable colour = (GradientDrawable) activity.findViewById(R.id.mt_btn_color).getBackground();
        assertEquals(0xFF000000, colour.getColor().getDefaultColor());
    }
}
