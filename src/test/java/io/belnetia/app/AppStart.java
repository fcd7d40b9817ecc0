/*
 * Runs the app once under Robolectric from a JUnit method and reports what it shows. The launch
 * URL comes from the start.url system property; none gives the launcher intent. The EasyFragment
 * stack and the top page's texts go to standard output, and the decor view is drawn into a PNG at
 * start.png or target/start.png.
 */
package io.belnetia.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.uc.android.lib.easyfragment.EasyFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start command's host (tools/start.sh), not a test: launches the app, prints the page stack and
 * the top page's texts, and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.start(AppHost.launchIntent(System.getProperty("start.url")));
        System.out.println("Page stack (bottom to top):");
        EasyFragment top = null;
        // getFragments lists the fragments in the order the manager holds them; the last
        // EasyFragment seen is taken as the top page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EasyFragment) {
                System.out.println("  " + fragment.getClass().getName());
                top = (EasyFragment) fragment;
            }
        }
        List<String> texts = new ArrayList<>();
        if (top != null && top.getView() != null) {
            AppHost.collectTexts(top.getView(), texts);
        }
        System.out.println("Texts on the top page: " + texts);

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels. The bitmap takes the decor view's
        // laid-out size, and at the mdpi qualifier one dp is one pixel.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window PNG: " + png);
    }
}
