/*
 * Main voice-assistant screen. A recognized phrase arrives in onActivityResult, where fixed
 * phrases (options, cancel, call, my IP, help, output switch) are handled locally and any other
 * text goes to the Respostas application object, whose answer is shown and spoken. Speak either
 * talks through the phone or writes a WAV file, which onUtteranceCompleted then sends to the
 * connected host through EnviarSocket. SIST holds the init value of the last answer; while it is
 * above zero, each finished utterance reopens the recognizer, giving a continuous dialog. The
 * database opened in onCreate feeds Respostas and the command and computer pickers.
 */
package raltevex.jetos2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bd.AssetDatabaseHelper;
import bd.EnviarSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

public class MyActivity extends Activity implements View.OnClickListener,
		TextToSpeech.OnUtteranceCompletedListener {
	private SQLiteDatabase baseData;
	private TextView txtSpeechInput;
	/**
	 * Ties the recognizer launch in promptSpeechInput to its result in onActivityResult.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;
	private Respostas resp;
	/**
	 * Set by the spoken phrases "fale pelo computador" and "fale pelo celular", and put back to 0
	 * by EnviarSocket when no host is known.
	 */
	private int VOZ_OU_AUDIO = 0;// 1-audio 0-voz
	/**
	 * Taken from each answer's getInit and reset to 0 by "cancelar". While it is nonzero, the
	 * options and call phrases are ignored and listening restarts after every utterance.
	 */
	private int SIST = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		// banco de dados requisiçoes,respostas,comandos
		BDinicio();

		// The application object receives the database opened by BDinicio just above, so that call
		// must come first.
		resp = (Respostas) getApplicationContext();
		resp.Options(this, baseData);

		// The engine starts asynchronously; the device locale is applied only if initialization
		// does not report ERROR.
		ttobj = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR)
							ttobj.setLanguage(Locale.getDefault());
					}
				});
		// Completion callbacks drive what happens after each utterance, as handled in
		// onUtteranceCompleted.
		ttobj.setOnUtteranceCompletedListener(this);
		txtSpeechInput = findViewById(R.id.txtSpeechInput);
		getActionBar().hide();

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btConf) {
			Opcoes();
		} else if (view.getId() == R.id.btnSpeak) {
			promptSpeechInput();
		} else if (view.getId() == R.id.btAjuda) {
			Intent intent = new Intent(this, Ajuda.class);
			startActivity(intent);
		} else if (view.getId() == R.id.imKey) {
			BotaoTeclado();
		} else if (view.getId() == R.id.imComandos) {
			BotaoComandos();
		}
	}

	TextToSpeech ttobj;

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// The ids are the ones set in Speak. The work is posted to the UI thread because it starts
		// activities and tasks.
		if (utteranceId.equals("voz")) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (SIST > 0) {
						promptSpeechInput();
					}
				}
			});
		} else if (utteranceId.equals("audio")) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					// "audio" means the WAV file has been written, so it is sent before listening
					// resumes.
					EnviarSocket();
					if (SIST > 0) {
						promptSpeechInput();
					}
				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the speech engine when the screen is destroyed.
		if (ttobj != null) {
			ttobj.stop();
			ttobj.shutdown();
		}
	}

	/**
	 * Mostrar reconhecimento de entrada de voz
	 * */
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
				Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			// Without a speech recognizer installed the launch throws, and only a short toast is
			// shown.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void BDinicio() {

		try {
			AssetDatabaseHelper dbHelper = new AssetDatabaseHelper(
					getBaseContext(), "jetDB");
			try {
				// If the import fails, the trace is printed and the database is still opened, or
				// created, by name below.
				dbHelper.importIfNotExist();
			} catch (IOException e) {

			      e.printStackTrace();
			}
			baseData = openOrCreateDatabase("jetDB", MODE_PRIVATE, null);
		} catch (Exception erro) {

			// Any other failure here leaves baseData unset and shows the error as a toast.
			Toast.makeText(getApplicationContext(), "Erro: " + erro.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receber resultado de reconhecimento de voz
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == RESULT_OK && null != data) {

				// Only the top-ranked result is used. Matching runs in order: exact for "opções"
				// and "ajuda", substring for the call phrases and "meu ip", case-insensitive for
				// "cancelar".
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// opçoes
				if (result.get(0).equals("opções") && SIST == 0) {
					Speak("Escolha uma das opções de configuração");
					txtSpeechInput.setText("");
					Opcoes();
				} else if (result.get(0).equalsIgnoreCase("cancelar")) {
					// Cancelling clears the state both here and in Respostas.
					SIST = 0;
					resp.SetSist(0);
					Speak("Cancelado");
				} else if ((result.get(0).contains("ligar para") || result
						.get(0).contains("ligue para")) && SIST == 0) {
					// "ligar para " and "ligue para " are both 11 characters, so what follows the
					// phrase starts 11 past it. For example, "ligue para nove oito" gives "nove oito".
					int inicio = Math.max(result.get(0).indexOf("ligar para"),
							result.get(0).indexOf("ligue para")) + 11;
					// A phrase ending in "ligar para" gives a start index one past the text, so
					// nothing is dialed: for a 10-character result the start is 11.
					if (result.get(0).length() >= inicio) {
						String curNumber = result.get(0).substring(inicio);
						String tratarNumero = TratarNumero(curNumber);
						Uri number = Uri.parse("tel: " + tratarNumero);
						// Create the intent.
						Intent callIntent = new Intent(Intent.ACTION_CALL,
								number);
						// ACTION_CALL places the call directly, without a dial screen, and needs
						// the CALL_PHONE permission.
						startActivity(callIntent);
						Speak("Ligando");
						txtSpeechInput.setText("");
					}
				} else if (result.get(0).contains("meu ip")) {
					Speak("Ok");
					txtSpeechInput.setText("");
					AlertDialog.Builder builderSingle = new AlertDialog.Builder(
							this);
					builderSingle.setIcon(R.drawable.ic_launcher);
					builderSingle.setTitle("Seu IP");
					builderSingle.setMessage(getIpAddress());
					builderSingle.setPositiveButton("Ok", null);
					builderSingle.show();
				} else if (result.get(0).equals("ajuda")) {
					Speak("Está é a lista de comandos nativo e de outras informações");
					txtSpeechInput.setText("");
					Intent intent = new Intent(this, Ajuda.class);
					startActivity(intent);
				} else {

					// These two phrases only switch the output mode; no answer is looked up.
					if (result.get(0).equals("falar pelo computador")
							|| result.get(0).equals("fale pelo computador")) {
						VOZ_OU_AUDIO = 1;
						Speak("falando pelo computador");
					} else if (result.get(0).equals("falar pelo celular")
							|| result.get(0).equals("fale pelo celular")) {
						VOZ_OU_AUDIO = 0;
						Speak("falando pelo celular");
					} else {
						// Any other phrase goes to Respostas. The screen shows the phrase in bold
						// and then the answer text.
						Resp resposta = resp.put(result.get(0));
						txtSpeechInput.setText(Html.fromHtml("<strong>"
								+ result.get(0) + ".</strong>" + "<br>"
								+ resposta.getText() + "."));
						// SIST is updated before speaking, so the completion callback already sees
						// the new value.
						SIST = resposta.getInit();
						Speak(resposta.getText());

					}
				}
			}
			break;
		}
		}
	}

	public void Speak(String speach) {

		// The utterance id tells onUtteranceCompleted which follow-up to run; QUEUE_FLUSH drops
		// any speech still queued.
		HashMap<String, String> ttsParams = new HashMap<String, String>();

		// voz: fala no celular; audio: grava o arquivo para enviar ao computador
		if (VOZ_OU_AUDIO == 0) {
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "voz");
			ttobj.speak(speach, TextToSpeech.QUEUE_FLUSH, ttsParams);
		} else {
			ttsParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "audio");
			// Writes to the same path EnviarSocket reads, and completion under the id "audio"
			// triggers that send.
			ttobj.synthesizeToFile(speach, ttsParams, "/sdcard/test.wav");
		}
	}

	/**
	 * The picked position is passed as MENU, so the order of the items is what TelaConfig
	 * receives: Conversas 0, Comandos 1, Computadores 2, Requisições HTTP 3.
	 */
	private void Opcoes() {

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Opções");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				MyActivity.this, android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add("Conversas");
		arrayAdapter.add("Comandos");
		arrayAdapter.add("Computadores");
		arrayAdapter.add("Requisições HTTP");

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent myintent = new Intent(getApplicationContext(),
								TelaConfig.class);
						Bundle params = new Bundle();
						params.putInt("MENU", which);
						params.putString("TITLE", arrayAdapter.getItem(which));
						myintent.putExtras(params);
						startActivity(myintent);
					}
				});

		builderSingle.show();
	}

	/**
	 * Free text typed here is used as the command for the device picker.
	 */
	private void BotaoTeclado() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Digite o código");

		final EditText input = new EditText(this);
		builderSingle.setView(input);

		builderSingle.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EscolhaPc(input.getText().toString());
					}

				}).setNegativeButton("Cancelar", null);
		builderSingle.show();
	}

	/**
	 * Lists command keys, newest _id first. The parallel list keeps each row's caminho at the same
	 * position, so the picked position maps a shown key to its path.
	 */
	private void BotaoComandos() {

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Comandos");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				MyActivity.this, android.R.layout.select_dialog_singlechoice);
		final ArrayList<String> list = new ArrayList<String>();

		Cursor cursor = baseData.rawQuery("select key, caminho, _id  from comando order by _id desc", null);

		while (cursor.moveToNext()) {
			arrayAdapter.add(cursor.getString(0));
			list.add(cursor.getString(1));
		}
		cursor.close();

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						EscolhaPc(list.get(which));
					}
				});
		builderSingle.show();

	}

	/**
	 * Shows the stored stations newest first. The chosen station's caminhopc goes to
	 * Respostas.ConectaSocket together with the command; an empty table gives an empty dialog.
	 */
	private void EscolhaPc(final String command) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(R.drawable.ic_launcher);
		builderSingle.setTitle("Escolha o dispositivo");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				MyActivity.this, android.R.layout.select_dialog_singlechoice);
		final ArrayList<String> list = new ArrayList<String>();

		Cursor cursor = baseData.rawQuery("select nomepc, caminhopc, _id  from estacao order by _id desc", null);

		while (cursor.moveToNext()) {
			arrayAdapter.add(cursor.getString(0));
			list.add(cursor.getString(1));
		}
		cursor.close();

		builderSingle.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						resp.ConectaSocket(command, list.get(which));

					}
				});
		builderSingle.show();
	}

	/**
	 * Sends the synthesized WAV to the host held by Respostas on the fixed port 5001.
	 */
	private void EnviarSocket() {
		String host = resp.getHOST();

		if (host != null) {
			EnviarSocket env = new EnviarSocket(this);
			env.setHost(host, 5001);
			env.execute("Fulano");

			if (env.getException() != null) {
				Toast erro = Toast.makeText(MyActivity.this,
						"Erro: " + env.getException().toString(),
						Toast.LENGTH_LONG);
				erro.show();
			}
		} else {
			// With no host, output falls back to phone speech for later replies.
			VOZ_OU_AUDIO = 0;
		}
	}

	/**
	 * Lista os endereços IP locais (site-local) de todas as interfaces.
	 */
	private String getIpAddress() {
		// Builds one line per site-local address of every interface; the result is an empty string
		// if none is found, or ends with the error text if listing the interfaces fails.
		String ip = "";
		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces
						.nextElement();
				Enumeration<InetAddress> enumInetAddress = networkInterface
						.getInetAddresses();
				while (enumInetAddress.hasMoreElements()) {
					InetAddress inetAddress = enumInetAddress.nextElement();

					if (inetAddress.isSiteLocalAddress()) {
						ip += "Endereço de IP: "
								+ inetAddress.getHostAddress() + "\n";
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			ip += "Something Wrong! " + e.toString() + "\n";
		}
		return ip;
	}

	private String TratarNumero(String n) {
		// Digit words become digits in this order, with "meia" also read as 6: "dois meia zero"
		// gives "2 6 0".
		String texto = n.replace("um", "1").replace("dois", "2")
				.replace("três", "3").replace("quatro", "4")
				.replace("cinco", "5").replace("seis", "6")
				.replace("meia", "6").replace("sete", "7").replace("oito", "8")
				.replace("nove", "9").replace("zero", "0");

		// A contact name, as said or else with its digit words turned, becomes that contact's stored
		// number. Text that matches no contact passes through, and its spaces are then removed: "9 8
		// 6" gives "986".
		String contato = getPhoneNumber(n);
		texto = contato.equals(n) ? getPhoneNumber(texto) : contato;
		return texto.replace(" ", "");
	}

	/**
	 * Returns the number from the first contact whose display name contains the text (SQL LIKE
	 * "%text%"), or the text itself when none matches. Reading contacts needs the READ_CONTACTS
	 * permission.
	 */
	private String getPhoneNumber(String name) {
		String ret = null;
		String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " like ?";
		String[] selectionArgs = new String[] { "%" + name + "%" };
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor c = this.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				selection, selectionArgs, null);
		if (c.moveToFirst()) {
			ret = c.getString(0);
		}
		c.close();
		if (ret == null)
			ret = name;
		return ret;
	}

}
