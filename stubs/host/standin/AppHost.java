/*
 * The README's start: runs the app under Robolectric against the stand-in server, logs in through the login
 * screen and prints what the tables screen shows. -Dusername and -Dpassword replace the data file's user.
 */
package standin;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.garrotra.R;
import com.garrotra.epos_2021.activities.LoginActivity;
import com.garrotra.epos_2021.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            JsonObject user = StandInServer.data().getAsJsonArray("users").get(0).getAsJsonObject();
            String username = System.getProperty("username", user.get("username").getAsString());
            String password = System.getProperty("password", user.get("password").getAsString());
            System.out.println("Logging in to " + server.url + " as " + username);
            LoginActivity login = Host.submitLogin(server.url, username, password);
            TextView tvError = login.findViewById(R.id.tvError);
            Host.waitUntil(() -> login.isFinishing() || tvError.getText().length() > 0);
            if (!login.isFinishing()) {
                System.out.println("Login refused: " + tvError.getText());
                return;
            }
            MainActivity main = Host.startNext(login, MainActivity.class).get();
            Host.startSyncService();
            RecyclerView tables = main.findViewById(R.id.rvItemsTables);
            Host.waitUntil(() -> tables.getAdapter() != null && tables.getAdapter().getItemCount() > 0 && tables.getChildCount() > 0);
            System.out.println("Floor: " + main.getTitle());
            for (int i = 0; i < tables.getChildCount(); i++) {
                View tile = tables.getChildAt(i);
                System.out.println("  " + ((TextView) tile.findViewById(R.id.tvTableNumber)).getText() + "  "
                        + ((TextView) tile.findViewById(R.id.tvTableStatus)).getText());
            }
        }
    }
}
