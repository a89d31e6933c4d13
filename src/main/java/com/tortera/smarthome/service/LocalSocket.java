/*
 * Bundles a Socket with an output stream and an input stream so callers can keep them together.
 * Each starts null and is filled only through its setter. Nothing here opens, connects or closes
 * them, and nothing ties the stored streams to the stored socket.
 */
package com.tortera.smarthome.service;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * socket连接
 */
public class LocalSocket {
	private Socket socket = null;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	public Socket getSocket() {
		return socket;
	}
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	public OutputStream getOutputStream() {
		return outputStream;
	}
	public void setOs(OutputStream os) {
		this.outputStream = os;
	}
	public InputStream getInputStream() {
		return inputStream;
	}
	public void setIs(InputStream is) {
		this.inputStream = is;
	}
	@Override
	public String toString() {
		return "LocalSocketModel{" +
				"socket=" + socket +
				", os=" + outputStream +
				", is=" + inputStream +
				'}';
	}
}
