package com.welvanex.ikeyholder;

import java.security.Permission;

/**
 * Test helper: System.exit inside run() is turned into a result instead of ending the test JVM
 * (needs -Djava.security.manager=allow).
 */
public final class ExitTrap {
    static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    private static volatile boolean trapping = false;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (trapping)
                    throw new Exit(status);
            }
        });
    }

    /** Runs r and gives the status it exited with, or null when it did not exit. */
    public static Integer run(Runnable r) {
        trapping = true;
        try {
            r.run();
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            trapping = false;
        }
    }
}
