/*
 * Tests the table screen opened from Opções: adding, editing and deleting rows, and exporting the
 * conversa table to a .jdb backup under /sdcard/JetOS-Backups, then importing it back. Import is
 * checked with picker paths in the phone's /storage/emulated/0 form, with a space in a folder
 * name, and outside that folder.
 */
package raltevex.jetos2;

import static java.util.Arrays.asList;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TelaConfigTest {

    Dispositivo d;

    @Before
    public void inicia() throws Exception {
        d = new Dispositivo();
    }

    @Test
    public void adicionaEditaEExclui() {
        d.fala("opções");
        d.escolhe(2);
        assertEquals("Computadores", d.tela().getTitle());
        d.toca("add");
        // Two fields, key then value, in layout order.
        d.preenche("Casa", "127.0.0.1");
        d.aperta("salvar");
        d.toca("add");
        d.preenche("Escritório", "LOCALHOST");
        d.aperta("salvar");
        // Rows come back in lower case, newest first.
        assertEquals(asList("escritório | localhost", "casa | 127.0.0.1"), d.linhas());
        // Row 1 is casa, and its dialog gets only a new key, so the value is kept.
        d.escolhe(1);
        d.preenche("Sala");
        d.aperta("editar");
        d.escolhe(0);
        d.aperta("excluir");
        assertEquals(asList("sala | 127.0.0.1"), d.linhas());
    }

    @Test
    public void exportaEImporta() throws Exception {
        // /sdcard persists between runs, so the old backup is removed before this export writes
        // it.
        new File("/sdcard/JetOS-Backups/JetOS-Backups.jdb").delete();
        d.cadastra(0, "oi", "olá");
        d.toca("btConf");
        d.escolhe(0);
        d.toca("exportar");
        assertEquals("DB Exportada!, procure na pasta 'JetOS-Backups'", ShadowToast.getTextOfLatestToast());
        // Deleting the only row leaves the table empty before the import.
        d.escolhe(0);
        d.aperta("excluir");
        assertEquals(asList(), d.linhas());

        d.toca("importar");
        // The path uses the phone's storage form, and a file without the .jdb extension is
        // refused.
        d.arquivo("/storage/emulated/0/JetOS-Backups/JetOS-Backups.txt");
        assertEquals("Extensão invalida", ShadowToast.getTextOfLatestToast());
        d.toca("importar");
        d.arquivo("/storage/emulated/0/JetOS-Backups/JetOS-Backups.jdb");
        assertEquals("DB Importada!", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("oi | olá"), d.linhas());

        // A folder name with a space, and a file outside the phone's storage folder.
        Path copia = Files.createDirectories(Paths.get("/sdcard/Meus Backups")).resolve("JetOS.jdb");
        Files.copy(Paths.get("/sdcard/JetOS-Backups/JetOS-Backups.jdb"), copia, REPLACE_EXISTING);
        // The phone-style path and the host path to the copy must both restore the same row.
        for (String caminho : asList("/storage/emulated/0/Meus Backups/JetOS.jdb", "/sdcard/Meus Backups/JetOS.jdb")) {
            d.escolhe(0);
            d.aperta("excluir");
            d.toca("importar");
            d.arquivo(caminho);
            assertEquals(asList("oi | olá"), d.linhas());
        }
    }
}
