/*
 * Holds shared constants with no behaviour: key strings such as token, code and msg, fixed text
 * values, and int codes for device types, view states and messages. It also holds month label
 * tables in English and Japanese. SMART is the only field read from a system property at class
 * load. Every other field is a compile-time constant that is copied into the classes using it, so
 * changing one means recompiling those classes. The four arrays are single shared instances, so a
 * caller that writes an element changes it for every other user.
 */
package com.tortera.smarthome.code;

/**
 * 其他代码
 * 
 */
public class OtherCode {

	/** 开关设备类型 */
	public final static String DEVICE_TYPE = "2";
	/** 灯光设备 */
	public final static String LIGHT_TYPE = "1";
	/** 服务器地址 */
	public final static String SMART = System.getProperty("smarthome.images", "http://iot-backend.example");
	/**  网络请求 */
	public final static String CLIENT = "client";
	/**
	 * Android through PLAN are literal values rather than key names, and their exact spelling and
	 * case is what callers compare or send, so editing one changes that text everywhere.
	 */
	public final static String Android = "Android";
	public final static String EDIT = "edit";
	public final static String ALL = "all";
	public final static String bug = "bug";
	public final static String SW = "sw";
	public final static String OPEN_NONE = "OPEN/NONE";
	public final static String DESIGN = "design";
	public final static String PLAN = "plan";
	/** 是否本地 */
	public final static String IS_LOCAL = "isLocal";
	/** 加密类型 */
	public final static String ENCRYPT_TYPE = "encryptType";
	/**
	 * REVISE holds the text revise, while I_REVISE further down is a separate int code, so the two
	 * cannot stand in for each other.
	 */
	public final static String REVISE = "revise";
	/** 所有插座 */
	public final static String AllSocket = "AllSocket";
	
	/**
	 * BIND_STATE, isBinded and IS_BINDING are three separate constants with different text and
	 * type, and none is derived from another.
	 */
	public final static String BIND_STATE = "bindState";
	
	/** 设备串号 */
	public final static String SERIAL_ID = "serialId";
	/** 产品ID */
	public final static String PRODUCT_ID = "productID";
	/** 设备型号 */
	public final static String DEVICE_MODEL = "deviceModel";
	/** 设备 */
	public final static String DEVICE = "device";
	/** 设备特性 */
	public final static String FEATURES = "features";
	/** 智能插排 */
	public final static String SMART_POWER_STRIP = "Smart Power Strip";

	/*** 网络请求 */
	/** 登陆 */
	public final static String LOGIN = "Login";
	/**
	 * NOT_SHOW and POWER_NOT_SHOW are independent literals that differ by a prefix.
	 */
	public static final String NOT_SHOW = "NotShow";
	/** 邮箱账户 */
	public final static String email = "email";
	/**
	 * Lower-case id and upper-case ID further down hold id and ID, so a case-sensitive lookup
	 * matches only the one spelled the same way.
	 */
	public final static String id = "id";
	/** 设备编号 */
	public final static String DEVICE_NUM = "deviceNum";
	/** 登录方式 */
	public final static String LOGIN_TYPE = "LoginType";
	/**
	 * ACCOUNT_NUMBER and FACEBOOK are ints, 1 and 2, unlike the string key LOGIN_TYPE above them.
	 */
	public final static int ACCOUNT_NUMBER = 1;
	public final static int FACEBOOK = 2;
	/** IP地址 */
	public final static String IP_ADDR = "ipAddr";
	/** 组编号 */
	public final static String GROUP_NUM = "groupNum";
	/** 设备mac地址 */
	public final static String DEVICE_MAC = "deviceMac";
	/** 设备列表 */
	public final static String DEVICE_LIST = "deviceList";
	/** mac地址 */
	public final static String MAC = "mac";
	/** 顺序 */
	public final static String SORT = "sort";
	/** 规则名称 */
	public final static String RULE_NAME = "ruleName";
	/** 密码 */
	public final static String pwd = "pwd";
	/** 旧密码 */
	public final static String OLD_PWD = "oldPwd";
	/** 新密码 */
	public final static String NEW_PWD = "newPwd";
	/** 令牌 */
	public final static String token = "token";
	/** 返回码 */
	public final static String code = "code";
	/** 返回信息 */
	public final static String msg = "msg";
	/** 是否第一次 */
	public final static String isFirst = "isFirst";
	/** 重新添加 */
	public final static String READDING = "ReAdding";
	/** WiFi组 */
	public final static String WifiGroup = "WifiGroup";
	/** 场景ID */
	public final static String SCENE_ID = "sceneId";
	/** 灯泡组ID */
	public final static String SUBSET_ID = "subsetId";
	/**
	 * URL here holds the key text url, while NetworkUtilsCode.URL is a different constant with the
	 * same simple name, so static imports of both make an unqualified URL ambiguous.
	 */
	public final static String URL = "url";
	/** 图片Path */
	public final static String PIC_PATH = "picPath";
	/** 证书类型 */
	public final static String CERT_TYPE = "certType";
	/** 当前WiFi */
	public final static String NOW_WIFI = "nowWifi";
	public final static int EIGHT = 8;
	/** 数据 */
	public static final String DATA = "data";
	/** 信息 */
	public static final String INFO = "info";
	/** 星期 */
	public static final String WEEK = "week";
	/******************网络编程相关参数******************/
	/** 连接超时 */
	public static final int TimeOut = 1500;
	/** 端口 */
	public static final String PORT = "8080";
	/** 程序名字 */
	public final static String APP_NAME = "powwow Smart Home";//应用包名com.tks.smarthome 
	/** 通信的端口 */
	public final static int HF_PORT = 48899;
	/** 灯带通信端口 */
	public final static int StripPort = 8899;
	/** 已绑定 */
	public final static int IS_BINDING = 0x01;
	public final static String DID = "did";
	public final static String DEVICES = "devices";
	/** 类型 */
	public final static String TYPE = "type";
	/***************** 下拉控件Spinner相关参数 ********************/
	/** 第一个位置 */
	public final static int POSITION_ONE = 1;
	/** 第二个位置 */
	public final static int POSITION_TWO = 2;
	/** 第三个位置 */
	public final static int POSITION_THREE = 3;
	/** 编码 */
	public static final String UTF_8 = "UTF-8";
	/** 场景间添加与修改指定 */
	public final static String LED_SCENE = "ledScene";
	public final static String ADD_SCENE = "addScene";
	/** 失败 */
	public static final String FAIL = "fail";
	/**
	 * LPB100 here is the model text without the HF- prefix, so it never equals
	 * ContentDeviceCode.LPB100, which holds HF-LPB100, and a comparison must use whichever matches
	 * the text at hand.
	 */
	public static final String LPB100 = "LPB100";
	public final static String LPT100 = "LPT100";
	/** 是否已绑定 */
	public final static String isBinded = "isBinded";
	public final static String APP = "app";
	/** 日语 */
	public final static String JA = "ja";

	/** 英文月份 */
	public final static String[] MONTH= {"Jan", "Feb", "Mar",
		"Apr","May","June",
		"July","Aug","Sep",
		"Oct","Nov","Dec"};
	/** 日本的月份 */
	public final static String[] J_MONTH= {"1月", "2月", "3月",
		"4月","5月","6月",
		"7月","8月","9月",
		"10月","11月","12月"};
	
	/** 对应月份天数 */
	public final static String[] MONTH_DATE = {"Jan 1-31","Feb 1-28" ,"Mar 1-31",
		"Apr 1-30","May 1-31","June 1-30",
		"July 1-31","Aug 1-31","Sep 1-30",
		"Oct 1-31","Nov 1-30","Dec 1-31"};
	/**
	 * JAN through DEC repeat the entries of MONTH_DATE one for one: index i of MONTH_DATE equals
	 * the constant for month i+1, for example index 1 and FEB are both Feb 1-28. February is fixed
	 * at 28 in both, and editing one copy without the other makes them disagree.
	 */
	public final static String JAN = "Jan 1-31";
	public final static String FEB = "Feb 1-28";
	public final static String MAR = "Mar 1-31";
	public final static String APR = "Apr 1-30";
	public final static String MAY = "May 1-31";
	public final static String JUNE = "June 1-30";
	public final static String JULY = "July 1-31";
	public final static String AUG = "Aug 1-31";
	public final static String SEP = "Sep 1-30";
	public final static String OCT = "Oct 1-31";
	public final static String NOV = "Nov 1-30";
	public final static String DEC = "Dec 1-31";
	/**日本的对应字符串 年 月 日分开*/
	final public static String S_MONTH = "月" ;
	/**
	 * S_MONTH and S_DAY hold the same suffix characters that appear inside J_MONTH and
	 * J_MONTH_DATE.
	 */
	final public static String S_DAY = "日";
	
	/** 国家代码 */
	public final static String COUNTRY_CODE = "countryCode";
	/** 状态 */
	public final static String STATE = "state";
	/**
	 * PRICE, POSITION and POSITION2 are string keys, unrelated to the int POSITION_ONE to
	 * POSITION_THREE values.
	 */
	public final static String PRICE = "price";
	public final static String POSITION = "position";
	public final static String POSITION2 = "position2";
	/** mac列表 */
	public final static String MAC_LIST = "macList";
	/** 日期 */
	public final static String DATE = "date";
	public final static String UNIT = "unit";
	/** 无电量 */
	public final static String NO_ENERGY_DATA = "No energy data";
	/** 版本 */
	public static final String VERSION = "version";
	/** 反馈 */
	public static final String COMMENT = "comment";
	/** 定时 */
	public static final String TIMER = "timer";
	/** 设备ID */
	public static final String ID = "ID";
	/** 任务ID */
	public static final String TASK_ID = "taskId";
	/** nest */
	public static final String STRUCTURE_ID = "structure_id";
	/** 名称 */
	public static final String name = "name";
	/** 图片ID */
	public static final String IMAGE_ID = "imageId";
	/** 选择ID */
	public static final String SELECT_ID = "selectId";
	/** 图片 */
	public static final String IMAGE_URL = "imageUrl";
	/** 时间 */
	public static final String TIME = "time";
	/** 调光灯 */
	public static final String PCT = "pct";
	/** 调光灯1*/
	public static final String PCT1 = "pct1";
	/** 调光灯2 */
	public static final String PCT2 = "pct2";
	/** 调光灯3 */
	public static final String PCT3 = "pct3";
	/** 调光灯4 */
	public static final String PCT4 = "pct4";
	
	/** 开关灯 */
	public static final String POWER = "power";
		/** 不显示 */
		public static final String POWER_NOT_SHOW = "PowerNotShow";
	/** 版本号 */
	public static final String VERSION_CODE = "4";
	/**	 序列号 */
	public static final String SERIAL_NUM = "serialNum";
	/** WiFi名称 */
	public static final String WIFI_NAME = "wifiName";
	/** WiFi密码 */
	public static final String WIFI_PSW = "wifiPsw";
	/** 任务ID */
	public static final String TASK_ID_ = "taskID";
	/** 时区ID */
	public static final String  timeZoneID= "timeZoneID";
	/** 时区 */
	public static final String  timeZone= "timeZone";
	/** 开始时间 */
	public static final String START_TIME = "startTime";
	/**
	 * STRUCTURE_NAME is camel case structureName, while STRUCTURE_ID above uses structure_id with
	 * an underscore, so each key works only with its exact spelling.
	 */
	public static final String STRUCTURE_NAME = "structureName";
	public static final String NEST_AWAY_ID = "nestAwayId";
	/** 结束时间 */
	public static final String END_TIME = "endTime";
	/** 时 */
	public static final String HOUR = "hour";
	/** 分 */
	public static final String MINUTE = "minute";
	/** 创建场景子结点ID */
	public static final String SUB_SCENE_ID = "subSceneId";
	/** 创建场景子结点IDS */
	public static final String SUB_SCENE_IDS = "subSceneIds";
	/**
	 * THREE to SEVEN each hold the number their name spells, just as EIGHT and NINE do elsewhere
	 * in the class.
	 */
	public static final int THREE = 3;
	public static final int FOUR = 4;
	public static final int FIVE = 5;
	public static final int SIX = 6;
	public static final int SEVEN = 7;
	/**
	 * SCENE_TYPE continues the string type codes LIGHT_TYPE 1 and DEVICE_TYPE 2 at the top. It is
	 * the text 3, not the int 3 held by THREE or STRIP_TYPE, so it cannot be compared to them
	 * directly.
	 */
	public final static String SCENE_TYPE = "3";

	/**
	 * J_JAN through J_DEC repeat the entries of J_MONTH_DATE, for example J_APR equals index 3,
	 * 4月1日~30日. They are declared out of month order, so use them by name, not by their position
	 * here.
	 */
	public final static String J_APR = "4月1日~30日";
	public final static String J_AUG = "8月1日~31日";
	/** 日志标识 */
	public final static String AAAAA = "aaaaa ";
	public final static String J_DEC = "12月1日~31日";
	public final static String J_FEB = "2月1日~28日";
	public final static String J_MAR = "3月1日~31日";
	public final static String J_MAY = "5月1日~31日";
	public final static String J_JAN = "1月1日~31日";
	public final static String J_JULY = "7月1日~31日";
	public final static String J_JUNE = "6月1日~30日";
	public final static String J_NOV = "11月1日~30日";
	public final static String J_OCT = "10月1日~31日";
	public final static String J_SEP = "9月1日~30日";
	
	/** 自定义 */
	public final static int CUSTOM = 10;
	/** 全关 */
	public final static int ALL_OFF =11;
	/** 睡眠 */
	public final static int GO_TO_SLEEP = 12;
	/** 看电影 */
	public final static int MOVIE_TIME = 13;
	/** 修改 */
	public static final int I_REVISE = 0x0111;
	/**
	 * MESSAGE1 to MESSAGE9 run from 0x0101 to 0x0109. MESSAGE10 is 0x0110 (272, not 0x010A or
	 * 266), and MESSAGE11 is 0x0112, which skips the 0x0111 held by I_REVISE. All twelve values,
	 * I_REVISE included, are distinct.
	 */
	public static final int MESSAGE1 = 0x0101;
	public static final int MESSAGE10 = 0x0110; 
	public static final int MESSAGE11 = 0x0112; 
	public static final int MESSAGE2 = 0x0102; 
	public static final int MESSAGE3 = 0x0103; 
	public static final int MESSAGE4 = 0x0104; 
	public static final int MESSAGE5 = 0x0105; 
	public static final int MESSAGE6 = 0x0106;
	public static final int MESSAGE7 = 0x0107;
	public static final int MESSAGE8 = 0x0108;
	public static final int MESSAGE9 = 0x0109;
	/**
	 * The I_ codes overlap: I_LIGHT_TYPE, I_PRESSED and I_DCVICE_TYPE are all 1, I_SINGLE_TYPE and
	 * I_WINDOW_FOCUSED are 2, and I_FOCUSED and I_STRIP_TYPE are 3. A value alone cannot tell
	 * which group it came from, and a switch can hold only one constant from each clashing set as
	 * a case label.
	 */
	public static final int I_LIGHT_TYPE = 0x001;
	public static final int I_PRESSED  = 0x001;
	public static final int I_SINGLE_TYPE = 0x002;
	public static final int I_DCVICE_TYPE = 0x001;
	public static final int I_WINDOW_FOCUSED = 0x002;
	public static final int I_FOCUSED = 0x003;
	public static final int I_SELECTED = 0x004;
	public static final int I_CHECKED = 0x005;
	/**
	 * SCENE_SETUP_TYPE 4, STRIP_TYPE 3 and SINGLE_TYPE 2 are plain ints. STRIP_TYPE and
	 * SINGLE_TYPE equal I_STRIP_TYPE and I_SINGLE_TYPE, while LIGHT_TYPE and DEVICE_TYPE at the
	 * top hold 1 and 2 as text.
	 */
	public final static int SCENE_SETUP_TYPE = 4;
	public final static int STRIP_TYPE = 3;
	public static final int I_STRIP_TYPE = 0x003;
	public final static int SINGLE_TYPE = 2;
	/**
	 * I_TITLE_TYPE is the only I_ code equal to 0, which is also the value an unset int field
	 * starts with.
	 */
	public static final int I_TITLE_TYPE = 0;
	public static final int NINE = 9;
	/** 日文月份日期 */
	public static final String[] J_MONTH_DATE = { "1月1日~31日",
			"2月1日~28日", "3月1日~31日", "4月1日~30日", "5月1日~31日", "6月1日~30日",
			"7月1日~31日", "8月1日~31日", "9月1日~30日", "10月1日~31日", "11月1日~30日",
			"12月1日~31日" };
	/** 数字后缀表示 */
	public static final String[] NUM_ABBR = { "st", "nd", "rd", "th" };
	/**
	 * OTHER_CODE is -100, the only negative int in the class, so it never equals any other int
	 * constant here.
	 */
	public final static int OTHER_CODE = -100;
	
	/** 邮箱格式正则 */
	public final static String EmailCheckCode = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
	/**
	 * With ONE to EIGHTEEN here plus THREE to NINE above, each value from 1 to 18 has exactly one
	 * number-named constant. CUSTOM, ALL_OFF, GO_TO_SLEEP and MOVIE_TIME share 10 to 13 with TEN
	 * to THIRTEEN, so those pairs compare equal.
	 */
	public final static int ONE = 1;
	public final static int TWO = 2;
	public final static int EIGHTEEN = 18;
	public final static int FIFTEEN = 15;
	public final static int SIXTEEN = 16;
	public final static int SEVENTEEN = 17;
	public final static int FOURTEEN = 14;
	public static final int TWELVE = 12;
	public final static int THIRTEEN = 13;
	public final static int ELEVEN = 11;
	public final static int TEN = 10;
}
