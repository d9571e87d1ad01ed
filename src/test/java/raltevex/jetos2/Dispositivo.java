/*
 * Drives the app inside Robolectric the way a user would. It starts MyActivity, then turns
 * phrases, taps, list choices, dialog fields, button presses, file picks and notification replies
 * into the calls and results the activities expect. After every step ocioso drains the main looper
 * and routes each started intent. Recognizer and picker requests wait in ouvindo and seletor until
 * fala or arquivo answers them, activity intents push a screen onto telas, and any other intent is
 * kept in iniciadas. relatorio prints only what changed since its last call.
 */
package raltevex.jetos2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import contatos.Contatos;
import dalvik.system.CloseGuard;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's phone under Robolectric, its host: storage laid out as on a device, the contacts
 * stand-in, and the touch screen, speech recognizer and TTS engine played from here. The start
 * (main) reads what the user says or touches from standard input; the tests drive it the same way.
 */
public class Dispositivo {

    /**
     * Button order, checked by aperta and printed by relatorio: positive, neutral, negative.
     */
    static final int[] BOTOES = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stack of open screens. Index 0 is always MyActivity, and the last entry is the screen the
     * user sees.
     */
    final List<ActivityController<? extends Activity>> telas = new ArrayList<>();
    /**
     * Intents that open no screen here, such as calls, kept in the order they were started.
     */
    final List<Intent> iniciadas = new ArrayList<>();
    final MyActivity principal;
    final ShadowTextToSpeech voz;
    /** The recognizer and the file picker, while they wait for an answer. */
    Intent ouvindo, seletor;
    /**
     * How many spoken texts, toasts and iniciadas entries relatorio has already printed.
     */
    private int falados, toasts, mostradas;
    /**
     * The last dialog and the last TTS output file that relatorio reported, compared by reference
     * so each is printed only once.
     */
    private Object dialogoVisto, gravado;
    private String notificacaoVista;

    Dispositivo() throws Exception {
        // CloseGuard is turned off so resources the app leaves open produce no close-guard
        // reports.
        CloseGuard.setEnabled(false);
        // External storage is the host's /sdcard folder, so files written there persist between
        // runs.
        File sdcard = new File("/sdcard");
        sdcard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fresh temp folder plays the phone's /data. Its data/<package> entry links to the app's
        // real data folder, so paths built from Environment's data directory reach the same files
        // as the Context methods.
        File data = Files.createTempDirectory("android-data").toFile();
        new File(data, "data").mkdir();
        Files.createSymbolicLink(new File(data, "data/" + app.getPackageName()).toPath(), app.getDataDir().toPath());
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        // Contatos answers queries for the contacts authority, so inserts into Phone.CONTENT_URI
        // land in it.
        Robolectric.setupContentProvider(Contatos.class, "com.android.contacts");

        // setup runs create, start and resume, so MyActivity has copied its database and posted
        // its notification before any test step.
        telas.add(Robolectric.buildActivity(MyActivity.class).setup());
        principal = (MyActivity) tela();
        voz = shadowOf(principal.ttobj);
        // The init listener is called here with SUCCESS so the app can speak, and synthesis to a
        // file is made to report success.
        voz.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        voz.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        ocioso();
    }

    Activity tela() {
        return telas.get(telas.size() - 1).get();
    }

    /** What the user says: the recognizer's first result, after a tap on Falar unless it is open. */
    String fala(String frase) {
        // With no recognizer waiting, the phrase first needs a tap on Falar. When the app has
        // reopened the recognizer itself, as after "fale o comando", the open request is answered
        // directly.
        if (ouvindo == null)
            toca("btnSpeak");
        Intent resultado = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(frase)));
        // ouvindo is cleared before the answer is delivered, so a request the app starts while
        // handling this phrase is the one kept.
        Intent pedido = ouvindo;
        ouvindo = null;
        // The recognizer's result always goes to MyActivity at index 0, even when another screen
        // is on top.
        responde(telas.get(0), pedido, resultado);
        // This may be text from an earlier phrase if this one made the app say nothing.
        return voz.getLastSpokenText();
    }

    /** The file picker's answer. */
    void arquivo(String caminho) {
        Intent pedido = seletor;
        seletor = null;
        // The picker's answer is a file Uri, delivered to the top screen because that screen
        // started the picker.
        responde(telas.get(telas.size() - 1), pedido, new Intent().setData(Uri.fromFile(new File(caminho))));
    }

    private void responde(ActivityController<? extends Activity> quem, Intent pedido, Intent resultado) {
        // receiveResult reaches the screen's onActivityResult. resume then brings the screen back
        // to the front, since ocioso paused it when the request started.
        shadowOf(quem.get()).receiveResult(pedido, Activity.RESULT_OK, resultado);
        quem.resume();
        ocioso();
    }

    /** Taps a view of the screen, or else a menu item, by its id name. */
    void toca(String nome) {
        // The id name is resolved through the app's resources; an undefined name gives 0, and with
        // no view found that becomes a menu click on 0.
        int id = app.getResources().getIdentifier(nome, "id", app.getPackageName());
        View v = tela().findViewById(id);
        if (v != null)
            v.performClick();
        else
            shadowOf(tela()).clickMenuItem(id);
        ocioso();
    }

    /** Chooses an item of the dialog shown, or else a row of the screen's list. */
    void escolhe(int item) {
        // An open dialog takes precedence over the list behind it.
        AlertDialog d = dialogo();
        if (d != null) {
            shadowOf(d).clickOnItem(item);
        } else {
            ListView lv = lista();
            // No row view is passed; the click reports only the position and the adapter's id for
            // it.
            lv.performItemClick(null, item, lv.getItemIdAtPosition(item));
        }
        ocioso();
    }

    /** Fills the fields of the dialog shown, in order. */
    void preenche(String... textos) {
        // The dialog's view tree is walked in child order, so fields fill in layout order. Extra
        // fields keep their text, and more texts than fields throws IndexOutOfBoundsException.
        List<TextView> campos = new ArrayList<>();
        textos(dialogo().getWindow().getDecorView(), campos);
        // Labels are TextViews too, so only the editable fields are kept.
        campos.removeIf(t -> !(t instanceof EditText));
        for (int n = 0; n < textos.length; n++)
            campos.get(n).setText(textos[n]);
    }

    /** Presses the dialog's button that bears this word. */
    void aperta(String rotulo) {
        for (int b : BOTOES) {
            TextView botao = dialogo().getButton(b);
            // Labels are compared ignoring case, so "salvar" matches "Salvar". Only the first
            // matching button is pressed, and none if no label matches.
            if (botao != null && rotulo.equalsIgnoreCase(botao.getText().toString())) {
                botao.performClick();
                break;
            }
        }
        ocioso();
    }

    /** Answers one of the notification's actions with a text, as by voice or a quick-reply choice. */
    void responde(int acao, String texto) {
        // Actions are read from the wearable extender, and acao counts them in that list's order.
        NotificationCompat.Action a = new NotificationCompat.WearableExtender(notificacao()).getActions().get(acao);
        // The intent saved in the action's PendingIntent is copied, the reply is added to the
        // copy, and the copy is broadcast as the system would deliver it.
        Intent i = new Intent(shadowOf(a.getActionIntent()).getSavedIntent());
        Bundle resposta = new Bundle();
        resposta.putCharSequence(MyPostNotificationReceiver.EXTRA_VOICE_REPLY, texto);
        // The text goes under the receiver's EXTRA_VOICE_REPLY key.
        RemoteInput.addResultsToIntent(a.getRemoteInputs(), i, resposta);
        app.sendBroadcast(i);
        ocioso();
    }

    void volta() {
        // MyActivity at index 0 is never closed, so going back from it does nothing.
        if (telas.size() > 1) {
            // The top screen goes through pause, stop and destroy, and the one below it resumes,
            // as the Back key does.
            telas.remove(telas.size() - 1).pause().stop().destroy();
            telas.get(telas.size() - 1).resume();
        }
    }

    /** Stores an entry as the user does: Opções, the item of that table, add, fields, salvar. */
    void cadastra(int menu, String key, String valor) {
        // In these tests item 0 holds conversation replies, 1 system commands, 2 computers and 3
        // HTTP requests.
        toca("btConf");
        escolhe(menu);
        toca("add");
        preenche(key, valor);
        aperta("salvar");
        // Closes the table screen, leaving MyActivity on top for the next step.
        volta();
    }

    /** Runs what waits on the main thread, and opens what the app started. */
    void ocioso() {
        // Runs every task due on the main looper, which in Robolectric's paused looper mode does
        // not happen on its own.
        shadowOf(Looper.getMainLooper()).idle();
        // Each started intent is taken from the queue exactly once, and the loop runs until the
        // queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(i.getAction())) {
                ouvindo = i;
                // The recognizer covers MyActivity, so it stays paused until fala answers.
                telas.get(0).pause();
            } else if (Intent.ACTION_GET_CONTENT.equals(i.getAction())) {
                seletor = i;
                telas.get(telas.size() - 1).pause();
            } else if (i.getComponent() != null) {
                telas.get(telas.size() - 1).pause();
                try {
                    // The screen class comes from the intent's component and is built with that
                    // same intent, so its extras reach the new screen.
                    telas.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                            .asSubclass(Activity.class), i).setup());
                } catch (ClassNotFoundException e) {
                    // A component the test classpath cannot load stops the run.
                    throw new IllegalStateException(e);
                }
            } else {
                // Intents without a component, such as calls, are recorded but not performed.
                iniciadas.add(i);
            }
        }
    }

    AlertDialog dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog counts only while it is showing, so a dismissed one gives null.
        return d != null && d.isShowing() ? d : null;
    }

    ListView lista() {
        // A screen's list is R.id.lv or else the ListActivity list id; the result is null when
        // neither exists.
        View v = tela().findViewById(R.id.lv);
        return (ListView) (v != null ? v : tela().findViewById(android.R.id.list));
    }

    Notification notificacao() {
        // The app's notification is looked up by this id and is null until posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(577);
    }

    /** The titles of the notification's actions, in order. */
    List<String> acoes() {
        List<String> l = new ArrayList<>();
        for (NotificationCompat.Action a : new NotificationCompat.WearableExtender(notificacao()).getActions())
            l.add(a.getTitle().toString());
        return l;
    }

    /** The rows of the screen's list, as shown. */
    List<String> linhas() {
        ListView lv = lista();
        // Null means the screen has no list, and relatorio then prints the speech text instead.
        if (lv == null)
            return null;
        List<String> l = new ArrayList<>();
        for (int n = 0; n < lv.getCount(); n++)
            l.add(linha(lv.getAdapter().getView(n, null, lv)));
        return l;
    }

    String texto() {
        return ((TextView) principal.findViewById(R.id.txtSpeechInput)).getText().toString();
    }

    /**
     * Depth-first, children in index order. A TextView, EditText included, is not searched
     * further.
     */
    private static void textos(View v, List<TextView> l) {
        if (v instanceof TextView)
            l.add((TextView) v);
        else if (v instanceof ViewGroup)
            for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++)
                textos(((ViewGroup) v).getChildAt(n), l);
    }

    private static String linha(View v) {
        List<TextView> l = new ArrayList<>();
        textos(v, l);
        StringBuilder s = new StringBuilder();
        for (TextView t : l)
            s.append(t.length() > 0 ? t.getText() : "[" + (t.getHint() == null ? "" : t.getHint()) + "]").append(" | ");
        // Drops the trailing " | ". For "a" and "b" the builder holds "a | b | ", length 8, cut to
        // 5, which gives "a | b"; with no TextViews the length is 0 and max keeps the cut at 0.
        return s.substring(0, Math.max(0, s.length() - 3));
    }

    /** The screen, what was spoken, and any toast, dialog, notification or intent since last time. */
    String relatorio() {
        StringBuilder s = new StringBuilder("[" + tela().getTitle() + "]\n");
        List<String> linhas = linhas();
        if (linhas != null)
            for (int n = 0; n < linhas.size(); n++)
                s.append("  ").append(n).append(": ").append(linhas.get(n)).append('\n');
        else
            s.append("  ").append(texto()).append('\n');
        // falados moves past each spoken text it prints, so every phrase appears once.
        List<String> faladas = voz.getSpokenTextList();
        for (; falados < faladas.size(); falados++)
            s.append("falou: ").append(faladas.get(falados)).append('\n');
        // A different output file object means a new synthesis since the last report.
        if (voz.getLastSynthesizeToFile() != gravado)
            s.append("gravou em ").append(voz.getLastSynthesizeToFile()).append(": ").append(voz.getLastSynthesizeToFileText()).append('\n');
        gravado = voz.getLastSynthesizeToFile();
        // Only the latest toast is printed, even if several appeared since the last report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        AlertDialog d = dialogo();
        // A dialog is described once, when it first appears. dialogoVisto is updated even when no
        // dialog shows, so a dialog that reappears is printed again.
        if (d != null && d != dialogoVisto) {
            ShadowAlertDialog sd = shadowOf(d);
            s.append("diálogo: ").append(sd.getTitle()).append('\n');
            if (sd.getMessage() != null && sd.getMessage().length() > 0)
                s.append("  ").append(sd.getMessage()).append('\n');
            if (d.getListView() != null)
                for (int n = 0; n < d.getListView().getCount(); n++)
                    s.append("  ").append(n).append(": ").append(d.getListView().getItemAtPosition(n)).append('\n');
            if (sd.getView() != null)
                s.append("  campos: ").append(linha(sd.getView())).append('\n');
            s.append("  botões:");
            for (int b : BOTOES)
                if (d.getButton(b) != null && d.getButton(b).length() > 0)
                    s.append(" [").append(d.getButton(b).getText()).append(']');
            s.append('\n');
        }
        dialogoVisto = d;
        Notification n = notificacao();
        if (n != null) {
            String t = n.extras.getString(Notification.EXTRA_TITLE) + ", "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", ações: " + acoes();
            // The notification is printed again only when its title, text or action titles change.
            if (!t.equals(notificacaoVista))
                s.append("notificação: ").append(notificacaoVista = t).append('\n');
        }
        for (; mostradas < iniciadas.size(); mostradas++)
            s.append("intent: ").append(iniciadas.get(mostradas).getAction()).append(' ')
                    .append(iniciadas.get(mostradas).getDataString()).append('\n');
        // Marks that the next spoken line goes to a waiting recognizer without a tap.
        if (ouvindo != null)
            s.append("(ouvindo)\n");
        if (seletor != null)
            s.append("(escolha um arquivo)\n");
        return s.toString();
    }

    /** One line of standard input: a touch when it starts with ':' (README), else what is said. */
    void executa(String linha) {
        // Only the first word is split off: ":campos a | b" gives ":campos" and "a | b", which
        // preenche receives as "a" and "b" with the spaces around "|" removed.
        String[] p = linha.split(" ", 2);
        String resto = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case ":tocar": toca(resto); break;
            case ":item": escolhe(Integer.parseInt(resto)); break;
            case ":campos": preenche(resto.split(" *\\| *")); break;
            case ":botao": aperta(resto); break;
            case ":arquivo": arquivo(resto); break;
            // ":acao 0 Casa" answers action 0 with "Casa". A missing text or a non-number throws a
            // RuntimeException, which Console prints as an error.
            case ":acao": responde(Integer.parseInt(resto.split(" ", 2)[0]), resto.split(" ", 2)[1]); break;
            case ":voltar": volta(); break;
            // Any other line is spoken, an unknown word starting with ':' included.
            default: fala(linha);
        }
    }

    public static void main(String[] args) {
        // Console runs through JUnit so the Robolectric runner sets up the Android environment,
        // and the exit status is 0 only if it passed.
        Result r = new JUnitCore().run(Console.class);
        for (Failure f : r.getFailures())
            System.out.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Console {
        @Test
        public void usar() throws Exception {
            Dispositivo d = new Dispositivo();
            System.out.print(d.relatorio());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // Reads lines until the end of input, echoing each with "> " before its result.
            for (String linha; (linha = in.readLine()) != null; ) {
                System.out.println("> " + linha);
                try {
                    d.executa(linha);
                    // Five pauses of 100 ms, each followed by ocioso, let background work such as
                    // network replies post its results before the report is printed.
                    for (int n = 0; n < 5; n++) {
                        Thread.sleep(100);
                        d.ocioso();
                    }
                } catch (RuntimeException e) {
                    System.out.println("erro: " + e);
                }
                System.out.print(d.relatorio());
            }
        }
    }
}
