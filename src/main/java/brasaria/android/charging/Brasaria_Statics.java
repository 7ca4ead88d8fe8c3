package brasaria.android.charging;

public class Brasaria_Statics {
	/** 计费服务器地址 */
	public static final String Server_Url = "http://127.0.0.1:18765";

	public static final int RequestCode = 334455;
	public static final int ChargSuccess = 10000;
	public static final int ChargFail = 10001;

	public static boolean isNumeric(String str) {
		return str.matches("[0-9]+");
	}
}
