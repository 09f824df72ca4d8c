/*
 * Posts a form encoded as GBK and returns the reply body as a string. It returns null when the
 * status is not 200 or when anything throws. Each call builds its own client and shuts it down in
 * finally, so no connection outlives the call.
 */
package cn.lantaria.net;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * http工具类
 */
public class HttpUtil {

	/**
	 * 以GBK编码提交表单
	 * @param url
	 * @param params
	 * @return 返回的内容,失败时为null
	 */
	public static String postToGBK(String url, List<NameValuePair> params) {
		HttpClient httpClient = new DefaultHttpClient();
		// Both limits are 10000 ms: one for connecting, one for waiting between reads of the
		// reply.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "GBK"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The whole body is read here, before finally shuts the connection manager down,
				// so the returned string is complete.
				return EntityUtils.toString(httpResponse.getEntity(), "GBK");
			}
		} catch (Exception e) {
			System.out.println("HttpUtil.postToGBK:提交失败。");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
