/*
 * Sends single UDP datagrams, all from one socket bound to any free local port.
 */
package cn.lantaria.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP客户端
 */
public class UdpClientSocket {

	private DatagramSocket socket;

	public UdpClientSocket() throws SocketException {
		socket = new DatagramSocket();
	}

	/**
	 * 发送一个数据报
	 */
	public void send(String host, int port, byte[] data) throws IOException {
		// The host is resolved on every send. An unknown name throws UnknownHostException, which
		// is an IOException.
		DatagramPacket packet = new DatagramPacket(data, data.length,
				InetAddress.getByName(host), port);
		socket.send(packet);
	}
}
