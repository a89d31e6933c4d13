package com.tortera.smarthome.code;

/** 接口代码 */
public class NetworkUtilsCode {

	/**
	 * Every endpoint below is BASE_URL plus a path. BASE_URL is read from the system property
	 * smarthome.server (default below) when this class is loaded, so the endpoints are not
	 * compile-time constants and a change of host needs no recompile. OtherCode.SMART names the
	 * image host over plain http and is read from its own property, smarthome.images, so it does
	 * not follow a change made here. Paths are sent exactly as spelled, including case, for
	 * example getProductDetial, getPoweInfo and AddWifiDevice. Renaming a constant is harmless,
	 * but editing its string changes the route requested.
	 */
	public final static String BASE_URL = System.getProperty("smarthome.server", "https://iot-backend.example");

	/** 获取产品列表 */
	public final static String GET_PRODUCTS = BASE_URL
			+ "/product/getProducts";
	/** 获取产品型号详情 */
	public final static String GET_PRODUCT_DETIAL = BASE_URL
			+ "/product/getProductDetial";
	/** 注册 */
	public final static String REGISTER = BASE_URL
			+ "/user/register";
	/** 发送注册验证码 */
	public final static String SEND_REGISTER_CODE = BASE_URL
			+ "/user/sendRegisterCode";
	/** 登陆 */
	public final static String LOGIN = BASE_URL
			+ "/user/login";
	/** 判断当前邮箱是否可以被注册 */
	public final static String VALIDATE_EMAIL = BASE_URL
			+ "/user/canUseTheEmail";
	/** 重置密码 */
	public final static String RESET_PWD = BASE_URL
			+ "/user/resetPwdBySelf";
	/** 忘记密码 */
	public final static String FORGETPWD = BASE_URL
			+ "/user/forgetPwd";
	/** 获取图片列表 */
	public final static String GET_IMAGE_LIST = BASE_URL
			+ "/subset/getImageList";
	/** 获取灯泡组 （App 显示的）*/ 
	public final static String GET_SUBSET_LIST = BASE_URL
			+ "/subset/getSubsetList";
	/** 查询当前设备状态 */
	public final static String GET_DEVICE_STATE = BASE_URL
			+ "/subset/getDeviceState";
	/**  绑定多个Wi-Fi设备 */
	public final static String BIND_WIFI_DEVICE = BASE_URL
			+ "/subset/bindWifiDevice";
	/** 查询影音组列表 */
	public final static String GET_WIFI_GROUP_LIST = BASE_URL
			+ "/subset/getWifiGroupList";
	/** 添加影音组 */
	public final static String ADD_GROUP = BASE_URL
			+ "/subset/addGroup";
	/** 校验序列号 */
	public final static String CHECK_SERIAL_NUMBER = BASE_URL
			+ "/user/checkSerialNumber";
	/** 校验设备软件版本 */
	public final static String CHECK_DEVICE_SOFTVER = BASE_URL
			+ "/user/checkDeviceSoftVer";
	/** 绑定序列号 */
	public final static String BIND_SERIAL_NUMBER = BASE_URL
			+ "/user/bindSerialNumber";
	/** 绑定新设备 */
	public final static String BIND_NEW_DEVICE = BASE_URL
			+ "/user/bindNewDevice";
	/** 修改时区 */
	public final static String MODIFY_TIME_ZONE = BASE_URL
			+ "/user/modifyTimeZone";
	/** 删除影音组 */
	public final static String DEL_GROUP = BASE_URL
			+ "/subset/delGroup";

	/** 删除影音组灯泡 */
	public final static String DEL_GROUP_SUBSET = BASE_URL
			+ "/subset/delGroupSubset";
	/** 修改影音组名字 */
	public final static String MODIFY_GROUP_NAME = BASE_URL
			+ "/subset/modifyGroupName";
	/** WiFi设备控制 */
	public final static String WIFI_CTR = BASE_URL
			+ "/subset/wifiCtr";
	/** 解绑设备 */
	public final static String UNBIND_DEVICE = BASE_URL +"/user/unbindDevice";
	/** 修改设备位置信息 */
	public final static String MODIFY_DEVICE_INFO = BASE_URL +"/user/modifyDevicePositionInfo";
	
	/** 获取时区 */
	public final static String GET_TIME_ZONE = BASE_URL +"/user/getTimeZone";
	/** 获取时区列表*/
	public final static String GET_TIME_ZONE_LIST = BASE_URL +"/user/getTimeZoneList";
	/** 设置设备定时任务 */
	public final static String SET_DEVICE_TIME_TASK = BASE_URL +"/user/setDeviceTimeTask";
	/** 设置灯光场景与组 */
	public final static String SET_LED_SCENE = BASE_URL +"/subset/setLedScene";
	/** 查询场景与灯泡组 */
	public final static String GET_LED_SCENE = BASE_URL +"/subset/getLedScene";
	/** 单个WiFi设备控制 */
	public final static String WIFI_CTR_SINGLE = BASE_URL +"/subset/wifiCtrSingle";
	/** 判断序列号 */
	public final static String JUDGESERIAL_NUM = BASE_URL + "/user/judgeserialNum";
	/** 取消地球一小时 */
	public final static String CANCEL_EARTH_HOUR= BASE_URL +"/earth/cancelEarthHour";
	/** 设置灯带名字 */
	public final static String SET_STRIP_NAME =BASE_URL + "/user/setStripName";
	/** 获取设备电价 */
	public final static String GET_DEVICE_KWH_PRICE = BASE_URL + "/user/getDeviceKwhPrice";
	/** 填写电费 */
	public final static String SET_DEVICE_KWH_PRICE = BASE_URL + "/user/setDeviceKwhPrice";
	/** 上传图像 */
	public final static String UPLOAD_PIC = BASE_URL + "/user/uploadPic";
	/** 创建场景 */
	public final static String CREATE_SCENE = BASE_URL + "/ledScene/createScene";
	/** 场景对比 */
	public final static String COMPARE_SCENE = BASE_URL + "/ledScene/compareScene";
	/** 场景触发 */
	public final static String TRIGGER_SCENE = BASE_URL + "/ledScene/triggerScene";
	/** 获得场景列表 */
	public final static String GET_SCENE_LIST = BASE_URL + "/ledScene/getSceneList";
	/** 删除场景 */
	public final static String DELETE_SCENE = BASE_URL + "/ledScene/deleteScene";
	/** 影音组或灯泡列表 */
	public final static String GET_SCENE_SUBSET_LIST = BASE_URL + "/ledScene/getSceneSubsetList";
	/** 设置或修改场景任务 */
	public final static String SET_OR_UPDATE_SCENE_TASK = BASE_URL + "/ledScene/setOrUpdateSceneTask";
	/** 查看场景任务 */
	public final static String GET_SCENE_TASK_LIST = BASE_URL + "/ledScene/getSceneTaskList";
	/** 删除场景任务 */
	public final static String DELETE_SCENE_TASK = BASE_URL + "/ledScene/deleteSceneTask";
	/** 测试场景 预览*/
	public final static String PREVIEW = BASE_URL + "/ledScene/preview";
	/** 新增或修改反馈 */
	public final static String ADD_OR_UPDATE_FEEDBACK = BASE_URL + "/feedback/addOrUpdateFeedback";
	/** 查询反馈问题 */
	public final static String GET_FEEDBACK = BASE_URL + "/feedback/getFeedback";
	/** 切换插座开关 */
	public final static String SWITCH_SOCKET = BASE_URL + "/user/switchSocket";
	/** 获取所有插座 */
	public final static String GET_ALL_SOCKET = BASE_URL + "/user/getAllSocket";
	/** 更新设备固件 */
	public final static String UPDATE_DEVICE_FIRMWARE = BASE_URL + "/user/updateDeviceFirmware";
	/** 根据Mac更新设备固件 */
	public final static String UPDATE_DEVICE_FIRMWARE_BY_MAC = BASE_URL + "/user/updateDeviceFirmwareByMac";

	/* WIFI Plug */
	/** 获取Plug主页 */
	public final static String GET_WIFI_LIST = BASE_URL + "/plug/getWifiList";
	/** 删除Plug */
	public final static String DEL_PLUG = BASE_URL + "/plug/delPlug";
	/** 添加WiFi插座 */
	public final static String ADD_WIFI_PLUG = BASE_URL + "/plug/addWifiPlug";
	/** 插座控制 */
	public final static String PLUG_WIFI_CTR = BASE_URL + "/plug/wifiCtr";
	/** 获取定时任务 */
	public final static String GET_WIFI_TASK_LIST = BASE_URL + "/plug/getWifiTaskList";
	/** 创建或者修改定时任务 */
	public final static String SET_OR_UPDATE_WIFI_TASK = BASE_URL + "/plug/setOrUpdateWifiTask";
	/** 删除定时任务 */
	public final static String DELETE_WIFI_TASK = BASE_URL + "/plug/deleteWifiTask";
	/** 获取功耗信息 */ 
	public final static String GET_POWE_INFO = BASE_URL + "/power/getPoweInfo";
	
	/** WIFI插座修改 */
	public final static String UPDATE_PLUG = BASE_URL + "/plug/updatePlug";
	/** 添加WiFi设备 */
	public final static String ADD_WIFI_DEVICE = BASE_URL + "/subset/AddWifiDevice";
	/** 删除WiFi设备 */
	public final static String DEL_WIFI_DEVICE = BASE_URL + "/subset/delWifiDevice";
	/** 获得云端绑定 */
	public final static String GET_CLOUD_TASK = BASE_URL + "/user/getCloudTask";
	/** 设置或修改云端绑定 */
	public final static String SET_OR_UPDATE_CLOUD_TASK = BASE_URL + "/user/setOrUpdateCloudTask";
	/** 删除云端绑定 */
	public final static String DELETE_CLOUD_TASK = BASE_URL + "/user/deleteCloudTask";
	/** 获取离家模式 */
	public final static String GET_AWAY_MODE = BASE_URL + "/awayMode/getAwayMode";
	/** 设置离家模式 */
	public final static String SET_AWAY_MODE = BASE_URL + "/awayMode/setAwayMode";
	/** 获得NEST列表 */
	public final static String GET_NEST_AWAY = BASE_URL + "/nestCtr/getNestAway";
	/**	新增或修改 */
	public final static String ADD_OR_UPDATE_NEST_AWAY = BASE_URL + "/nestCtr/addOrupdateNestAway";
	/** 删除 */
	public final static String DELETE_NEST_AWAY = BASE_URL + "/nestCtr/deleteNestAway";
	/** 获得NEST 结构或者设备*/
	public final static String GET_STRUCTURE_AND_DEVICE = BASE_URL + "/nestCtr/getStructureAndDevice";
	/** 新增或修改地球一小时 */
	public final static String ADD_OR_UPDATE_EARTH = BASE_URL + "/earth/addOrUpdateEarth";
	/** 取消NEST授权 */
	public final static String CANCEL_AUTHORIZE = BASE_URL + "/nestCtr/cancelAuthorize";
	/** 获取地球一小时列表 */
	public final static String GET_EARTH_LIST = BASE_URL + "/earth/getEarthList";
	/** 获得地球一小时 */
	public final static String GET_EARTH_HOUR = BASE_URL + "/earth/getEarthHour";
	
	/** Bug 报告 */
	public final static String BUG_REPORT = BASE_URL + "/report/bugReport";
	
	/** Facebook 相关 */
	public final static String FACEBOOK_LOGIN = BASE_URL + "/facebook/login";
	/**
	 * Facebook paths share the /facebook prefix. FACEBOOK_BINDACCOUNT (/facebook/bindAccount) and
	 * BIND_FACEBOOK (/facebook/bindFacebook) are two different routes, not aliases, so pick the
	 * one whose path the request needs.
	 */
	public final static String FACEBOOK_BINDACCOUNT = BASE_URL + "/facebook/bindAccount";
	public final static String FACEBOOK_ADDEMAIL = BASE_URL + "/facebook/addEmail";
	public final static String FACEBOOK_UNBIND = BASE_URL + "/facebook/unBind";
	public final static String FACEBOOK_GET_USER_BIND_STATE = BASE_URL + "/facebook/getUserBindState";
    public final static String BIND_FACEBOOK = BASE_URL + "/facebook/bindFacebook";
	
	/**
	 * Unlike every other URL here, this is an address of its own, not built from BASE_URL, so a
	 * change of host leaves it untouched. It shares its name with OtherCode.URL, which is only the
	 * string "url", so static imports of both clash.
	 */
	public final static String URL= "http://www.baidu.com";
}
