package cn.lantaria.params;

import cn.lantaria.vo.CarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description配置信息类
 */
public class ResourcesParams {
	
	/**
	 * 存储类
	 */
	public static final class File{
		public static final String FILE_NAME = "carInWord";
		public static final String DATA_KEY_WELCOME_FILE_NAME = "welcomeimg_path";
		public static final String KEYWORDS_WELCOME = "keywords_welcome";
	}
	
	/**
	 * 服务相关配置
	 */
	public static final class Net{
		public static final String SERVERID = "2071";
		/**
		 * Every URL below is concatenated onto IP when the class loads, so they share its host,
		 * port and path prefix. Each suffix starts with "/", so IP must not end with one.
		 * The system property lantaria.server replaces the default.
		 */
		public static final String IP = System.getProperty("lantaria.server", "http://203.0.113.10:89/carInWorld");
		/**
		 * 获取欢迎页面XML的地址
		 */
		public static final String URL_UPDATE_WELCOME_IMG = IP+"/mobile/welcome/wilCome.xml";
		/**
		 * 欢迎页面文件所在目录的地址
		 */
		public static final String ULR_UPDATE_WELCAME_FILE = IP+"/mobile/welcome/";
		/**
		 * 获取车辆最新位置服务地址
		 */
		public static final String URL_UPDATE_POSITION = IP+"/vhcLast/vhcLastAction_nearVhcForPhone.action";
		/**
		 * 获取销售信息服务地址
		 */
		public static final String URL_LOAD_SALES = IP+"/salePro/SalesProAction_loadNearSalesForPhone.action";
	}
	
	/**
	 * 周边汽车相关属性
	 */
	public static final class AllCar{
		/**
		 * 静态原来所有车辆属性
		 */
		public static String allCarInfo = "";
		public static String personCarInfo = "";
		public static String currentCarInfo = "";
		
		/**
		 * 动态原来所有车辆属性
		 */
		public static List<CarInfo> allCarInfoList = new ArrayList<CarInfo>();
		
		/**
		 * These mutable static lists start empty, not null, and are shared by everything in the
		 * process.
		 */
		public static List<CarInfo> currentCarInfoList = new ArrayList<CarInfo>();
		
		/**
		 * 静态信息销售信息
		 */
		public static String allSales = "";
		
		/**
		 * 最大覆盖物数量
		 */
		public static final int MAX_OVERLAYS = 30;
	}
}
