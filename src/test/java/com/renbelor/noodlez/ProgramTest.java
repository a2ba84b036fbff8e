/*
 * Starts the program once per test class and resets it before each case; ui is the short name the
 * cases use for App.run.
 */
package com.renbelor.noodlez;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Each case runs in the one started program, from a fresh canvas.
 */
public abstract class ProgramTest {

    @BeforeClass
    public static void start() throws Exception {
        App.start();
    }

    @Before
    public void reset() throws Exception {
        App.reset();
    }

    static void ui(App.ThrowingRunnable r) throws Exception {
        App.run(r);
    }
}
