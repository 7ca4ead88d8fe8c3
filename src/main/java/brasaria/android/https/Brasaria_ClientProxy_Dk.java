package brasaria.android.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brasaria.android.charging.Brasaria_Statics;

import tools.android.logs.Logs;

public class Brasaria_ClientProxy_Dk {
	private Socket socket;
	// header
	public Hashtable<String, String> ht;
	private byte[] postss = null;
	private String Type = "GET";
	private String URL, URLs;
	private String Header;
	public Hashtable<String, String> htRep;
	
	private String Host;
	private String Urlpath;

	private boolean isdown = true;
	private int isdownK = -1;
	private int Time = 0;
	private String Referer;
	private String[] HttpState = null;
	private String via;
	private String UA;

	// proxy
	private String proxy;
	private boolean isProxy;
	private int posts;
	private byte[] b;

	public Brasaria_ClientProxy_Dk(String urls) {
		init(urls);
	}

	public void update(String urls) {
		HttpState = null;
		Time = 0;
		isdownK = -1;
		URLs = urls;
		init(urls);
	}

	public void isdown(boolean isdown, int istime) {
		this.isdown = isdown;
		this.isdownK = istime;
	}

	public void issettime(int istime) {
		this.Time = istime;
	}

	private void init(String urls) {
		// 请求HOST
		urls = urls.replaceAll("&amp;", "&");
		if (urls.toUpperCase().startsWith("HTTP://"))
			urls = urls.substring(7);
		if (urls.indexOf("/") > -1)
			Urlpath = urls.substring(0, urls.lastIndexOf("/"));
		else
			Urlpath = "";
		Logs.i("info", "init :: Urlpath  ==  " + Urlpath);
		int index = urls.indexOf("/");
		if (index <= 0) {
			index = urls.length();
		}
		Host = urls.substring(0, index);
		Logs.i("info", "init :: Host  ==  " + Host);
		if (!isProxy) {
			proxy = Host;
			posts = 80;
			if (Host.indexOf(":") > -1) {
				proxy = Host.substring(0, Host.indexOf(":"));
				posts = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
			}
		}
		URL = urls.substring(index);
		Logs.i("info", "init :: URL == " + URL);

		// header
		if (ht == null) {
			ht = new Hashtable<String, String>();
		}

		// set referer
		if (Referer != null) {
			Referer = Referer.replaceAll("&amp;", "&");
			Logs.i("info", "init :: Referer == " + Referer);
			ht.put("Referer", Referer);
		}

		ht.put("Host", Host);

	}

	public void setPostValue(byte[] vvv) {
		postss = vvv;
		Type = "POST";
	}

	public void SetGet() {
		postss = null;
		Type = "GET";
	}

	public void setProxy(final String pro, final int port) {
		posts = port;
		proxy = pro;
		isProxy = true;
	}

	public void setHeader(final String key, final String lang) {
		ht.put(key, lang);
	}

	public String getHeader() {
		if (isProxy) {
			setHeader("X-Online-Host", Host);
		}
		StringBuffer sb = new StringBuffer(Type).append(" ").append(URL).append(" HTTP/1.0").append("\r\n");
		Enumeration<String> enu = ht.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			String value = ht.get(key);
			sb.append(key).append(": ").append(value).append("\r\n");
		}

		if (postss != null)
			sb.append("Content-length").append(": ").append(postss.length).append("\r\n");
		else
			sb.append("Content-length").append(": ").append(0).append("\r\n");

		sb.append("\r\n");
		String buffer = sb.toString();
		Logs.i("info", "//////////////////set header start///////////////////");
		Logs.i("info", buffer);
		Logs.i("info", "//////////////////set header end///////////////////");
		return buffer;
	}

	public void isClose() {
		if (!socket.isClosed())
			try {
				socket.close();
			} catch (IOException e) {
			}
	}

	public byte[] call() throws UnknownHostException, IOException, Exception {

		StringBuffer sbs;
		boolean isHeader = true;
		Vector<String> vi = new Vector<String>();
		ByteArrayOutputStream bain = new ByteArrayOutputStream();
		socket = new Socket();
		// 禁用socket延迟(无论数据量大小发送)
		socket.setTcpNoDelay(true);
		// 设置超时参数
		socket.setSoTimeout(30 * 1000);

		// connect
		socket.connect(new InetSocketAddress(proxy, posts), 30 * 1000);

		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();

		byte[] input = getHeader().getBytes();
		os.write(input, 0, input.length);

		// post
		if (postss != null) {
			os.write(postss, 0, postss.length);
		}
		os.flush();
		sbs = new StringBuffer();
		int iss;
		byte[] b = null;
		// read header
		long time = System.currentTimeMillis();
		Logs.i("info", "isdownK == " + isdownK);
		Logs.i("info", "Time == " + Time);

		if (isdownK > 0 && Time > 0) {
			isdownK = -1;
		}
		int statK = 0;
		while (isHeader) {
			iss = is.read();
			if (iss > -1) {
				if (iss != 13) {
					if (iss == 10) {
						if (sbs.toString().equals("")) {
							isHeader = false;
							setRepHeader(vi);
						} else {
							isHeader = true;
							vi.addElement(sbs.toString());
							sbs = new StringBuffer();
						}
					} else
						sbs.append((char) iss);
				}
			} else
				break;
		}

		HttpState = getState(vi);

		if (getCode(vi) == 301 || getCode(vi) == 302) {
			init(htRep.get("LOCATION"));
			Logs.i("info", "302 moved");
			b = call();
		} else {
			// read content
			String len = htRep.get("Content-Length".toUpperCase());
			Logs.i("info", "Content-Length == " + len);
			int lens;
			if (len != null && Brasaria_Statics.isNumeric(len)) {

				lens = Integer.parseInt(len);
				while (bain.size() < lens) {
					iss = is.read();
					if (iss > -1) {
						if (isdownK == 0 && Time == 0) {
							break;
						}

						if (isdownK == 0 && Time > 0) {
							while (((System.currentTimeMillis() - time) < (Time * 1000))) {

							}
							break;
						}

						if ((Time > 0
								&& ((System.currentTimeMillis() - time) > (Time * 1000)))
								|| isdown == false
								|| (isdown == true && statK > isdownK && isdownK > 0))
							break;
						else {
							if (iss == 0) {
								Logs.i("info", "iss == " + iss);
							}
							bain.write(iss);
						}

					} else
						break;
				}

			} else {
				while (true) {
					iss = is.read();
					if (iss > -1) {
						if (isdownK == 0 && Time == 0) {
							break;
						}

						if (isdownK == 0 && Time > 0) {
							while (((System.currentTimeMillis() - time) < (Time * 1000))) {

							}
							break;
						}

						if ((Time > 0
								&& ((System.currentTimeMillis() - time) > (Time * 1000)))
								|| isdown == false
								|| (isdown == true && statK > isdownK && isdownK > 0))
							break;
						else {
							if (iss == 0) {
								Logs.i("info", "iss == " + iss);
							}
							bain.write(iss);
						}
					} else {
						break;
					}
				}
			}

		}

		os.close();
		is.close();
		isClose();
		if (bain.size() > 0) {
			b = bain.toByteArray();
		}
		bain.close();
		Referer = URLs;
		return b;
	}

	private int getCode(Vector<String> vi) {
		int stat = 404;
		if (vi != null && vi.size() >= 1) {
			String vonss = vi.elementAt(0);
			String vons[] = vonss.split(" ");
			stat = Integer.parseInt(vons[1]);
		}
		return stat;
	}

	/**
	 * 获取http返回状态
	 * 
	 * @param vi
	 * @return
	 */
	private String[] getState(Vector<String> vi) {
		String[] str = new String[2];
		if (vi != null && vi.size() >= 1) {
			String vonss = vi.elementAt(0);
			String vons[] = vonss.split(" ");
			str[0] = vons[1];
			str[1] = vons[2];
			Logs.i("info",
					"//////////////////get httpstate start/////////////////");
			Logs.i("info", "HttpState 0 === " + str[0]);
			Logs.i("info", "HttpState 1 === " + str[1]);
			Logs.i("info",
					"//////////////////get httpstate end/////////////////");
		} else {
			str[0] = "404";
			str[1] = null;
		}
		return str;
	}

	public String[] GetState() {
		return HttpState;
	}

	public String GetUrlPath() {
		return Urlpath;
	}

	private void setRepHeader(Vector<String> v) {
		boolean issetcookie = false;
		htRep = new Hashtable<String, String>();
		Logs.i("info",
				"////////////////////setRepHeader is start///////////////");
		Logs.i("info", v.elementAt(0));
		for (int i = 1; i < v.size(); i++) {
			String v0 = v.elementAt(i);
			Logs.i("info", v0);
			int index = v0.indexOf(": ");
			if (index > -1) {
				String key = v0.substring(0, index).toUpperCase();
				String lang = v0.substring(index + 2);
				htRep.put(key, lang);

				if (key.equals("Set-Cookie".toUpperCase())) {
					ht.put("Cookie", lang);
					Logs.i("info2", "Set-Cookie put");
					issetcookie = true;
				}
			}
		}

		if (!issetcookie) {
			ht.remove("Cookie");
			Logs.i("info2", "Set-Cookie remove");
		}
		Logs.i("info",
				"///////////////////setRepHeader is end//////////////////");
	}

}
