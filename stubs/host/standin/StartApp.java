// The README's start command: opens the app as its user does (MainApplication, then the launcher
// SplashActivity) against the stand-in host, follows the app's own intent to the main screen,
// prints what it shows and saves a picture of it to target/main-screen.png.
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrifen.draw3d.R;
import com.pelrifen.draw3d.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInHost.start();
        StandInHost.openApp();
        MainActivity main = StandInHost.follow();
        RecyclerView categories = main.findViewById(R.id.allCategoryView);
        StandInHost.waitUntil(() -> allThumbnailsShown(categories));

        System.out.println("Main screen of " + main.getString(R.string.app_name) + ":");
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.name)).getText());
            ViewGroup drawings = row.findViewById(R.id.animeView);
            for (int j = 0; j < drawings.getChildCount(); j++) {
                line.append(j == 0 ? ": " : ", ").append(((TextView) drawings.getChildAt(j).findViewById(R.id.name)).getText());
            }
            System.out.println("  " + line);
        }

        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    private static boolean allThumbnailsShown(RecyclerView categories) {
        for (int i = 0; i < categories.getChildCount(); i++) {
            ViewGroup drawings = categories.getChildAt(i).findViewById(R.id.animeView);
            for (int j = 0; j < drawings.getChildCount(); j++) {
                if (drawings.getChildAt(j).findViewById(R.id.placeHolder).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
        }
        return categories.getChildCount() > 0;
    }
}
