package brasaria.android.https;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

/**
 * 
 * @Description:实现Cmwap功能
 * 
 */

public class Brasaria_Go_Cmwap {
	private Brasaria_ClientProxy_Dk mClient;
	private final int Times = 3;
	private int Try_index = 0;
	private int Charging_index = 1;

	/**
	 * 
	 * @param Proxy
	 *            代理地址
	 */
	public Brasaria_Go_Cmwap(String Proxy) {
		mClient = new Brasaria_ClientProxy_Dk("");
		if (Proxy != null) {
			mClient.setProxy(Proxy, 80);
		}
	}

	/**
	 * @discription:初始化客户端
	 * @param url
	 * @param ref
	 */
	private void Update(String url, String ref) {
		Try_index = 0;
		if (url != null) {
			mClient.update(url);
		}
	}

	/**
	 * @discription:获取通信协议
	 * @param url
	 * @param cmwap_url
	 * @param b_info
	 * @return
	 */
	public String Get_Protocol(String url, String cmwap_url, byte[] b_info) {
		if (url != null && !url.equals("")) {
			byte[] b = null;
			String res = null;
			Update(url, null);
			mClient.setPostValue(b_info);
			// 请求头
			mClient.setHeader("isJFClient", "1");
			mClient.setHeader("HClient", cmwap_url);
			mClient.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			while (!Connect_End()) {
				try {
					Try_index++;
					b = mClient.call();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					Logs.i("exception", "Exception ex == " + ex);
				}
			}
			// 连接正常
			if (Connect_Ok()) {
				if (b != null) {
					try {
						res = new String(b, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				Logs.i("info",
						"::::::::::::::::Get_Protocol res start:::::::::::::::");
				Logs.i("info", "" + res);
				Logs.i("info",
						"::::::::::::::::Get_Protocol res end:::::::::::::::::");
			}
			return res;
		} else {
			Logs.i("info", "Get_Protocol url is null");
			return null;
		}
	}

	/**
	 * @discription: 发送结果数据
	 * @param args
	 * @param allcode
	 * @param cmwap_url
	 * @return
	 */
	public String Send_Result(String args, String allcode, String cmwap_url) {
		if (args != null) {
			String res = "";
			Update(args, null);
			mClient.SetGet();
			mClient.setHeader("isJFClient", "1");
			if (cmwap_url != null)
				mClient.setHeader("HClient", cmwap_url);
			if (allcode != null) {
				mClient.setHeader("User-Agent", allcode);
			} else {
				mClient.setHeader("User-Agent",
						"Nokia7370/SymbianOS/9.1 Series60/3.0 UNTRUSTED/1.0");
			}
			mClient.setHeader("Accept", "*/*");
			byte[] b = null;

			while (!Connect_End()) {
				try {
					Try_index++;
					b = mClient.call();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					Logs.i("exception", "Exception ex == " + ex);
				}
			}
			if (b != null) {
				try {
					res = new String(b, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			Logs.i("info",
					"::::::::::::::::Send_Result res start:::::::::::::::");
			Logs.i("info", "" + res);
			Logs.i("info",
					"::::::::::::::::Send_Result res end:::::::::::::::");
			return res;
		} else {
			Logs.i("info", "Send_Result url is null");
			return "";
		}
	}

	/**
	 * 获取http返回状态
	 * 
	 * @return
	 */
	public String[] Get_Http_State() {
		return mClient.GetState();
	}

	private boolean Connect_End() {
		boolean st = false;
		if (Try_index >= Times) {
			st = true;
		} else {
			if (Get_Http_State() != null) {
				if (Get_Http_State()[0].equals("200")) {
					if (Get_Http_State()[1].indexOf("OK") > -1) {
						st = true;
					}
				}
				if (Get_Http_State()[0].equals("204")) {
					st = true;
				}
			}
		}
		return st;
	}

	private boolean Connect_Ok() {
		boolean st = false;
		if (Get_Http_State() != null) {
			if (Get_Http_State()[0].equals("200")) {
				if (Get_Http_State()[1].indexOf("OK") > -1) {
					st = true;
				}
			}
			if (Get_Http_State()[0].equals("204")) {
				st = true;
			}
		}
		return st;
	}

	public void GetHost(String args) {
		String temp = args;
		String mhost = "";
		if (temp.toUpperCase().startsWith("HTTP://"))
			temp = temp.substring(7);
		int index = temp.indexOf("/");
		if (index <= 0) {
			index = temp.length();
		}
		mhost = temp.substring(0, index);
	}

	public int Get_Charging_Index() {
		return Charging_index;
	}

	/**
	 * 查询支付结果
	 */
	public String Query_Charging_result(String argu, String url) {
		String result = "";
		byte[] b = null;
		if (argu == null || argu.equals("")) {
			return result;
		}
		Logs.i("info", "Query_Charging_result Url == " + argu);
		mClient.update(argu);
		mClient.SetGet();
		mClient.setHeader("isJFClient", "1");
		mClient.setHeader("HClient", url);
		try {
			b = mClient.call();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (b != null) {
			try {
				result = new String(b, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (result != null) {
			Logs.i("info",
					"**************************支付查询结果*************************");
			Logs.i("info", result);
			Logs.i("info",
					"**************************************************************");
		}
		return result;
	}
	
	/**
	 * 直接上传上传数据（支持加密）
	 * @param argu 上传的URL
	 * @param message 上传的数据
	 * @param url HClient 请求头的值
	 * @return 返回的字符串
	 */
	public String UploadData(String argu, String message, String url, boolean isencode) {
		String result = "";
		byte[] b = null;
		if (argu == null || argu.equals("")) {
			return result;
		}
		Logs.i("info", "UploadData Url == " + argu);
		String tmpdata = "";
		if(isencode)
			tmpdata = DK_CreateSecret.EncryptByDESFromStringKey(message, "DES_KEY_PLACEHOLDER");
		mClient.update(argu);

		if (isencode) {
			mClient.setPostValue(tmpdata.getBytes());
		} else {
			mClient.setPostValue(message.getBytes());
		}
		mClient.setHeader("isJFClient", "1");
		mClient.setHeader("HClient", url);
		mClient.setHeader("Content-Type", "text/plain");
		try {
			b = mClient.call();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (b != null) {
			try {
				result = new String(b, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (result != null) {
			Logs.i("info",
					"**************************上传数据结果*************************");
			Logs.i("info", result);
			Logs.i("info",
					"**************************************************************");
		}
		return result;
	}
}
