package secret.app.host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;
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

	/** After each test, inside its sandbox, the app's requests still in flight end and their replies are handled (Host.drain). */
	@Override
	protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(final Class<?> bootstrappedTestClass) throws InitializationError {
		return new HelperTestRunner(bootstrappedTestClass) {
			@Override
			protected Statement methodInvoker(FrameworkMethod method, Object test) {
				final Statement body = super.methodInvoker(method, test);
				return new Statement() {
					@Override
					public void evaluate() throws Throwable {
						Throwable failed = null;
						try {
							body.evaluate();
						} catch (Throwable t) {
							failed = t;
						}
						try {
							bootstrappedTestClass.getClassLoader().loadClass("secret.app.host.Host").getMethod("drain").invoke(null);
						} catch (InvocationTargetException e) {
							failed = failed == null ? e.getCause() : failed;
						}
						if (failed != null) {
							throw failed;
						}
					}
				};
			}
		};
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("server.").doNotAcquireClass(HostRunner.class).build();
	}
}
