/*
 * Sends form-encoded POST requests through HttpURLConnection with 20-second connect and read
 * timeouts, and returns the whole body decoded as UTF-8. Both execute overloads build the same
 * key=value&... body and pass the connection to readResponse. readResponse returns the bytes only
 * for status 200, and otherwise throws an IOException whose message is the status code. The
 * two-argument overload is synchronized on the class, so its calls run one at a time; the
 * four-argument overload takes no lock.
 */
package cn.lantaria.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 用于HttpURLConnectionj进行连接的实现类
 */
public class URLConnectionExecute {
	/**
	 * 1000 * 20 = 20000 ms.
	 */
	private static final int CONNTETION_TIMEOUT = 1000*20;//连接超时时间(毫秒)

	private static final int READ_TIMEOUT = 1000*20;//定义读取时间
	
	public static int getReadTimeout() {
		return READ_TIMEOUT;
	}

	//禁止实例化
	private URLConnectionExecute() {
		
	}
	/**
	 * 同步执行对制定地址操作	  
	 * @param url
	 * @param allParams
	 * @return
	 * @throws IOException
	 */
	synchronized public static String execute(String url,Map<String,String> allParams) throws IOException {
		URL u = new URL(url);// URL地址
		HttpURLConnection conn = (HttpURLConnection) u
				.openConnection();// 获得HTTP连接对象
		conn.setConnectTimeout(CONNTETION_TIMEOUT);//连接超时多少毫秒
		conn.setReadTimeout(READ_TIMEOUT);// 设置读超时
		conn.setRequestMethod("POST");
		
		// Must be set before getOutputStream can be used to send the request body.
		conn.setDoOutput(true);// 将其设置为true,即为URLConnection object准备好通过URLConnection的object getOutputStream() 发送数据
		System.out.println("======================================");
		System.out.println("地址：" + url);
		//判断有没有POST参数，有则写入到请求数据流中
		if (allParams != null&&allParams.size()>0) {
			System.out.println("http请求参数：");
			Iterator<Entry<String, String>> iter = allParams.entrySet().iterator();
			OutputStream out = conn.getOutputStream();// 获取服务器流
			StringBuffer sb = new StringBuffer();
			int i = 0;
			while (iter.hasNext()) {
				Entry<String, String> param = iter.next();
				// i counts the pairs already written, so "&" goes only between them: {a=1, b=x y}
				// becomes a=1&b=x+y, in the map's iteration order.
				if (i != 0) {
					sb.append("&");
				}
				// Only the value is URL-encoded; the key is appended as given, and a null value
				// makes URLEncoder.encode throw.
				sb.append(param.getKey() + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
				System.out.println(param.getKey()+"-->"+param.getValue());
				i++;
			}

			out.write(sb.toString().getBytes());// 给服务器发送数据

			out.flush();// 释放
			out.close();// 关闭
		}
		// Throws for any status other than 200, so the caller gets either the full body or an
		// exception.
		ByteArrayOutputStream data = readResponse(conn);

		// 将其显示给用户
		String result= data.toString("UTF-8");
		
			System.out.println("数据长度："+data.size());
			System.out.println("数据："+result);
			System.out.println("======================================");

			return result;
	}

	/**
	 * 读取响应: 状态200时返回读到的全部数据,否则抛出IOException(状态码)
	 */
	private static ByteArrayOutputStream readResponse(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();//读到的数据,长度不限

		// getResponseCode sends the request if needed and keeps the status, so the later calls
		// here return the same code.
		System.out.println("http.state:" + conn.getResponseCode());

		if (conn.getResponseCode() == 200) {// 请求成功
			InputStream input = conn.getInputStream();// 读数据
			try {
				while (true) {
					// Reads one byte per call until -1 marks the end of the stream; the buffer
					// grows with no size limit.
					int value = input.read();
					if (value == -1) {
						break;
					}
					data.write(value);
				}
			} finally {
				// Closes the stream even when a read throws partway through the body.
				input.close();// 关闭流
			}
		} else {
			// Example: a 404 reply throws IOException("404").
			throw new IOException(String.valueOf(conn.getResponseCode()));
		}
		return data;
	}

	/**
	 * 执行对指定地址的POST请求
	 * 
	 * @param url
	 *            操作的URL地址
	 * @param context
	 *            上下文(暂未使用)
	 * @param allParams
	 *            请求URL的参数值
	 * @param isCookie
	 *            是否导入cookie(还没实现次功能)
	 * @throws IOException
	 */
	public static String execute(String url, Context context, Map<String, String> allParams,
			boolean isCookie) throws IOException {
		// Builds and sends the request the same way as the synchronized overload, but without
		// holding the class lock, so calls to this overload can overlap.
		URL u = new URL(url);// URL地址
		HttpURLConnection conn = (HttpURLConnection) u
				.openConnection();// 获得HTTP连接对象
		conn.setConnectTimeout(CONNTETION_TIMEOUT);//连接超时
		conn.setReadTimeout(READ_TIMEOUT);// 设置读超时
		conn.setRequestMethod("POST");
		
		conn.setDoOutput(true);// 将其设置为true,即为URLConnection object准备好通过URLConnection的object getOutputStream() 发送数据
		System.out.println("======================================");
		System.out.println("地址：" + url);
		//判断有没有POST参数，有则写入到请求数据流中
		if (allParams != null&&allParams.size()>0) {
			System.out.println("http请求参数：");
			Set<Entry<String, String>> allParamsValues = allParams.entrySet();
			Iterator<Entry<String, String>> iter = allParamsValues.iterator();
			OutputStream out = conn.getOutputStream();// 获取服务器流
			StringBuffer sb = new StringBuffer();
			int i = 0;
			while (iter.hasNext()) {
				Entry<String, String> param = iter.next();
				if (i != 0) {
					sb.append("&");
				}
				sb.append(param.getKey() + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
				System.out.println(param.getKey()+"-->"+param.getValue());
				i++;
			}

			out.write(sb.toString().getBytes());// 给服务器发送数据

			out.flush();// 释放
			out.close();// 关闭
		}
		ByteArrayOutputStream data = readResponse(conn);

		// 将其显示给用户
		String result= data.toString("UTF-8");
		
			System.out.println("数据："+result);
			System.out.println("======================================");

			return result;

	}

}
