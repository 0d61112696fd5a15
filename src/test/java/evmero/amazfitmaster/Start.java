/*
 * Drives a full start-up for a person to look at rather than assert on. It starts a LocalServer,
 * points DataUpdater at it, creates MainService, and sets up MainActivity. It then prints the
 * title, the drawer entries and every visible text, and draws the window into target/start.png.
 * NATIVE graphics mode makes drawing produce real pixels. The qualifiers fix the screen at 360 by
 * 640 dp at xhdpi, twice the baseline density, so the picture is 720 by 1280 pixels.
 */
package evmero.amazfitmaster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import evmero.amazfitmaster.server.LocalServer;
import unnamed.DataUpdater;

/** The README's start command: starts the program under Robolectric and shows what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // The base URL is read back from the running server rather than built here, so it names
        // whatever port start(0) ended up using.
        LocalServer server = new LocalServer().start(0);
        // This is set before the service and the activity start, so requests made during their
        // start go to the local server.
        DataUpdater.serverAddress = server.getBaseUrl();
        // startService catches any Throwable, so a failing service start is printed and the run
        // continues to the screen.
        Throwable end = TestApp.startService();
        System.out.println("MainService start: " + (end == null ? "ran through" : "ended with " + end));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu menu = MainActivity.navigationView.getMenu();
        StringBuilder items = new StringBuilder();
        // Titles are joined with ", ", with no separator before the first one.
        for (int i = 0; i < menu.size(); i++)
            items.append(i == 0 ? "" : ", ").append(menu.getItem(i).getTitle());
        System.out.println("Drawer: " + items);
        System.out.println("Main window shows:");
        printTexts(root);
        // The decor view has been measured and laid out by setup(), so its size is the window's.
        // Bitmap.createBitmap would throw if either side were 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist. try-with-resources closes
        // the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }

    /**
     * Walks the view tree depth-first and prints non-empty TextView texts indented by two spaces.
     * Buttons extend TextView, so their labels print too.
     */
    static void printTexts(View view) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, so hidden children are
        // never printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
