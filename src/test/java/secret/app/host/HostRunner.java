package secret.app.host;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.ApiServer;

/**
 * Robolectric, the app's host here, beside the replacement of the app's API server: one server per
 * JVM, kept outside the sandboxes, started on a free loopback port before any app class loads, with
 * the app's base URL setting pointed at it.
 */
public class HostRunner extends RobolectricTestRunner {
	public static final ApiServer SERVER = startServer();

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	private static ApiServer startServer() {
		ApiServer server = new ApiServer();
		try {
			server.start(0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("secret.api.base", server.getBaseUrl());
		System.setProperty("secret.chat.host", "127.0.0.1");
		System.setProperty("secret.chat.port", String.valueOf(server.getChatPort()));
		return server;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("server.").doNotAcquireClass(HostRunner.class).build();
	}
}
