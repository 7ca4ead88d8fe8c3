package brasaria.android.charging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.os.Handler;
import android.os.Looper;

import brasaria.android.https.Brasaria_Go_Cmwap;

/**
 * 计费入口：启动计费界面、补单、查询已购道具、上传游戏数据。订单保存在手机上（SharedPreferences）。
 */
public class Brasaria_StartChargingActivity {
	static final String ORDERS = "brasaria_orders";
	static final String SENT = "sent";
	static final String PAID = "paid";

	private Context context;
	private Activity activity;
	private String pid, pbid, cdid, pbname, gssid, gud, gameid;

	public Brasaria_StartChargingActivity(Context context) {
		this.context = context;
	}

	public Brasaria_StartChargingActivity(Context context, Activity activity,
			String cdid, String pid, String gameid, String extra) {
		this(context);
		this.activity = activity;
		this.cdid = cdid;
		this.pid = pid;
		this.gameid = gameid;
	}

	public Brasaria_StartChargingActivity(Context context, Activity activity,
			String pid, String pbid, String cdid, String pbname, String gssid,
			String gud, String gameid, String extra) {
		this(context, activity, cdid, pid, gameid, extra);
		this.pbid = pbid;
		this.pbname = pbname;
		this.gssid = gssid;
		this.gud = gud;
	}

	/** 启动计费界面，结果回到 activity 的 onActivityResult */
	public void Start_Brasaria_ChargingActivity() {
		Intent intent = new Intent(context, Brasaria_ChargingActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("pbid", pbid);
		intent.putExtra("cdid", cdid);
		intent.putExtra("pbname", pbname);
		intent.putExtra("gssid", gssid);
		intent.putExtra("gud", gud);
		intent.putExtra("gameid", gameid);
		activity.startActivityForResult(intent, Brasaria_Statics.RequestCode);
	}

	/** 补单：已发短信、现已支付的订单 */
	public void GetReplenishments(final Brasaria_ReplenishmentsResult result) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final List<String[]> paid = new ArrayList<String[]>();
				String[][] sent = Orders(context, pid, SENT);
				for (int i = 0; sent != null && i < sent.length; i++) {
					if (Is_Paid(sent[i][0])) {
						Keep_Order(context, sent[i][0], pid, sent[i][1], PAID);
						paid.add(sent[i]);
					}
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						result.ReplenishmentsInfo(paid.isEmpty() ? null
								: paid.toArray(new String[0][]));
					}
				});
			}
		}.start();
	}

	/** 该游戏已支付的订单 */
	public String[][] Query_SSID_INFO(String pid) {
		return Orders(context, pid, PAID);
	}

	/** 上传游戏数据（加密） */
	public void InitGameData(final String name) {
		new Thread() {
			@Override
			public void run() {
				Go_Cmwap().UploadData(Brasaria_Statics.Server_Url + "/upload", "name="
						+ name + "&pid=" + pid + "&cdid=" + cdid + "&gameid="
						+ gameid, Brasaria_Statics.Server_Url, true);
			}
		}.start();
	}

	static Brasaria_Go_Cmwap Go_Cmwap() {
		return new Brasaria_Go_Cmwap(Proxy.getDefaultHost());
	}

	static boolean Is_Paid(String billingId) {
		return PAID.equals(Go_Cmwap().Query_Charging_result(
				Brasaria_Statics.Server_Url + "/query?id=" + billingId,
				Brasaria_Statics.Server_Url));
	}

	static void Keep_Order(Context context, String billingId, String pid,
			String pbid, String state) {
		context.getSharedPreferences(ORDERS, Context.MODE_PRIVATE).edit()
				.putString(billingId, state + "," + pid + "," + pbid).apply();
	}

	/** 行：{订单号, 道具ID} */
	private static String[][] Orders(Context context, String pid, String state) {
		List<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<String, ?> order : context
				.getSharedPreferences(ORDERS, Context.MODE_PRIVATE).getAll().entrySet()) {
			String[] value = order.getValue().toString().split(",", 3);
			if (value[0].equals(state) && value[1].equals(pid)) {
				rows.add(new String[] { order.getKey(), value[2] });
			}
		}
		return rows.isEmpty() ? null : rows.toArray(new String[0][]);
	}
}
