/*
 * Runs the native game inside a Cocos2d-x activity and connects it to a charging SDK. Native code
 * asks for a purchase through call, which maps product number 1 to 3 onto an item ID and opens the
 * SDK's charging screen. The outcome comes back in onActivityResult, which reports it to native
 * code as type 2 with the same product number and item ID, or number 0 with "fail". Items the SDK
 * lists as still owed are replayed to native code the same way at startup and on demand. All paths
 * share the fixed item ID fields, so the number-to-item mapping matches in both directions.
 */
package com.android.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lemuellabs.ndk.CallListener;
import com.lemuellabs.ndk.InterfaceForNDK;

import org.cocos2dx.lib.Cocos2dxActivity;

import brasaria.android.charging.Brasaria_ReplenishmentsResult;
import brasaria.android.charging.Brasaria_StartChargingActivity;

public class Xiaonimei extends Cocos2dxActivity implements CallListener {
	static {
		// Runs once when the class loads, before onCreate, so the native game library is present
		// before the activity starts.
		System.loadLibrary("game");
	}

	/**
	 * Result codes read from the "charging_res" extra, so ChargFail is 10001. Any other value,
	 * including the default 0 when the extra is missing, matches neither case and is ignored.
	 */
	public static final int ChargSuccess = 10000;
	public static final int ChargFail = ChargSuccess + 1;
	/**
	 * onActivityResult only acts on this request code; results with any other code are just
	 * logged.
	 */
	public static final int RequestCode = 334455;

	// 爱游戏充值相关数据
	private String AYX_Name = "消你妹"; // 游戏名称

	private String AYX_PID = "ZQXNM01"; // 游戏ID

	/**
	 * The channel, server and member IDs stay null and are passed unchanged to every SDK
	 * constructor.
	 */
	private String AYX_CDID = null; // 渠道ID

	private String AYX_GameID = "1"; // 游戏角色ID

	private String AYX_GSSID = null; // 游戏服务器ID

	private String AYX_GUD = null; // 游戏会员ID

	// 购买道具ID列表
	// 激活游戏
	private String Item_Jihuo = "ZQXNM0101";

	// 99个水晶币
	private String Item_99CY = "ZQXNM0102";

	// 230个水晶币
	private String Item_230CY = "ZQXNM0103";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 接口初始化
		InterfaceForNDK.init(this);

		// 获取补单列表
		Brasaria_StartChargingActivity chargingActivity = new Brasaria_StartChargingActivity(
				this, this, AYX_CDID, AYX_PID, AYX_GameID, null);
		// Asks the SDK for purchases that were paid but not delivered. Each known item ID is sent
		// to native code exactly like a fresh success, and unknown entries are skipped.
		chargingActivity
				.GetReplenishments(new Brasaria_ReplenishmentsResult() {

					@Override
					public void ReplenishmentsInfo(String[][] fail_info) {
						if (fail_info != null) {
							Log.i("info", "*******************************");
							for (int i = 0; i < fail_info.length; i++) {
								for (int j = 0; j < fail_info[i].length; j++) {
									Log.i("info", "fail_info[" + i + "][" + j
											+ "] == " + fail_info[i][j]);
									// A cell holding Item_99CY produces callCppFunction(2, 2,
									// Item_99CY). Every cell is checked, so an ID listed twice is
									// sent twice.
									if (fail_info[i][j].equals(Item_Jihuo)) {
										InterfaceForNDK
												.callCppFunction(
														2,
														1,
														Item_Jihuo);
									} else if (fail_info[i][j].equals(Item_99CY)) {
										InterfaceForNDK
												.callCppFunction(
														2,
														2,
														Item_99CY);
									} else if (fail_info[i][j]
											.equals(Item_230CY)) {
										InterfaceForNDK
												.callCppFunction(
														2,
														3,
														Item_230CY);
									}
								}
							}
							Log.i("info", "*******************************");
						} else {
							Log.i("info", "fail_info is null");
						}
					}
				});
		// Runs after the replenishment request has been issued and hands the game name to the SDK.
		chargingActivity.InitGameData(AYX_Name);
	}

	// 爱游戏补单
	public void AYX_BuDanItems(String pbid, String pbname) {
		// Repeats the replenishment query from onCreate so owed items can be redelivered on
		// demand, without calling InitGameData.
		Log.i("info", "AYX_BuDanItems");
		// 获取补单列表
		Brasaria_StartChargingActivity chargingActivity = new Brasaria_StartChargingActivity(
				this, this, AYX_CDID, AYX_PID, AYX_GameID, null);
		chargingActivity
				.GetReplenishments(new Brasaria_ReplenishmentsResult() {
					@Override
					public void ReplenishmentsInfo(String[][] fail_info) {
						if (fail_info != null) {
							Log.i("info", "*******************************");
							for (int i = 0; i < fail_info.length; i++) {
								for (int j = 0; j < fail_info[i].length; j++) {
									Log.i("info", "fail_info[" + i + "][" + j
											+ "] == " + fail_info[i][j]);
									if (fail_info[i][j].equals(Item_Jihuo)) {
										InterfaceForNDK
												.callCppFunction(
														2,
														1,
														Item_Jihuo);
									} else if (fail_info[i][j].equals(Item_99CY)) {
										InterfaceForNDK
												.callCppFunction(
														2,
														2,
														Item_99CY);
									} else if (fail_info[i][j]
											.equals(Item_230CY)) {
										InterfaceForNDK
												.callCppFunction(
														2,
														3,
														Item_230CY);
									}
								}
							}
							Log.i("info", "*******************************");
						} else {
							Log.i("info", "fail_info is null");
						}
					}
				});
	}

	// 初始化游戏
	public void AYX_InitGames() {
		Log.i("info", "AYX_InitGames");
		Brasaria_StartChargingActivity chargingActivity = new Brasaria_StartChargingActivity(
				this);
		// Queries synchronously by product ID, then maps the returned IDs to native calls the same
		// way the asynchronous callbacks do.
		String[][] fail_info = chargingActivity.Query_SSID_INFO(AYX_PID);
		if (fail_info != null) {
			Log.i("info", "*******************************");
			for (int i = 0; i < fail_info.length; i++) {
				for (int j = 0; j < fail_info[i].length; j++) {
					Log.i("info", "fail_info[" + i + "][" + j + "] == "
							+ fail_info[i][j]);
					if (fail_info[i][j].equals(Item_Jihuo)) {
						InterfaceForNDK.callCppFunction(
								2,
								1, Item_Jihuo);
					} else if (fail_info[i][j].equals(Item_99CY)) {
						InterfaceForNDK.callCppFunction(
								2,
								2, Item_99CY);
					} else if (fail_info[i][j].equals(Item_230CY)) {
						InterfaceForNDK.callCppFunction(
								2,
								3, Item_230CY);
					}
				}
			}
			Log.i("info", "*******************************");
		} else {
			Log.i("info", "fail_info is null");
		}
	}

	// 由 C++ 侧请求购买道具：type 为 2 时按 odId 选择道具
	@Override
	public void call(int type, int odId, String receipt) {
		// Only type 2 is handled, and other types or numbers outside 1 to 3 do nothing. For
		// example, call(2, 3, r) buys Item_230CY, and the receipt is not read.
		switch (type) {
		case 2:
			if (odId == 1)
				AYX_BuyItems(Item_Jihuo, "激活游戏");
			else if (odId == 2)
				AYX_BuyItems(Item_99CY, "99枚水晶币");
			else if (odId == 3)
				AYX_BuyItems(Item_230CY, "230枚水晶币");
			break;
		}
	}

	// 爱游戏充值启动函数
	public void AYX_BuyItems(String pbid, String pbname) {
		Log.i("info", "AYX_BuyItems == " + pbid + pbname);
		// Builds a charging request from the item ID and name plus the fixed game fields. The
		// result arrives later in onActivityResult.
		Brasaria_StartChargingActivity chargingActivity = new Brasaria_StartChargingActivity(
				this, this, AYX_PID, pbid, AYX_CDID, pbname, AYX_GSSID,
				AYX_GUD, AYX_GameID, null);
		chargingActivity.Start_Brasaria_ChargingActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("info", "requestCode == " + requestCode);
		switch (requestCode) {
		case RequestCode:
			// On success the returned item ID is mapped back to the number that call used, so
			// Item_99CY gives callCppFunction(2, 2, Item_99CY). Failure sends 0 with "fail"
			// whatever the item.
			int res = data.getIntExtra("charging_res", 0);
			String pbid = data.getStringExtra("pbid");
			Log.i("info", "道具ID == " + pbid);
			switch (res) {
			case ChargFail:
				Log.i("info", "计费失败");
				InterfaceForNDK.callCppFunction(2, 0, "fail");
				break;
			case ChargSuccess:
				Log.i("info", "计费成功");
				if (pbid.equals(Item_Jihuo)) // 激活游戏
				{
					InterfaceForNDK.callCppFunction(2, 1, Item_Jihuo);
				} else if (pbid.equals(Item_99CY)) // 99枚水晶币
				{
					InterfaceForNDK.callCppFunction(2, 2, Item_99CY);
				} else if (pbid.equals(Item_230CY)) // 230枚水晶币
				{
					InterfaceForNDK.callCppFunction(2, 3, Item_230CY);
				}
				break;
			}
		}
	}
}
