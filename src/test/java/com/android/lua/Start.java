package com.android.lua;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;

import billing.BillingServer;
import brasaria.android.charging.Brasaria_Statics;

import static org.robolectric.Shadows.shadowOf;

/** Starts the program: the billing stand-in, then Xiaonimei as Android launches it (mvn -B test -Dtest=Start). */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		BillingServer.start(URI.create(Brasaria_Statics.Server_Url).getPort());
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(Xiaonimei.class).create().start().resume();
		for (int i = 0; i < 40; i++) { // let the make-up list and the upload answer
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
