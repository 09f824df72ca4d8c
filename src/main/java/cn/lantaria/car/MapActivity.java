/*
 * Shows a map centred on the phone's position and draws three marker layers on it: taxis and
 * cuxiao sales, both polled from a server on timers, and bus stops found by a paged POI search. A
 * side menu holds the search, settings and suggestion panels. The first location fix stores
 * MylatLonPoint and calls startAll, which reverse-geocodes the address and starts both polls and
 * the rolling sales ticker. Poll and search results land in markerMap, and refreshOverlay clears
 * the map and redraws every layer from it. Each marker carries JSON in its title and snippet,
 * which render decodes for the custom info window. DataUtil.what_marker_info and
 * DataUtil.InfoIdOrName record which window should reopen after a redraw.
 */
package cn.lantaria.car;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lantaria.net.HttpUtil;
import cn.lantaria.params.ResourcesParams;
import cn.lantaria.thread.DownLoadFileTask;
import cn.lantaria.thread.PositionUpdateTask;
import cn.lantaria.util.DataUtil;
import cn.lantaria.util.JSONUtils;
import cn.lantaria.util.PhoneEnvUtils;
import cn.lantaria.util.SharedPreferencesUtils;
import cn.lantaria.vo.CarInfo;
import cn.lantaria.vo.SalesPromotion;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MapActivity extends Activity implements LocationSource, AMapLocationListener,
        View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
        AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    public static String newFileName = null;// 定义变量，记关更新的图片文件名
    /*
     * 延迟时间
     */
    public static final int SHOW_WELCOMEIMG = 0x03;
    /**
     * Five seconds after onCreate, welComeShow posts SHOW_WELCOMEIMG with this delay to
     * WelComehandler. The handler then hides the splash image and starts the background check for
     * a newer welcome image.
     */
    public static final int SHOW_WELCOMEIMG_DELAY = 5000;

    /*
     * 更新出租车位置延迟时间
     */
    public final static int UPDATE_CAR_LOCATION_DELAY = 1000;
    /**
     * These are the msg.what codes handed to the two PositionUpdateTask instances, and handler's
     * switch sorts replies by them. Neither may be 0, because handler drops any message whose what
     * is 0.
     */
    private final static int UPDATE_POSITION = 0x01;
    private static final int UPDATE_SALES = 0x2;
    /**
     * Name of the private SharedPreferences file that onCreate reads the saved "phoneNumber" entry
     * from.
     */
    private static String DATA = "data";
    /**
     * Filter applied only when refreshOverlay draws taxis, not when the server is queried. A value
     * of 0 draws only cars with load state 0, 1 draws only load state 1, and 2 draws every car.
     * The taxi_zhong, taxi_kong and taxi_all buttons set it to 0, 1 and 2.
     */
    public static int VHC_STATE = 2;// 车辆载客状态
    private final static String URL_GET_POSITION_TAXI = "http://203.0.113.10:89/carInWorld/vhcLast/vhcLastAction_nearVhcForPhone.action";
    private final static String URL_GET_POSITION_CUXIAO = "http://203.0.113.10:89/carInWorld/salePro/SalesProAction_loadNearSalesForPhone.action";
    /**
     * Request parameters for the sales and taxi polls. onLocationChanged, startUpdate and
     * startLoadSales all write into these same map instances rather than building new ones. The
     * instance held by a scheduled PositionUpdateTask is therefore the one that receives later
     * lat/lng updates.
     */
    private static Map<String, String> allParamsSale = new HashMap<String, String>();
    private static Map<String, String> allParamsTaxi = new HashMap<String, String>();

    /**
     * Period, in milliseconds, used when either poll is scheduled. time_up and time_down change it
     * in steps of 1000 with a floor of 30 seconds; for example 30000 becomes 31000 and the label
     * shows 31. A Timer fixes the period when a task is scheduled, so a new value only applies the
     * next time startUpdate or startLoadSales runs.
     */
    public static int UPDATE_TIMESPACE = 30 * 1000;
    /**
     * The host comes from the "lantaria.reports" system property and falls back to the default
     * when the property is unset. submitSugg posts the suggestion form to this address.
     */
    public final static String URL_SUBMIT_SUGG = "http://" + System.getProperty("lantaria.reports", "reports.example")
            + "/synthReports/home/homeAction_questionAddi.action?";

    /**
     * Read from preferences in onCreate. While it is empty, the phone icons and taxi rows open
     * PhoneActivity instead of calling, and render sends no click messages.
     */
    public static String myPhoneNumber = "";

    /**
     * Stays null until onRegeocodeSearched runs, and is set to "" when a result has no formatted
     * address. refreshOverlay and the imgMyLocation case substitute "" for null before putting it
     * in a snippet.
     */
    String MyAddress;// 此地址是由经纬度转换过来的（后加“附近”）
    /**
     * Null until the first fix reaches onLocationChanged. Click paths that start polls or searches
     * test it first, and startUpdate, startLoadSales and doSearchQuery read it directly.
     */
    LatLonPoint MylatLonPoint;// 此为手机定位的经纬度
    AMap aMap;
    FrameLayout frameLayout_amap;
    private MapView mapView;
    private UiSettings mUiSettings;// 定义一个UiSettings对象
    private LocationManagerProxy mAMapLocationManager;
    /**
     * The map hands this over in activate and takes it back in deactivate. onLocationChanged
     * forwards fixes and stores positions only while it is non-null, so fixes stop being handled
     * once the map deactivates the source.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocation aMapLocation;

    // 操作按钮
    private Animation animation;// 功能选择显示和隐藏动画
    private CheckBox taxi;
    private CheckBox cuxiao;
    private CheckBox bus;
    CheckBox more;
    private ImageButton tv_back;
    private ImageButton tv_search;
    private ImageButton tv_suggestion;
    private ImageButton tv_setting;

    ScrollView operateMore;// 控制功能隐藏和显示的容器
    private LinearLayout sugMore;// 意见与建议、参数设置、车辆查询
    private LinearLayout settingMore;
    LinearLayout serachMore;

    // 查询效果
    private RadioButton serachTaxi;
    private RadioButton serachBus;
    private RadioButton serachSale;
    private RelativeLayout layout_search_li;// 显示各个查询结果的线性布局
    private EditText serach_text;
    private ListView listview_taxi;
    private ListView listview_sale;
    private ListView listview_bus;
    /**
     * Replaced by a new MapAdapter each time a search category is shown. afterTextChanged notifies
     * whichever instance is current at that moment.
     */
    private BaseAdapter adapter = new MapAdapter(this);// 搜索文本的监听在定位前也会用到

    private View show_taxi_view;
    private View show_bus_view;
    private View show_sale_view;

    private LinearLayout welCome;// 简单引导界面
    private LinearLayout imgWelcome;
    private TextView textWelcome;
    private final int SPLASH_DISPLAY_LENGHT = 5000;// 启动画面显示的时间（毫秒）
    private EditText etSugtitle = null;// 标题
    private EditText etSugtel = null;// 用户输入的联系方式
    private EditText etSugcontent = null;// 用户输入的意见与建议
    private Button btnSubmit = null;// 提交意见与建议
    private ProgressDialog dialog = null;// 提交时的进度条

    private Animation am;
    private Animation am2;
    private View cuxiaoMsg;
    private View cuxiaoMsgs;
    private TextView cuxiaoMsgText;
    private TextView cuxiaoMsgTexts;

    /**
     * Sent as the "distance" parameter of the taxi poll. The up and down buttons move it by 1 from
     * 300, with a floor of 1 and no ceiling.
     */
    private int taxi_bound = 300;
    private Button taxi_up;
    private Button taxi_down;
    private TextView taxi_bounds;

    /**
     * Multiplied by 1000 to give the POI search radius, so the default 1 searches 1000 and the
     * maximum 5 searches 5000. bus_up and bus_down keep it between 1 and 5.
     */
    private int bus_bound = 1;
    private Button bus_up;
    private Button bus_down;
    private TextView bus_bounds;

    /**
     * Sent as the "distance" parameter of the sales poll. Like taxi_bound it starts at 300, moves
     * in steps of 1 and has a floor of 1 but no ceiling.
     */
    private int cuxiao_bound = 300;
    private Button cuxiao_up;
    private Button cuxiao_down;
    private TextView cuxiao_bounds;

    private Button time_up;
    private Button time_down;
    private TextView time_interval;

    /**
     * Holds one list per layer, keyed by taxi_marker, bus_marker and cuxiao_marker. onCreate seeds
     * all three with empty lists, and unchecking a layer puts a fresh empty list rather than
     * removing the key. refreshOverlay and setSearchView can therefore rely on get returning a
     * list.
     */
    public Map<Integer, List> markerMap = new HashMap<Integer, List>();
    /**
     * These ids are written as titleId and snippetId into every marker's JSON and stored in
     * DataUtil.what_marker_info. render switches on them. None of them is 0, because 0 means no
     * marker window is recorded.
     */
    public final int my_location = 1;
    public final int taxi_marker = 2;
    public final int bus_marker = 3;
    public final int cuxiao_marker = 4;
    /**
     * Names the layer that RefreshDataAfterBackSet reloads when the settings panel closes. It is
     * set by the last filter or bound button the user pressed.
     */
    public int whatWillIdo = taxi_marker;

    private SharedPreferences spf;
    /**
     * Timing for the double back press that exits. A press at 10000 ms shows a toast and stores
     * 10000. A second press at 11500 ms is 1500 ms later, under waitTime, so it exits; a press at
     * 12500 ms would only show the toast again.
     */
    private long waitTime = 2000;
    private long touchTime = 0;
    private LayoutInflater inflater;
    private Timer timer = null;
    private Timer salestimer = null;
    private PositionUpdateTask positionTask = null;
    private PositionUpdateTask salesTask = null;
    /**
     * Set by startAll after its first run, so later fixes do not restart the geocode, the polls or
     * the ticker timer.
     */
    private boolean isStart = false;

    /**
     * Holds the latest outgoing message text. sendMsg copies it into a local before its thread
     * starts.
     */
    String udpMsg = "";

    // 查公交车
    private int pageNum = 0;// 当前页面，从0开始计数
    /**
     * Kept so that onPoiSearched can ignore results belonging to any query other than the latest
     * one. pageNum above counts the result pages fetched so far for that query.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private PoiResult poiResult; // poi返回的结果
    private PoiSearch.SearchBound bound;
    private String keyWord;
    private RadioButton taxiKong;
    private RadioButton taxiZhong;

    private RadioButton taxiAll;

    // 处理车辆和促销信息的定时更新结果
    private Handler handler = new Handler() {
        // Receives the response text from both polling tasks. The JSON must carry a boolean
        // "flag". If parsing fails, flag stays false and no layer is replaced, but the camera
        // still moves and the splash layout is still hidden.
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.obj != null && msg.what != 0) {
                boolean flag = false;
                try {
                    System.out.println(msg.obj.toString().trim());
                    // A parse failure is caught and leaves flag false, so malformed replies never
                    // replace the current marker lists.
                    flag = new JSONObject(msg.obj.toString().trim()).getBoolean("flag");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every result, periodic ones included, zooms the camera back to the phone at
                // level 17. MylatLonPoint is set at this point because both polls are only
                // scheduled after a position has been stored.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                        MylatLonPoint.getLatitude(), MylatLonPoint.getLongitude()),
                        17));
                welCome.setVisibility(View.GONE);
                switch (msg.what) {
                    case UPDATE_POSITION:
                        // The checkbox test discards replies that arrive after the user has
                        // unchecked the taxi layer, so they do not redraw cars that were just
                        // cleared.
                        if (flag && taxi.isChecked()) {// 取消勾选后到达的结果不再显示
                            List<CarInfo> allCar = JSONUtils.parseMonitorResult(MapActivity.this,
                                    msg.obj.toString().trim(), "data");
                            // The raw reply is also stored in ResourcesParams.AllCar.allCarInfo.
                            // The sort uses CarInfo's own ordering before the list replaces the
                            // taxi entry in markerMap.
                            ResourcesParams.AllCar.allCarInfo = msg.obj.toString().trim();
                            Collections.sort(allCar);
                            markerMap.put(taxi_marker, allCar);
                            refreshOverlay();
                        }
                        break;
                    case UPDATE_SALES:
                        if (flag && cuxiao.isChecked()) {
                            List<SalesPromotion> allSales = JSONUtils.parseSalesResult(MapActivity.this,
                                    msg.obj.toString().trim(), "data");
                            ResourcesParams.AllCar.allSales = msg.obj.toString().trim();
                            Collections.sort(allSales);
                            markerMap.put(cuxiao_marker, allSales);
                            // A new list is built and assigned instead of clearing the old one.
                            // CuxiaoRollRunable reads this list, so it sees either the previous
                            // list or the new one whole.
                            DataUtil.salesList_Static = new ArrayList<SalesPromotion>();
                            DataUtil.salesList_Static.addAll(allSales);
                            refreshOverlay();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    // 处理意见与建议的提交结果
    private Handler sughandler = new Handler() {
        // Runs with the result of the suggestion POST. The progress dialog is dismissed first on
        // every path. A null result or a reply whose "flag" is false gives a toast; success clears
        // all three form fields.
        @Override
        public void handleMessage(Message message) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (message != null && message.obj != null) {
                System.out.println(message.obj.toString().trim());
                boolean flag = false;
                String msg = "操作失败!";
                try {
                    JSONObject res = new JSONObject(message.obj.toString().trim());
                    flag = res.getBoolean("flag");
                    // "flag" is read before "msg". A reply carrying flag true but no "msg"
                    // therefore still counts as success, and only the default text is left unused.
                    msg = res.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!flag) {
                    Toast.makeText(MapActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    etSugtitle.setText("");
                    etSugcontent.setText("");
                    etSugtel.setText("");
                    Toast.makeText(MapActivity.this, "提交成功!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MapActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected void onCreate(Bundle savedInstanceState) {
        // The MapView lifecycle calls mirror the activity's. mapView.onCreate runs before init, so
        // the map exists when init calls getMap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carinmap);
        // Lifts StrictMode checks for the main thread, so network or disk calls made on it are not
        // flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        findViewById(R.id.imgMyLocation).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);

        inflater = getLayoutInflater();
        initRithtMenu();// 菜单初始化
        frameLayout_amap = (FrameLayout) super.findViewById(R.id.frameLayout_amap);
        // The map view comes from its own layout and is added to frameLayout_amap in code, filling
        // the container.
        mapView = (MapView) inflater.inflate(R.layout.basicmap, null);
        initMapViewLayout(mapView);
        mapView.onCreate(savedInstanceState);

        // init also looks up the ticker and suggestion widgets through initSug, which startAll
        // later needs once a fix arrives.
        init();

        spf = getSharedPreferences(DATA, Context.MODE_PRIVATE);
        myPhoneNumber = spf.getString("phoneNumber", "");
        // Empty lists give refreshOverlay, setSearchView and onPoiSearched a list for every key
        // before any data has arrived.
        markerMap.put(taxi_marker, new ArrayList());
        markerMap.put(bus_marker, new ArrayList());
        markerMap.put(cuxiao_marker, new ArrayList());

        // A missing network only produces the alert. Its OK button finishes the activity, while
        // the map setup above has already run.
        Boolean isInternetPresent = PhoneEnvUtils.ConnectionUtils.networkIsEnable(getApplicationContext());
        welCome = (LinearLayout) findViewById(R.id.welComeImg);
        welComeShow();

        if (!isInternetPresent) {
            showAlertDialog(MapActivity.this, "无法连接网络!",
                    "无法连接到网络，请检查您的上网功能是否开启", false);
        }
    }

    /**
     * Wires every menu widget to onClick. The three search-result views are inflated once here and
     * reused each time a category is picked. The text watcher refilters the current category as
     * the user types.
     */
    public void initRithtMenu() {
        taxi = (CheckBox) findViewById(R.id.taxi);
        taxi.setOnClickListener(this);
        bus = (CheckBox) findViewById(R.id.bus);
        bus.setOnClickListener(this);
        cuxiao = (CheckBox) findViewById(R.id.cuxiao);
        cuxiao.setOnClickListener(this);

        more = (CheckBox) findViewById(R.id.more);
        more.setOnClickListener(this);

        operateMore = (ScrollView) findViewById(R.id.operateMore);
        sugMore = (LinearLayout) findViewById(R.id.sugMore);
        settingMore = (LinearLayout) findViewById(R.id.settingMore);
        serachMore = (LinearLayout) findViewById(R.id.serachMore);
        // 返回
        tv_back = (ImageButton) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        // 意见与建议
        tv_suggestion = (ImageButton) findViewById(R.id.tv_suggestion);
        tv_suggestion.setOnClickListener(this);
        // 参数设置
        tv_setting = (ImageButton) findViewById(R.id.tv_setting);
        tv_setting.setOnClickListener(this);

        taxiAll = (RadioButton) findViewById(R.id.taxi_all);
        taxiAll.setOnClickListener(this);
        taxiKong = (RadioButton) findViewById(R.id.taxi_kong);
        taxiKong.setOnClickListener(this);
        taxiZhong = (RadioButton) findViewById(R.id.taxi_zhong);
        taxiZhong.setOnClickListener(this);

        // 参数设置
        // 更新时间
        time_up = (Button) findViewById(R.id.time_up);
        time_up.setOnClickListener(this);
        time_down = (Button) findViewById(R.id.time_down);
        time_down.setOnClickListener(this);
        time_interval = (TextView) findViewById(R.id.time_bound);
        // 搜索范围
        taxi_up = (Button) findViewById(R.id.taxi_up);
        taxi_up.setOnClickListener(this);
        taxi_down = (Button) findViewById(R.id.taxi_down);
        taxi_down.setOnClickListener(this);
        taxi_bounds = (TextView) findViewById(R.id.taxi_bound);
        bus_up = (Button) findViewById(R.id.bus_up);
        bus_up.setOnClickListener(this);
        bus_down = (Button) findViewById(R.id.bus_down);
        bus_down.setOnClickListener(this);
        bus_bounds = (TextView) findViewById(R.id.bus_buond);
        cuxiao_up = (Button) findViewById(R.id.cuxiao_up);
        cuxiao_up.setOnClickListener(this);
        cuxiao_down = (Button) findViewById(R.id.cuxiao_down);
        cuxiao_down.setOnClickListener(this);
        cuxiao_bounds = (TextView) findViewById(R.id.cuxiao_bound);

        // 查询
        tv_search = (ImageButton) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        // 选择查询类别
        serachTaxi = (RadioButton) findViewById(R.id.search_taxi);
        serachTaxi.setOnClickListener(this);
        serachBus = (RadioButton) findViewById(R.id.search_bus);
        serachBus.setOnClickListener(this);
        serachSale = (RadioButton) findViewById(R.id.search_sale);
        serachSale.setOnClickListener(this);
        // 查询结果
        layout_search_li = (RelativeLayout) super.findViewById(R.id.layout_search_li);
        show_taxi_view = inflater.inflate(R.layout.search_taxi, null);
        show_bus_view = inflater.inflate(R.layout.search_bus, null);
        show_sale_view = inflater.inflate(R.layout.search_sale, null);
        serach_text = (EditText) super.findViewById(R.id.editText_search);

        listview_taxi = (ListView) show_taxi_view
                .findViewById(R.id.listview_search_taxi);
        listview_bus = (ListView) show_bus_view
                .findViewById(R.id.listview_search_bus);
        listview_sale = (ListView) show_sale_view
                .findViewById(R.id.listview_search_sale);

        serach_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the whole text as a substring filter for the checked category. An empty
                // text matches every item, because indexOf("") returns 0.
                Log.v("afterchanged-----------", serach_text.getText() + "");
                if (serachTaxi.isChecked()) {
                    setSearchView(taxi_marker, serach_text.getText() + "");
                } else if (serachBus.isChecked()) {
                    setSearchView(bus_marker, serach_text.getText() + "");
                } else if (serachSale.isChecked()) {
                    setSearchView(cuxiao_marker, serach_text.getText() + "");
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 将地图视图铺满放入地图容器
     */
    @SuppressWarnings("deprecation")
    private void initMapViewLayout(View view) {
        // Clearing first leaves the map view as the only child of the container.
        frameLayout_amap.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        frameLayout_amap.addView(view, params);
    }

    private void init() {
        // The null test keeps the map setup, the geocoder and the listeners to a single run.
        // geocoderSearch is created here, so getAddress must not run before init; it is first
        // called from startAll after a fix.
        if (aMap == null) {
            aMap = mapView.getMap();
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            mUiSettings = aMap.getUiSettings();
            setUpMap();
            initSug();
        }
    }

    /**
     * 设置一些amap的属性
     */

    private void setUpMap() {
        // Registers this activity for marker, info-window, load and drag events, and makes it the
        // custom info-window adapter. It is then set as the location source, which lets the map
        // call activate once my-location is enabled.
        aMap.animateCamera(CameraUpdateFactory.zoomTo(15));
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义infoWindow样式

        // 自定义系统定位蓝点
        mUiSettings.setCompassEnabled(false);
        // Compass and rotate gestures are turned off and the scale bar is turned on. The style
        // then gives the location dot a custom icon and a thin black ring.
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setScaleControlsEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        // 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0.1f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationRotateAngle(180);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        mUiSettings.setMyLocationButtonEnabled(false);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);

        Toast.makeText(MapActivity.this, "正在获取您的位置", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to receive each lifecycle call from the activity so it can pause, resume
        // and save its own state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both poll timers are stopped, then the ticker timer is cancelled, and the map view is
        // destroyed last. A cancelled Timer cannot take new tasks, which matters only because the
        // activity is ending.
        stopUpdate();
        stopLoadSales();
        mTimer.cancel();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes come every 5000 ms or every 10 m of movement, as requested in activate. Each one
        // moves the blue dot, replaces MylatLonPoint and refreshes lat/lng in both parameter maps.
        // startAll then does its work only on the first call.
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);// 显示系统小蓝点

            MylatLonPoint = new LatLonPoint(aLocation.getLatitude(),
                    aLocation.getLongitude());
            Log.v("省", aLocation.getProvince() + "--市--" + aLocation.getCity()
                    + "--区--" + aLocation.getDistrict());
            Log.v("-----", MylatLonPoint.toString());
            allParamsTaxi.put("lat", MylatLonPoint.getLatitude() + "");// 定时查询用最新的位置
            allParamsTaxi.put("lng", MylatLonPoint.getLongitude() + "");
            allParamsSale.put("lat", MylatLonPoint.getLatitude() + "");
            allParamsSale.put("lng", MylatLonPoint.getLongitude() + "");
            startAll();

        }
    }

    /**
     * The ticker animations are built from the current heights of the ticker views. For example, a
     * 60 px tall cuxiaoMsg gets am, which slides it from 60 px below up to its place over 3000 ms.
     * am2 slides cuxiaoMsgs up by its own height over 2000 ms. The address lookup, both polls and
     * the ticker then start once.
     */
    public void startAll() {
        Log.v("caotaniang", "caotaniang");

        if (!isStart) {
            am = new TranslateAnimation(0, 0, cuxiaoMsg.getHeight(), 0);

            am.setDuration(3000);
            am2 = new TranslateAnimation(0, 0, 0, -cuxiaoMsgs.getHeight());

            am2.setDuration(2000);
            getAddress(MylatLonPoint);
            startUpdate();
            startLoadSales();
            timerGetMsg();
            isStart = true;
        }
    }

    /**
     * The map calls this when my-location is enabled. The manager is created only once, and
     * updates are requested from the "lbs" provider with a 5000 ms interval and a 10 distance
     * threshold.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 5000, 10, this);
        }
    }

    /**
     * Removes this listener and destroys the manager. Setting it to null lets the next activate
     * build a new one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    /**
     * These plain Location callbacks come with the listener interface and are left empty. Fixes
     * are handled in the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onClick(View v) {
        // Panels slide in from 1.11 of their own width to the right back to their place over 350
        // ms. isHidenMoreOpreate plays the reverse movement.
        Animation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.11f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(350);
        switch (v.getId()) {
            // 显示或关闭taxi
            case R.id.taxi:
                // Clearing the record of the open window means the next refreshOverlay will not
                // reopen a window chosen before the layer was toggled.
                DataUtil.what_marker_info = 0;
                DataUtil.InfoIdOrName = "";
                // When checked and a fix exists, the taxi poll is restarted and the camera zooms
                // to 16. Otherwise the poll stops and the layer is cleared, so checking the box
                // before the first fix also takes this branch.
                if (taxi.isChecked() && MylatLonPoint != null) {

                    startUpdate();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            MylatLonPoint.getLatitude(), MylatLonPoint.getLongitude()),
                            16));
                } else {
                    stopUpdate();
                    markerMap.put(taxi_marker, new ArrayList());
                    refreshOverlay();
                }
                // A layer toggle also closes the operateMore menu if it is open, and unchecks the
                // more box to match.
                if (operateMore.getVisibility() == View.VISIBLE) {
                    more.setChecked(false);
                    animation = AnimationUtils.loadAnimation(MapActivity.this,
                            R.anim.operate_hidden);
                    operateMore.startAnimation(animation);
                    operateMore.setVisibility(View.GONE);
                }
                break;

            // 显示或关闭公交站台
            case R.id.bus:
                DataUtil.what_marker_info = 0;
                DataUtil.InfoIdOrName = "";
                // The bus list is emptied before every toggle. A re-check then fetches from page
                // 0, and onPoiSearched appends to an empty list.
                markerMap.put(bus_marker, new ArrayList());
                if (bus.isChecked() && MylatLonPoint != null) {
                    pageNum = 0;
                    keyWord = "公交";
                    // With the default bus_bound of 1, the radius passed here is 1000.
                    doSearchQuery(keyWord, bus_bound * 1000, pageNum);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            MylatLonPoint.getLatitude(), MylatLonPoint.getLongitude()),
                            16));
                } else {
                    // Unchecked, or no fix yet: the map is redrawn with the bus list emptied
                    // above.
                    refreshOverlay();
                }
                if (operateMore.getVisibility() == View.VISIBLE) {
                    more.setChecked(false);
                    animation = AnimationUtils.loadAnimation(MapActivity.this,
                            R.anim.operate_hidden);
                    operateMore.startAnimation(animation);
                    operateMore.setVisibility(View.GONE);
                }
                break;

            // 显示或关闭促销信息
            case R.id.cuxiao:
                DataUtil.what_marker_info = 0;
                DataUtil.InfoIdOrName = "";
                // Same flow as the taxi case, using the sales poll and the cuxiao list.
                if (cuxiao.isChecked() && MylatLonPoint != null) {
                    startLoadSales();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                            MylatLonPoint.getLatitude(), MylatLonPoint.getLongitude()),
                            16));
                } else {
                    stopLoadSales();
                    markerMap.put(cuxiao_marker, new ArrayList());
                    refreshOverlay();
                }
                if (operateMore.getVisibility() == View.VISIBLE) {
                    more.setChecked(false);
                    animation = AnimationUtils.loadAnimation(MapActivity.this,
                            R.anim.operate_hidden);
                    operateMore.startAnimation(animation);
                    operateMore.setVisibility(View.GONE);
                }
                break;

            // 更多
            case R.id.more:// 更多
                // Toggles the whole menu. When opening it, all four panel icons are reset to their
                // unselected images.
                if (operateMore.getVisibility() == View.VISIBLE) {
                    animation = AnimationUtils.loadAnimation(MapActivity.this,
                            R.anim.operate_hidden);
                    operateMore.startAnimation(animation);
                    operateMore.setVisibility(View.GONE);
                } else {
                    tv_back.setBackgroundResource(R.drawable.list_fanhui_n);
                    tv_search.setBackgroundResource(R.drawable.list_search_n);
                    tv_suggestion.setBackgroundResource(R.drawable.list_fankui_n);
                    tv_setting.setBackgroundResource(R.drawable.list_setting_n);
                    animation = AnimationUtils.loadAnimation(MapActivity.this,
                            R.anim.operate_show);
                    operateMore.startAnimation(animation);
                    operateMore.setVisibility(View.VISIBLE);
                }
                break;
            // 搜索
            case R.id.tv_search:
                // Opens only when the search panel is closed. Any other open panel is hidden
                // first, and the panel always starts on the taxi category with an empty filter and
                // a new adapter.
                if (serachMore.getVisibility() == View.GONE) {
                    isHidenMoreOpreate();
                    tv_back.setBackgroundResource(R.drawable.list_fanhui_n);
                    tv_search.setBackgroundResource(R.drawable.list_search_s);
                    tv_suggestion.setBackgroundResource(R.drawable.list_fankui_n);
                    tv_setting.setBackgroundResource(R.drawable.list_setting_n);

                    serachMore.startAnimation(mShowAction);
                    serachMore.setVisibility(View.VISIBLE);

                    serachTaxi.setBackgroundColor(getResources().getColor(R.color.blue));
                    serachBus.setBackgroundColor(getResources().getColor(R.color.gray));
                    serachSale.setBackgroundColor(getResources().getColor(R.color.gray));

                    serachTaxi.setChecked(true);
                    layout_search_li.removeAllViews();
                    layout_search_li.addView(show_taxi_view);
                    setSearchView(taxi_marker, "");
                    adapter = new MapAdapter(this);
                    listview_taxi.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                break;
            // 参数设置
            case R.id.tv_setting:
                // Clearing the search text fires the text watcher, which refilters the checked
                // category.
                serach_text.setText("");
                if (settingMore.getVisibility() == View.GONE) {
                    isHidenMoreOpreate();
                    tv_back.setBackgroundResource(R.drawable.list_fanhui_n);
                    tv_search.setBackgroundResource(R.drawable.list_search_n);
                    tv_suggestion.setBackgroundResource(R.drawable.list_fankui_n);
                    tv_setting.setBackgroundResource(R.drawable.list_setting_s);

                    settingMore.startAnimation(mShowAction);
                    settingMore.setVisibility(View.VISIBLE);
                }
                break;
            // 意见与建议
            case R.id.tv_suggestion:
                serach_text.setText("");
                if (sugMore.getVisibility() == View.GONE) {
                    isHidenMoreOpreate();
                    tv_back.setBackgroundResource(R.drawable.list_fanhui_n);
                    tv_search.setBackgroundResource(R.drawable.list_search_n);
                    tv_suggestion.setBackgroundResource(R.drawable.list_fankui_s);
                    tv_setting.setBackgroundResource(R.drawable.list_setting_n);

                    sugMore.startAnimation(mShowAction);
                    sugMore.setVisibility(View.VISIBLE);
                }

                break;
            // 返回
            case R.id.tv_back:
                // After the icons are reset, the whole menu closes only when no sub-panel was
                // open. isHidenMoreOpreate returns true only in that case.
                tv_back.setBackgroundResource(R.drawable.list_fanhui_n);
                tv_search.setBackgroundResource(R.drawable.list_search_n);
                tv_suggestion.setBackgroundResource(R.drawable.list_fankui_n);
                tv_setting.setBackgroundResource(R.drawable.list_setting_n);
                serach_text.setText("");

                if (isHidenMoreOpreate()) {
                    more.setChecked(false);
                    animation = AnimationUtils.loadAnimation(MapActivity.this,
                            R.anim.operate_hidden);
                    operateMore.startAnimation(animation);
                    operateMore.setVisibility(View.GONE);
                }

                break;
            // 查询车辆
            case R.id.search_taxi:

                // Each category button swaps the matching result view into layout_search_li. It
                // then clears the filter text, refilters with an empty keyword and attaches a new
                // adapter to that category's list.
                serachTaxi.setBackgroundColor(getResources().getColor(R.color.blue));
                serachBus.setBackgroundColor(getResources().getColor(R.color.gray));
                serachSale.setBackgroundColor(getResources().getColor(R.color.gray));
                layout_search_li.removeAllViews();
                layout_search_li.addView(show_taxi_view);
                serach_text.setText("");
                setSearchView(taxi_marker, "");
                adapter = new MapAdapter(this);
                listview_taxi.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            // 查询公交站台
            case R.id.search_bus:

                serachTaxi.setBackgroundColor(getResources().getColor(R.color.gray));
                serachBus.setBackgroundColor(getResources().getColor(R.color.blue));
                serachSale.setBackgroundColor(getResources().getColor(R.color.gray));
                layout_search_li.removeAllViews();
                layout_search_li.addView(show_bus_view);
                serach_text.setText("");
                setSearchView(bus_marker, "");
                adapter = new MapAdapter(this);
                listview_bus.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                break;
            // 查询促销活动
            case R.id.search_sale:

                serachTaxi.setBackgroundColor(getResources().getColor(R.color.gray));
                serachBus.setBackgroundColor(getResources().getColor(R.color.gray));
                serachSale.setBackgroundColor(getResources().getColor(R.color.blue));
                layout_search_li.removeAllViews();
                layout_search_li.addView(show_sale_view);
                serach_text.setText("");
                setSearchView(cuxiao_marker, "");
                adapter = new MapAdapter(this);
                listview_sale.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                break;
            // These three buttons change only VHC_STATE and whatWillIdo. The new filter shows on
            // the next refreshOverlay, for example after the next taxi poll reply.
            case R.id.taxi_zhong:
                taxiAll.setBackgroundColor(getResources().getColor(R.color.gray));
                taxiKong.setBackgroundColor(getResources().getColor(R.color.gray));
                taxiZhong.setBackgroundColor(getResources().getColor(R.color.blue));
                VHC_STATE = 0;
                whatWillIdo = taxi_marker;
                break;
            case R.id.taxi_kong:
                taxiAll.setBackgroundColor(getResources().getColor(R.color.gray));
                taxiKong.setBackgroundColor(getResources().getColor(R.color.blue));
                taxiZhong.setBackgroundColor(getResources().getColor(R.color.gray));

                VHC_STATE = 1;
                whatWillIdo = taxi_marker;

                break;
            case R.id.taxi_all:
                taxiAll.setBackgroundColor(getResources().getColor(R.color.blue));
                taxiKong.setBackgroundColor(getResources().getColor(R.color.gray));
                taxiZhong.setBackgroundColor(getResources().getColor(R.color.gray));

                VHC_STATE = 2;
                whatWillIdo = taxi_marker;

                break;
            // No upper limit applies here. The label shows whole seconds, so 31000 ms displays as
            // 31.
            case R.id.time_up:
                UPDATE_TIMESPACE = UPDATE_TIMESPACE + 1000;
                time_interval.setText(UPDATE_TIMESPACE / 1000 + "");
                break;
            case R.id.time_down:
                // The floor is 30 seconds. At 31 the value drops to 30; at 30 the test 30 > 30
                // fails and only the toast appears.
                if (UPDATE_TIMESPACE / 1000 > 30) {
                    UPDATE_TIMESPACE = UPDATE_TIMESPACE - 1000;
                    time_interval.setText(UPDATE_TIMESPACE / 1000 + "");
                } else {
                    Toast.makeText(MapActivity.this, "不能小于30秒", Toast.LENGTH_SHORT).show();
                }

                break;
            // The new taxi_bound only reaches the server when startUpdate next runs. That happens
            // through RefreshDataAfterBackSet when the settings panel closes.
            case R.id.taxi_up:
                whatWillIdo = taxi_marker;
                taxi_bound = taxi_bound + 1;
                taxi_bounds.setText(taxi_bound + "");
                break;
            case R.id.taxi_down:
                if (taxi_bound > 1) {
                    whatWillIdo = taxi_marker;
                    taxi_bound = taxi_bound - 1;
                    taxi_bounds.setText(taxi_bound + "");
                } else {
                    Toast.makeText(MapActivity.this, "不能小于1KM", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bus_up:
                whatWillIdo = bus_marker;
                // whatWillIdo is set even when the 5 cap blocks the increase, so closing settings
                // still reruns the bus search.
                if (bus_bound < 5) {
                    bus_bound = bus_bound + 1;
                    bus_bounds.setText(bus_bound + "");
                } else {
                    Toast.makeText(MapActivity.this, "不能大于5KM", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.bus_down:
                if (bus_bound > 1) {
                    whatWillIdo = bus_marker;
                    bus_bound = bus_bound - 1;
                    bus_bounds.setText(bus_bound + "");
                } else {
                    Toast.makeText(MapActivity.this, "不能小于1KM", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cuxiao_up:
                whatWillIdo = cuxiao_marker;
                cuxiao_bound = cuxiao_bound + 1;
                cuxiao_bounds.setText(cuxiao_bound + "");
                break;
            case R.id.cuxiao_down:
                if (cuxiao_bound > 1) {
                    whatWillIdo = cuxiao_marker;
                    cuxiao_bound = cuxiao_bound - 1;
                    cuxiao_bounds.setText(cuxiao_bound + "");
                } else {
                    Toast.makeText(MapActivity.this, "不能小于1KM", Toast.LENGTH_SHORT).show();
                }
                break;
            // 提交意见与建议
            case R.id.btnSubmit:
                // submitSugg validates the form and posts it on a background thread. sughandler
                // reports the outcome.
                submitSugg();
                break;
            case R.id.imgMyLocation:

                try {
                    // Adds another location marker on top of those refreshOverlay drew. It opens
                    // its window and zooms to 17; the next refreshOverlay clears it along with all
                    // other markers.
                    if (MylatLonPoint != null) {
                        MarkerOptions markerOption = new MarkerOptions();
                        JSONObject title = new JSONObject();
                        title.put("titleId", my_location);
                        title.put("title", "我的位置");
                        JSONObject snippet = new JSONObject();
                        snippet.put("snippetId", my_location);
                        snippet.put("snippet",
                                MyAddress != null ? MyAddress + "" : "");
                        markerOption.position(new LatLng(MylatLonPoint
                                .getLatitude(), MylatLonPoint.getLongitude()));
                        markerOption.title(title.toString()).snippet(
                                snippet.toString());
                        markerOption.perspective(true);
                        markerOption.draggable(true);

                        markerOption.icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.location_marker));
                        Marker mylocMarker = aMap.addMarker(markerOption);
                        mylocMarker.showInfoWindow();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(MylatLonPoint.getLatitude(),
                                        MylatLonPoint.getLongitude()), 17));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs when the settings panel closes, so new bounds take effect at that point. Only the layer
     * named by whatWillIdo is reloaded, and only if its box is checked and a fix exists. The bus
     * branch empties the bus list even when bus is unchecked.
     */
    public void RefreshDataAfterBackSet() {
        switch (whatWillIdo) {
            case taxi_marker:

                if (taxi.isChecked() && MylatLonPoint != null) {
                    startUpdate();
                }
                break;
            case bus_marker:
                Log.v("xxxxxxbus-------", "bus_bound---" + bus_bound);
                pageNum = 0;
                markerMap.put(bus_marker, new ArrayList());
                keyWord = "公交";
                if (bus.isChecked() && MylatLonPoint != null) {
                    doSearchQuery(keyWord, bus_bound * 1000, pageNum);
                }
                break;
            case cuxiao_marker:
                if (cuxiao.isChecked() && MylatLonPoint != null) {
                    startLoadSales();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Hides at most one panel, testing suggestion, then settings, then search, in that order. It
     * returns false when it hid one and true when none was visible. Hiding settings triggers
     * RefreshDataAfterBackSet before the panel closes.
     */
    public boolean isHidenMoreOpreate() {// 用于判断侧边滑动layout的显示与隐藏
        boolean flag = true;
        Animation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.11f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(350);
        if (sugMore.getVisibility() == View.VISIBLE) {// 如果显示意见与建议布局
            sugMore.startAnimation(mHiddenAction);// 执行隐藏动画
            sugMore.setVisibility(View.GONE);
            flag = false;
        } else if (settingMore.getVisibility() == View.VISIBLE) {// 如果显示参数设置布局
            RefreshDataAfterBackSet();
            settingMore.startAnimation(mHiddenAction);// 执行隐藏动画
            settingMore.setVisibility(View.GONE);
            flag = false;
        } else if (serachMore.getVisibility() == View.VISIBLE) {
            serachMore.startAnimation(mHiddenAction);// 执行隐藏动画
            serachMore.setVisibility(View.GONE);
            flag = false;
        }
        return flag;
    }

    /**
     * Handles the back key in steps. It first closes an open sub-panel, then the whole menu. With
     * nothing open, two presses within waitTime end the process. Other keys go to the default
     * handling.
     */
    @Override
    /** 监听手机的返回键 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            serach_text.setText("");
            // True here means no sub-panel was open, so the menu or the exit logic comes next.
            // False means a panel was just closed, and the icons are reset in the else branch.
            if (isHidenMoreOpreate()) {

                if (operateMore.getVisibility() != View.GONE) {// 如果功能菜单正在显示
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.operate_hidden);
                    operateMore.startAnimation(animation);
                    operateMore.setVisibility(View.GONE);
                    more.setChecked(false);
                    return false;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && KeyEvent.KEYCODE_BACK == keyCode) {
                        long currentTime = System.currentTimeMillis();
                        // The first press, or one more than waitTime after the last, shows the
                        // toast and stores its time. A press inside the window ends the process.
                        if ((currentTime - touchTime) >= waitTime) {
                            Toast.makeText(MapActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                            touchTime = currentTime;
                        } else {

                            android.os.Process.killProcess(android.os.Process.myPid());
                            MapActivity.this.finish();
                            System.exit(0);
                        }
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                }
            } else {
                tv_back.setBackgroundResource(R.drawable.list_fanhui_n);
                tv_search.setBackgroundResource(R.drawable.list_search_n);
                tv_suggestion.setBackgroundResource(R.drawable.list_fankui_n);
                tv_setting.setBackgroundResource(R.drawable.list_setting_n);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears every marker, then redraws taxis, bus stops, sales and the phone's own marker from
     * copies of the markerMap lists. After each marker is added, it is compared with DataUtil's
     * record, and a match reopens its window and moves the camera. An open window therefore
     * survives each periodic redraw. A JSONException abandons the markers not yet drawn.
     */
    public void refreshOverlay() {
        aMap.clear();
        MarkerOptions markerOption = new MarkerOptions();
        JSONObject title = new JSONObject();
        JSONObject snippet = new JSONObject();
        try {

            if (markerMap.get(taxi_marker) != null
                    && markerMap.get(taxi_marker).size() > 0) {
                List<CarInfo> allCar = new ArrayList(markerMap.get(taxi_marker));

                for (int i = 0; i < allCar.size(); i++) {
                    CarInfo info = allCar.get(i);

                    // For example, VHC_STATE 1 draws only cars whose load state is 1, while 2
                    // draws every car whatever its state.
                    if ((info.getLoadState() == 1 && VHC_STATE == 1)
                            || (info.getLoadState() == 0 && VHC_STATE == 0)
                            || VHC_STATE == 2) {
                        markerOption = new MarkerOptions();
                        title = new JSONObject();
                        // render reads these exact keys back. titleId and snippetId choose how the
                        // window is filled, and id identifies the car when its window is reopened.
                        title.put("titleId", taxi_marker);
                        title.put("taxiType", info.getLoadState());
                        title.put("title", info.getCarNum());
                        title.put("id", info.getCarId());
                        snippet = new JSONObject();
                        snippet.put("snippetId", taxi_marker);
                        snippet.put("snippet", info.getPosinfo());
                        snippet.put("driverName", info.getName());
                        snippet.put("receiveTime", info.getReceiveTime());
                        snippet.put("vhcColor", info.getVhcColor());
                        snippet.put("vhcBrand", info.getVhcBrand());
                        snippet.put("phone", info.getMobile1());
                        // The drawn position is the reported position plus the lat_xz and lng_xz
                        // offsets; for example 34.20 plus 0.01 gives 34.21. Tapping a car in the
                        // search list sets both offsets to 0.
                        markerOption
                                .position(new LatLng(info.getLat() + info.getLat_xz(),
                                        info.getLng() + info.getLng_xz()));
                        // Load state 1 gets the free icon and the "空载" state text. Every other
                        // value gets the full icon and "载客".
                        if (info.getLoadState() == 1) {
                            markerOption.icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.taxi_free));
                            snippet.put("state", "空载");
                        } else {
                            markerOption.icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.taxi_full));
                            snippet.put("state", "载客");
                        }
                        markerOption.title(title.toString()).snippet(
                                snippet.toString());
                        markerOption.perspective(true);
                        markerOption.draggable(true);

                        Marker taximarker = aMap.addMarker(markerOption);
                        // Matches when the record is a taxi and InfoIdOrName parses to this car's
                        // id. For example, "42" against car id 42 reopens the window and zooms to
                        // 16.
                        if (DataUtil.what_marker_info != 0
                                && DataUtil.InfoIdOrName.length() > 0
                                && (DataUtil.what_marker_info == taxi_marker && Integer
                                        .parseInt(DataUtil.InfoIdOrName) == info
                                        .getCarId())) {

                            taximarker.showInfoWindow();
                            aMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(
                                            new LatLng(info.getLat().floatValue()
                                                    + info.getLat_xz().floatValue(), info
                                                    .getLng().floatValue() + info.getLng_xz().floatValue()),
                                            16));
                        }
                    }
                }
            }

            if (markerMap.get(bus_marker) != null
                    && markerMap.get(bus_marker).size() > 0) {
                List<PoiItem> bus = new ArrayList(markerMap.get(bus_marker));
                for (int i = 0; i < bus.size(); i++) {
                    PoiItem info = bus.get(i);
                    markerOption = new MarkerOptions();
                    title = new JSONObject();
                    title.put("titleId", bus_marker);
                    title.put("title", info.getTitle());
                    snippet = new JSONObject();
                    snippet.put("snippetId", bus_marker);
                    snippet.put("snippet", info.getSnippet());
                    markerOption.position(new LatLng(info.getLatLonPoint()
                            .getLatitude(), info.getLatLonPoint().getLongitude()));
                    markerOption.title(title.toString()).snippet(snippet.toString());
                    markerOption.perspective(true);
                    markerOption.draggable(true);
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.busp));

                    Marker busmarker = aMap.addMarker(markerOption);
                    // Bus stops carry no id, so the record matches on the stop's title text
                    // instead.
                    if (DataUtil.what_marker_info != 0
                            && DataUtil.InfoIdOrName.length() > 0
                            && (DataUtil.what_marker_info == bus_marker && DataUtil.InfoIdOrName
                                    .equals(info.getTitle()))) {
                        busmarker.showInfoWindow();
                        aMap.animateCamera(CameraUpdateFactory
                                .newLatLngZoom(
                                        new LatLng(info.getLatLonPoint()
                                                .getLatitude(), info.getLatLonPoint()
                                                .getLongitude()),
                                        16));
                    }
                }

            }

            if (markerMap.get(cuxiao_marker) != null
                    && markerMap.get(cuxiao_marker).size() > 0) {
                List<SalesPromotion> cuxiao = new ArrayList(markerMap.get(cuxiao_marker));
                for (int i = 0; i < cuxiao.size(); i++) {
                    SalesPromotion info = cuxiao.get(i);
                    markerOption = new MarkerOptions();
                    title = new JSONObject();
                    title.put("titleId", cuxiao_marker);
                    title.put("title", info.getName());
                    title.put("id", info.getId());
                    snippet = new JSONObject();
                    snippet.put("snippetId", cuxiao_marker);
                    snippet.put("snippet", "发布时间:" + info.getCreateTime()
                            + "\n促销内容:" + info.getRemark() + "\n地址:"
                            + info.getPosinfo());
                    snippet.put("phone", info.getPhone());
                    markerOption.position(new LatLng(info.getLat(), info.getLng()));
                    markerOption.title(title.toString()).snippet(snippet.toString());
                    markerOption.perspective(true);
                    markerOption.draggable(true);
                    // Sale markers are given two icons, hui and hui2, instead of one. The reopen
                    // test parses InfoIdOrName as the sale's id.
                    ArrayList<BitmapDescriptor> li = new ArrayList<BitmapDescriptor>();
                    li.add(BitmapDescriptorFactory.fromResource(R.drawable.hui));
                    li.add(BitmapDescriptorFactory.fromResource(R.drawable.hui2));
                    markerOption.icons(li);

                    Marker salemarker = aMap.addMarker(markerOption);
                    if (DataUtil.what_marker_info != 0
                            && DataUtil.InfoIdOrName.length() > 0
                            && (DataUtil.what_marker_info == cuxiao_marker && Integer
                                    .parseInt(DataUtil.InfoIdOrName) == info.getId())) {
                        salemarker.showInfoWindow();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                info.getLat(), info.getLng()), 16));
                    }
                }

            }
            // The phone's own marker is drawn last. Its window reopens only when the record is
            // my_location with the name "我的位置".
            if (MylatLonPoint != null) {

                markerOption = new MarkerOptions();
                title = new JSONObject();
                title.put("titleId", my_location);
                title.put("title", "我的位置");
                snippet = new JSONObject();
                snippet.put("snippetId", my_location);
                snippet.put("snippet", MyAddress != null ? MyAddress + "" : "");
                markerOption.position(new LatLng(MylatLonPoint.getLatitude(),
                        MylatLonPoint.getLongitude()));
                markerOption.title(title.toString()).snippet(snippet.toString());
                markerOption.perspective(true);
                markerOption.draggable(true);

                markerOption.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.location_marker));
                Marker mylocMarker = aMap.addMarker(markerOption);
                if (DataUtil.what_marker_info != 0
                        && DataUtil.InfoIdOrName.length() > 0
                        && (DataUtil.what_marker_info == my_location && DataUtil.InfoIdOrName
                                .equals("我的位置"))) {
                    mylocMarker.showInfoWindow();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning false leaves the click to the map's default handling, which opens the info window
     * built by getInfoWindow.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * getInfoWindow supplies the whole window, so no separate contents view is given.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * A new info_window view is inflated each time the map asks for one. render therefore runs,
     * with its side effects on DataUtil and outgoing messages, every time a window is shown,
     * including reopenings during refreshOverlay.
     */
    @Override
    public View getInfoWindow(final Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.info_window, null);

        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Created in init, with this activity as its listener. Forward results arrive in
     * onGeocodeSearched and reverse results in onRegeocodeSearched.
     */
    private GeocodeSearch geocoderSearch;

    public void getLatlon(String name) {
        // A fixed string is passed as the second argument. The result only reaches the log in
        // onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(name, "陕西省西安市雁塔区西安东仪中学");// 第一个参数是查询地址，第二个参数是地址所在城市
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    public void getAddress(LatLonPoint latLonPoint) {

        // Asks for the address within radius 100 of the point, using the GeocodeSearch.AMAP
        // coordinate type. The query is built first but sent only for a non-null point.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
                GeocodeSearch.AMAP);
        if (latLonPoint != null) {
            geocoderSearch.getFromLocationAsyn(query);
        }
    }

    /**
     * Formats the first forward-geocode match as coordinates plus a description and only logs it.
     * Other result codes are ignored.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        String addressName = "";
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();

                Log.v("山西省", "--" + addressName);
            }
        }

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On success, "附近" is appended. A space is then inserted after the first occurrence of
        // each of 省, 市, 区 and 县 in turn, so "A省B市C区D路" becomes "A省 B市 C区 D路附近". Codes 27 and 32
        // each get a specific toast, and any other non-zero code a generic one.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                Log.v("555555555", addressName + "进来么？？？");
                String[] str = new String[] { "省", "市", "区", "县" };
                for (int i = 0; i < str.length; i++) {
                    if (addressName.indexOf(str[i]) > -1) {
                        addressName = (addressName.substring(0,
                                addressName.indexOf(str[i]) + 1)
                                + " "
                                + addressName
                                        .substring(addressName.indexOf(str[i]) + 1));
                    }
                    Log.v("555555555-----", addressName + "进来么？？？");
                }
                MyAddress = addressName;

            } else {
                MyAddress = "";
            }

        } else if (rCode == 27) {
            Toast.makeText(MapActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
        } else if (rCode == 32) {
            Toast.makeText(MapActivity.this, "key无效", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MapActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
        }
    }

    // 更新促销信息的线程开始
    private void startLoadSales() {

        // The Timer is created once and any earlier sales task is cancelled, so only one task
        // polls. The shared map then gets the current position and cuxiao_bound. schedule uses
        // fixed delay: each period counts from the end of the previous run. The first run comes
        // after 1000 ms, and MylatLonPoint must be non-null.
        if (salestimer == null) {
            salestimer = new Timer();
        }
        if (salesTask != null) {
            salesTask.cancel();
        }
        salesTask = null;
        if (allParamsSale == null) {
            allParamsSale = new HashMap<String, String>();
        }
        allParamsSale.put("serverId", ResourcesParams.Net.SERVERID);
        allParamsSale
                .put("lat", MylatLonPoint.getLatitude() + "");
        allParamsSale.put("lng",
                MylatLonPoint.getLongitude() + "");
        allParamsSale.put("distance", cuxiao_bound + "");
        salesTask = new PositionUpdateTask(ResourcesParams.Net.URL_LOAD_SALES,
                MapActivity.this, handler, UPDATE_SALES, allParamsSale);
        salestimer.schedule(salesTask, UPDATE_CAR_LOCATION_DELAY,
                UPDATE_TIMESPACE);
    }

    // 停止加载促销信息
    private void stopLoadSales() {
        // The Timer itself is cancelled and set to null. A cancelled Timer rejects new tasks, so
        // startLoadSales builds a fresh one next time.
        if (salesTask != null) {
            salesTask.cancel();
        }
        if (salestimer != null) {
            salestimer.cancel();
            salestimer = null;
        }
    }

    // 更新车辆的线程开始
    private void startUpdate() {
        // Same steps as startLoadSales, applied to the taxi poll with taxi_bound as the distance.
        // Here scheduleAtFixedRate keeps runs on fixed start times, so a late run is followed by
        // quicker ones until the schedule catches up.
        if (timer == null) {
            timer = new Timer();
        }
        if (positionTask != null) {
            positionTask.cancel();
        }
        positionTask = null;

        if (allParamsTaxi == null) {
            allParamsTaxi = new HashMap<String, String>();
        }
        allParamsTaxi.put("serverId", ResourcesParams.Net.SERVERID);
        allParamsTaxi.put("lat", MylatLonPoint.getLatitude()+"");
        allParamsTaxi.put("lng", MylatLonPoint.getLongitude()+"");
        allParamsTaxi.put("distance", taxi_bound + "");
        Log.v("taxi_bound", taxi_bound + "---------------");
        allParamsTaxi.put("state2", 4 + "");
        positionTask = new PositionUpdateTask(ResourcesParams.Net.URL_UPDATE_POSITION,
                MapActivity.this, handler, UPDATE_POSITION, allParamsTaxi);
        timer.scheduleAtFixedRate(positionTask, UPDATE_CAR_LOCATION_DELAY,
                UPDATE_TIMESPACE);
    }

    // 停止加载车辆
    private void stopUpdate() {
        // As in stopLoadSales, the Timer is cancelled and set to null so that startUpdate can
        // build a new one.
        if (positionTask != null) {
            positionTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Asks for up to 30 results per page around MylatLonPoint within Radius. The query is kept in
     * a field, because onPoiSearched accepts only results that equal the latest query. The reply
     * arrives asynchronously in onPoiSearched.
     */
    protected void doSearchQuery(String keyWord, int Radius, int pageNum) {
        Log.v("Radius---", "---" + Radius);

        query = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(pageNum);// 设置查第几页

        bound = new PoiSearch.SearchBound(MylatLonPoint, Radius);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(bound);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {

    }

    /**
     * Handles one page at a time. Each accepted page is appended to the bus list and the next page
     * is requested, and the map is redrawn only after the last page. For example, with a page
     * count of 3, pages 0, 1 and 2 are fetched; after page 2 the test 2+1 < 3 fails and
     * refreshOverlay runs.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    Log.v("页数---", poiResult.getPageCount() + "--------");
                    List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据

                    Log.v("eee0--", poiItems.size() + "tiao");
                    // Only the "公交" keyword feeds the bus layer. The first page's list is stored
                    // as is, and later pages are added onto it.
                    if (keyWord.equals("公交")) {
                        if (markerMap.get(bus_marker) != null
                                && markerMap.get(bus_marker).size() > 0) {
                            markerMap.get(bus_marker).addAll(poiItems);
                        } else {
                            markerMap.put(bus_marker, poiItems);
                        }
                    }

                    if (pageNum + 1 < poiResult.getPageCount()) {
                        pageNum = pageNum + 1;

                        doSearchQuery(keyWord, bus_bound * 1000, pageNum);
                    } else {
                        refreshOverlay();
                    }
                }
            }
        }
    }

    /**
     * Decodes the marker's title and snippet JSON to fill the icon, title, body and phone footer,
     * and records the marker in DataUtil so redraws reopen it. For taxi and cuxiao markers, once
     * the user's own number is known, a click message is sent each time the window is rendered.
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        String snippet = marker.getSnippet();

        LinearLayout info_view = (LinearLayout) view.findViewById(R.id.info_window);
        info_view.getBackground().setAlpha(200);
        RelativeLayout fotter = (RelativeLayout) view.findViewById(R.id.footer);

        ImageView title_ico = (ImageView) view.findViewById(R.id.title_ico);

        // Closing clears the DataUtil record, so the next refreshOverlay will not reopen this
        // window.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("hide", "hideinfowindow");
                marker.hideInfoWindow();
                DataUtil.what_marker_info = 0;
                DataUtil.InfoIdOrName = "";
                Log.v("hide", "hideinfowindow");
            }
        });
        ImageView phone_ico = (ImageView) view.findViewById(R.id.phone_ico);

        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        TextView phoneUi = ((TextView) view.findViewById(R.id.phone));
        try {
            JSONObject titleObj = new JSONObject(title);
            JSONObject snippetObj = new JSONObject(snippet);
            Log.v("title---", titleObj.toString());
            Log.v("snippet---", snippetObj.toString());

            if (titleObj.getInt("titleId") != 0) {

                switch (titleObj.getInt("titleId")) {
                    case my_location:
                       
                        title_ico.setImageResource(R.drawable.location_marker);
                        DataUtil.what_marker_info = my_location;
                        DataUtil.InfoIdOrName = titleObj.getString("title");
                       
                        break;
                    case taxi_marker:
                        if (titleObj.getInt("taxiType") == 1) {
                            title_ico.setImageResource(R.drawable.taxi_green);
                        } else {

                            title_ico.setImageResource(R.drawable.taxi_red);
                        }
                        // The message has the form "#CLICKTAXI,<car id>,<own
                        // number>,<lat>,<lng>,<address>,2071#". It uses the current MylatLonPoint
                        // and MyAddress and goes out through sendMsg.
                        if (!myPhoneNumber.trim().equals("")) {
                            udpMsg = "#CLICKTAXI," + titleObj.getString("id")
                                    + "," + myPhoneNumber + ","
                                    + MylatLonPoint.getLatitude() + ","
                                    + MylatLonPoint.getLongitude()
                                    + "," + MyAddress + ",2071#";
                            Log.v("udpMsg-1--", udpMsg);
                            sendMsg();
                        }
                        DataUtil.what_marker_info = taxi_marker;
                        DataUtil.InfoIdOrName = titleObj.getString("id");

                        break;
                    case bus_marker:
                        title_ico.setImageResource(R.drawable.bus_p_info);
                        DataUtil.what_marker_info = bus_marker;
                        DataUtil.InfoIdOrName = titleObj.getString("title");

                        break;
                    case cuxiao_marker:
                        title_ico.setImageResource(R.drawable.cuxiao_info);
                        if (!myPhoneNumber.trim().equals("")) {
                            udpMsg = "#CLICKSALE," + titleObj.getString("id")
                                    + "," + myPhoneNumber + ","
                                    + MylatLonPoint.getLatitude() + ","
                                    + MylatLonPoint.getLongitude() + ","
                                    + MyAddress + ",2071#";
                            Log.v("udpMsg--2-", udpMsg);
                            sendMsg();
                        }
                        DataUtil.what_marker_info = cuxiao_marker;
                        DataUtil.InfoIdOrName = titleObj.getString("id");
                       
                        break;
                    default:
                        break;
                }
                titleUi.setText(titleObj.getString("title") != null ? titleObj
                        .getString("title") : "");
            } else {
                title_ico.setVisibility(View.GONE);
                titleUi.setText("");
            }
            String id = "";
            // Only taxi and cuxiao windows show the footer that holds the phone number.
            // Own-location and bus windows hide it.
            if (snippetObj.getInt("snippetId") != 0) {

                switch (snippetObj.getInt("snippetId")) {
                    case my_location:
                        fotter.setVisibility(View.GONE);
                        snippetUi.setText(snippetObj.getString("snippet") != null ? snippetObj
                                .getString("snippet") : "");
                      
                        break;
                    case taxi_marker:
                        id = titleObj.getString("id");
                        fotter.setVisibility(View.VISIBLE);
                        // The taxi body joins the state, receive time, colour, brand, position and
                        // driver name from the snippet, each on its own line.
                        snippetUi.setText("状态:"
                                + (snippetObj.getString("state") != null ? snippetObj
                                        .getString("state") : "")
                                + "\n接收时间:"
                                + (snippetObj.getString("receiveTime") != null ? snippetObj
                                        .getString("receiveTime") : "")
                                + "\n车辆颜色:"
                                + (snippetObj.getString("vhcColor") != null ? snippetObj
                                        .getString("vhcColor") : "")
                                + "\n厂牌号码:"
                                + (snippetObj.getString("vhcBrand") != null ? snippetObj
                                        .getString("vhcBrand") : "")
                                + "\n位置:"
                                + (snippetObj.getString("snippet") != null ? snippetObj
                                        .getString("snippet") : "") +
                                "\n司机姓名:"
                                + (snippetObj.getString("driverName") != null ? snippetObj
                                        .getString("driverName") : "") + "");
                        
                        break;
                    case bus_marker:
                        fotter.setVisibility(View.GONE);
                        snippetUi.setText(snippetObj.getString("snippet") != null ? snippetObj
                                .getString("snippet") : "");
                     
                        break;
                    case cuxiao_marker:
                        id = titleObj.getString("id");

                        fotter.setVisibility(View.VISIBLE);

                        snippetUi.setText(snippetObj.getString("snippet") != null ? snippetObj
                                .getString("snippet") : "");
                      
                        break;
                    default:
                        break;
                }
                // A present but blank phone becomes the placeholder text. The icon is hidden when
                // the text is the placeholder or empty, so a call can start only from a real
                // number.
                if (snippetObj.has("phone")) {
                    phoneUi.setText(snippetObj.getString("phone") != null
                            && snippetObj.getString("phone").trim().length() > 0 ? snippetObj
                            .getString("phone") : "未获取到电话号码");
                }
                phone_ico.setVisibility(phoneUi.getText().equals("未获取到电话号码")
                        || phoneUi.getText().toString().length() == 0 ? View.GONE
                        : View.VISIBLE);
            } else {

                fotter.setVisibility(View.GONE);
                snippetUi.setText("");
            }

            // Only the part before the first ";" is dialled; for example "111;222" gives "111".
            // The placeholder becomes empty, so no click listener is attached below.
            String p = phoneUi.getText().toString();

            if (p.equals("未获取到电话号码")) {
                p = "";
            } else if (p.indexOf(";") > -1) {
                p = p.substring(0, p.indexOf(";"));
            }

            final String phone = p;
            final int titleId = titleObj.getInt("titleId");
            final String f_id = id;
            if (p.length() > 0) {
                phone_ico.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Without the user's own number, PhoneActivity opens instead of a call.
                        // Otherwise a CALLTAXI or CALLSALE message with the same layout as the
                        // click messages is sent first. The CALL intent then places the call
                        // directly rather than opening the dialer.
                        if ("".equals(myPhoneNumber)) {
                            Intent intent = new Intent(MapActivity.this, PhoneActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.operate_show, 0);
                        } else {
                            if (titleId == taxi_marker) {// 出租车电话
                                udpMsg = "#CALLTAXI," + f_id + ","
                                        + myPhoneNumber + ","
                                        + MylatLonPoint.getLatitude()
                                        + ","
                                        + MylatLonPoint.getLongitude()
                                        + "," + MyAddress + ",2071#";
                                Log.v("udpMsg-3--", udpMsg);
                                sendMsg();
                            } else if (titleId == cuxiao_marker) {
                                udpMsg = "#CALLSALE," + f_id + ","
                                        + myPhoneNumber + ","
                                        + MylatLonPoint.getLatitude() + ","
                                        + MylatLonPoint.getLongitude()
                                        + "," + MyAddress + ",2071#";
                                Log.v("udpMsg-4--", udpMsg);
                                sendMsg();
                            }
                            Intent phoneIntent = new Intent("android.intent.action.CALL",
                                    Uri.parse("tel:" + phone));
                            startActivity(phoneIntent);
                        }
                    }
                });
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // 在子线程中发送udpMsg
    public void sendMsg() {
        final String msg = udpMsg;// 线程启动前取值,以免被下一条消息覆盖
        // Each call starts its own thread, so two messages sent close together have no guaranteed
        // order of arrival.
        new Thread(new Runnable() {

            @Override
            public void run() {

                DataUtil.sendMsgToServer(msg);

            }
        }).start();
    }

    /*
     * 初始化意见与建议及促销信息控件
     */
    public void initSug() {
        // 初始化按钮
        btnSubmit = (Button) super.findViewById(R.id.btnSubmit);

        // 初始化文本框控件
        etSugtitle = (EditText) super.findViewById(R.id.etSugtitle);
        etSugtel = (EditText) super.findViewById(R.id.etSugtel);// 联系方式
        etSugcontent = (EditText) super.findViewById(R.id.etSugcontent);
        // The submit button goes through onClick's btnSubmit case, which calls submitSugg.
        btnSubmit.setOnClickListener(this);
        // The ticker views are looked up here because startAll reads their heights and
        // CuxiaoRollRunable updates them. init runs in onCreate, before any fix can arrive.
        cuxiaoMsgs = findViewById(R.id.view_showCuxiaoMsgs);
        cuxiaoMsg = findViewById(R.id.view_showCuxiaoMsg);
        cuxiaoMsgText = (TextView) super.findViewById(R.id.cuxiaoMsgText);
        cuxiaoMsgTexts = (TextView) super.findViewById(R.id.cuxiaoMsgTexts);

    }

    private void submitSugg() {
        // 获取控件上的数据
        final String title = etSugtitle.getText().toString();
        final String sugg = etSugcontent.getText().toString();
        final String contact = etSugtel.getText().toString();
        // 检查数据不能为空
        if (validata(title, contact, sugg)) {
            // 进度动画
            dialog = new ProgressDialog(MapActivity.this);
            // The dialog is kept in a field so that sughandler can dismiss it when the result
            // arrives.
            dialog.setMessage("正在提交数据,请稍后。。。");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();

            // 开启子线程 联网提交数据
            new Thread() {
                public void run() {
                    /*
                     * 把 标题,内容,联系方式封装成链表
                     */
                    List<NameValuePair> allParams = new ArrayList<NameValuePair>();
                    // The contact is appended to the content text after ",联系方式:" instead of being
                    // sent as a field of its own. The type is always "2", and the body is posted
                    // with HttpUtil.postToGBK.
                    allParams.add(new BasicNameValuePair("question.title", title));
                    allParams.add(new BasicNameValuePair("question.content", sugg
                            + ",联系方式:" + contact));
                    allParams.add(new BasicNameValuePair("question.type", "2"));
                    // 向URL发送数据
                    String result = HttpUtil.postToGBK(URL_SUBMIT_SUGG,
                            allParams);

                    // 给主线程发送一条消息,用于更新UI
                    Message message = new Message();
                    // The message's what stays 0. sughandler does not check what, and it treats a
                    // null result as a failure.
                    message.obj = result;
                    sughandler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * 检查控件中填写的数据,确保不能为空
     *
     * @param title 主题
     * @param contact 联系方式
     * @param content 内容
     * @return true为通过验证,false为数据为空
     */
    private boolean validata(String title, String contact, String content) {
        // Checks title, then contact, then content, and shows a toast for the first empty one
        // only. Text made only of spaces counts as filled.
        boolean retmark = false;
        if (title == null || "".equals(title)) {
            Toast.makeText(this, R.string.inputTitel, Toast.LENGTH_SHORT).show();
        } else if (contact == null || "".equals(contact)) {
            Toast.makeText(this, R.string.inputContact, Toast.LENGTH_SHORT)
                    .show();
        } else if (content == null || "".equals(content)) {
            Toast.makeText(this, R.string.inputContent, Toast.LENGTH_SHORT)
                    .show();
        } else {
            retmark = true;
        }
        return retmark;
    }
    
    /**
     * Drives the ticker. Its TimerTask runs on the timer's own thread, so it posts
     * CuxiaoRollRunable to msgHandler, which was created on the main thread, to reach the views
     * there.
     */
    public Timer mTimer = new Timer();
    private Handler msgHandler = new Handler();

    private void timerGetMsg() {
        // The first tick comes 1000 ms after startAll, then one every 6000 ms until onDestroy
        // cancels mTimer.
        mTimer.schedule(new TimerTask() {
            public void run() {
                msgHandler.post(CuxiaoRollRunable);
            }
        }, 1000, 6000);
    }

    /**
     * Index of the next sale the ticker shows. It wraps to 0 after the last item.
     */
    private int rollIndex = 0;
    private int j = 0;
    Runnable CuxiaoRollRunable = new Runnable() {
        // Each tick puts the next sale's name and remark into the ticker texts. It slides
        // cuxiaoMsg in with am and cuxiaoMsgs out with am2, then hides cuxiaoMsgs. Tapping either
        // view opens that sale on the map through showMarkerInfo. An empty or null sales list
        // skips the tick.
        public void run() {

            if (DataUtil.salesList_Static != null && DataUtil.salesList_Static.size() > 0) {
                List<SalesPromotion> cuxiao = DataUtil.salesList_Static;
                // 促销列表更新后可能变短
                if (rollIndex >= cuxiao.size()) {
                    rollIndex = 0;
                }
                final SalesPromotion s = cuxiao.get(rollIndex);
                Log.v("fyuc-------", "yes");
                cuxiaoMsgTexts.setText(s.getName());
                cuxiaoMsg.startAnimation(am);
              
                cuxiaoMsgText.setText(s.getRemark());
                cuxiaoMsgs.startAnimation(am2);

                cuxiaoMsgs.setVisibility(View.GONE);

                cuxiaoMsg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showMarkerInfo(s);

                    }
                });
                cuxiaoMsgs.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showMarkerInfo(s);

                    }
                });
                // With 3 sales the index runs 0, 1, 2, 0 and so on. The reset above covers a list
                // that shrank between ticks, such as index 2 after the list drops to two items.
                rollIndex++;
                if (rollIndex == cuxiao.size()) {
                    rollIndex = 0;
                }

            }
        }
    };

    /**
     * Adds one more marker for the sale on top of the current ones, opens its window and zooms to
     * 16. This marker is not put into markerMap, so the next refreshOverlay clears it. The window
     * reopens only if the sale is also in the cuxiao list, because render has recorded it.
     */
    public void showMarkerInfo(SalesPromotion sale) {
        try {
            MarkerOptions markerOption = new MarkerOptions();
            JSONObject title = new JSONObject();
            title.put("titleId", cuxiao_marker);
            title.put("title", sale.getName());
            title.put("id", sale.getId());
            JSONObject snippet = new JSONObject();
            snippet.put("snippetId", cuxiao_marker);
            snippet.put("snippet",
                    "发布时间:" + sale.getCreateTime()
                            + "\n促销内容:" + sale.getRemark()
                            + "\n地址:" + sale.getPosinfo());
            snippet.put("phone", sale.getPhone());
            markerOption.position(new LatLng(sale.getLat(),
                    sale.getLng()));
            markerOption.title(title.toString()).snippet(snippet.toString());
            markerOption.perspective(true);
            markerOption.draggable(true);
            ArrayList<BitmapDescriptor> li = new ArrayList<BitmapDescriptor>();
            li.add(BitmapDescriptorFactory.fromResource(R.drawable.hui));
            li.add(BitmapDescriptorFactory.fromResource(R.drawable.hui2));
            markerOption.icons(li);

            Marker salemarker = aMap.addMarker(markerOption);

            salemarker.showInfoWindow();
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    sale.getLat(), sale.getLng()), 16));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Names which filtered list the search adapter built by initAdpater counts and draws.
     * setSearchView sets it.
     */
    int cases = taxi_marker;

    /**
     * Copies the CASE list from markerMap and keeps the items whose text contains keyWords: car
     * number for taxis, title or snippet for bus stops, name or remark for sales. For example,
     * "12" keeps car "A123" and drops "B456". The result replaces the matching f_ list, and the
     * caller must notify the adapter afterwards.
     */
    public void setSearchView(int CASE, String keyWords) {
        List<CarInfo> allCar = new ArrayList<CarInfo>();
        List<PoiItem> allBus = new ArrayList<PoiItem>();
        List<SalesPromotion> allSale = new ArrayList<SalesPromotion>();
        switch (CASE) {
            case taxi_marker:

                cases = taxi_marker;
                LinkedList<CarInfo> temp = new LinkedList<CarInfo>();
                if (markerMap.get(CASE) != null) {
                    allCar = new ArrayList(markerMap.get(CASE));
                    for (CarInfo car : allCar) {
                        if (car.getCarNum().indexOf(keyWords) > (-1)) {
                            temp.add(car);
                        }
                    }
                }

                f_allCar = temp;
                break;
            case bus_marker:
                cases = bus_marker;

                LinkedList<PoiItem> temp2 = new LinkedList<PoiItem>();
                if (markerMap.get(CASE) != null) {
                    allBus = new ArrayList(markerMap.get(CASE));
                    for (PoiItem bus : allBus) {
                        if (bus.getTitle().indexOf(keyWords) > (-1)
                                || bus.getSnippet().indexOf(keyWords) > (-1)) {
                            temp2.add(bus);
                        }
                    }
                }
                f_allBus = temp2;

                break;
            case cuxiao_marker:
                cases = cuxiao_marker;
                LinkedList<SalesPromotion> temp3 = new LinkedList<SalesPromotion>();
                if (markerMap.get(CASE) != null) {
                    allSale = new ArrayList(markerMap.get(CASE));
                    for (SalesPromotion sale : allSale) {
                        if (sale.getName().indexOf(keyWords) > (-1)
                                || sale.getRemark().indexOf(keyWords) > (-1)) {
                            temp3.add(sale);
                        }
                    }
                }

                f_allSale = temp3;

                Log.v("search-----", allSale.size() + "");
                break;
            default:
                break;
        }
        Log.v("search----1-", keyWords.trim().length() + "----------"
                + keyWords);
        Log.v("search--2---", allSale.size() + "");

        Log.v("search---3--", f_allSale.size() + "");

    }

    /**
     * Filtered results from setSearchView. Each call replaces them, and the adapter reads them by
     * position.
     */
    LinkedList<CarInfo> f_allCar = new LinkedList<CarInfo>();
    LinkedList<PoiItem> f_allBus = new LinkedList<PoiItem>();
    LinkedList<SalesPromotion> f_allSale = new LinkedList<SalesPromotion>();

    /**
     * Builds an adapter whose rows come from the f_ list chosen by cases. Tapping a row focuses
     * the matching marker on the map.
     */
    public void initAdpater() {
        adapter = new BaseAdapter() {

            // The count comes from the list chosen by cases. Any other value falls back to the car
            // list.
            public int getCount() {
                int count = 0;
                try {
                    System.out.println("???" + cases);
                    switch (cases) {
                        case taxi_marker:
                            count = f_allCar.size();
                            break;
                        case bus_marker:
                            count = f_allBus.size();
                            break;
                        case cuxiao_marker:
                            count = f_allSale.size();
                            break;
                        default:
                            count = f_allCar.size();
                            break;
                    }
                    Log.v("count", count + "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return count;
            }

            /**
             * 获取数据
             */
            public Object getItem(int position) {
                return null;
            }

            /**
             * 获取数据id
             */
            public long getItemId(int position) {
                return position;
            }

            /**
             * 绘制视图
             */
            public View getView(int position, View view, ViewGroup parent) {
                // A new row is inflated on every call instead of reusing view, and is filled
                // according to cases.
                LayoutInflater mInflater = getLayoutInflater();
                TextView tv_car_id = null;
                TextView tv_car_real_time = null;
                TextView tv_car_direct = null;
                TextView tv_car_vhc_brand = null;

                TextView TV_SALE_TITLE = null;
                TextView TV_SALE_ADDRESS = null;
                TextView TV_SALE_REMARK = null;
                TextView TV_BUS_TITLE = null;
                TextView TV_BUS_ADDRESS = null;
                try {
                    switch (cases) {
                        case taxi_marker:
                            TV_SALE_TITLE = TV_SALE_ADDRESS = TV_SALE_REMARK = TV_BUS_TITLE = TV_BUS_ADDRESS
                                    = null;

                            view = mInflater.inflate(
                                    R.layout.search_list_taxi_item, null);
                            tv_car_id = (TextView) view
                                    .findViewById(R.id.TV_car_id);
                            tv_car_real_time = (TextView) view
                                    .findViewById(R.id.TV_car_real_time);
                            tv_car_direct = (TextView) view
                                    .findViewById(R.id.TV_car_direct);
                            tv_car_vhc_brand = (TextView) view
                                    .findViewById(R.id.TV_car_vhc_brand);

                            tv_car_id.setText(f_allCar.get(position).getCarNum());

                            // Only the part of the receive time after the first space is shown;
                            // for example "A 12:30:05" shows "12:30:05".
                            String real_time = TextUtils.split(f_allCar.get(position)
                                    .getReceiveTime(), " ")[1];
                            tv_car_real_time.setText(real_time);
                            tv_car_direct.setText(f_allCar.get(position).getDirect()
                                    + "");
                            // Load state 0 is labelled "重车" and any other value "空车", next to the
                            // brand.
                            tv_car_vhc_brand.setText(f_allCar.get(position)
                                    .getVhcBrand()
                                    + " "
                                    + (f_allCar.get(position).getLoadState() == 0 ? "重车"
                                            : "空车"));
                            final int taxiID = f_allCar.get(position).getCarId().intValue();
                            final String taxiPhone = f_allCar.get(position).getMobile1();
                            // Tapping the car number follows the same call flow as the info
                            // window: PhoneActivity without an own number, otherwise a CALLTAXI
                            // message and a direct call.
                            tv_car_id.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if ("".equals(myPhoneNumber)) {
                                        Intent intent = new Intent(MapActivity.this, PhoneActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.operate_show, 0);
                                    } else {
                                        udpMsg = "#CALLTAXI," + taxiID + "," + myPhoneNumber
                                                + "," + MylatLonPoint.getLatitude() + ","
                                                + MylatLonPoint.getLongitude()
                                                + "," + MyAddress + ",2071#";
                                        Log.v("udpMsg-9--", udpMsg);
                                        sendMsg();
                                        Intent phoneIntent = new Intent("android.intent.action.CALL",
                                                Uri.parse("tel:" + taxiPhone));
                                        startActivity(phoneIntent);
                                    }
                                }
                            });

                            final String car_id = tv_car_id.getText() + "";
                            // Finds the car by number in the live taxi list, zeroes its offsets
                            // and moves it to the end of the list, then redraws. The loop stops
                            // right after the list is changed. SerachRefreshData then refilters
                            // with the current search text.
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    CarInfo car = null;
                                    List<CarInfo> allCar = markerMap.get(taxi_marker);
                                    Iterator<CarInfo> it = allCar.iterator();
                                    while (it.hasNext()) {
                                        car = it.next();
                                        if (car.getCarNum().equals(car_id)) {
                                            it.remove();
                                            car.setLat_xz(0.0);
                                            car.setLng_xz(0.0);

                                            allCar.add(car);
                                            refreshOverlay();
                                            break;
                                        }
                                    }

                                    SerachRefreshData(taxi_marker);
                                }
                            });
                            break;
                        case bus_marker:
                            tv_car_id = tv_car_real_time = tv_car_direct = tv_car_vhc_brand
                                    = TV_SALE_TITLE = TV_SALE_ADDRESS
                                            = TV_SALE_REMARK = null;
                            view = mInflater.inflate(
                                    R.layout.search_list_bus_item, null);
                            TV_BUS_TITLE = (TextView) view
                                    .findViewById(R.id.TV_BUS_TITLE);
                            TV_BUS_ADDRESS = (TextView) view
                                    .findViewById(R.id.TV_BUS_ADDRESS);

                            TV_BUS_TITLE.setText(f_allBus.get(position).getTitle());

                            TV_BUS_ADDRESS.setText(f_allBus.get(position).getSnippet());
                            final int pos = position;
                            // Records the stop by title and redraws. refreshOverlay then opens
                            // that stop's window and centres on it.
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    DataUtil.what_marker_info = bus_marker;
                                    DataUtil.InfoIdOrName = f_allBus.get(pos).getTitle();
                                    refreshOverlay();
                                }
                            });
                            break;
                        case cuxiao_marker:
                            tv_car_id = tv_car_real_time = tv_car_direct = tv_car_vhc_brand
                                    = TV_SALE_TITLE = TV_SALE_ADDRESS
                                            = TV_SALE_REMARK = null;
                            view = mInflater.inflate(
                                    R.layout.search_list_sale_item, null);
                            TV_SALE_TITLE = (TextView) view
                                    .findViewById(R.id.TV_SALE_TITLE);
                            TV_SALE_ADDRESS = (TextView) view
                                    .findViewById(R.id.TV_SALE_ADDRESS);
                            TV_SALE_REMARK = (TextView) view
                                    .findViewById(R.id.TV_SALE_REMARK);
                            TV_SALE_TITLE.setText(f_allSale.get(position).getName());

                            TV_SALE_ADDRESS.setText(f_allSale.get(position)
                                    .getPosinfo());
                            TV_SALE_REMARK.setText(f_allSale.get(position).getRemark());
                            final int poss = position;

                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    Log.v("点击了----", poss + "----");
                                    showMarkerInfo(f_allSale.get(poss));

                                }
                            });
                            break;
                        default:
                            break;
                    }
                    return view;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return view;

            }

            // Refilters the cars by the current search text into f_allCar. The markerMap.get(C)
            // test only guards the step; the list filtered is always the taxi list.
            public void SerachRefreshData(int C) {
                LinkedList<CarInfo> temp = new LinkedList<CarInfo>();
                if (markerMap.get(C) != null) {
                    List<CarInfo> allCar = new ArrayList(markerMap.get(taxi_marker));
                    for (CarInfo car : allCar) {
                        if (car.getCarNum().indexOf(serach_text.getText() + "") > (-1)) {
                            temp.add(car);
                        }
                    }
                }
                f_allCar = temp;
            }

        };

    }

    /**
     * Used for the no-network warning. status false adds the fail icon, and the only button
     * finishes the activity.
     */
    public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);// 标题
        alertDialog.setMessage(message);// 内容
        alertDialog.setIcon((status) ? null : R.drawable.fail);// 背景图片

        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialog.show();
    }

    // 欢迎界面开始
    protected void welComeShow() {
        // In onCreate no fix exists yet, so this camera move is skipped there.
        if (MylatLonPoint != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    MylatLonPoint.getLatitude(), MylatLonPoint.getLongitude()),
                    16));
        }
        imgWelcome = (LinearLayout) findViewById(R.id.welComeImg);
        textWelcome = (TextView) super.findViewById(R.id.textWelcome);
        // The splash image stays up for SHOW_WELCOMEIMG_DELAY unless handler hides the whole
        // welCome layout sooner on the first poll reply.
        WelComehandler.sendEmptyMessageDelayed(SHOW_WELCOMEIMG, SHOW_WELCOMEIMG_DELAY);

        // The image and remark saved by an earlier run are shown now. An image downloaded during
        // this run first appears on a later launch.
        this.setImageSource();

    }

    private Handler WelComehandler = new Handler() {
        // Hides the splash image, then parses the welcome-image XML on a new thread and hands the
        // result, which may be null, to versionHandler. The handler field is set to null after the
        // first message.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_WELCOMEIMG:
                    if (imgWelcome != null) {
                        imgWelcome.setVisibility(View.GONE);
                    }

                    // 获取下次显示的图片
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            System.out.println("更新欢迎界面和程序版本线程开始了...");

                            String result = null;
                            try {
                                result = DataUtil
                                        .parseXML(new URL(ResourcesParams.Net.URL_UPDATE_WELCOME_IMG));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            Message message = new Message();
                            message.obj = result;
                            versionHandler.sendMessage(message);
                        }
                    }).start();

                    break;

                default:

                    break;
            }
            WelComehandler = null;
        }
    };

    private Handler versionHandler = new Handler() {
        public void handleMessage(Message msg) {
            System.out.println("更新欢迎界面和程序版本线程结束了...");

            if (msg != null && msg.obj != null) {

                // The result is split on "##": "a.png##hi" gives image "a.png" and remark "hi",
                // and a single part leaves the remark empty. The remark is saved even when empty,
                // which replaces any earlier one.
                String[] allResult = msg.obj.toString().split("##");
                Log.v("----", "allResult.length" + allResult.length);
                String welcomeImg = "";
                String remark = "";
                if (allResult.length == 2) {
                    welcomeImg = allResult[0];
                    remark = allResult[1];
                } else if (allResult.length == 1) {
                    welcomeImg = allResult[0];
                }
                System.out.println("新的图片名称:" + welcomeImg);

                SharedPreferencesUtils.writeDataToFile(MapActivity.this,
                        ResourcesParams.File.FILE_NAME, ResourcesParams.File.KEYWORDS_WELCOME, remark);

                if (welcomeImg != null) {
                    String oldFilePath = SharedPreferencesUtils
                            .readStringDataFromFile(MapActivity.this, ResourcesParams.File.FILE_NAME,
                                    ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME);// 返回:/storage/emulated/0/lantaria/CXTX/img/那个名字
                    System.out.println("原来图片路径:" + oldFilePath);
                    String oldWelcomeimgName = null;
                    // The stored path's last segment is the current image name. A download starts
                    // only when nothing is stored or the server names a different file.
                    if (oldFilePath != null && !"".equals(oldFilePath)) {
                        int position = oldFilePath
                                .lastIndexOf(File.separator);
                        oldWelcomeimgName = oldFilePath.substring(position + 1);
                    }
                    if (oldWelcomeimgName == null || "".equals(oldWelcomeimgName)
                            || !welcomeImg.equals(oldWelcomeimgName)) {
                        // downloadImgHandler builds the target path from this name when the bytes
                        // arrive.
                        Welcome.newFileName = welcomeImg;
                        System.out.println("需要重新下载图片了、下载地址：" + ResourcesParams.Net.ULR_UPDATE_WELCAME_FILE
                                + welcomeImg);
                        new Thread(new DownLoadFileTask(downloadImgHandler,
                                ResourcesParams.Net.ULR_UPDATE_WELCAME_FILE
                                        + welcomeImg)).start();
                    }
                    versionHandler = null;
                }
            }
        }
    };

    /**
     * msg.obj carries the downloaded bytes, and arg1 and arg2 give the offset and length to write.
     * The file goes under lantaria/CXTX/img on external storage, and only while that storage is
     * mounted.
     */
    private Handler downloadImgHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                System.out.println("文件对象为空:" + msg.obj);
                return;
            }

            boolean sdExist = Environment.getExternalStorageState()
                    .equals(
                            android.os.Environment.MEDIA_MOUNTED);// 返回内外存是否可以读写
            if (sdExist) {
                String oldFilePath = SharedPreferencesUtils.readStringDataFromFile(
                        MapActivity.this, ResourcesParams.File.FILE_NAME, ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME);

                File imgDir = new File(Environment
                        .getExternalStorageDirectory().getPath()
                        + File.separator
                        + "lantaria"
                        + File.separator
                        + "CXTX" + File.separator + "img");
                String newFilePath = imgDir.getPath() + File.separator + Welcome.newFileName;
                File fileDir = new File(newFilePath);
                try {
                    // A name whose canonical path does not lie inside imgDir, such as one
                    // containing "../", is rejected and nothing is written.
                    if (!fileDir.getCanonicalPath().startsWith(
                            imgDir.getCanonicalPath() + File.separator)) {
                        System.out.println("图片文件名无效:" + Welcome.newFileName);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                if (!fileDir.getParentFile().exists()) {
                    fileDir.getParentFile().mkdirs();
                }
                if (!fileDir.exists()) {
                    try {
                        fileDir.createNewFile();
                    } catch (IOException e) {
                        System.out
                                .println("创建文件异常.........................................");
                        e.printStackTrace();
                    }
                }
                OutputStream outStream = null;
                boolean saved = false;
                try {
                    outStream = new FileOutputStream(fileDir);
                    // The new path is saved to preferences only after the write completes. saved
                    // records that success for the cleanup below.
                    outStream.write((byte[]) msg.obj, msg.arg1, msg.arg2);
                    outStream.close();
                    SharedPreferencesUtils.writeDataToFile(MapActivity.this,
                            ResourcesParams.File.FILE_NAME, ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME, newFilePath);
                    saved = true;
                    System.out.println("存储文件完成:图片名：" + newFilePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The old image is deleted only after the new one is saved and only when the two
                // paths differ. A failed download therefore keeps the previous image in place.
                if (saved && oldFilePath != null && !oldFilePath.equals(newFilePath)) {
                    File oldImg = new File(oldFilePath);
                    if (oldImg != null && oldImg.exists()) {
                        oldImg.delete();
                        System.out.println("旧图片删除完成...");
                    }
                }
                downloadImgHandler = null;

            } else {
                System.out
                        .println("储存卡不存在或不能读写:" + sdExist);
            }

        }
    };

    /**
     * Reads the stored image path and remark. When a path is stored, a non-empty remark goes to
     * textWelcome, and an existing file becomes the splash background.
     */
    private void setImageSource() {
        String oldFilePath = SharedPreferencesUtils.readStringDataFromFile(this,
                ResourcesParams.File.FILE_NAME, ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME);
        String remark = SharedPreferencesUtils.readStringDataFromFile(this,
                ResourcesParams.File.FILE_NAME, ResourcesParams.File.KEYWORDS_WELCOME);
        System.out.println("现在使用的文件名:" + oldFilePath);
        if (oldFilePath != null && !"".equals(oldFilePath)) {
            if (remark != null && !"".equals(remark)) {
                textWelcome.setText(remark);
            }
            File file = new File(oldFilePath);
            System.out.println(oldFilePath + "------");
            System.out.println(remark + "---xxxxxxxxxxx--");
            System.out.println(file.exists() + "---cao--");
            if (file.exists()) {
                System.out.println((imgWelcome == null) + "------------xxxxxxxxxx");
                imgWelcome.setBackgroundDrawable(Drawable
                        .createFromPath(oldFilePath));

                System.out.println("文件设置。..");
            }
        }

    }
}
