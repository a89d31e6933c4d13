/*
 * Holds the string and port constants used to talk to a Wi-Fi module: hex fragments labelled as
 * packet head, middle and tail, AT command texts, GPIO switch lines, and the module's host and
 * port. The three host fields read a system property once, when the class loads, and fall back to
 * a default, so they stay fixed for the life of the JVM. Every other field is a compile-time
 * constant.
 */
package com.tortera.smarthome.code;

/** 内部设备代码 如单色 多色等 内部使用 AT指令 */
public class ContentDeviceCode {

	/** 包头 */
	public final static String STRIP_TITLE = "2a24418800004c524e470000000000000000";
	/** 包中 */
	public final static String STRIP_TITLE2 = "00000000414725380000";
	/** 包头 */
	public final static String STRIP_TITLE3 = "28060001";
	/** 包尾 */
	public final static String STRIP_END = "0023";
	
	
	/** HF-LPB100 WIFI设备 */
	public final static String LPB100 = "HF-LPB100";
	/** HF-LPB130 WIFI设备 */
	public final static String LPB130 = "HF-LPB130";
	/** GPIO 指令 */
	public final static String GPIO = "GPIO";
	/** 输出 0 */
	public final static String OUT0 = "OUT 0";
	/** 输出 1 */
	public final static String OUT1 = "OUT 1";
	/** 开灯 */
	public final static String SINGLE_OPEN = GPIO+" 18 "+OUT1;
	/** 关灯 */
	public final static String SINGLE_CLOSE = GPIO+" 18 "+OUT0;
	
	/** 异步搜索  Smart Link*/
	public final static String procedure1 = "HF-A11ASSISTHREAD";
	public final static String procedure2 = "+ok";
	public final static String procedure3 = "AT+WSCAN\n";
	/**
	 * procedure4 and procedure5 end in = with no newline, unlike procedure3, procedure6 and
	 * procedure7, so a caller has to append a value and a line end before sending them.
	 */
	public final static String procedure4 = "AT+WSSSID=";
	public final static String procedure5 = "AT+WSKEY=";
	public final static String procedure6 = "AT+WMODE=STA\n";
	public final static String procedure7 = "AT+Z\n";
	public final static String  procedure8 ="end";
	/** 绑定 服务器*/
	public final static String procedure9 = "AT+SOCKB=TCP,8899,iot-backend.example\n";
	/** 获取MAC地址 */
	public final static String procedure10 = "AT+SHOWADDR\n";
	/** 获取版本信息 */
	public final static String procedure11 = "AT+APPVER\n";
	/** 设备IP (smarthome.device.ap) */
	public final static String procedure_host = System.getProperty("smarthome.device.ap", "10.10.100.254");
	/** 广播地址 (smarthome.device.broadcast) */
	public final static String broadcast_host = System.getProperty("smarthome.device.broadcast", "255.255.255.255");
	/** 固定TCP设备地址 (smarthome.device.tcp) */
	public final static String tcp_host = System.getProperty("smarthome.device.tcp", "203.0.113.10");
	/** 设备端口 */
	public final static int procedure_port = 48899;
}
