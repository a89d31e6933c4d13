/*
 * Runs a multi-page wizard that adds a smart device, picking its pages from the intent extras
 * "position2" (category 1, 2 or 3) and "position", and drives the device over the network behind
 * those pages. In most flows it talks to the device by UDP: udpStep records which reply the shared
 * receiver expects, and stepHandler steps through AT+WSCAN, AT+WSSSID, AT+WSKEY, AT+WMODE,
 * AT+APPVER, AT+SOCKB and AT+Z before polling the server with getDeviceState until the device
 * shows up and the matching add request runs. Category 1 position 0 instead runs a smart-link
 * broadcast, reads the strip's address over TCP, sends it UDP commands and binds it by serial
 * number. Server results come back through HttpUtils callbacks that post to stepHandler, change
 * page or open follow-up activities, and many failures first send a bug report and then open
 * AddLightFailActivity. A Wi-Fi broadcast receiver keeps currentSsid up to date, and the UDP path
 * only starts on a network whose SSID begins with the powwow prefix.
 */
package com.tortera.smarthome.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import com.alibaba.fastjson.JSONObject;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.tortera.smarthome.R;
import com.tortera.smarthome.adapter.AddFragmentPagerAdapter;
import com.tortera.smarthome.code.ContentDeviceCode;
import com.tortera.smarthome.code.NetworkUtilsCode;
import com.tortera.smarthome.code.OtherCode;
import com.tortera.smarthome.listener.PermissionHandler;
import com.tortera.smarthome.util.CommonUtils;
import com.tortera.smarthome.util.DialogUtil;
import com.tortera.smarthome.util.HttpUtils;
import com.tortera.smarthome.util.LogUtil;
import com.tortera.smarthome.util.PrefsHelper;
import com.tortera.smarthome.util.TimeoutTimer;
import com.tortera.smarthome.util.UdpClient;
import com.tortera.smarthome.code.WifiTypeCode;
import com.tortera.smarthome.fragment.adddevice.FiveMiniPlugFragment;
import com.tortera.smarthome.fragment.adddevice.FiveSurgePlugFragment;
import com.tortera.smarthome.fragment.adddevice.FourMiniPlugFragment;
import com.tortera.smarthome.fragment.adddevice.FourSurgePlugFragment;
import com.tortera.smarthome.fragment.adddevice.LEDOneFragment;
import com.tortera.smarthome.fragment.adddevice.OneAddNewSmartFragment;
import com.tortera.smarthome.fragment.adddevice.OneMiniPlugFragment;
import com.tortera.smarthome.fragment.adddevice.OneSurgePlugFragment;
import com.tortera.smarthome.fragment.adddevice.SixSurgePlugFragment;
import com.tortera.smarthome.fragment.adddevice.StepListener;
import com.tortera.smarthome.fragment.adddevice.ThreeMiniPlugFragment;
import com.tortera.smarthome.fragment.adddevice.ThreeSurgePlugFragment;
import com.tortera.smarthome.fragment.adddevice.TwoMiniPlugFragment;
import com.tortera.smarthome.fragment.adddevice.TwoSurgePlugFragment;
import com.tortera.smarthome.view.CustomViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener only for the title bar's back arrow, handled in onClick.
 */
public class DeviceAddPointingActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Budget of server polls for one device: startWifiScan resets it to 15 and message 7
	 * decrements it before each poll, so at most 14 getDeviceState calls, about 2 s apart, run
	 * before errorUpdate gives up.
	 */
	private static int stateRetryCount = 15;
	/**
	 * progressDialog is the shared busy dialog: closeDialogView sets it to null and
	 * isProgressDialogShowing only tests for null. keyDialog is the separate busy dialog shown
	 * while smart link runs.
	 */
	private AlertDialog progressDialog, keyDialog, lookingDevicesDialog;
	private TextView titleView;
	/**
	 * currentIndex is the last page asked for through goToPage; getMiniWifiName and getMiniWifiPsw
	 * read it to tell whether the network came from the scan list (3) or the typed page (2).
	 * specialIndex is the gate page index, reset per flow in initFragment.
	 */
	private int currentIndex, specialIndex = 3;
	private Activity activity;
	private CustomViewPager pager;
	private List<Fragment> fragments;
	private AddFragmentPagerAdapter pagerAdapter;
	private ThreeSurgePlugFragment threeSurgeFragment;
	private FiveSurgePlugFragment fiveSurgeFragment;
	private ThreeMiniPlugFragment threeMiniFragment;
	private FourMiniPlugFragment fourMiniFragment;
	private FiveMiniPlugFragment fiveMiniFragment;
	private TwoMiniPlugFragment twoMiniFragment;
	/**
	 * isConfiguring stays false until checkMiniDeviceWifi starts a scan, and UDP replies are
	 * dropped until then; running is cleared in onDestroy so stepHandler ignores any message that
	 * arrives late.
	 */
	private boolean isConfiguring, running = true;
	/**
	 * All of these texts are loaded in initData; powwowPrefix is the SSID prefix that
	 * isPowwowNetwork matches against.
	 */
	private String failedText, errorText, successText, stepText, turnOnWifiText, timeOutText, powwowPrefix, smartPowerStripName, enterIdText, okReply = "+ok", selectWifiText;

	private String checkWifiText;
	/**
	 * Serial number of a power strip, taken from ThreeSurgePlugFragment when its page opens or
	 * from goToStepWithInfo, and sent in checkSerialNumber and bindNewDevice.
	 */
	private String serialNum;
	/**
	 * Scan entry whose name matches the SSID typed on page 2; it supplies the cert and encrypt
	 * types for AT+WSKEY.
	 */
	private WifiTypeCode selectedWifi;
	/**
	 * SSID sent in AT+WSSSID; errorUpdate compares it with currentSsid to decide whether to scan
	 * the local network.
	 */
	String selectedSsid = "";
	/**
	 * deviceMac comes from the second comma field of the device's UDP reply or from the smart-link
	 * result, and keys the state poll and the add requests.
	 */
	private String deviceMac = "", lookingDevicesText, okText, failureText;
	/**
	 * Which reply the UDP receiver in startWifiScan is waiting for. Its values match the
	 * stepHandler message numbers, so most receiver cases just post udpStep to move on; -100
	 * matches no case, so later replies are ignored.
	 */
	private int udpStep;
	private final boolean enabled = true;
	private String connectServerFailText, successfulText, pswLeast8Text;
	/**
	 * Each sendUdp sets timeoutTimer to status 1 and restarts it for 10 s, and code that accepts a
	 * reply sets status 2; stripTimeoutTimer does the same for sendStripUdp.
	 */
	private TimeoutTimer timeoutTimer, stripTimeoutTimer;
	private UdpClient udpSender, stripUdpClient;
	/**
	 * Last index a fragment passed to goToStep; after a successful bind, bindNewDevice returns to
	 * this page.
	 */
	private int lastIndex;
	/**
	 * A final field with a constant initializer, which is what lets it serve as a case label in
	 * onActivityResult.
	 */
	private final int configRequestCode = 257;
	/**
	 * Read from the "position" and "position2" extras in onCreate; a missing extra gives -1, which
	 * matches no branch in initFragment and leaves the pager with no pages.
	 */
	private int position = 0, category = 0;

	/**
	 * How long dialogLookingDevices keeps the busy dialog open before closing it.
	 */
	private int lookingDevicesDelayMs = 5000;

	/**
	 * State of the strip UDP receiver: 13 means waiting for the first reply to the greeting, 14
	 * means that reply was taken.
	 */
	private int stripState;

	private String userToken;

	/**
	 * Set by WifiStateReceiver with surrounding quotes removed; it stays null until the first
	 * broadcast, so isPowwowNetwork is false until then.
	 */
	String currentSsid;

	private WifiStateReceiver wifiReceiver;
	/**
	 * errorMessage and appVersion go into the bug report built by errorUpdate; appVersion is the
	 * raw reply to AT+APPVER.
	 */
	private String errorMessage = "", appVersion = "", userEmail = "";

	private String extraInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		running = true;
		Intent intent = getIntent();
		// "position" chooses the variant inside a category and "position2" chooses the category;
		// every branch below keys off these two ints.
		position = intent.getIntExtra("position", -1);
		category = intent.getIntExtra("position2", -1);
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "position: " + position);
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "position2: " + category);

		// Only category 3 carries a device name, image and group number; they must be read before
		// initData, because initFragment hands them to OneAddNewSmartFragment and addWifiDevice
		// later sends groupNum.
		if (category == 3) {
			deviceName = intent.getStringExtra("name");
			imageUrl = intent.getStringExtra("imageUrl");
			groupNum = intent.getIntExtra("groupNum", -1);
		}
		activity = this;
		// initView must run first: initData gives the pager its adapter and calls goToPage, and
		// both need the pager from initView.
		initView();
		initData();
		// Registered after initData, because the receiver reads fragments that initFragment
		// creates.
		registerNetworkConnectChangeReceiver();
		userEmail = PrefsHelper.getInstance(activity).getString("email");
	}

	protected int getLayoutId() {
		return R.layout.activity_device_add_pointing;
	}

	protected void initView() {
		findViewById(R.id.iv_change_left).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_change_title);
		titleView.setTypeface(APP.getLightTypeface(activity));
		pager = (CustomViewPager) findViewById(R.id.cviewpager);
		// Each page change sets the title to "Step n" and decides whether a forward swipe is
		// allowed; on pages at or past specialIndex - 1 forward swipes are blocked, so moving on
		// has to go through onRight or a fragment's goToStep.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Page 1 holds the help fragment, so its spinner is hidden every time the user
				// arrives there.
				if (page == 1) {
					if (twoMiniFragment != null)
						twoMiniFragment.showProgress(activity, false);
				}

				setTitle(stepText + " " + (page + 1));
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "arg0: " + page);
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "speIndex: " + specialIndex);

				if (category == 1) {
					if (position == 0) {
						// Surge flow: arriving on the serial page (2 with specialIndex 3) reads
						// the typed serial and blocks the swipe, so onRight must check it first.
						if (page == specialIndex - 1) {
							serialNum = threeSurgeFragment.getIdCode();
							pager.setRightScanScroll(false);
						} else if (page < specialIndex - 1) {
							pager.setRightScanScroll(true);
						}
					} else if (position == 1 || position == 2) {
						LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "currentItem: " + currentPage);
						if (currentPage < page) {

						}
						if (page >= specialIndex - 1) {
							pager.setRightScanScroll(false);
							if (currentPage < page && page == 2) {
								;
							}
						} else {
							pager.setRightScanScroll(true);
						}
					}
				} else if (category == 2) {
					// Swiping forward onto page 2 starts the device Wi-Fi check right away; going
					// back onto it does not, because currentPage still holds the previous page
					// here.
					if (page >= specialIndex - 1) {
						pager.setRightScanScroll(false);
						if (currentPage < page) {
							if (page == 2)
								checkMiniDeviceWifi(2);

						}
					} else {
						pager.setRightScanScroll(true);
					}
				} else if (category == 3) {
					// Category 3 shows the device name on its first page in place of "Step 1".
					if (page == 0)
						setTitle(deviceName);
					if (page >= specialIndex - 1) {
						pager.setRightScanScroll(false);
						if (currentPage < page) {
							if (page == 2)
								checkMiniDeviceWifi(3);
						}
					} else {
						pager.setRightScanScroll(true);
					}
				}

				// Updated last, so the comparisons above still see the page being left.
				currentPage = page;
			}

			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A right swipe on the gate page runs the step check instead of changing page: the surge
		// flow checks the serial, the others rerun checkMiniDeviceWifi, whose number argument is
		// only logged.
		pager.setChangeViewCallbackListener(new CustomViewPager.ChangeViewCallback() {

			@Override
			public void onRight() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "onRight() ");

				if (category == 1) {
					if (position == 0) {
						if (currentPage == specialIndex - 1)
							judgeserialNum();
					} else if (position == 1 || position == 2) {
						if (currentPage == specialIndex - 1)
							checkMiniDeviceWifi(4);
					}
				} else if (category == 2) {
					if (currentPage == specialIndex - 1) {
						checkMiniDeviceWifi(5);
					}
				} else if (category == 3) {
					if (currentPage == specialIndex - 1) {
						checkMiniDeviceWifi(6);
					}
				}

			}

			@Override
			public void onLeft() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "onLeft() ");

			}
		});
	}

	protected void initData() {
		// The session token goes into every server request this activity makes.
		userToken = APP.getUserToken(activity);
		// Registers this activity with APP, which exitAddDeviceActivity later uses to close the
		// add-device screens together.
		APP.addActivity(this);
		APP.addActivityOfAddDevice(this);
		lookingDevicesText = activity.getResources().getString(R.string.LookingDevices);
		smartPowerStripName = activity.getResources().getString(R.string.SmartPowerStrip);
		enterIdText = getResources().getString(R.string.EnterIDNumber);
		okText = getResources().getString(R.string.OK);
		serialNotFoundText = activity.getResources().getString(R.string.SerialNumberNotFound);
		timeOutText = activity.getResources().getString(R.string.TimeOut);
		stepText = activity.getResources().getString(R.string.Step);
		failedText = getResources().getString(R.string.Failed);
		errorText = getResources().getString(R.string.Error);
		successText = getResources().getString(R.string.Success);

		powwowPrefix = getResources().getString(R.string.powwow);

		checkWifiText = getResources().getString(R.string.CheckWifi);
		selectWifiText = getResources().getString(R.string.SelectWifi);
		successfulText = getResources().getString(R.string.Successful);
		failureText = getResources().getString(R.string.Failure);
		connectServerFailText = getResources().getString(R.string.ConnectSeverFail);
		turnOnWifiText = getResources().getString(R.string.TrunOnWifi);
		pswLeast8Text = getResources().getString(R.string.PswLeast8);

		// The fragment list must be filled before the adapter is built from it.
		fragments = new ArrayList<>();
		initFragment();
		pagerAdapter = new AddFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);

		goToPage(0);

		// Creates udpSender, which sendUdp, getAllLocalDevice's callers and onDestroy all assume
		// is present.
		initUdp();

	}

	private String deviceName, imageUrl;
	private int groupNum;

	private void initFragment() {
		// Fragments report a requested step through this listener; each flow decides here whether
		// the index just changes page or starts a network action.
		fragmentListener = new StepListener() {

			@Override
			public void goToStep(int index) {
				lastIndex = index;
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "index: " + index);
				if (category == 1) {
					if (position == 0) {
						// Surge flow: index 3 first blocks the swipe and then, since it was just
						// blocked, runs the serial check; index 5 starts smart link with the page
						// 5 values; index 6 ends the wizard.
						if (index == specialIndex) {// serial number
							pager.setRightScanScroll(false);
						}
						if (index == specialIndex && !pager.getRightScanScroll()) {// serial
																					// number
							judgeserialNum();
						} else if (index == 5) {// ssid and pw
							sendSSID();
						} else if (index == 6) {
							exitConfig();
						} else
							goToPage(index);
					} else if (position == 1 || position == 2) {
						if (index == specialIndex) {
							pager.setRightScanScroll(false);
						} else {
							pager.setRightScanScroll(true);
						}

						// Mini flows: 33 jumps to the scan list (page 3); 2 starts the Wi-Fi
						// check; 3 or 4 means a network was chosen, so message 11 repeats the
						// handshake and the SSID is then sent without a new scan.
						if (index == 33) {
							goToPage(3);
						} else if (index == 3 || index == 4) {
							stepHandler.sendEmptyMessage(11);
						} else if (index == 2) {// scan wifi
													// list.
							checkMiniDeviceWifi(7);
						} else if (index == specialIndex - 1 && !pager.getRightScanScroll()) {
							goToPage(index);
						} else {
							goToPage(index);
						}
					}
				} else if (category == 2) {
					if (position == 0) {
						if (index == specialIndex - 1) {
							pager.setRightScanScroll(false);
						} else {
							pager.setRightScanScroll(true);
						}

						if (index == 33) {
							goToPage(3);
						} else if (index == 3 || index == 4) {
							stepHandler.sendEmptyMessage(11);
						} else if (index == 2) {// scan wifi
													// list.
							checkMiniDeviceWifi(8);
						} else if (index == specialIndex - 1 && !pager.getRightScanScroll()) {
							goToPage(index);
						} else {
							goToPage(index);
						}
					} else if (position == 1) {

					}
				} else if (category == 3) {
					if (index == specialIndex - 1) {
						pager.setRightScanScroll(false);
					} else {
						pager.setRightScanScroll(true);
					}

					if (index == 33) {
						goToPage(3);
					} else if (index == 3 || index == 4) {
						stepHandler.sendEmptyMessage(11);
					} else if (index == 2) {// scan wifi list.
						checkMiniDeviceWifi(9);
					} else if (index == specialIndex - 1 && !pager.getRightScanScroll()) {
						goToPage(index);
					} else {
						goToPage(index);
					}
				}

			}

			@Override
			public void goToStepWithInfo(int index, String info) {
				// Only info sent for the serial page is kept; other indexes are ignored.
				if (specialIndex == index)// serial number
					serialNum = info;

			}
		};

		setTitle(stepText + " 1");

		// Surge flow has six pages with the gate at 3. Mini flows all use the same last four
		// pages: TwoMini (1, help), FourMini (2, typed network and spinner), ThreeMini (3, scan
		// list), FiveMini (4, final progress), with the gate at 2. FiveMiniPlugFragment never gets
		// the listener.
		if (category == 1) {
			if (position == 0) {
				specialIndex = 3;
				OneSurgePlugFragment fragment1 = new OneSurgePlugFragment();
				fragment1.initListener(fragmentListener);
				TwoSurgePlugFragment fragment2 = new TwoSurgePlugFragment();
				fragment2.initListener(fragmentListener);
				threeSurgeFragment = new ThreeSurgePlugFragment();
				threeSurgeFragment.initListener(fragmentListener);
				FourSurgePlugFragment fragment4 = new FourSurgePlugFragment();
				fragment4.initListener(fragmentListener);
				fragments.add(fragment1);
				fragments.add(fragment2);
				fragments.add(threeSurgeFragment);
				fragments.add(fragment4);
				fiveSurgeFragment = new FiveSurgePlugFragment();
				fiveSurgeFragment.initListener(fragmentListener);
				fragments.add(fiveSurgeFragment);
				SixSurgePlugFragment fragment6 = new SixSurgePlugFragment();
				fragment6.initListener(fragmentListener);
				fragments.add(fragment6);
			} else if (position == 1) {
				specialIndex = 2;
				OneMiniPlugFragment fragment1 = new OneMiniPlugFragment();
				fragment1.initListener(fragmentListener);
				fragment1.setPlugType(position);
				fragments.add(fragment1);
				twoMiniFragment = new TwoMiniPlugFragment();
				// Positions 1 and 2 build the same pages and only tell the first and help
				// fragments which plug type they show.
				twoMiniFragment.setStep(2);
				twoMiniFragment.initListener(fragmentListener);
				twoMiniFragment.setHelpPosition(position);
				fragments.add(twoMiniFragment);
				fourMiniFragment = new FourMiniPlugFragment();
				fourMiniFragment.initListener(fragmentListener);
				fragments.add(fourMiniFragment);
				threeMiniFragment = new ThreeMiniPlugFragment();
				threeMiniFragment.initListener(fragmentListener);
				threeMiniFragment.setOnRefreshListener(onRefreshListener);
				fragments.add(threeMiniFragment);
				fiveMiniFragment = new FiveMiniPlugFragment();
				fragments.add(fiveMiniFragment);
			} else if (position == 2) {
				specialIndex = 2;
				OneMiniPlugFragment fragment1 = new OneMiniPlugFragment();
				fragment1.initListener(fragmentListener);
				fragment1.setPlugType(position);
				fragments.add(fragment1);
				twoMiniFragment = new TwoMiniPlugFragment();
				twoMiniFragment.setStep(2);
				twoMiniFragment.initListener(fragmentListener);
				twoMiniFragment.setHelpPosition(position);
				fragments.add(twoMiniFragment);
				fourMiniFragment = new FourMiniPlugFragment();
				fourMiniFragment.initListener(fragmentListener);
				fragments.add(fourMiniFragment);
				threeMiniFragment = new ThreeMiniPlugFragment();
				threeMiniFragment.initListener(fragmentListener);
				threeMiniFragment.setOnRefreshListener(onRefreshListener);
				fragments.add(threeMiniFragment);
				fiveMiniFragment = new FiveMiniPlugFragment();
				fragments.add(fiveMiniFragment);
			}
		} else if (category == 2) {
			specialIndex = 2;
			LEDOneFragment fragment1 = new LEDOneFragment();
			fragment1.initListener(fragmentListener);
			fragments.add(fragment1);
			twoMiniFragment = new TwoMiniPlugFragment();
			// Categories 2 and 3 number the help page as step 1, against step 2 in the plug flows.
			twoMiniFragment.setStep(1);
			twoMiniFragment.initListener(fragmentListener);
			fragments.add(twoMiniFragment);
			fourMiniFragment = new FourMiniPlugFragment();
			fourMiniFragment.initListener(fragmentListener);
			fragments.add(fourMiniFragment);
			threeMiniFragment = new ThreeMiniPlugFragment();
			threeMiniFragment.initListener(fragmentListener);
			threeMiniFragment.setOnRefreshListener(onRefreshListener);
			fragments.add(threeMiniFragment);
			fiveMiniFragment = new FiveMiniPlugFragment();
			fragments.add(fiveMiniFragment);
		} else if (category == 3) {
			setTitle(deviceName);
			specialIndex = 2;
			OneAddNewSmartFragment fragment1 = new OneAddNewSmartFragment();
			fragment1.initListener(fragmentListener);
			fragment1.setDeviceInfo(deviceName, imageUrl);
			fragments.add(fragment1);
			twoMiniFragment = new TwoMiniPlugFragment();
			twoMiniFragment.setStep(1);
			twoMiniFragment.initListener(fragmentListener);
			fragments.add(twoMiniFragment);
			fourMiniFragment = new FourMiniPlugFragment();
			fourMiniFragment.initListener(fragmentListener);
			fragments.add(fourMiniFragment);
			threeMiniFragment = new ThreeMiniPlugFragment();
			threeMiniFragment.initListener(fragmentListener);
			threeMiniFragment.setOnRefreshListener(onRefreshListener);
			fragments.add(threeMiniFragment);
			fiveMiniFragment = new FiveMiniPlugFragment();
			fragments.add(fiveMiniFragment);
		}

	}

	/**
	 * Calls that pass a String pick this private overload over Activity.setTitle(CharSequence), so
	 * the custom title view changes, not the window title; it posts to the UI thread so network
	 * callbacks can call it.
	 */
	private void setTitle(final String title) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				titleView.setText("" + title);
			}
		});
	}

	private void initUdp() {
		udpSender = new UdpClient();
	}

	private ThreeMiniPlugFragment.RefreshCallback pendingRefreshHandle;

	/**
	 * Reports a successful refresh to the scan list's pending callback, if one was stored by
	 * onRefreshListener.
	 */
	private synchronized void setRefreshResult() {
		if (pendingRefreshHandle != null)
			pendingRefreshHandle.onResult(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private boolean isPowwowNetwork() {
		return currentSsid != null && currentSsid.startsWith(powwowPrefix);
	}

	/**
	 * An empty serial only shows a prompt; otherwise the server check and the busy dialog start
	 * together, and the check's callback closes the dialog.
	 */
	private void judgeserialNum() {
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "judgeserialNum()");
		if (serialNum == null || serialNum.length() == 0) {
			dialog();
		} else {
			checkSerialNumber();
			dialogView();
		}
	}

	private boolean waitingWifiScan;

	/**
	 * On a powwow network with Wi-Fi active it moves to page 2, starts its spinner, enables UDP
	 * handling and scans. On a powwow network without Wi-Fi it asks the user to turn Wi-Fi on.
	 * Otherwise the help page shows its spinner, and once WifiStateReceiver sees a Wi-Fi
	 * connection it posts message 16, which calls this again.
	 */
	public synchronized void checkMiniDeviceWifi(int source) {
		waitingWifiScan = false;
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "checkMiniDeviceWifi()" + source);
		if (isPowwowNetwork()) {
			if (!isWifiConnected()) {
				singOutDialog();
			} else {
				twoMiniFragment.showProgress(activity, false);
				goToPage(2);
				fourMiniFragment.startProgress();
				isConfiguring = true;
				startWifiScan(false);
			}
		} else {
			twoMiniFragment.showProgress(activity, true);
		}
	}

	private boolean isWifiConnected() {
		// Compares the type reported by CommonUtils with TYPE_WIFI, so a mobile-data connection
		// counts as not connected.
		return CommonUtils.getNetworkType(activity) == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Joins the scan path only on a powwow network; otherwise it just keeps the page 2 spinner
	 * running.
	 */
	public void contentMiniDevice() {
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "contentMiniDevice()");
		if (isPowwowNetwork()) {
			fourMiniFragment.stopProgress();
			fourMiniFragment.setProgressVisibility(View.GONE);
			dialogView();

			startWifiScan(false);
		} else {
			fourMiniFragment.startProgress();
		}

	}

	/**
	 * Fills the scan list with what was collected, reports success to any pending refresh, hides
	 * the page 2 spinner when at least one network came in, and opens the list page when no name
	 * was typed. The start flag is only logged.
	 */
	private void updateThreeFragment(boolean start) {
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "updateThreeFragment() " + start);
		threeMiniFragment.clearAll();
		threeMiniFragment.addWifiList(wifiList);
		threeMiniFragment.flushListView();
		if (pendingRefreshHandle != null)
			pendingRefreshHandle.onResult(true);
		if (wifiList.size() != 0)
			goneFourMiniView();
		String wifiName = fourMiniFragment.getWifiName();
		if (wifiName == null || wifiName.length() == 0)
			goToPage(3);
	}

	private List<WifiTypeCode> wifiList = new ArrayList<>();

	/**
	 * The timeout listener is built on the first call only and reused; each call clears the list,
	 * resets the poll budget and sends the greeting with udpStep 1, so the first reply is read as
	 * the device's MAC.
	 */
	private void startWifiScan(final boolean start) {
		waitingWifiScan = true;
		if (timeoutTimer == null) {
			timeoutTimer = new TimeoutTimer();
			timeoutTimer.setOnTimeOutListener(new TimeoutTimer.OnTimeOutListener() {

				@Override
				public void onTimeOut() {
					// On a timeout during the scan (udpStep 3) the networks gathered so far are
					// still shown, and a pending refresh is told it failed.
					closeDialogView();

					if (udpStep == 3) {
						updateThreeFragment(start);
					}
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "OtherCode.setOnTimeOutListener: ");
					if (pendingRefreshHandle != null)
						pendingRefreshHandle.onResult(false);
				}
			});
		}
		stateRetryCount = 15;
		wifiList.clear();
		udpStep = 1;
		sendUdp("HF-A11ASSISTHREAD");
		udpSender.startReceiving(OtherCode.HF_PORT, new UdpClient.OnReceiveListener() {

			@Override
			public void onReceive(byte[] data, int len, String senderIp) {
				String str = new String(data);
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "onReceive(final String str: " + str + " , " + len);
				// Replies before checkMiniDeviceWifi sets isConfiguring are dropped, and udpStep
				// values with no case here are ignored.
				if (isConfiguring)
					switch (udpStep) {
					// First reply to the greeting: with comma fields, "x,m,y" makes deviceMac "m".
					// The device is acknowledged and message 2 sends AT+WSCAN 100 ms later. A
					// reply with one field throws, is caught, and only closes the dialog.
					case 1:
						timeoutTimer.setStatus(2);
						try {
							if (str != null) {
								// second field of the reply is the device MAC
								String[] data2 = str.split(",");
								deviceMac = data2[1];

								LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "deviceMac: " + deviceMac);

								sendUdp("+ok");
								udpStep = 2;
								stepHandler.sendEmptyMessageDelayed(udpStep, 100);
							} else
								closeDialogView();
						} catch (Exception e) {
							closeDialogView();
						}
						break;
					// One scan line per reply. A line "n,a,b,C/E,d" adds an entry named n with
					// cert C and encrypt E; lines whose fourth field is "OPEN/NONE" or whose name
					// is empty are skipped. Once at least one entry exists, a reply with "+ok", a
					// malformed line or an empty reply ends the scan.
					case 3:
						if (str != null && str.length() > 0) {
							if (str.contains("+ok") && wifiList.size() > 0) {
								LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "OtherCode:1 ");
								closeDialogView();
								timeoutTimer.setStatus(2);
								updateThreeFragment(start);
								break;
							} else {
								try {
									String[] receiveStr = str.trim().split(",");
									String[] wifiSecStr = receiveStr[3].split("/");
									if (receiveStr[0] != null && receiveStr[0].length() > 0 && !"OPEN/NONE".equals(receiveStr[3]))
										wifiList.add(new WifiTypeCode(receiveStr[0], receiveStr[1],
												receiveStr[2], wifiSecStr[0], wifiSecStr[1],
												receiveStr[4]));
								} catch (Exception ex) {
									LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "OtherCode:2 ");
									if (wifiList.size() > 0){
										updateThreeFragment(start);
										closeDialogView();
										timeoutTimer.setStatus(2);
										break;
									}

								}
							}
						} else {
							LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "OtherCode:3 ");
							if (wifiList.size() > 0){
								updateThreeFragment(start);
								closeDialogView();
								timeoutTimer.setStatus(2);
								break;
							}

						}
						LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "OtherCode.isEffective: " + timeoutTimer.getStatus());
						LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "OtherCode.isDelayStop: " + timeoutTimer.isFinished());
						break;
					// Any reply in these states only moves the chain on by posting the same number
					// to stepHandler; the reply's content is not checked.
					case 4:
						stepHandler.sendEmptyMessage(udpStep);
						break;
					case 5:
						stepHandler.sendEmptyMessage(udpStep);
						break;
					case 12:
						// reply to the app version query
						appVersion = str;
						stepHandler.sendEmptyMessage(udpStep);
						break;
					case 17:
						stepHandler.sendEmptyMessage(udpStep);
						break;
					case 6:
						stepHandler.sendEmptyMessage(udpStep);
						break;
					// Same handshake as case 1, used after the user chose a network: udpStep -100
					// silences the receiver and message 3 sends the SSID directly, so no new scan
					// runs.
					case 11:
						timeoutTimer.setStatus(2);

						try {
							if (str != null) {
								// second field of the reply is the device MAC
								String[] data2 = str.split(",");
								deviceMac = data2[1];

								LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "deviceMac: " + deviceMac);

								sendUdp("+ok");
								udpStep = -100;
								stepHandler.sendEmptyMessageDelayed(3, 100);
							} else
								closeDialogView();
						} catch (Exception e) {
							closeDialogView();
						}
						break;
					default:
						break;
					}

			}
		});
	}

	/**
	 * Hides the page 2 spinner once the scan list has entries.
	 */
	private void goneFourMiniView() {
		fourMiniFragment.stopProgress();
		fourMiniFragment.setProgressVisibility(View.GONE);

	}

	private void sendUdp(String s) {
		// the key command carries the Wi-Fi password, which is kept out of the log
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "sendUdp: " + (s.startsWith("AT+WSKEY=") ? "AT+WSKEY=***" : s));
		// Every command resets the 10 s timeout, so the time limit applies to each reply and not
		// to the whole chain.
		timeoutTimer.setStatus(1);
		timeoutTimer.startTimer(10 * 1000);
		udpSender.send(ContentDeviceCode.procedure_host, ContentDeviceCode.procedure_port, s);
	}

	private void dialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.showSimpleDialog(activity, enterIdText, okText);
			}
		});
	}

	private void checkSerialNumber() {

		// Codes 200 and 104 both move past the serial page; 106 shows the not-found dialog only if
		// the activity still exists; any other code or a parse failure shows a toast.
		okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder().add("token", userToken).add("serialNum", serialNum);
		HttpUtils.request(activity, NetworkUtilsCode.CHECK_SERIAL_NUMBER, params, new Callback() {

			@Override
			public void onFailure(Call call, IOException oException) {
				closeDialogView();
				CommonUtils.showShortToast(activity, failedText);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				closeDialogView();

				if (response == null || response.body() == null) {
					CommonUtils.showShortToast(activity, errorText);
					return;
				}
				String s = response.body().string();
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg", s + "");
				if (s == null) {
					CommonUtils.showShortToast(activity, errorText);
					return;
				}
				try {
					int code = JSONObject.parseObject(s).getIntValue("code");
					if (code == 200 || code == 104) {
						goToPage(specialIndex);
					} else if (code == 106) {
						if (activity != null && !activity.isDestroyed()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogUtil.showSimpleDialog(activity, serialNotFoundText, okText);
								}
							});
						}
					} else if (code == 104) {
						CommonUtils.showShortToast(activity, errorText);
					} else {
						CommonUtils.showShortToast(activity, errorText);
					}
				} catch (Exception e) {
					CommonUtils.showShortToast(activity, errorText);
				}
			}
		});
	}

	/**
	 * currentIndex is written on the UI thread just before the page changes, so the page listener
	 * and later steps read the new value.
	 */
	private void goToPage(final int currentIndex2) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "setCurrentItem: " + currentIndex2);
				currentIndex = currentIndex2;
				pager.setCurrentItem(currentIndex2);
			}
		});
	}

	/**
	 * Stops both spinners, shows the final page and picks its icon: category 1 except position 2
	 * gets the plug icon, categories 2 and 3 the light icon.
	 */
	private void enterFiveMiniFragment() {
		fourMiniFragment.stopProgress();
		fourMiniFragment.setProgressVisibility(View.GONE);

		threeMiniFragment.stopProgress();
		threeMiniFragment.setProgressVisibility(View.GONE);

		goToPage(4);
		if (category == 1) {
			if (position != 2)
				fiveMiniFragment.setIconResource(R.drawable.black_plug2);
		} else if (category == 2 || category == 3) {
			fiveMiniFragment.setIconResource(R.drawable.light);
		}
	}

	/**
	 * Shows the busy dialog and closes it after lookingDevicesDelayMs, whether or not anything was
	 * found.
	 */
	private void dialogLookingDevices() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "dialogLookingDevices()");
				dialogView();
			}
		});

		this.stepHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "closeDialogLookingDevices()");
				closeDialogView();
			}
		}, lookingDevicesDelayMs);
	}

	private void closeDialogLookingDevices() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (lookingDevicesDialog != null && lookingDevicesDialog.isShowing()) {
					lookingDevicesDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The activity is built on the main thread, so this handler runs there. Trace of the mini
	 * path: 2 sends AT+WSCAN; a chosen network leads to 11, then 3 (SSID, udpStep 4), 4 (key, 5),
	 * 5 (WMODE, 17), 17 (APPVER, 12), 12 (SOCKB, 6), 6 (AT+Z), then 7 polls the server until 8
	 * adds the device.
	 */
	Handler stepHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "isRunning: " + running + " msg.what = " + msg.what);
			// Once onDestroy clears running, every message is dropped, including delayed polls
			// still queued.
			if (running) {
				switch (msg.what) {
				case 1:
					sendUdp("+ok");
					udpStep = 2;
					break;
				case 2:
					udpStep = 3;
					sendUdp("AT+WSCAN\n");
					break;
				case 3:
					udpStep = 4;
					getMiniWifiName();
					break;
				case 4:
					udpStep = 5;
					getMiniWifiPsw();
					break;
				case 5:
					udpStep = 17;
					sendUdp("AT+WMODE=STA\n");
					break;
				case 17:
					udpStep = 12;
					sendUdp("AT+APPVER\n");// send check appversion
					break;
				case 12:
					udpStep = 6;
					sendUdp("AT+SOCKB=TCP,8899,devicecloud.example\n");
					break;
				// After AT+Z the final page is shown with both swipe directions locked, and the
				// first server poll starts 2 s later.
				case 6:
					udpStep = 7;
					sendUdp("AT+Z\n");
					stepHandler.sendEmptyMessageDelayed(udpStep, 2000 * 1);
					enterFiveMiniFragment();
					closeDialogView();
					pager.setRightScanScroll(false);
					pager.setLeftScanScroll(false);
					fiveMiniFragment.startProgress();

					break;
				// Poll budget: while the predecremented count stays above zero another poll runs;
				// at zero the last server code goes into the bug report.
				case 7:
					if (--stateRetryCount > 0) {
						getDeviceState();
					} else {
						errorMessage = "getDeviceState error " + lastDeviceStateCode;
						errorUpdate();
					}
					break;
				// The server reported the device, so the add request for the current category
				// runs.
				case 8:
					fiveMiniFragment.overProgress();
					addDevice();
					break;

				case 9:
					closeDialogView();
					break;
				case 11:
					dialogView();
					udpStep = 11;
					sendUdp("HF-A11ASSISTHREAD");
					break;

				// Strip path end: binds with the address read by getProtectorMac, or deviceMac if
				// that failed.
				case 10:
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "linkMac: " + linkMac);
					bindNewDevice(linkMac);

					break;
				case 13:
					initStripUDP();
					break;
				// Strip loop: 14 sends AT+SOCKB, 15 follows 100 ms later; the first two arrivals
				// at 15 resend the greeting, whose reply leads back to 14, and the third sends
				// AT+Z, stops the strip timer and binds. So AT+SOCKB goes out three times.
				case 14:
					sendStripUdp(linkIp, "AT+SOCKB=TCP,8899,devicecloud.example\n");
					stepHandler.sendEmptyMessageDelayed(15, 100);
					break;
				case 15:
					retryAttempts++;
					if (retryAttempts >= 3) {
						sendStripUdp(linkIp, "AT+Z\n");
						stripTimeoutTimer.setStatus(2);
						stepHandler.sendEmptyMessage(10);
						return;
					} else {
						stripState = 13;
						sendStripUdp(linkIp, "HF-A11ASSISTHREAD");
					}
					break;
				// Posted by WifiStateReceiver 3 s after a Wi-Fi connection, to recheck the network
				// now that the phone may be on the device's network.
				case 16:
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "OtherCode.SIXTEEN");

					if (lastWifiEventTime == 1) {

					}
					checkMiniDeviceWifi(10);
					break;
				// Posted by errorUpdate once its report is sent; it finishes the progress page and
				// opens the failure screen.
				case 18:
					if (localDeviceList != null && localDeviceList.contains(deviceMac)) {

					}
					addFailDialog();
					fiveMiniFragment.overProgress();
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * lastDeviceStateCode holds the last server code for the error text; retryAttempts counts
	 * strip rounds; currentPage is the page shown, also moved by the back actions.
	 */
	private int lastDeviceStateCode, retryAttempts, currentPage;

	/**
	 * From the list page (3) the selected entry's name is used. From the typed page (2) the name
	 * must match a scanned entry, else the user is sent back to the list with the name cleared and
	 * no command is sent. On any other page the previous selectedSsid is sent again.
	 */
	private void getMiniWifiName() {
		if (currentIndex == 3) {
			selectedSsid = threeMiniFragment.getSelectedWifi().getName();
		} else if (currentIndex == 2) {

			selectedSsid = fourMiniFragment.getWifiName();

			if (selectedSsid == null || selectedSsid.length() == 0) {
				closeDialogView();
				CommonUtils.showShortToast(activity, selectWifiText);
				goToPage(3);
				return;
			}

			selectedWifi = null;
			List<WifiTypeCode> wifiNewList = threeMiniFragment.getWifiList();
			// The first entry with an equal name wins, so duplicate SSIDs use the earliest scan
			// line.
			for (int i = 0; i < wifiNewList.size(); i++)
				if (selectedSsid.equals(wifiNewList.get(i).getName())) {
					selectedWifi = wifiNewList.get(i);
					break;
				}

			if (selectedWifi == null) {
				closeDialogView();
				CommonUtils.showShortToast(activity, selectWifiText);
				fourMiniFragment.setWifiName("");
				goToPage(3);
				return;
			}
		}

		String cmd = "AT+WSSSID=" + selectedSsid + "\n";

		sendUdp(cmd);
	}

	/**
	 * Builds "AT+WSKEY=cert,encrypt,password" plus a newline from the list selection (page 3) or
	 * the typed network (page 2). A null or empty password, or no matched network on page 2, shows
	 * a toast and sends nothing, so the chain stops here.
	 */
	private void getMiniWifiPsw() {
		StringBuilder sb = new StringBuilder();
		sb.append("AT+WSKEY=");
		if (currentIndex == 3) {
			String psw = threeMiniFragment.getPassword();
			if (psw == null || psw.length() < 1) {
				closeDialogView();
				CommonUtils.showLongToast(activity, pswLeast8Text);
				return; // empty password
			}
			WifiTypeCode selected = threeMiniFragment.getSelectedWifi();
			sb.append(selected.getCertType());
			sb.append(",");
			sb.append(selected.getEncryptType());
			sb.append(",");
			sb.append(threeMiniFragment.getPassword());
		} else if (currentIndex == 2) {
			if (selectedWifi == null) {
				closeDialogView();
				CommonUtils.showShortToast(activity, failedText);
				return;
			} else {
				String psw = fourMiniFragment.getPsw();
				if (psw == null || psw.length() < 1) {
					closeDialogView();
					CommonUtils.showLongToast(activity, pswLeast8Text);
					return; // empty password
				}
			}
			sb.append(selectedWifi.getCertType());
			sb.append(",");
			sb.append(selectedWifi.getEncryptType());
			sb.append(",");
			sb.append(fourMiniFragment.getPsw());
		}
		sb.append("\n");
		sendUdp(sb.toString());
	}

	/**
	 * Code 200 posts message 8. Any other code, a parse failure or a network failure polls again
	 * after 2 s; a missing body shows a toast and posts nothing, so polling ends there.
	 */
	private void getDeviceState() {
		okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder().add("token", userToken).add("mac", deviceMac);
		HttpUtils.request(activity, NetworkUtilsCode.GET_DEVICE_STATE, params, new Callback() {

			@Override
			public void onFailure(Call call, IOException oException) {
				stepHandler.sendEmptyMessageDelayed(7, 2000);
				CommonUtils.showShortToast(activity, connectServerFailText);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response == null || response.body() == null) {
					CommonUtils.showShortToast(activity, errorText);
					return;
				}
				String s = response.body().string();
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg", s + "");
				if (s == null) {
					CommonUtils.showShortToast(activity, errorText);
					return;
				}
				try {
					int code = JSONObject.parseObject(s).getIntValue("code");
					lastDeviceStateCode = code;
					if (code == 200) {
						stepHandler.sendEmptyMessage(8);
					} else {
						stepHandler.sendEmptyMessageDelayed(7, 2000);
					}
				} catch (Exception e) {

					stepHandler.sendEmptyMessageDelayed(7, 2000);
				}

			}
		});
	}

	/**
	 * Categories 1 and 3 register the device with the server; category 2 goes straight to the
	 * naming screen.
	 */
	private void addDevice() {
		if (category == 1) {
			addWifiPlug();
		} else if (category == 2) {
			addLightPlug();
		} else if (category == 3) {
			addWifiDevice();
		}
	}

	private void addWifiDevice() {

		// groupNum is -1 when the "groupNum" extra was missing, and it is sent as that text.
		okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder().add("token", userToken).add("mac", deviceMac).add("groupNum", groupNum + "").add("ReAdding", "1");

		HttpUtils.request(activity, NetworkUtilsCode.ADD_WIFI_DEVICE, params, new Callback() {

			@Override
			public void onFailure(Call call, IOException oException) {
				CommonUtils.showShortToast(activity, failureText);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response == null || response.body() == null) {
					CommonUtils.showShortToast(activity, failureText);
					return;
				}
				String s = response.body().string();
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg", s + "");
				if (s == null) {
					CommonUtils.showShortToast(activity, failureText);
					return;
				}
				try {
					int code = JSONObject.parseObject(s).getIntValue("code");
					// 200 ends the wizard; 202 opens ConfiguredActivity with the MAC and group;
					// any other code or a parse failure opens the failure screen without a bug
					// report.
					if (code == 200) {
						CommonUtils.showShortToast(activity, successfulText);
						exitConfig();
					} else if (code == 202) {
						openConfiguredPage(deviceMac, groupNum, smartPowerStripName, "");
					} else
						addFailDialog();
				} catch (Exception e) {
					addFailDialog();
				}

			}
		});
	}

	/**
	 * No server call is made here: the MAC goes to the naming screen and the add-device activities
	 * are closed.
	 */
	private void addLightPlug() {

		Intent intent = new Intent(activity, AddLightChangeNameActivity.class);
		intent.putExtra("mac", deviceMac);
		intent.putExtra("position2", category);
		startActivity(intent);
		APP.exitAddDeviceActivity();
		finish();
	}

	private void addWifiPlug() {
		okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder().add("token", userToken).add("mac", deviceMac).add("ReAdding", "1");

		HttpUtils.request(activity, NetworkUtilsCode.ADD_WIFI_PLUG, params, new Callback() {
			@Override
			public void onFailure(Call call, IOException oException) {
				CommonUtils.showShortToast(activity, failureText);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response == null || response.body() == null) {
					CommonUtils.showShortToast(activity, failureText);
					return;
				}
				String s = response.body().string();
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg", s + "");
				if (s == null) {
					CommonUtils.showShortToast(activity, failureText);
					return;
				}
				try {
					int code = JSONObject.parseObject(s).getIntValue("code");
					// Same codes as addWifiDevice, but failures also send a bug report first, so
					// the failure screen can be opened by both this method and message 18.
					if (code == 200) {
						CommonUtils.showShortToast(activity, successfulText);
						exitConfig();
					} else if (code == 202) {
						openConfiguredPage(deviceMac, 1, smartPowerStripName, "");
					} else {
						errorMessage = code + " addWifiPlug error";
						errorUpdate();
						addFailDialog();
					}
				} catch (Exception e) {
					errorMessage = " addWifiPlug error " + s;
					errorUpdate();
					addFailDialog();
				}
			}
		});
	}

	/**
	 * When the phone is on the network it configured, a local device scan runs first. A background
	 * thread then waits 1 s, or 2 s if the scan has not finished, reads one reply from the device
	 * cloud host, falls back to the exception message, and posts the report.
	 */
	private void errorUpdate() {
		boolean isSSIDsel = currentSsid != null ? currentSsid.equals(selectedSsid) : false;

		if (isSSIDsel) {
			getAllLocalDevice();
		}

		new Thread() {
			@Override
			public void run() {
				super.run();

				int count = 0;
				String api = "";
				Socket sendSocket = null;

				try {
					// wait for the local device scan, at least one second
					do {
						// The sleep comes before the check, so the wait is at least 1 s; with
						// count capped at 2 it is at most 2 s.
						sleep(1 * 1000);
						count++;
					} while (!localScanDone && count < 2);

					sendSocket = new Socket();
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "new Socket() ");
					InetSocketAddress endpoint = new InetSocketAddress(ContentDeviceCode.tcp_host, OtherCode.StripPort);
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "InetSocketAddress ");
					sendSocket.connect(endpoint, 3000);
					sendSocket.setSoTimeout(OtherCode.TimeOut);
					InputStream input = sendSocket.getInputStream();
					byte[] bufferByte = new byte[1024];
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "setLightDevice:6");
					// At end of stream read returns -1, which makes the String constructor throw,
					// so the exception message is reported instead of a reply.
					int bytelength = input.read(bufferByte);
					String receive = new String(bufferByte, 0, bytelength);
					api = receive;

				} catch (Exception e) {
					String receive = e.getMessage();
					api = receive;
				} finally {
					if (sendSocket != null) {
						try {
							sendSocket.close();
						} catch (IOException e) {
						}
					}
				}

				boolean isSSIDsel = currentSsid != null ? currentSsid.equals(selectedSsid) : false;

				// Collects everything known about the attempt into one text: account email,
				// network match, error, MAC, local scan replies and whether they mention the MAC,
				// the cloud reply and the device's app version.
				String errStr = "email = " + userEmail + "\n isSSIDsel = " + isSSIDsel + "\n errCode = " + errorMessage + "\n deviceMac = " + deviceMac + "\n localDevice = " + localDeviceList + "\n  isLocalDevice " + localDeviceList.contains(deviceMac) + "devicecloud = " + api + "\n appver = " + appVersion;
				okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder().add("deviceModel", "Android").add("bug", errStr);

				HttpUtils.request(activity, NetworkUtilsCode.BUG_REPORT, params, new Callback() {

					@Override
					public void onFailure(Call call, IOException oException) {
					}

					@Override
					public void onResponse(Call call, Response response) {
					}
				});

				// Posted no matter how the report request ends, so the failure screen always
				// follows.
				stepHandler.sendEmptyMessage(18);

			}
		}.start();

	}

	/**
	 * The failure screen gets the category, plus the position in the plug category; this activity
	 * then finishes.
	 */
	private void addFailDialog() {
		Intent intent = new Intent(activity, AddLightFailActivity.class);
		if (category == 1) {
			intent.putExtra("position2", 1);
			intent.putExtra("position", position);
		} else if (category == 2 || category == 3) {
			intent.putExtra("position2", category);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Uses the SSID and password from page 5 and shows the key-listening busy dialog, which the
	 * user can close with back.
	 */
	private void sendSSID() {
		startSmartLink(fiveSurgeFragment.getSsid(), fiveSurgeFragment.getPsw());
		dialogView2();
	}

	private com.hiflying.smartlink.v3.SnifferSmartLinker smartLinker;
	/**
	 * bindPending is set when smart link starts and cleared by the first bindNewDevice, so one
	 * start leads to at most one bind request; localScanDone is set by getAllLocalDevice and read
	 * by errorUpdate.
	 */
	private boolean bindPending, localScanDone;
	String linkIp = "", linkMac = "";

	/**
	 * The SSID and password are saved to preferences before linking. On a link, the device's MAC
	 * and IP are stored and the socket work runs on a separate thread, since Android does not
	 * allow network I/O on the main thread; on a timeout the error is reported and the failure
	 * screen opens.
	 */
	private void startSmartLink(String ssid, String pwd) {
		PrefsHelper.getInstance(activity).putString("wifiName", ssid);
		PrefsHelper.getInstance(activity).putString("wifiPsw", pwd);
		LogUtil.logDebug("aaaaaaaaaa", "startSmartLink()" + ssid);

		smartLinker = com.hiflying.smartlink.v3.SnifferSmartLinker.getInstence();
		smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {

			@Override
			public void onTimeOut() {

				errorMessage = "onTimeOut() ";
				errorUpdate();
				closeDialogView2();
				addFailDialog();
			}

			@Override
			public void onLinked(com.hiflying.smartlink.SmartLinkedModule linkedModule) {
				deviceMac = linkedModule.getMac();
				linkIp = linkedModule.getIp();
				LogUtil.logDebug("aaaaaaaaaa", "onLinked()");
				LogUtil.logDebug("aaaaaaaaaa", "arg0.getMac()" + deviceMac);
				new Thread() {
					@Override
					public void run() {
						super.run();
						getProtectorMac(linkIp);
					}
				}.start();
			}

			@Override
			public void onCompleted() {
				LogUtil.logDebug("aaaaaaaaaa", "onCompleted()");
			}
		});

		bindPending = true;
		try {
			smartLinker.start(activity, pwd, ssid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopSmartLink() {
		try {
			if (smartLinker != null)
				smartLinker.stop();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * A new UDP client for the strip; the retry count and state are reset before the greeting so
	 * the first reply is taken. Replies in any state other than 13 are ignored until message 15
	 * sets 13 again.
	 */
	private void initStripUDP() {
		stripUdpClient = new UdpClient();
		retryAttempts = 0;
		stripState = 13;
		sendStripUdp(linkIp, "HF-A11ASSISTHREAD");
		stripUdpClient.startReceiving(OtherCode.HF_PORT, new UdpClient.OnReceiveListener() {

			@Override
			public void onReceive(byte[] data, int len, String senderIp) {
				String str = new String(data);
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "onReceive(final String str: " + str + " , " + len);
				switch (stripState) {
				case 13:
					try {
						if (str != null) {
							sendStripUdp(linkIp, "+ok");
							stripState = 14;
							stepHandler.sendEmptyMessageDelayed(14, 100);
						} else
							closeDialogView();
					} catch (Exception e) {
						closeDialogView();
					}
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * If the strip does not reply within 10 s, the timer forces state 14 and message 14, so
	 * AT+SOCKB is still sent to a silent strip.
	 */
	private void sendStripUdp(String senderIp, String s) {
		if (stripTimeoutTimer == null) {
			stripTimeoutTimer = new TimeoutTimer();

			TimeoutTimer.OnTimeOutListener onTimeOutListener = new TimeoutTimer.OnTimeOutListener() {

				@Override
				public void onTimeOut() {
					stripState = 14;
					stepHandler.sendEmptyMessageDelayed(14, 100);
				}
			};
			stripTimeoutTimer.setOnTimeOutListener(onTimeOutListener);
		}

		stripTimeoutTimer.setStatus(1);
		stripTimeoutTimer.startTimer(10 * 1000);
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "sendUdp: " + s);
		if (stripUdpClient != null)
			stripUdpClient.send(senderIp, OtherCode.HF_PORT, s);
	}

	/**
	 * Tries up to five connections to the strip, 1 s apart, then sends AT+SHOWADDR and keeps the
	 * last eight characters of the trimmed reply. Any failure, including never connecting or a
	 * reply shorter than eight characters, falls back to deviceMac; both paths go on with message
	 * 13.
	 */
	private void getProtectorMac(String ip) {
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:" + ip);
		Socket sendSocket = null;

		for (int i = 0; i < 5; i++) {
			try {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:1 i = " + i);
				sendSocket = new Socket(ip, OtherCode.StripPort);
				break;
			} catch (Exception ex) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				continue;
			}

		}

		try {
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:2");
			sendSocket.setSoTimeout(1000);// 1s
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:3");
			OutputStream output = sendSocket.getOutputStream();

			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:4");

			String cmd = "AT+SHOWADDR\n";

			output.write(cmd.getBytes());
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:5");
			output.flush();
			InputStream input = sendSocket.getInputStream();
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:3");

			byte[] bufferByte = new byte[1024];
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:6");
			int bytelength = input.read(bufferByte);
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:9");
			output.close();
			input.close();
			String s = new String(bufferByte, 0, bytelength).trim();
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:10 s = " + s);
			linkMac = s.substring(s.length() - 8, s.length());
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:10 " + linkMac);

			stepHandler.sendEmptyMessage(13);

		} catch (Exception ex) {
			LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getProtectorMac:11" + ex.getMessage());
			linkMac = deviceMac;
			stepHandler.sendEmptyMessage(13);
		} finally {
			if (sendSocket != null) {
				try {
					sendSocket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * synchronized, together with bindPending, so only the first call after a smart-link start
	 * sends the bind request.
	 */
	private synchronized void bindNewDevice(final String mac) {
		if (bindPending) {
			bindPending = false;
			okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder().add("token", userToken).add("serialNum", serialNum).add("name", smartPowerStripName).add("ReAdding", "1")
					.add("mac", mac);
			HttpUtils.request(activity, NetworkUtilsCode.BIND_NEW_DEVICE, params, new Callback() {

				@Override
				public void onFailure(Call call, IOException oException) {
					closeDialogView2();
					CommonUtils.showShortToast(activity, connectServerFailText);
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					closeDialogView2();

					if (response == null || response.body() == null) {
						errorMessage = " bindNewDevice() s == null";
						errorUpdate();
						addFailDialog();
						CommonUtils.showShortToast(activity, failureText);
						return;
					}
					String s = response.body().string();
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity reg", s + "");
					if (s == null) {
						errorMessage = " bindNewDevice() s == null";
						errorUpdate();
						addFailDialog();
						CommonUtils.showShortToast(activity, failureText);
						return;
					}
					try {
						int code = JSONObject.parseObject(s).getIntValue("code");
						// 200 returns to the page stored in lastIndex; 104 opens
						// ConfiguredActivity with the serial as "mac" and the strip address as
						// "deviceMac"; other codes report the error and open the failure screen.
						if (code == 200) {
							CommonUtils.showShortToast(activity, successfulText);
							goToPage(lastIndex);
						} else if (code == 104) {
							openConfiguredPage(serialNum, 0, smartPowerStripName, mac);
						} else {
							errorMessage = code + " bindNewDevice() ";
							errorUpdate();
							addFailDialog();
							CommonUtils.showShortToast(activity, failureText);
						}
					} catch (Exception e) {
						errorMessage = " bindNewDevice()  Exception " + e.getMessage();
						errorUpdate();
						addFailDialog();
						CommonUtils.showShortToast(activity, failureText);
					}
				}
			});
		}
	}

	/**
	 * Closes the other add-device activities through APP and hands RESULT_OK back to the caller.
	 */
	private void exitConfig() {
		APP.exitAddDeviceActivity();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * pt is sent as "position", and the result of that screen is handled in onActivityResult.
	 */
	private void openConfiguredPage(String mac, int pt, String deviceName, String deviceMac) {
		Intent intent = new Intent(activity, ConfiguredActivity.class);
		intent.putExtra("mac", mac);
		intent.putExtra("deviceMac", deviceMac);
		intent.putExtra("position2", category);
		intent.putExtra("position", pt);
		intent.putExtra("name", deviceName);
		startActivityForResult(intent, configRequestCode);
	}

	private void registerNetworkConnectChangeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 监听网络变化
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		wifiReceiver = new WifiStateReceiver();
		registerReceiver(wifiReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// running is cleared and queued messages removed before the sockets close, so no handler
		// step sends on a closed client.
		running = false;
		stepHandler.removeCallbacksAndMessages(null);
		udpSender.close();
		if (stripUdpClient != null)
			stripUdpClient.close();
		if (timeoutTimer != null)
			timeoutTimer.setStatus(2);
		if (stripTimeoutTimer != null)
			stripTimeoutTimer.setStatus(2);
		stopSmartLink();

		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful ConfiguredActivity finishes this wizard, passing RESULT_OK back.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case configRequestCode:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only NETWORK_STATE_CHANGED_ACTION is handled; the other registered actions reach this method
	 * and are ignored.
	 */
	class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (netInfo != null) {
					if (NetworkInfo.State.CONNECTED.equals(netInfo.getState())) {
						WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						currentSsid = "";
						if (wifiInfo != null) {
							currentSsid = wifiInfo.getSSID();
							// strip the quotes around the SSID
							if (currentSsid != null) {
								// Android reports SSIDs in quotes, so "\"Home\"" becomes Home.
								int index1 = currentSsid.indexOf("\"");
								int index2 = currentSsid.lastIndexOf("\"");
								if (index1 != -1 && index2 != -1) {
									currentSsid = currentSsid.substring(index1 + 1, index2);
								}
							}
						}
						// Mini flows recheck the network on Wi-Fi connect; the surge flow only
						// fills the SSID field on page 5.
						boolean needCheck = false;

						if (category == 1) {
							if (position == 1 || position == 2) {
								needCheck = true;
							} else if (position == 0 && fiveSurgeFragment != null) {
								LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "NetworkInfo.State.CONNECTED  " + currentSsid);
								fiveSurgeFragment.setSSID(currentSsid);
							}
						} else if (category == 2) {
							needCheck = true;
						} else if (category == 3) {
							needCheck = true;
						}

						if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							// Acts only on the gate page while the help spinner is shown, and at
							// most once per second, posting message 16 after 3 s so the new
							// connection can settle.
							if (needCheck && currentPage == specialIndex - 1 && twoMiniFragment != null && twoMiniFragment.isProgressShowing()) {
								LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "twoMiniPlugFragment.getProgressVisible()  ");
								long cur = System.currentTimeMillis();
								if (cur - lastWifiEventTime > 1000) {
									lastWifiEventTime = cur;
									stepHandler.sendEmptyMessageDelayed(16, 1000 * 3);
								}
							}

						}

					} else {
						WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
						currentSsid = "";
						if (wifiInfo != null) {
							currentSsid = wifiInfo.getSSID();
							if (currentSsid != null) {
								int index1 = currentSsid.indexOf("\"");
								int index2 = currentSsid.lastIndexOf("\"");
								if (index1 != -1 && index2 != -1) {
									currentSsid = currentSsid.substring(index1 + 1, index2);
								}
							}

						} else {
							// Without WifiInfo in the broadcast, the SSID is read from CommonUtils
							// instead.
							currentSsid = CommonUtils.getWifiSsid(context);
						}

						if (category == 1) {
							if (position == 0 && fiveSurgeFragment != null) {
								fiveSurgeFragment.setSSID(currentSsid);
							}
						}
					}
				}
			}
		}
	}

	private long lastWifiEventTime;

	@Override
	public void onClick(View view) {
		// From the last page the back arrow closes the wizard; otherwise it steps back one page
		// and closes the wizard when stepping back from page 0.
		switch (view.getId()) {
		case R.id.iv_change_left:
			if (currentPage == pagerAdapter.getCount() - 1)
				finish();
			else {
				currentPage--;
				if (currentPage < 0)
					finish();
				else
					goToPage(currentPage);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every reply to the local broadcast, one per line; errorUpdate checks it with contains for
	 * deviceMac.
	 */
	private String localDeviceList = "";

	/**
	 * Broadcasts the greeting on HF_PORT, collects replies for 1 s, then closes the client and
	 * sets localScanDone for errorUpdate.
	 */
	public void getAllLocalDevice() {
		localDeviceList = "";

		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "getAllLocalDevice()");
		final UdpClient udpClient = new UdpClient();
		udpClient.startReceiving(OtherCode.HF_PORT, new UdpClient.OnReceiveListener() {
			@Override
			public void onReceive(byte[] data, int len, String senderIp) {
				String str = new String(data);
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "str: " + str + " , " + len);

				localDeviceList = localDeviceList + str;
				localDeviceList = localDeviceList + "\n";

			}
		});
		udpClient.send(ContentDeviceCode.broadcast_host, OtherCode.HF_PORT, "HF-A11ASSISTHREAD");
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				udpClient.close();
				localScanDone = true;
				timer.cancel();
			}
		};
		timer.schedule(task, 1000);
	}

	/**
	 * A one-button dialog asking to turn on Wi-Fi; both of its handlers do nothing.
	 */
	private void singOutDialog() {
		if (activity != null && !activity.isDestroyed()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.buildDialogOne(activity, turnOnWifiText, okText, null, new PermissionHandler() {
						@Override
						public void permission() {
						}

						@Override
						public void cancel() {
						}
					});
				}
			});
		}
	}

	/**
	 * Opens a new busy dialog only when none is showing, so repeated calls do not stack dialogs.
	 */
	private void dialogView() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "dialogLookingDevices()");
				if (progressDialog == null || !progressDialog.isShowing()) {
					View view = View.inflate(activity, R.layout.item_progress, null);
					progressDialog = DialogUtil.showCustomDialog(activity, view);
				} else {
					LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "dialogLookingDevices(222)");
				}
			}
		});
	}

	private void closeDialogView() {
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "closeDialogView()");
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "closeDialogView()2");
				// The reference is cleared after dismissing, which is what isProgressDialogShowing
				// tests.
				DialogUtil.dismissDialog(progressDialog);
				progressDialog = null;
			}
		});
	}

	private boolean isProgressDialogShowing() {
		// Tests the reference, not isShowing, so a dialog closed any other way still counts as
		// open until closeDialogView runs.
		return progressDialog != null;
	}

	@Override
	public void onBackPressed() {
		LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "onBackPressed()");
		// Back first closes an open busy dialog; otherwise it moves through pages like the back
		// arrow.
		if (isProgressDialogShowing()) {
			closeDialogView();
		} else {

			if (currentPage == pagerAdapter.getCount() - 1)
				finish();
			else {
				currentPage--;
				if (currentPage < 0)
					finish();
				else
					goToPage(currentPage);
			}
		}
	}

	private void closeDialogView2() {
		DialogUtil.dismissDialog(keyDialog);
	}

	private void dialogView2() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "dialogView2()");
				View view = View.inflate(activity, R.layout.item_progress, null);
				keyDialog = DialogUtil.showCustomDialogWithKeyListener(activity, view, new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						LogUtil.logDebug("aaaaa DeviceAddPointingActivity", "onKey()");
						// Back or home on key release, not repeated, closes the dialog and stops
						// smart link; returning false lets the key go on to its normal handling.
						if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
							closeDialogView2();
							stopSmartLink();
						}
						return false;
					}
				});
			}
		});
	}

	/**
	 * Assigned in initFragment before any fragment receives it.
	 */
	StepListener fragmentListener;
	/**
	 * A field initializer, so it exists before initFragment passes it to the scan list. A refresh
	 * stores the callback and rescans; the result reaches it through updateThreeFragment or the
	 * scan timeout.
	 */
	ThreeMiniPlugFragment.RefreshListener onRefreshListener = new ThreeMiniPlugFragment.RefreshListener() {
		@Override
		public void onRefresh(ThreeMiniPlugFragment.RefreshCallback callback) {
			pendingRefreshHandle = callback;
			startWifiScan(true);
		}
	};
	private String serialNotFoundText;
}
