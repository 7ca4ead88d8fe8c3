package brasaria.android.chargingItem;

public class Brasaria_SMS_Item {

	// 存储到数据库的索引
	private long db_id;

	public void Set_DB_ID(long dbid) {
		db_id = dbid;
	}

	public long Get_DB_ID() {
		return db_id;
	}

	private String SMS_SPC;
	private String SMS_MSG;
	private String SMS_CUE;
	private String SMS_IMG;
	private String SMS_NUM;
	private String SMS_SYNOK;
	private String SMS_BILLING_ID;

	public void Set_SMS_Item(String nodeName, String value) {
		if (nodeName.equals("SMS_SPC")) {
			this.SMS_SPC = value;
		} else if (nodeName.equals("SMS_MSG")) {
			this.SMS_MSG = value;
		} else if (nodeName.equals("SMS_CUE")) {
			this.SMS_CUE = value;
		} else if (nodeName.equals("SMS_IMG")) {
			this.SMS_IMG = value;
		} else if (nodeName.equals("SMS_NUM")) {
			this.SMS_NUM = value;
		} else if (nodeName.equals("SMS_SYNOK")) {
			this.SMS_SYNOK = value;
		} else if (nodeName.equals("SMS_BILLING_ID")) {
			this.SMS_BILLING_ID = value;
		}
	}

	public String Get_SMS_SPC() {
		return SMS_SPC;
	}

	public String Get_SMS_MSG() {
		return SMS_MSG;
	}

	public String Get_SMS_CUE() {
		return SMS_CUE;
	}

	public String Get_SMS_IMG() {
		return SMS_IMG;
	}

	public String Get_SMS_NUM() {
		return SMS_NUM;
	}

	public String Get_SMS_SYNOK() {
		return SMS_SYNOK;
	}

	public String Get_SMS_BILLING_ID() {
		return SMS_BILLING_ID;
	}
}
