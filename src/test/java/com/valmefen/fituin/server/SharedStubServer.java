package com.valmefen.fituin.server;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The stand-in server of a run: one per JVM, started before the first test (surefire runs this as
 * a listener) or by the first test or start that needs it. The app reads fituin.api.base and
 * fituin.wechat.base once, so they are set before any test runs; a server already named by them
 * (another class loader's copy, or one started by hand) is kept.
 */
public final class SharedStubServer extends RunListener {
    private static boolean ready;

    @Override
    public void testRunStarted(Description description) throws IOException {
        ensure();
    }

    public static synchronized void ensure() throws IOException {
        if (ready) {
            return;
        }
        String base = System.getProperty("fituin.api.base");
        if (base == null) {
            base = StubServer.start(0).getBaseUrl();
            System.setProperty("fituin.api.base", base);
            System.setProperty("fituin.wechat.base", base + "/sns");
        } else {
            try {
                StubServer.start(URI.create(base).getPort());
            } catch (BindException e) {
                // served already
            }
        }
        ready = true;
    }
}
