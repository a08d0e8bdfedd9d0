package com.EvriTia.BdBuzz.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Starts the backend stand-in (stubs/backend/server.py) once per JVM and points the app at it. */
public final class Backend {

	private static String url;

	private Backend() {
	}

	public static synchronized String start() throws Exception {
		if (url == null) {
			ProcessBuilder builder = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0");
			builder.directory(new File(System.getProperty("user.dir")));
			builder.redirectError(new File("target/backend.log"));
			final Process server = builder.start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			if (line == null || !line.startsWith("PORT ")) {
				throw new IllegalStateException("backend stand-in did not start: " + line);
			}
			url = "http://127.0.0.1:" + line.substring(5).trim();
			System.setProperty("bdbuzz.backend", url);
		}
		return url;
	}
}
