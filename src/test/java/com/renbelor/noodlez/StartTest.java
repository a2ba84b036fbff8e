/*
 * Checks once that the main screen has put its toolbar onto the stage.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.scenes.scene2d.Actor;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends ProgramTest {

    @Test
    public void showsMainScreenWithItsToolbar() throws Exception {
        App.run(new App.ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                Toolbar toolbar = App.toolbar();
                // 4x7 tool grid and the palette are on the stage
                assertTrue(toolbar.toolTypeFreehand.getStage() == App.stage());
                assertTrue(toolbar.showMoreSettings.getStage() == App.stage());
                assertTrue(toolbar.colorButton.getStage() == App.stage());
                boolean rootTable = false;
                // The load button must sit below one of the stage's top-level actors, which shows
                // that the toolbar is attached to the stage tree and not only built.
                for (Actor a : App.stage().getActors()) {
                    rootTable |= toolbar.load.isDescendantOf(a);
                }
                assertTrue(rootTable);
            }
        });
    }
}
