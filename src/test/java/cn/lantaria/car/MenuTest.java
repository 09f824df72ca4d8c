/*
 * Checks the menu's levels. more opens the menu, and each menu entry opens one panel in place of
 * any other. tv_back or the back key leaves one level at a time, the panel first and then the
 * menu. With nothing open, back asks for a second press, and all of this also works before any
 * location fix.
 */
package cn.lantaria.car;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The menu, its panels, tv_back and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestSupport {

    /**
     * Calls onKeyDown directly with a back key-down, without going through the window's key
     * dispatch.
     */
    static void back(MapActivity map) {
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the view's visibility: View.VISIBLE, INVISIBLE or GONE.
     */
    static int shown(MapActivity map, int id) {
        return map.findViewById(id).getVisibility();
    }

    /** Back closes the panel, then the menu, then asks for a second press. */
    @Test
    public void backClosesPanelThenMenuThenAsks() {
        MapActivity map = launchWithLayers();
        map.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, shown(map, R.id.operateMore));
        map.findViewById(R.id.tv_search).performClick();
        assertEquals(View.VISIBLE, shown(map, R.id.serachMore));
        back(map);
        assertEquals(View.GONE, shown(map, R.id.serachMore));
        assertEquals(View.VISIBLE, shown(map, R.id.operateMore));
        // The second back closes the menu and also unchecks more.
        back(map);
        assertEquals(View.GONE, shown(map, R.id.operateMore));
        assertFalse(map.more.isChecked());
        // With nothing open, back gives the second-press prompt.
        back(map);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }

    /** One panel replaces another; tv_back closes the panel, then the menu. */
    @Test
    public void panelsReplaceEachOtherAndTvBackCloses() {
        MapActivity map = launchWithLayers();
        map.findViewById(R.id.more).performClick();
        map.findViewById(R.id.tv_setting).performClick();
        assertEquals(View.VISIBLE, shown(map, R.id.settingMore));
        map.findViewById(R.id.tv_suggestion).performClick();
        assertEquals(View.VISIBLE, shown(map, R.id.sugMore));
        // Opening sugMore hid settingMore, so only one panel is open at a time.
        assertEquals(View.GONE, shown(map, R.id.settingMore));
        map.findViewById(R.id.tv_back).performClick();
        assertEquals(View.GONE, shown(map, R.id.sugMore));
        assertEquals(View.VISIBLE, shown(map, R.id.operateMore));
        map.findViewById(R.id.tv_back).performClick();
        assertEquals(View.GONE, shown(map, R.id.operateMore));
    }

    /** Before any location fix the menu, a panel and back still work. */
    @Test
    public void menuWorksBeforeALocationFix() {
        MapActivity map = launch();
        map.findViewById(R.id.more).performClick();
        map.findViewById(R.id.tv_suggestion).performClick();
        back(map);
        assertEquals(View.GONE, shown(map, R.id.sugMore));
        // One back per level: this one closes the menu, and the next one prompts.
        back(map);
        back(map);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }
}
