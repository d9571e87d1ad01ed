/*
 * Sends the whole of a WAV file from external storage to a TCP host on a background thread. The
 * caller sets host and port with setHost before execute. doInBackground connects, reads the file
 * into memory, writes it and closes the socket. Any failure is kept in the exception field and
 * reported in the returned text.
 */
package bd;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Socket;

public class EnviarSocket extends AsyncTask<String, String, String> {
	private Exception exception = null;
	private String host;
	private int port;
	private Context context;

	public EnviarSocket(Context context) {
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
			OutputStream out = s.getOutputStream();
			

		    File f = new File("/sdcard/test.wav");
		    // The buffer is sized from the file length, so the whole file is held in memory before
		    // anything is written.
		    byte[] bytearray = new byte[(int) f.length()];
		    FileInputStream fis = new FileInputStream(f);
		    BufferedInputStream bis = new BufferedInputStream(fis);
		    bis.read(bytearray, 0, bytearray.length);	
		    bis.close();
			
			out.write(bytearray, 0, bytearray.length);
			
			
			out.flush();
			out.close();
			s.close();

			return "Enviado";

		} catch (Exception e) {
			// The exception is stored so getException can expose it once the task has run.
			this.exception = e;
			return "Não enviado, " + e;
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
