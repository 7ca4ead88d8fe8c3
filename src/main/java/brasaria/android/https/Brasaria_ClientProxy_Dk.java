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
	private byte[] postData = null;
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
	private int port;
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
			port = 80;
			if (Host.indexOf(":") > -1) {
				proxy = Host.substring(0, Host.indexOf(":"));
				port = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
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

	public void setPostValue(byte[] data) {
		postData = data;
		Type = "POST";
	}

	public void SetGet() {
		postData = null;
		Type = "GET";
	}

	public void setProxy(final String pro, final int port) {
		this.port = port;
		proxy = pro;
		isProxy = true;
	}

	public void setHeader(final String key, final String value) {
		ht.put(key, value);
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

		if (postData != null)
			sb.append("Content-length").append(": ").append(postData.length).append("\r\n");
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

		StringBuffer line;
		boolean isHeader = true;
		Vector<String> headerLines = new Vector<String>();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		socket = new Socket();
		// 禁用socket延迟(无论数据量大小发送)
		socket.setTcpNoDelay(true);
		// 设置超时参数
		socket.setSoTimeout(30 * 1000);

		// connect
		socket.connect(new InetSocketAddress(proxy, port), 30 * 1000);

		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();

		byte[] input = getHeader().getBytes();
		os.write(input, 0, input.length);

		// post
		if (postData != null) {
			os.write(postData, 0, postData.length);
		}
		os.flush();
		line = new StringBuffer();
		int ch;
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
			ch = is.read();
			if (ch > -1) {
				if (ch != 13) {
					if (ch == 10) {
						if (line.toString().equals("")) {
							isHeader = false;
							setRepHeader(headerLines);
						} else {
							isHeader = true;
							headerLines.addElement(line.toString());
							line = new StringBuffer();
						}
					} else
						line.append((char) ch);
				}
			} else
				break;
		}

		HttpState = getState(headerLines);

		if (getCode(headerLines) == 301 || getCode(headerLines) == 302) {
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
				while (content.size() < lens) {
					ch = is.read();
					if (ch > -1) {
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
							if (ch == 0) {
								Logs.i("info", "ch == " + ch);
							}
							content.write(ch);
						}

					} else
						break;
				}

			} else {
				while (true) {
					ch = is.read();
					if (ch > -1) {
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
							if (ch == 0) {
								Logs.i("info", "ch == " + ch);
							}
							content.write(ch);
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
		if (content.size() > 0) {
			b = content.toByteArray();
		}
		content.close();
		Referer = URLs;
		return b;
	}

	private int getCode(Vector<String> headerLines) {
		int stat = 404;
		if (headerLines != null && headerLines.size() >= 1) {
			String statusLine = headerLines.elementAt(0);
			String parts[] = statusLine.split(" ");
			stat = Integer.parseInt(parts[1]);
		}
		return stat;
	}

	/**
	 * 获取http返回状态
	 * 
	 * @param headerLines
	 * @return
	 */
	private String[] getState(Vector<String> headerLines) {
		String[] str = new String[2];
		if (headerLines != null && headerLines.size() >= 1) {
			String statusLine = headerLines.elementAt(0);
			String parts[] = statusLine.split(" ");
			str[0] = parts[1];
			str[1] = parts[2];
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
				String value = v0.substring(index + 2);
				htRep.put(key, value);

				if (key.equals("Set-Cookie".toUpperCase())) {
					ht.put("Cookie", value);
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
