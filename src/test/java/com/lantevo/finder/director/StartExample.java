/*
 * Starts the app as the tests do through Host.start and passes a location to Host.fix. It then
 * prints the drawer rows and the panel's text fields, and writes the drawn window to screen.png in
 * the working directory; it asserts nothing. NATIVE graphics mode makes Robolectric render real
 * pixels, so the saved image shows the screen.
 */
package com.lantevo.finder.director;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would and shows what a user sees: run it with
 * mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LegacyGpsShadowLocationManager.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ActivityMain activity = Host.start();

        Host.fix(activity, 55.0304, 82.9247, 12);

        System.out.println("Drawer:");
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            DrawerAdapter.Item item = ((DrawerAdapter) drawer.getAdapter()).getItemAt(i);
            // Only TwoLineItem rows carry a subtitle; other rows print their title alone.
            String subtitle = item instanceof DrawerAdapter.TwoLineItem ? " - " + ((DrawerAdapter.TwoLineItem) item).getSubtitle() : "";
            System.out.println("  " + item.getTitle() + subtitle);
        }
        activity.onBackPressed(); // the back key closes the drawer that the first start opens
        Host.frames(activity, 1000);

        System.out.println("Panel:");
        // Each field prints under its resource entry name, such as latitude, followed by its text.
        int[] panel = {R.id.latitude, R.id.longitude, R.id.accuracy, R.id.distance, R.id.GPS,
                R.id.azimuth, R.id.magnetic, R.id.current, R.id.elevation, R.id.polarization};
        for (int id : panel) {
            System.out.println("  " + activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view, and a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to screen.png");
    }
}
