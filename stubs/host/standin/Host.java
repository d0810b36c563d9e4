/*
 * Does for the app what Android would under Robolectric, its host here: starts the activities and the
 * service that the app asks for, and runs the main thread while waiting for the app.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garrotra.R;
import com.garrotra.epos_2021.activities.LoginActivity;
import com.garrotra.epos_2021.services.SocketIoForegroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

public class Host {

    // Runs the main thread until the condition holds
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Fills the login screen and taps Login; answers the login screen, which shows the refusal if there is one
    public static LoginActivity submitLogin(String serverUrl, String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etServerUrl)).setText(serverUrl);
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    // Starts the activity that the given one asked for
    public static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(activityClass.getName())) {
            throw new AssertionError("Expected " + activityClass.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    // Creates the sync service once the app asked for it, as Android would
    public static ServiceController<SocketIoForegroundService> startSyncService() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(application).getNextStartedService();
        if (intent == null) throw new AssertionError("The app did not start its sync service");
        return Robolectric.buildService(SocketIoForegroundService.class, intent).create().startCommand(0, 1);
    }
}
