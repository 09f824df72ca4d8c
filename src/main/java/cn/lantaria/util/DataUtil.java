/*
 * Holds shared static state and two network helpers. sendMsgToServer encodes an XML string with
 * writeUTF and sends it over one lazily created UdpClientSocket to port 7171 on the host taken
 * from ResourcesParams.Net.IP. parseXML loads XML from a URL and joins the trimmed text of the
 * root's img and content children with "##", for example "a.jpg##hello". Both helpers print errors
 * instead of throwing them.
 */
package cn.lantaria.util;

import cn.lantaria.params.ResourcesParams;
import cn.lantaria.vo.SalesPromotion;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 工具类
 *
 */
public class DataUtil {
	/**
	 * 销售信息存储
	 */
	public static List<SalesPromotion> salesList_Static = null;
	
	/**
	 * 格式化时间
	 */
	public static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 当前信息的类型
	 */
	public static int what_marker_info = 0;
	/**
	 * 当前信息ID或者名称
	 */
	public static String InfoIdOrName = "";
	
	public static UdpClientSocket client = null;
	/**
	 * @Description 发送信息到服务器
	 * @param xml
	 */
	public static void sendMsgToServer(String xml)
	{
		try
		{
			//socket端口7171, 服务器地址与ResourcesParams.Net.IP相同
			String address = new URL(ResourcesParams.Net.IP).getHost();
			int port = 7171;
			// The static client is created on the first call and reused on every later one.
			if(client==null){
				client=new UdpClientSocket();
			}
			
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			// writeUTF adds a two-byte length prefix, so an encoded string over 65535 bytes throws
			// and is caught below.
			dos.writeUTF(xml);
			dos.close();
			byte[] buffer=baos.toByteArray();
			client.send(address, port, buffer);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 解析XML
	 * @param url
	 */
	public static String parseXML(URL url){
		SAXBuilder sax = new SAXBuilder();
		// 不加载外部实体
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		String msg = null;
		try {
			Document doc = sax.build(url);
			Element root = doc.getRootElement();
			Element img = root.getChild("img");
			Element content = root.getChild("content");
			msg = img.getTextTrim()+"##"+content.getTextTrim();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (JDOMException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}finally{
			// Returning from finally discards any exception, including a NullPointerException when
			// img or content is missing, so callers get null.
			return msg;
		}
	}
}
