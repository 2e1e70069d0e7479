package pw.brimelin.gdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on this host. Under Robolectric it launches the activity that the manifest marks
 * as launcher, against the server that gdp.server names, and saves a PNG of the screen. The
 * optional gdp.steps, separated by ';', act as a user: "id=text" types into a view, "id:N" picks
 * item N of a spinner, "id" taps a view or menu item ("home" is Up), and any other text taps that
 * button of the open dialog. Each step saves one more PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final Deque<Activity> screens = new ArrayDeque<>();
    private int shots;

    @Test
    public void start() throws Exception {
        if (System.getProperty("gdp.server") == null) {
            throw new IllegalStateException("Start the server stand-in and give -Dgdp.server=http://127.0.0.1:PORT/");
        }
        Context context = RuntimeEnvironment.getApplication();
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        save();
        for (String step : System.getProperty("gdp.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                act(step.trim());
                save();
            }
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        screens.push(Robolectric.buildActivity(screen, intent).setup().get());
        settle();
    }

    /** Lets the screen and its requests finish, then follows the screens it opened or closed. */
    private void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            screens.pop();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            if (screens.peek().isFinishing()) {
                screens.pop();
            }
            open(next);
        }
    }

    private void act(String step) throws Exception {
        Activity screen = screens.peek();
        String[] parts = step.split("[=:]", 2);
        int id = "home".equals(parts[0]) ? android.R.id.home
                : screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName());
        View view = screen.findViewById(id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (step.contains("=")) {
            ((TextView) view).setText(parts[1]);
        } else if (step.contains(":")) {
            ((Spinner) view).setSelection(Integer.parseInt(parts[1]));
        } else if (id == 0 && dialog != null && dialog.isShowing()) {
            for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button shown = dialog.getButton(button);
                if (shown != null && step.equals(shown.getText().toString())) {
                    shown.performClick();
                }
            }
        } else if (view != null) {
            view.performClick();
        } else {
            shadowOf(screen).clickMenuItem(id);
        }
        settle();
    }

    /** Draws the screen, and the dialog open over it, into the next PNG and prints its path. */
    private void save() throws Exception {
        View root = screens.peek().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            View shown = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - shown.getWidth()) / 2f, (root.getHeight() - shown.getHeight()) / 2f);
            shown.draw(canvas);
        }
        File file = new File("target/screen-" + shots++ + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
