package com.EvriTia.BdBuzz.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend stand-in (stubs/backend/server.py) and points the app at it. Each test (each
 * new Application) gets the stand-in fresh from its data, on the same port, so that no test sees
 * what another one left on the server.
 */
public final class Backend {

	private static final File LOG = new File("target/backend.log");

	private static String url;
	private static Process server;
	private static Object startedFor;

	private Backend() {
	}

	public static synchronized String start() throws Exception {
		Object app = RuntimeEnvironment.getApplication();
		if (server != null && startedFor == app) {
			return url;
		}
		String port = "0";
		if (server != null) {
			port = url.substring(url.lastIndexOf(':') + 1);
			server.destroy();
			server.waitFor();
		}
		ProcessBuilder builder = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", port);
		builder.directory(new File(System.getProperty("user.dir")));
		builder.redirectError(ProcessBuilder.Redirect.appendTo(LOG));
		server = builder.start();
		final Process started = server;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		if (line == null || !line.startsWith("PORT ")) {
			throw new IllegalStateException("backend stand-in did not start: " + line);
		}
		url = "http://127.0.0.1:" + line.substring(5).trim();
		startedFor = app;
		System.setProperty("bdbuzz.backend", url);
		return url;
	}

	/** What the stand-ins of this build have logged so far (their requests, one a line). */
	public static String log() {
		try {
			return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
