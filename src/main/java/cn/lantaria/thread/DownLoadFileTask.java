package cn.lantaria.thread;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件线程: reads the file at the URL and sends the handler one Message, obj the bytes,
 * arg1 0 and arg2 their length; obj is null when the download fails.
 */
public class DownLoadFileTask implements Runnable {

	private Handler handler;

	private String url;

	public DownLoadFileTask(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		Message message = new Message();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(1000 * 20);
			conn.setReadTimeout(1000 * 20);
			if (conn.getResponseCode() == 200) {
				InputStream input = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				while ((count = input.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				input.close();
				byte[] data = out.toByteArray();
				message.obj = data;
				message.arg1 = 0;
				message.arg2 = data.length;
			}
			conn.disconnect();
		} catch (Exception e) {
			System.out.println("DownLoadFileTask.run.exception:" + url);
			e.printStackTrace();
		}
		handler.sendMessage(message);
	}
}
