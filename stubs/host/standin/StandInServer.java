/*
 * Starts the stand-in business server (stubs/server/server.js, a separate Node process) on a free port of this
 * machine, with its own data file or a changed copy of it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StandInServer implements AutoCloseable {
    public static final String DATA_FILE = "stubs/server/data.json";
    public final String url;
    private final String dataFile;
    private final Process process;

    private StandInServer(String dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        process = new ProcessBuilder("node", "stubs/server/server.js", String.valueOf(port), dataFile)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("listening ")) {
            process.destroy();
            throw new IOException("The stand-in server did not start: " + line);
        }
        url = "http://localhost:" + line.substring("listening ".length()).trim();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer(DATA_FILE, 0);
    }

    // The server with a changed copy of its data
    public static StandInServer start(JsonObject data) throws IOException {
        File file = File.createTempFile("standin", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
        return new StandInServer(file.getPath(), 0);
    }

    public static JsonObject data() throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), JsonObject.class);
    }

    // What the server now holds at that address
    public JsonElement get(String path) {
        try (InputStream in = new URL(url + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The server back on the same port after a stop, with its data as it started
    public StandInServer restart() throws IOException {
        close();
        return new StandInServer(dataFile, Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
