package raltevex.jetos2;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the user sends to the computer, 127.0.0.1 here, where the test answers as the computer does. */
@RunWith(RobolectricTestRunner.class)
public class ComputadorTest {

    Dispositivo d;
    String mac;

    @Before
    public void inicia() throws Exception {
        d = new Dispositivo();
        // Opções item 2 holds the computer's address and item 1 the command that runs there.
        d.cadastra(2, "casa", "127.0.0.1");
        d.cadastra(1, "bloco", "/usr/bin/gedit");
        // Every message the app sends begins with this MAC plus "=", so the expected lists are
        // built from it.
        mac = ((WifiManager) d.app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress() + "=";
    }

    /**
     * The connect phrase leaves the recognizer open, and the next phrase names the computer.
     */
    void conecta() {
        d.fala("conectar a um computador");
        d.fala("casa");
    }

    /** Runs acao, answering the commands that then arrive on port 5000, and returns them. */
    List<String> recebe(int quantos, Runnable acao) throws IOException {
        // The socket is bound to loopback only and opened before acao runs, so the app's
        // connection finds it already listening.
        try (ServerSocket s = new ServerSocket(5000, 50, InetAddress.getLoopbackAddress())) {
            // If fewer than quantos messages arrive, accept fails after five seconds with
            // SocketTimeoutException instead of hanging.
            s.setSoTimeout(5000);
            acao.run();
            List<String> recebidos = new ArrayList<>();
            // Each connection carries one readUTF message and gets "ok" back, so quantos equals
            // the number of connections expected.
            while (recebidos.size() < quantos) {
                try (Socket c = s.accept()) {
                    recebidos.add(new DataInputStream(c.getInputStream()).readUTF());
                    new DataOutputStream(c.getOutputStream()).writeUTF("ok");
                }
            }
            return recebidos;
        }
    }

    @Test
    public void sistemaComando() throws Exception {
        // With no computer connected, the command is refused.
        assertEquals("nenhum computador conectado, fale o comando, conectar a um computador", d.fala("sistema comando bloco"));
        String gedit = mac + "/usr/bin/gedit";
        assertEquals(asList(gedit, gedit, gedit), recebe(3, () -> {
            // Naming the device in the phrase connects to casa and runs the command in one step.
            // The connection then stays, so two more commands below also reach casa, three gedit
            // messages in all.
            assertEquals("comando executado", d.fala("sistema comando bloco no dispositivo casa"));
            // piano is not stored, so nothing is sent.
            assertEquals("comando não executado", d.fala("sistema comando piano"));
            d.fala("sistema comando bloco");
            // With no command named, the app asks for one and keeps the recognizer open, and the
            // next phrase, bloco, is taken as the command.
            assertEquals("fale o comando", d.fala("sistema comando"));
            assertNotNull(d.ouvindo);
            assertEquals("comando executado", d.fala("bloco"));
        }));
    }

    @Test
    public void fecharComando() throws Exception {
        conecta();
        // One close command yields two messages, a Windows form and a Linux form. Both are built
        // from the file name gedit in the stored path /usr/bin/gedit.
        assertEquals(asList(mac + "taskkill /F /im gedit.exe", mac + "killall gedit"),
                recebe(2, () -> {
                    assertEquals("comando não executado", d.fala("fechar comando piano"));
                    assertEquals("ok", d.fala("fechar comando bloco"));
                }));
    }

    @Test
    public void comandoDireto() throws Exception {
        assertEquals("nenhum dispositivo conectado, fale o comando, conectar a um computador", d.fala("comando direto ls"));
        conecta();
        // Everything after comando direto is sent as spoken, arguments included.
        assertEquals(asList(mac + "ls -la"), recebe(1, () -> assertEquals("ok", d.fala("comando direto ls -la"))));
    }

    @Test
    public void sobrecarregar() throws Exception {
        conecta();
        d.cadastra(1, "calc", "calc.exe");
        // Four messages arrive: bloco and calc from one phrase split at "e", then dir and ls split
        // the same way.
        assertEquals(asList(mac + "/usr/bin/gedit", mac + "calc.exe", mac + "dir", mac + "ls"), recebe(4, () -> {
            // sobrecarregar makes the next phrase a list of commands joined by "e".
            assertEquals("fale os comandos", d.fala("sobrecarregar"));
            assertEquals("ok", d.fala("sistema comando bloco e calc"));
            d.fala("sobrecarregar");
            // Mixing sistema comando and comando direto in one list is refused and sends nothing.
            // The list spoken after it is still split at "e".
            assertEquals("por favor, use apenas uma espécie de comando", d.fala("sistema comando bloco e comando direto ls"));
            assertEquals("ok", d.fala("comando direto dir e ls"));
        }));
    }

    @Test
    public void falaPeloComputador() throws Exception {
        conecta();
        // Speech meant for the computer arrives as raw bytes on port 5001, one connection per
        // phrase. Each must equal the contents of /sdcard/test.wav.
        try (ServerSocket s = new ServerSocket(5001, 50, InetAddress.getLoopbackAddress())) {
            s.setSoTimeout(5000);
            d.fala("fale pelo computador");
            for (String resposta : asList("falando pelo computador", "oi")) {
                // The first phrase is the app's own confirmation; the second comes from asking it
                // to repeat oi.
                if (!resposta.startsWith("falando"))
                    d.fala("repita " + resposta);
                try (Socket c = s.accept()) {
                    byte[] audio = c.getInputStream().readAllBytes();
                    assertArrayEquals(Files.readAllBytes(Paths.get("/sdcard/test.wav")), audio);
                    assertTrue(new String(audio).contains(resposta));
                }
            }
        }
        // Switching back to the phone is confirmed aloud.
        assertEquals("falando pelo celular", d.fala("fale pelo celular"));
    }

    @Test
    public void teclado() throws Exception {
        // The keyboard path needs no voice connection: the typed command goes out after Ok, and
        // escolhe(0) answers the list that follows.
        assertEquals(asList(mac + "shutdown -s"), recebe(1, () -> {
            d.toca("imKey");
            d.preenche("shutdown -s");
            d.aperta("Ok");
            d.escolhe(0);
        }));
    }

    @Test
    public void comandoGuardado() throws Exception {
        assertEquals(asList(mac + "/usr/bin/gedit"), recebe(1, () -> {
            // Two list choices, both index 0, lead from the stored commands to a single send of
            // /usr/bin/gedit.
            d.toca("imComandos");
            d.escolhe(0);
            d.escolhe(0);
        }));
    }

    @Test
    public void respostasDaNotificacao() throws Exception {
        assertEquals(asList(mac + "/usr/bin/gedit"), recebe(1, () -> {
            // Answering the first action with "Casa" connects from the notification alone, and the
            // capital letter still matches the stored name casa.
            d.responde(0, "Casa");
            Notification n = d.notificacao();
            assertEquals("Conectado ao ip: \n127.0.0.1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            NotificationCompat.Action comando = new NotificationCompat.WearableExtender(n).getActions().get(0);
            assertEquals("Sistema Comando", comando.getTitle());
            // The quick-reply choices are the stored system commands, here only bloco.
            assertEquals(asList("bloco"), asList(comando.getRemoteInputs()[0].getChoices()));
            d.responde(0, "bloco");
        }));
    }
}
