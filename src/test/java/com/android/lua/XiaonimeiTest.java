package com.android.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import billing.BillingServer;
import brasaria.android.charging.Brasaria_ChargingActivity;
import brasaria.android.charging.Brasaria_Statics;

import com.lemuellabs.ndk.InterfaceForNDK;

@RunWith(RobolectricTestRunner.class)
public class XiaonimeiTest {
	private static final String FAIL = "callCppFunction(2, 0, fail)";
	private static final String ITEM_99 = "callCppFunction(2, 2, ZQXNM0102)";
	private static BillingServer billing;

	@Before
	public void setUp() throws Exception {
		if (billing == null)
			billing = BillingServer.start(URI.create(Brasaria_Statics.Server_Url).getPort());
		billing.setAllPaid(false);
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static int count(String tag, String message) {
		int n = 0;
		for (String m : logs(tag))
			n += m.equals(message) ? 1 : 0;
		return n;
	}

	/** runs the main looper until done, five seconds at most */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** waits until the message has been logged n times */
	private static void await(String tag, String message, int n) throws InterruptedException {
		idleUntil(() -> count(tag, message) >= n);
		assertEquals(message, n, count(tag, message));
	}

	private static Xiaonimei launch() {
		return Robolectric.buildActivity(Xiaonimei.class).setup().get();
	}

	/** the game asks for item odId 2: the charging screen opens with its charge shown */
	private static Brasaria_ChargingActivity open(Xiaonimei game) throws InterruptedException {
		InterfaceForNDK.callJavaFunction(2, 2, "");
		IntentForResult started = shadowOf(game).peekNextStartedActivityForResult();
		assertEquals(Brasaria_Statics.RequestCode, started.requestCode);
		assertEquals("ZQXNM0102", started.intent.getStringExtra("pbid"));
		Brasaria_ChargingActivity screen = Robolectric
				.buildActivity(Brasaria_ChargingActivity.class, started.intent).setup().get();
		TextView charge = screen.findViewById(R.id.brasaria_mobile_textView_type);
		idleUntil(() -> charge.getText().length() > 0);
		assertTrue(charge.getText().toString().contains(BillingServer.SERVICE_NUMBER));
		return screen;
	}

	/** the screen's way out reaches Xiaonimei.onActivityResult */
	private static void close(Xiaonimei game, Brasaria_ChargingActivity screen) throws InterruptedException {
		idleUntil(screen::isFinishing);
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(started.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static void buy(Xiaonimei game) throws InterruptedException {
		Brasaria_ChargingActivity screen = open(game);
		screen.findViewById(R.id.brasaria_mobile_button_confirm).performClick();
		close(game, screen);
	}

	@Test
	public void buyingSendsTheSmsAndTellsTheGame() throws Exception {
		Xiaonimei game = launch();
		Brasaria_ChargingActivity screen = open(game);
		assertEquals("99枚水晶币", ((TextView) screen
				.findViewById(R.id.brasaria_mobile_textView_chargname_tip)).getText().toString());
		screen.findViewById(R.id.brasaria_mobile_button_confirm).performClick();
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(BillingServer.SERVICE_NUMBER, sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("ZQXNM0102#"));
		close(game, screen);
		await("game", FAIL, 1);

		billing.setAllPaid(true);
		buy(game);
		await("game", ITEM_99, 1);

		screen = open(game);
		screen.findViewById(R.id.brasaria_mobile_button_exit).performClick();
		close(game, screen);
		screen = open(game);
		screen.onBackPressed();
		close(game, screen);
		await("game", FAIL, 3);
	}

	@Test
	public void orderPaidLaterIsHandedOverAtStartOnceAndRestored() throws Exception {
		Xiaonimei game = launch();
		await("info", "fail_info is null", 1);
		buy(game);
		billing.setAllPaid(true);

		game = launch();
		await("game", ITEM_99, 1);
		game.AYX_BuDanItems(null, null);
		await("info", "fail_info is null", 2);
		assertEquals(1, count("game", ITEM_99));

		game.AYX_InitGames();
		assertEquals(2, count("game", ITEM_99));
	}

	@Test
	public void buDanItemsHandsOverAnOrderPaidLater() throws Exception {
		Xiaonimei game = launch();
		buy(game);
		billing.setAllPaid(true);
		game.AYX_BuDanItems(null, null);
		await("game", ITEM_99, 1);
	}

	@Test
	public void initGameDataUploadsTheGameNameEncrypted() throws Exception {
		launch();
		idleUntil(() -> billing.lastUpload() != null);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes("UTF-8"))));
		String upload = new String(des.doFinal(Base64.getDecoder().decode(billing.lastUpload())), "UTF-8");
		assertTrue(upload, upload.startsWith("name=消你妹&pid=ZQXNM01"));
	}
}
