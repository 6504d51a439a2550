// Test rule: one StubServer per test JVM, its data reloaded before each test.
package stubserver;

import org.junit.rules.ExternalResource;

public class StubServerRule extends ExternalResource {

    private static StubServer server;

    @Override
    protected void before() throws Throwable {
        synchronized (StubServerRule.class) {
            if (server == null) {
                server = new StubServer();
            } else {
                server.reset();
            }
        }
    }

    public StubServer get() {
        return server;
    }
}
