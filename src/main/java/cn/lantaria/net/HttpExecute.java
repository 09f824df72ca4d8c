/*
 * Sends an HTTP POST with the map's entries as a UTF-8 form body, and returns the response text
 * trimmed, or null on a non-200 status or any exception. The caller picks either the shared static
 * client or a fresh client that is shut down in the finally block. The shared client has its
 * 10-second timeouts reset on each call, and its successful calls update lastQueryTime.
 */
package cn.lantaria.net;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * http请求执行类
 */
public class HttpExecute {
	/**
	 * Used by every call made with isNewHttpClient false; its connection is freed after a non-200
	 * response by consuming the entity.
	 */
	private static final HttpClient HTTPCLIENT = new DefaultHttpClient();//http客户端对象
	
	/**
	 * Milliseconds since the epoch of the last shared-client call that got status 200; it stays 0
	 * until the first such call.
	 */
	public static long lastQueryTime = 0;//用于记录上次查询数据的时间
	/**
	 * 执行http参数操作
	 * @param url
	 * @param allParams　参数集合map形似：{id,'222'}
	 * @param encoding 编码方式
	 * @param isNewHttpClient 是否新建一个HttpClient(为true，为在新的线程中使用)
	 * @return
	 */
	public static String execute(String url, Map<String, String> allParams,
			String encoding, boolean isNewHttpClient) {
		HttpPost httpPost = new HttpPost(url);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String result = null; // 存放返回数据
		// A null or empty map leaves params empty, and the POST is then sent without an entity.
		if (allParams != null) {
			Set<String> allParamNames = allParams.keySet();// 取得所有参数名称

			// 迭代所有的参数名称,并集合它们每个的参数值
			Iterator<String> iter = allParamNames.iterator();
			System.out.println("参数：");
			while (iter.hasNext()) {// 遍历所有数据
				String key = iter.next();// 取出当前参数名称
				BasicNameValuePair param = new BasicNameValuePair(key, allParams
						.get(key));
				params.add(param);// 添加当前参数到集合中
				System.out.println(key + "," + allParams.get(key));
			}
		}

		HttpClient httpClient = null;
		try {
			HttpResponse httpResponse = null;
			if (params != null && params.size() > 0) {
				// The request body is always encoded as UTF-8; the encoding argument affects only
				// how the response is decoded.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}

			if (isNewHttpClient) {//新的HttpClient
			
				httpClient = new DefaultHttpClient();//新建HttpClient
				
				// 10000 ms limits both connecting and each wait for data.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);//设置连接超时时间为10秒

				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000); //设置数据传输响应超时时间10秒
				
				httpResponse = httpClient.execute(httpPost);
			} else {
				HttpConnectionParams.setConnectionTimeout(HTTPCLIENT.getParams(), 10000);//设置连接超时时间为10秒

				HttpConnectionParams.setSoTimeout(HTTPCLIENT.getParams(), 10000); //设置数据传输响应超时时间10秒
				
				httpResponse = HTTPCLIENT.execute(httpPost);
			}

			// 判断是否正常响应
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			System.out.println("http.state:" + stateCode);// 获取服务的响应状态
			if (stateCode == HttpStatus.SC_OK) {// 数据访问成功，
				/*
				 * HttpEntity是一个响应内容的封装类型，
				 * 包含了内容本身，内容类型以及内容的编码等等，
				 * 并且针对于输入输出流的处理，
				 * 为了效率问题，消费者必须始终处理内容流的低层细节，
				 * 它提供了一些静态函数来处理从HttpClient获得的Http响应
				 * 以更方便的消费HttpEntity
				 */
				// 读取服务器返回过来的json字符串数据
				try {
					// Only shared-client calls that got status 200 advance lastQueryTime.
					if (!isNewHttpClient) {// 在新线程中就不记录两次查询时间
						System.out.println("上次请求时间:"+new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(lastQueryTime)));
						
						System.out.println("当前请求时间:"+new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(System.currentTimeMillis())));
						lastQueryTime = System.currentTimeMillis();
					}
					
					// With a null encoding, EntityUtils uses the charset from the response's
					// Content-Type, and ISO-8859-1 when none is given.
					if (encoding != null) {
						result = EntityUtils.toString(httpResponse.getEntity(),
								encoding);
					} else {// 如果不设置字符编码，则使用默认编码
						result = EntityUtils.toString(httpResponse
								.getEntity());
					}
				} catch (Exception e) {
					System.out.println("HttpExecute.post:数据处理异常。");
					e.printStackTrace();
					return null;
				}
			} else {
				EntityUtils.consume(httpResponse.getEntity());// 释放连接,否则共用的HTTPCLIENT不能再用
				return null;
			}
		} catch (Exception e) {
			// Any failure while building the entity, connecting or executing ends here, whatever
			// its cause, and the method returns null.
			System.out.println("HttpExecute.post:网络连接超时。");
			e.printStackTrace();
			return null;
		} finally {//取得连接管理器,新建的HttpClient用完即关闭
			if (HTTPCLIENT != null) {
				HTTPCLIENT.getConnectionManager();
			}
			
			// Non-null only when a per-call client was created; shutting it down releases its
			// connections.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		System.out.println("HttpExecute.execute.result:" + result);
		// A null result passes through unchanged; otherwise surrounding whitespace, such as a
		// trailing newline, is removed.
		return result == null ? result :result.trim();
	}
	

}
