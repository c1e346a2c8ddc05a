package com.misatia.bodytemperatureinterval;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, against the stub server, and saves what Framework shows
 * once its button bar and icons are up to target/screenshot.png. Run: mvn test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends AppTestBase {

    @Test
    public void start() throws Exception {
        Framework framework = launch();
        int[] icons = {R.id.ib_app1, R.id.ib_app2, R.id.ib_app3, R.id.ib_app4};
        // iconsAmount - 1 is the last filled slot. With 0 apps there is no icon to wait for.
        waitFor(() -> framework.findViewById(R.id.buttonbar).getVisibility() == View.VISIBLE
                && (Framework.iconsAmount == 0 || ((ImageButton) framework.findViewById(icons[Framework.iconsAmount - 1])).getDrawable() != null));

        View screen = framework.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
