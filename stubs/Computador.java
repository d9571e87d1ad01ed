/*
 * Stand-in for the program that runs on a registered computer: it runs nothing, it only shows
 * what the app sends, on this machine's loopback address.
 * Port 5000: one "<mac>=<command>" message per connection (DataInputStream.readUTF, as
 * RetreiveFeedTask writes it); it prints the command that the computer would run and answers
 * with one writeUTF line.
 * Port 5001: the raw bytes of one audio file per connection, up to its close (EnviarSocket);
 * they are saved to a temporary file whose name and size it prints.
 * Start: java stubs/Computador.java
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Serves both loopback ports at once, audio on a second thread and commands on the main one; each
 * loop takes one connection at a time, prints any IOException and keeps accepting.
 */
public class Computador {

    public static void main(String[] args) throws IOException {
        ServerSocket comandos = new ServerSocket(5000, 50, InetAddress.getLoopbackAddress());
        ServerSocket audio = new ServerSocket(5001, 50, InetAddress.getLoopbackAddress());
        System.out.println("Computador ouvindo em " + InetAddress.getLoopbackAddress().getHostAddress() + ": comandos 5000, audio 5001");
        new Thread(() -> ouvir(audio, false)).start();
        ouvir(comandos, true);
    }

    static void ouvir(ServerSocket servidor, boolean comando) {
        while (true) {
            try (Socket s = servidor.accept()) {
                if (comando) {
                    String mensagem = new DataInputStream(s.getInputStream()).readUTF();
                    String executaria = mensagem.substring(mensagem.indexOf('=') + 1);
                    System.out.println("recebido \"" + mensagem + "\"; executaria: " + executaria);
                    new DataOutputStream(s.getOutputStream()).writeUTF("recebido: " + executaria);
                } else {
                    Path arquivo = Files.createTempFile("audio-", ".wav");
                    long tamanho = Files.copy(s.getInputStream(), arquivo, StandardCopyOption.REPLACE_EXISTING);
                    System.out.println("audio recebido: " + arquivo + " (" + tamanho + " bytes)");
                }
            } catch (IOException e) {
                System.out.println("erro: " + e);
            }
        }
    }
}
