/*
 * Sends one text to a TCP host, prefixed with the device's Wi-Fi MAC address, and returns the
 * server's single reply, all on a background thread. setHost must be called before execute. Any
 * failure yields a fixed text and leaves the exception available through getException.
 */
package bd;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class RetreiveFeedTask extends AsyncTask<String, String, String> {
	private Exception exception = null;
	private Context context;
	private String host;
	private int port;

	public RetreiveFeedTask(Context context) {
		this.context = context;
	}

	public void setHost(String host, int port) {
		this.host = host;
		this.port = port;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... texto) {

		try {
			Socket s = new Socket(host, port);
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			String mac = wInfo.getMacAddress();

			DataOutputStream dout = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			// Only the first argument is sent, framed as "mac=text" by writeUTF, which prefixes
			// the modified UTF-8 bytes with a two-byte length.
			dout.writeUTF(mac + "=" + texto[0]);
			dout.flush();

			// Blocks until the server answers with a string framed the same way by writeUTF.
			String retorno = in.readUTF();

			dout.close();
			in.close();
			s.close();

			return retorno;

		} catch (Exception e) {
			// A failure at any step, whether connecting, writing or reading, gives "não
			// conectado".
			this.exception = e;
			return "não conectado";
		}

	}

	@Override
	protected void onProgressUpdate(String... values) {

	}

	@Override
	protected void onPostExecute(String resultado) {

	}

	public Exception getException() {
		return this.exception;
	}
}
