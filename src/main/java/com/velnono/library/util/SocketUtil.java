/*
 * Sends one string to a TCP server on a new thread, reads a single reply of up to 1024 bytes and
 * reports it through a SocketUtilHandler. Success sends what 1 with the trimmed reply text; any
 * connection or I/O error sends an empty message with what -1. The handler runs the callback on
 * its own Looper's thread, so a handler created on the main thread brings the result back there.
 */
package com.velnono.library.util;

import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.util.EncodingUtils;

public class SocketUtil {
	public static void sendMsg(final String ip,final int port, final String sendMsg,final SocketUtilHandler callBack){
		new Thread(new Runnable() {

			@Override
			public void run() {

				Socket socket = null;
				try {
					System.out.println("发送:" + sendMsg);
					
					Looper.prepare();
					
					socket = new Socket(ip, port);  
					
					OutputStream ops = socket.getOutputStream();
					// Encoded with the platform default charset, while the reply is decoded as
					// UTF-8.
					byte[] bytes = sendMsg.getBytes();
					ops.write(bytes);
					ops.flush();
					//接收服务器发来的数据 
					InputStream ips = socket.getInputStream();
					byte[] b2 = new byte[1024];
					// One read may return fewer bytes than the server sent, and anything past 1024
					// bytes is left unread; the unfilled zero bytes decode to NUL characters,
					// which trim() removes.
					ips.read(b2);
					String receiveMsg = (EncodingUtils.getString(b2,"utf-8")).toString().trim();
					// 关闭连接
					socket.close(); 
					System.out.println("receiveMsg");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = receiveMsg;
					callBack.sendMessage(msg);
					System.out.println("接收:" + receiveMsg);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					callBack.sendEmptyMessage(-1);
				} catch (IOException e) {
					e.printStackTrace();
					callBack.sendEmptyMessage(-1);
				} finally {
					// Closes the socket on the exception paths too; a second close on the success
					// path has no effect.
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
}
