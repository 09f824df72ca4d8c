/*
 * Shows a splash screen whose background image and caption come from a path and text saved in
 * shared preferences, and queues the switch to MapActivity for right after onCreate returns. Five
 * seconds after creation, a message to handler hides the image view, and a worker thread fetches a
 * "name##caption" string from the update URL. versionHandler stores the caption and, when the name
 * differs from the saved file's name, starts a DownLoadFileTask. downloadImgHandler then writes
 * the received bytes under the external-storage img folder, saves the new path and deletes the
 * previous file. The static newFileName carries the chosen name from versionHandler to
 * downloadImgHandler.
 */
package cn.lantaria.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lantaria.params.ResourcesParams;
import cn.lantaria.thread.DownLoadFileTask;
import cn.lantaria.util.DataUtil;
import cn.lantaria.util.SharedPreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 实现欢迎页
 * 
 */
public class Welcome extends Activity {
	
	/**
	 * The what value that handler acts on: it hides the image view and starts the update check.
	 */
	public static final int SHOW_WELCOMEIMG=3;
	
	/**
	 * 1000 * 5 = 5000 ms after onCreate, the update check begins.
	 */
	public static final int SHOW_WELCOMEIMG_DELAY=1000*5;//显示动画的时间(单位：毫秒)
	
    private LinearLayout imgWelcome=null;
    
    private TextView textWelcome=null;
    
    /**
     * Set by versionHandler just before the download thread starts, and read by downloadImgHandler
     * to name the saved file; being static, it is shared by every instance of this activity.
     */
    public static String newFileName=null;
    
	//Splash界面显示时间(毫秒)
	private final int SPLASH_DISPLAY_LENGHT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.welcome);
		
		// SPLASH_DISPLAY_LENGHT毫秒后执行run方法中的内容
		new Handler().postDelayed(new Runnable() {
			// Even with a delay of 0 ms this runs on a later pass of the main message queue, so
			// the view lookups and setImageSource below complete first.
			public void run() {
				// 新建Intent实例
				Intent mainIntent = new Intent(Welcome.this, MapActivity.class);
				// 打开新的Activity
				Welcome.this.startActivity(mainIntent);
				// 关闭Activity
				Welcome.this.finish();
			}

		}, SPLASH_DISPLAY_LENGHT);
		
		imgWelcome=(LinearLayout)findViewById(R.id.welComeImg);
		
		textWelcome=(TextView)super.findViewById(R.id.textWelcome);
		
		//设置可以显示界面的时间
		handler.sendEmptyMessageDelayed(SHOW_WELCOMEIMG, SHOW_WELCOMEIMG_DELAY);
		
		//设置显示图片
		setImageSource();
		
	}
	
	/**
	 * 功能：设置欢迎页显示图片
	 */
	private void setImageSource(){
		// Both values are written by the handlers below on an earlier run; the checks that follow
		// accept null or empty for either, and then leave the layout as it is.
		String oldFilePath=SharedPreferencesUtils.readStringDataFromFile(this, ResourcesParams.File.FILE_NAME, ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME);
		String remark=SharedPreferencesUtils.readStringDataFromFile(this, ResourcesParams.File.FILE_NAME, ResourcesParams.File.KEYWORDS_WELCOME);

		// The caption is applied only when an image path is stored, even if a caption was saved on
		// its own.
		if(oldFilePath!=null&&!"".equals(oldFilePath)){
			
			if(remark!=null&&!"".equals(remark)){
				textWelcome.setText(remark);//显示动态设置的文本
				
			}

			File file=new File(oldFilePath);
			// The stored path can name a file that no longer exists or sits on unmounted storage;
			// then the layout's own background stays.
			if(file.exists()){
				System.out.println((imgWelcome==null)+"------------xxxxxxxxxx");
				imgWelcome.setBackgroundDrawable(Drawable.createFromPath(oldFilePath));
				System.out.println("文件设置。..");
			}
			 
		}
	}
	
	/**
	 * Canonicalizing both paths resolves ".." and symbolic links before the prefix test, and the
	 * trailing separator stops a sibling such as img2 from matching img. Example: dir /x/img and
	 * file /x/img/../a.png give /x/a.png, which does not start with "/x/img/", so the result is
	 * false. An IOException during resolution also gives false.
	 */
	private static boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The fetch runs on a new thread, off the main thread, and its result comes back through
	 * versionHandler, so preference and view work stay on the main thread.
	 */
	private Handler handler = new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_WELCOMEIMG:

				if (imgWelcome!=null) {
					imgWelcome.setVisibility(View.GONE);
				}

				//启动另一个线程，用于判断是否需要更新
				new Thread(new Runnable(){
					public void run() {
						System.out.println("更新欢迎界面和程序版本线程开始了...");
						
						String result=null;
						try {
							// A malformed URL leaves result null; the message is still sent with a
							// null obj, and versionHandler then does nothing.
							result=DataUtil.parseXML(new URL(ResourcesParams.Net.URL_UPDATE_WELCOME_IMG));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						Message message=new Message();
						message.obj=result;
						versionHandler.sendMessage(message);
					}
				}).start();
				break;
			}
			// Cleared after any message is handled, whatever its what value.
			handler=null;
		}
	};
	
	private Handler versionHandler=new Handler(){
		public void handleMessage(Message msg) {
			System.out.println("更新欢迎界面和程序版本线程结束了...");
			if(msg!=null){
				if(msg.obj!=null){
					// split drops trailing empty strings, so "a.png##Hi" yields [a.png, Hi] but
					// "a.png##" yields one element; that reply is then ignored, as is one with a
					// third "##" section.
					String[] allResult=msg.obj.toString().split("##");
					if(allResult.length==2){
						String welcomeImg=allResult[0];
						String remark=allResult[1];
						// The caption is saved before the image name is compared, so it changes
						// even when no download follows.
						System.out.println("新的图片名称:"+welcomeImg);
						
						//将欢迎图片的说明存放在磁盘某文件中
						SharedPreferencesUtils.writeDataToFile(Welcome.this, ResourcesParams.File.FILE_NAME, ResourcesParams.File.KEYWORDS_WELCOME, remark);
						
						if(welcomeImg==null){
							return;
						}
						
						//取得原来的图片路径(完全路径:包含文件名称)
						String oldWelcomeimg=SharedPreferencesUtils.readStringDataFromFile(Welcome.this, ResourcesParams.File.FILE_NAME, ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME);
						System.out.println("原来图片路径:"+oldWelcomeimg);
						String oldWelcomeimgName=null;
						if(oldWelcomeimg!=null&&!"".equals(oldWelcomeimg)){
							// Takes the text after the last separator:
							// /sdcard/lantaria/CXTX/img/a.png gives a.png, and a path with no
							// separator gives the whole string, since lastIndexOf returns -1.
							int position=oldWelcomeimg.lastIndexOf(File.separator);//取得文件的分割号
							oldWelcomeimgName=oldWelcomeimg.substring(position+1);
						}//取得文件的名称(不含路径)
						
						if(oldWelcomeimgName==null||"".equals(oldWelcomeimgName)  //如果原来没有图片文件
						  ||(!welcomeImg.equals(oldWelcomeimgName))               //原来图片名称与最新图片名称不同，则进行图片下载操作
								){
							// Must be set before the thread starts, because downloadImgHandler
							// reads it when the bytes arrive.
							newFileName=welcomeImg;//设置新文件名称
							System.out.println("需要重新下载图片了、下载地址："+ResourcesParams.Net.ULR_UPDATE_WELCAME_FILE+welcomeImg);
							//启动下载线程
							

							new Thread(new DownLoadFileTask(downloadImgHandler,ResourcesParams.Net.ULR_UPDATE_WELCAME_FILE+welcomeImg)).start();
						}
						
					}
					// Reached only when obj is non-null; a null reply leaves the field in place.
					versionHandler=null;
				}
			}
		};
	};
	
	private Handler downloadImgHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// obj is written as a byte array, with arg1 as the start offset and arg2 as the
				// byte count, as passed to OutputStream.write below.
				if(msg.obj!=null){
					boolean flag=Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED);
					// Without mounted external storage the bytes are dropped, and the saved path
					// and the old file stay unchanged.
					if(!flag){
						System.out.println("储存卡不存在或不能读写:"+flag);
						return;
					}
					
					

					//取得原来的图片位置
					String oldFilePath=SharedPreferencesUtils.readStringDataFromFile(Welcome.this, ResourcesParams.File.FILE_NAME, ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME);
					File imgDir=new File(Environment.getExternalStorageDirectory()
					.getPath()+File.separator+"lantaria"+File.separator+"CXTX"+File.separator+"img");
					String newFilePath=imgDir.getPath()+File.separator+newFileName;//存放新图片位置路径
					File file = new File(newFilePath);
					// newFileName comes from the server reply, so it must resolve inside imgDir
					// before any directory or file is created.
					if(!isInsideFolder(imgDir, file)){
						System.out.println("图片名称无效:"+newFileName);
						return;
					}
					//创建父目录
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					if(!file.exists()){
						try {
							file.createNewFile();
						} catch (IOException e) {
							System.out.println("创建文件异常.........................................");
							e.printStackTrace();
						}
					}
					OutputStream out = null;
					boolean saved = false;
					try {
						out = new FileOutputStream(file);//可以自动创建文件
						out.write((byte[])msg.obj,msg.arg1,msg.arg2);//传入二进制。。。
						out.close();
						
						//将新的图片位置写到磁盘
						SharedPreferencesUtils.writeDataToFile(Welcome.this, ResourcesParams.File.FILE_NAME, ResourcesParams.File.DATA_KEY_WELCOME_FILE_NAME, newFilePath);
						// Reached only after the write, the close and the preference update all
						// complete without an exception, so the old image is kept if any of them
						// fails.
						saved = true;

						System.out.println("存储文件完成:图片名："+newFilePath);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						// Covers the path where write threw before the first close; closing a
						// FileOutputStream a second time has no effect.
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					//删除旧的文件
					if(saved&&oldFilePath!=null&&!oldFilePath.equals(newFilePath)){
						File oldImg=new File(oldFilePath);
						if(oldImg!=null&&oldImg.exists()){
							//图片删除；Android中依赖垃圾收集进行释放内存
							oldImg.delete();
							System.out.println("旧图片删除完成...");
						}
						
					}
					
					downloadImgHandler=null;
				}
			
	}
	};
	
}
