// Starts the maps-api replacement (stubs/maps-api) for a Robolectric run when nothing answers on
// its port yet, and stops it when the run ends.
package stubs.geocoder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class MapsApi {

	public static String baseAddress() {
		return System.getProperty("lspoof.mapsApi", "http://127.0.0.1:" + port());
	}

	private static int port() {
		return Integer.parseInt(System.getProperty("maps.api.port", "8765"));
	}

	public static synchronized void ensureRunning() throws IOException, InterruptedException {
		if (answers()) {
			return;
		}
		File folder = new File("stubs/maps-api");
		if (!new File(folder, "node_modules").isDirectory()) {
			new ProcessBuilder("npm", "install", "--no-audit", "--no-fund").directory(folder)
					.inheritIO().start().waitFor();
		}
		ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(folder)
				.redirectErrorStream(true).redirectOutput(new File("target/maps-api.log"));
		builder.environment().put("MAPS_API_PORT", String.valueOf(port()));
		final Process server = builder.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port()), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
