// Test rule for the stand-in backend: one StubServer per test JVM, its data reloaded before each test.
package stubserver;

import org.junit.rules.ExternalResource;

public class StubServerRule extends ExternalResource {

    /** System property holding a Runnable that stops the running server, whichever class loader started it. */
    private static final String STOP = "stubserver.stop";

    private static StubServer server;

    @Override
    protected void before() throws Throwable {
        synchronized (StubServerRule.class) {
            if (server == null) {
                // Robolectric loads test classes in a class loader per sandbox, each with its own copy of
                // this class: a server another copy started still holds the port, so it is stopped first.
                Object stop = System.getProperties().get(STOP);
                if (stop instanceof Runnable) {
                    ((Runnable) stop).run();
                }
                server = new StubServer();
                System.getProperties().put(STOP, (Runnable) StubServerRule::stop);
            } else {
                server.reset();
            }
        }
    }

    @Override
    protected void after() {
        try {
            server.awaitQuiet();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static synchronized void stop() {
        server.stop();
        server = null;
    }

    public StubServer get() {
        return server;
    }
}
