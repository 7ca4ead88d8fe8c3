package brasaria.android.charging;

import java.io.StringReader;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.chargingItem.Brasaria_SMS_Item;

import com.android.lua.R;

/**
 * 短信计费界面：显示道具与资费，确定后发送短信并查询支付结果
 */
public class Brasaria_ChargingActivity extends Activity {
	private static final String[] FORM = { "pid", "pbid", "cdid", "pbname", "gssid", "gud", "gameid" };

	private Brasaria_SMS_Item item;
	private String pid, pbid;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brasaria_charging_mobile);
		final Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		pbid = intent.getStringExtra("pbid");
		((TextView) findViewById(R.id.brasaria_mobile_textView_chargname_tip))
				.setText(intent.getStringExtra("pbname"));
		final TextView type = (TextView) findViewById(R.id.brasaria_mobile_textView_type);
		confirm = (Button) findViewById(R.id.brasaria_mobile_button_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Confirm();
			}
		});
		findViewById(R.id.brasaria_mobile_button_exit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Finish_Charging(Brasaria_Statics.ChargFail);
					}
				});

		new Thread() {
			@Override
			public void run() {
				final Brasaria_SMS_Item sms = Parse(Brasaria_StartChargingActivity.Go_Cmwap()
						.Get_Protocol(Brasaria_Statics.Server_Url + "/charge",
								Brasaria_Statics.Server_Url, Form(intent).getBytes()));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sms != null) {
							item = sms;
							type.setText(sms.Get_SMS_CUE());
							confirm.setEnabled(true);
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		Finish_Charging(Brasaria_Statics.ChargFail);
	}

	private void Confirm() {
		confirm.setEnabled(false);
		SmsManager smsManager = SmsManager.getDefault();
		int times = Integer.parseInt(item.Get_SMS_NUM());
		for (int i = 0; i < times; i++) {
			smsManager.sendTextMessage(item.Get_SMS_SPC(), null, item.Get_SMS_MSG(), null, null);
		}
		final String billingId = item.Get_SMS_BILLING_ID();
		Brasaria_StartChargingActivity.Keep_Order(this, billingId, pid, pbid,
				Brasaria_StartChargingActivity.SENT);
		new Thread() {
			@Override
			public void run() {
				final boolean paid = Brasaria_StartChargingActivity.Is_Paid(billingId);
				if (paid) {
					Brasaria_StartChargingActivity.Keep_Order(Brasaria_ChargingActivity.this,
							billingId, pid, pbid, Brasaria_StartChargingActivity.PAID);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Finish_Charging(paid ? Brasaria_Statics.ChargSuccess
								: Brasaria_Statics.ChargFail);
					}
				});
			}
		}.start();
	}

	private void Finish_Charging(int res) {
		Intent data = new Intent();
		data.putExtra("charging_res", res);
		data.putExtra("pbid", pbid);
		setResult(RESULT_OK, data);
		finish();
	}

	private static String Form(Intent intent) {
		StringBuilder form = new StringBuilder();
		try {
			for (String key : FORM) {
				String value = intent.getStringExtra(key);
				form.append(form.length() > 0 ? "&" : "").append(key).append('=')
						.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}

	/** 按节点名解析计费协议 */
	private static Brasaria_SMS_Item Parse(String xml) {
		if (xml == null) {
			return null;
		}
		Brasaria_SMS_Item sms = new Brasaria_SMS_Item();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					sms.Set_SMS_Item(parser.getName(), parser.nextText());
				}
			}
		} catch (Exception e) {
			return null;
		}
		return sms;
	}
}
