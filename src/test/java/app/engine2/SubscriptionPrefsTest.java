/*
 * Checks that SubscriptionPrefs pairs its setters and getters across names: setNoAds turns isNoDas
 * true, and setNoDas turns isNoAds true. Each test first expects its getter to read false, so it
 * relies on the store starting empty. App.init runs with the test application before every test.
 */
package app.engine2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.App;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPrefsTest {

    @Before
    public void setUp() {
        App.init(RuntimeEnvironment.getApplication());
    }

    // MainActivity and NoAdsDialog write setNoAds; GameContext, MainPage and DrawBoardActivity read isNoDas.
    @Test
    public void noAdsWrittenIsNoDasRead() {
        SubscriptionPrefs prefs = SubscriptionPrefs.getInstance();
        assertFalse(prefs.isNoDas());
        prefs.setNoAds();
        assertTrue(prefs.isNoDas());
    }

    // BuyDialog and MainPage write setNoDas; MainActivity reads isNoAds.
    @Test
    public void noDasWrittenIsNoAdsRead() {
        SubscriptionPrefs prefs = SubscriptionPrefs.getInstance();
        assertFalse(prefs.isNoAds());
        prefs.setNoDas();
        assertTrue(prefs.isNoAds());
    }
}
