/*
 * Drives the map screen's search panel under Robolectric. Each test launches the map with its
 * layers and opens the panel through the more menu. It then reads the adapter behind one tab's
 * ListView while typing into the search box. The count checks come right after each setText, so
 * the tests rely on the filter being applied before the next line runs. Counts and rows depend on
 * the data the launched map loads.
 */
package cn.lantaria.car;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.lantaria.util.DataUtil;
import cn.lantaria.vo.CarInfo;
import cn.lantaria.vo.SalesPromotion;

import com.amap.api.services.core.PoiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search panel's lists, filters and row clicks. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    /**
     * Returns the adapter itself, so a reference taken once shows later filtering without being
     * fetched again, as the taxi and sale checks rely on.
     */
    static ListAdapter list(MapActivity map, int id) {
        return ((ListView) map.findViewById(id)).getAdapter();
    }

    /**
     * The tests type every tab's filter text into this one search box.
     */
    static void type(MapActivity map, String text) {
        ((EditText) map.findViewById(R.id.editText_search)).setText(text);
    }

    /** Taxis listed and filtered by number; a row closes the panels and opens its window. */
    @Test
    public void taxisFilteredByNumberAndRowOpensWindow() {
        MapActivity map = launchWithLayers();
        // The search entry is reached through the more menu, so that menu must be opened first.
        map.findViewById(R.id.more).performClick();
        map.findViewById(R.id.tv_search).performClick();
        ListAdapter taxis = list(map, R.id.listview_search_taxi);
        assertEquals(6, taxis.getCount());
        type(map, "京");
        assertEquals(0, taxis.getCount());
        // After the list was emptied, this text still finds one car, so each filter runs over the
        // full list and not over the previous result.
        type(map, "T34");
        assertEquals(1, taxis.getCount());
        assertEquals("陕A·T3471", ((CarInfo) taxis.getItem(0)).getCarNum());
        // A null convertView makes getView build a new row; its click must close both panels,
        // uncheck more, store the car's id and open the marker's info window.
        taxis.getView(0, null, null).performClick();
        assertEquals(View.GONE, map.serachMore.getVisibility());
        assertEquals(View.GONE, map.operateMore.getVisibility());
        assertFalse(map.more.isChecked());
        assertEquals("103", DataUtil.InfoIdOrName);
        assertTrue(map.aMap.getInfoWindowMarker().getTitle().contains("陕A·T3471"));
    }

    /** Bus stops filtered by title or snippet, promotions by name or remark. */
    @Test
    public void busAndSaleTabsFilter() {
        MapActivity map = launchWithLayers();
        map.findViewById(R.id.bus).performClick();
        // Bus stops load asynchronously, so the test waits for both markers before the bus list
        // can have rows.
        waitFor(() -> markers(map, map.bus_marker).size() == 2);
        map.findViewById(R.id.more).performClick();
        map.findViewById(R.id.tv_search).performClick();
        map.findViewById(R.id.search_bus).performClick();
        ListAdapter bus = list(map, R.id.listview_search_bus);
        assertEquals(2, bus.getCount());
        type(map, "小寨");
        assertEquals("小寨公交站", ((PoiItem) bus.getItem(0)).getTitle());
        // This text matches a stop by its snippet, since it narrows the list to one stop whose
        // title differs from it.
        type(map, "52号");
        assertEquals(1, bus.getCount());
        assertEquals("长安南路公交站", ((PoiItem) bus.getItem(0)).getTitle());
        // The box still holds the bus text, yet the sale list shows all four promotions, so
        // switching tabs does not apply the old text until the next typing.
        map.findViewById(R.id.search_sale).performClick();
        ListAdapter sale = list(map, R.id.listview_search_sale);
        assertEquals(4, sale.getCount());
        type(map, "影院");
        assertEquals(1, sale.getCount());
        assertEquals(204, ((SalesPromotion) sale.getItem(0)).getId());
        type(map, "满100");
        assertEquals("书香书店周末满减", ((SalesPromotion) sale.getItem(0)).getName());
        type(map, "无此");
        assertEquals(0, sale.getCount());
    }
}
