/*
 * Robolectric tests of features that need no computer: the first start copying jetDB and posting
 * the notification, stored replies, connecting by name, HTTP requests, cancel, calls, the IP
 * dialog and help. Each test gets a fresh Dispositivo, registers data through the Opções screens
 * with cadastra, and checks what TTS said, the text view, the dialog or the recorded intents.
 */
package raltevex.jetos2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import bd.ListaAjuda;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the user does from MyActivity that stays on the phone. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    Dispositivo d;

    @Before
    public void inicia() throws Exception {
        d = new Dispositivo();
    }

    @Test
    public void inicioCopiaOBancoEPostaANotificacao() {
        // Opens the copied database read-write (flag 0) to inspect it and to add a row the app did
        // not write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(d.app.getDatabasePath("jetDB").getPath(), null, 0);
        assertEquals(0, db.rawQuery("select * from estacao", null).getCount());
        Notification n = d.notificacao();
        assertEquals("Jet Assistente", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(asList("Conectar a um pc", "Requisição HTTP"), d.acoes());

        // A later start keeps the user's data.
        db.execSQL("insert into conversa (key, resposta) values ('oi', 'olá')");
        // A second start finds the file already there and leaves it alone, so the inserted row
        // survives.
        Robolectric.buildActivity(MyActivity.class).setup();
        assertEquals(1, db.rawQuery("select * from conversa", null).getCount());
    }

    @Test
    public void conversaResponde() {
        d.cadastra(0, "Bom dia", "Bom dia, chefe");
        // The stored reply comes back in lower case, and the spoken "bom dia" matches the stored
        // key "Bom dia".
        assertEquals("bom dia, chefe", d.fala("bom dia"));
        // The text view logs the phrase and the answer, each lower-cased, ending with a period and
        // separated by a newline.
        assertEquals("bom dia.\nbom dia, chefe.", d.texto());
        assertEquals("Não entendi o que disse", d.fala("qual o sentido da vida"));
        // repita speaks whatever follows it; trim removes spaces around the reply.
        assertEquals("olá", d.fala("repita olá").trim());
    }

    @Test
    public void conectaAUmComputador() {
        d.cadastra(2, "casa", "127.0.0.1");
        assertEquals("fale o computador", d.fala("conectar a um computador"));
        assertNotNull(d.ouvindo);
        // An unknown name fails without connecting, so HOST stays null.
        assertEquals("não entendi o nome do computador", d.fala("escritório"));
        assertNull(((Respostas) d.app).getHOST());
        d.fala("conectar a um computador");
        assertEquals("Computador casa conectado", d.fala("casa"));
        assertEquals("127.0.0.1", ((Respostas) d.app).getHOST());
    }

    @Test
    public void requisicaoHttp() throws Exception {
        List<String> pedidos = new ArrayList<>();
        // Port 0 gets a free port, which is read back for the stored URL. The handler records each
        // path and answers with a nine-byte body, the length of "luz acesa".
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", t -> {
            pedidos.add(t.getRequestURI().toString());
            t.sendResponseHeaders(200, 9);
            t.getResponseBody().write("luz acesa".getBytes());
            t.close();
        });
        http.start();
        // Stored without a scheme, and the request still reaches the server.
        d.cadastra(3, "luz", "127.0.0.1:" + http.getAddress().getPort() + "/luz");
        assertEquals("requisição não enviada", d.fala("enviar requisição piano"));
        assertEquals("Ok", d.fala("enviar requisição luz"));
        // The response arrives off the main thread, so this polls up to 100 times, 50 ms apart
        // (about five seconds), draining the looper until the toast shows the body.
        for (int n = 0; n < 100 && !"luz acesa".equals(ShadowToast.getTextOfLatestToast()); n++) {
            Thread.sleep(50);
            d.ocioso();
        }
        http.stop(0);
        assertEquals("luz acesa", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("/luz"), pedidos);

        // An https URL keeps its scheme: the TLS handshake reaches the stored host.
        try (ServerSocket tls = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            tls.setSoTimeout(5000);
            d.cadastra(3, "cofre", "https://127.0.0.1:" + tls.getLocalPort() + "/cofre");
            assertEquals("Ok", d.fala("enviar requisição cofre"));
            try (Socket c = tls.accept()) {
                // 0x16 is the TLS handshake record type, so the first byte shows a handshake
                // rather than a plain HTTP request.
                assertEquals(0x16, c.getInputStream().read());
            }
        }
    }

    @Test
    public void cancelarDescartaOPassoPendente() {
        // The question leaves the recognizer open for the command.
        assertEquals("fale o comando", d.fala("sistema comando"));
        assertEquals("Cancelado", d.fala("cancelar"));
        assertNull(d.ouvindo);
        // After cancelling, bloco is no longer taken as a command and gets the not-understood
        // reply.
        assertEquals("Não entendi o que disse", d.fala("bloco"));
    }

    @Test
    public void ligaParaNumeroOuContato() {
        // Spoken digits become a number: "nove oito sete" dials 987.
        assertEquals("Ligando", d.fala("ligue para nove oito sete"));
        ContentValues contato = new ContentValues();
        contato.put(Phone.DISPLAY_NAME, "Maria Souza");
        contato.put(Phone.NUMBER, "55 1234");
        // The insert goes to Contatos, the provider set up for the contacts authority.
        d.app.getContentResolver().insert(Phone.CONTENT_URI, contato);
        // A spoken lower-case first name finds the contact, and the space inside the stored number
        // is gone from the tel: URI.
        d.fala("ligar para maria");
        // Calls open no screen here, so they are read from iniciadas in start order.
        assertEquals(Intent.ACTION_CALL, d.iniciadas.get(0).getAction());
        assertEquals("tel: 987", d.iniciadas.get(0).getDataString());
        assertEquals("tel: 551234", d.iniciadas.get(1).getDataString());
    }

    @Test
    public void meuIpListaOsEnderecosLocais() throws Exception {
        d.fala("meu ip");
        assertEquals("Seu IP", shadowOf(d.dialogo()).getTitle());
        String ips = String.valueOf(shadowOf(d.dialogo()).getMessage());
        // Every interface address is checked: site-local addresses must each appear on their own
        // line, and all others must be absent.
        for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress a : Collections.list(i.getInetAddresses()))
                assertEquals(a.isSiteLocalAddress(), ips.contains("Endereço de IP: " + a.getHostAddress() + "\n"));
    }

    @Test
    public void ajudaMostraTitulosETexto() {
        d.fala("ajuda");
        // Saying ajuda pushes the help screen onto telas.
        assertTrue(d.tela() instanceof Ajuda);
        d.volta();
        d.toca("btAjuda");
        // The rows equal ListaAjuda's titles in order, which the help screen's position lookup
        // depends on.
        assertEquals(new ListaAjuda().getTitulo(), d.linhas());
        // Choosing row 5 shows entry 5's text.
        d.escolhe(5);
        assertEquals(new ListaAjuda().getLista(5).getTexto(), shadowOf(d.dialogo()).getMessage());
    }
}
