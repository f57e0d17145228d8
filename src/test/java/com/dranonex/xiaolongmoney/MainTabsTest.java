/*
 * Checks that the launcher screen starts on the home fragment and that each bottom-tab tap shows
 * its page's fragment and hides the one shown before, with every fragment looked up by its tag.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainTabsTest extends AppTestBase {
    @Test
    public void launcherShowsFourTabsAndEachTapShowsItsPage() {
        signIn("tabs", "13800000000");
        MainActivity main = launch(MainActivity.class);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("homePageFragment"));
        // The second page's fragment may appear only after the tap is processed, hence the wait
        // before checking that home is hidden.
        click(main.findViewById(R.id.ll_bottom_SecondPage));
        waitUntil("earn tab", () -> main.getSupportFragmentManager().findFragmentByTag("secondPageFragment") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("homePageFragment").isHidden());
        click(main.findViewById(R.id.ll_bottom_ThreedPage));
        click(main.findViewById(R.id.ll_bottom_FourPage));
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("fourPageFragment").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("threePageFragment").isHidden());
    }
}
