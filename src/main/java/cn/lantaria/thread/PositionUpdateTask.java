/*
 * Fetches a server response on a timer and hands it to a Handler: each run calls
 * URLConnectionExecute.execute with the stored url and allParams and posts the result as a Message
 * tagged with the stored what code. The fields come from the constructors or setters. handler and
 * what must both be set before the timer fires; otherwise run only prints a notice and sends
 * nothing. A failed request still sends a message, with a null obj.
 */
package cn.lantaria.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.lantaria.net.URLConnectionExecute;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimerTask;

public class PositionUpdateTask extends TimerTask{

		/**
		 * 服务地址
		 */
		private String url = null;
		
		/*
		 * 系统运行的上下文
		 */
		private Context context = null;
		
		/**
		 * 异步处理方式参数
		 */
		private Handler handler = null;
		/**
		 * -1 means unset. execute sends nothing while what is -1, so -1 can never be used as a
		 * real message code.
		 */
		private int what = -1; //必须设置，默认为-1
		
		/**
		 * 发布数据参数
		 */
		private Map<String, String> allParams = null;
		
		/**
		 * This form leaves handler null and what at -1, so setHandler and setWhat must both be
		 * called before the task is scheduled.
		 */
		public PositionUpdateTask(){}
		
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public Map<String, String> getAllParams() {
			return allParams;
		}

		public void setAllParams(Map<String, String> allParams) {
			this.allParams = allParams;
		}
		
		/**
		 * 返回参数
		 */
		public Handler getHandler() {
			return handler;
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		public int getWhat() {
			return what;
		}

		public void setWhat(int what) {
			this.what = what;
		}
		
		/**
		 * 构造函数
		 * @param url
		 * @param context
		 * @param handler
		 * @param what
		 */
		public PositionUpdateTask(String url,Context context,Handler handler,int what){
			this.url = url;
			this.context = context;
			this.handler = handler;
			this.what = what;
		}
		
		public PositionUpdateTask(String url,Context context,Handler handler,int what,Map<String, String> allParams){
			// Delegating keeps the four shared fields assigned in one place; allParams may stay
			// null when no parameters are posted.
			this(url,context,handler,what);
			this.allParams = allParams;
		}
		
	@Override
	public void run() {
		execute();
	}
	
	private void execute(){
		
		System.out.println("######开始更新车辆位置."+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		if(handler==null){
			System.out.println("Exception:Handler must be set.");
			return;
		}else if(what==-1){
			System.out.println("Exception:What must be set.");
			return;
		}
		
		// result stays null if the request throws, so the receiver still gets a message but with
		// obj == null, and must treat that as failure.
		String result = null;
		try {
			result = URLConnectionExecute.execute(url, allParams);
		} catch (Exception e) {
			System.out.println("UpdatePosition.run.exception");
			e.printStackTrace();
		}
		Message message = new Message();
		message.what = what;
		message.obj = result;
		handler.sendMessage(message);
	}

	@Override
	public boolean cancel() {
		System.out.println("######取消更新车辆位置.");
		return super.cancel();
	}
	
	
}
