package com.welvanex.ikeyholder;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Ends each test as the system ends the app: iKeyHolderApp.onTerminate, whose System.exit is
 * trapped; Robolectric then has no application left to terminate again.
 */
public abstract class AppTestBase {
    @After
    public void terminateApp() {
        final iKeyHolderApp app = iKeyHolderApp.getInstance();
        if (app != null)
            ExitTrap.run(new Runnable() {
                @Override
                public void run() {
                    app.onTerminate();
                }
            });
        RuntimeEnvironment.application = null;
    }
}
