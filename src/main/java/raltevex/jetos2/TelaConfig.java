/*
 * Edits the four lookup tables the assistant reads (conversa, comando, estacao and request), and
 * the MENU extra chooses which one is shown. onResume reloads the list from the database. A tap,
 * or the add item, opens a two-field dialog that updates, inserts or deletes a row and then
 * reloads the list. The menu can also copy the whole database file out to external storage, or
 * replace it with a chosen .jdb file.
 */
package raltevex.jetos2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bd.ListaAdapter;
import bd.ListaLeitura;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class TelaConfig extends Activity  implements AdapterView.OnItemClickListener{


    private final int REQ_CODE_IMPORTAR = 100;
    private static String DB_NAME = "jetDB";
    /**
     * Backing list shared with the adapter; AtualizarLista refills it in place.
     */
    ArrayList<ListaLeitura> lista;
    ListaAdapter adapter;
    ListView lv;
    SQLiteDatabase baseData;
    /**
     * Table selector read from the MENU extra: 0 conversa, 1 comando, 2 estacao, 3 request. It
     * stays 0 when the intent has no extras.
     */
    int INDEX;
    Cursor cursor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_config);

        ActionBar aBar = getActionBar();
        aBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#31244e")));

        baseData = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);

        lista = new ArrayList<ListaLeitura>();
        adapter = new ListaAdapter(this, lista);

        lv = findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {

            INDEX = extras.getInt("MENU");

            setTitle(extras.getString("TITLE"));
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the import request code is handled, and a cancelled pick or null data does nothing.
        switch (reqCode) {
            case REQ_CODE_IMPORTAR: {
                if (resultCode == RESULT_OK ) {
                    if(data!=null) {

                        String caminho = data.getData().getPath();

                        // Only the last three characters are tested, so "backup.jdb" passes and
                        // "backup.db" is refused.
                        if (caminho.substring(caminho.length() - 3).contains("jdb")) {
                            // The open handle is closed before the file is overwritten, and a new
                            // one is opened afterwards, so later queries read the imported data.
                            baseData.close();
                            Log.i("TESTE", caminho.replace("/storage/emulated/0/", ""));

                            // Dropping the external storage prefix makes importDB resolve the path
                            // under getExternalStorageDirectory():
                            // "/storage/emulated/0/backup/x.jdb" becomes "backup/x.jdb". Paths
                            // with other prefixes stay absolute.
                            importDB(caminho.replace("/storage/emulated/0/", ""));

                            baseData = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
                        } else {
                            Toast.makeText(this, "Extensão invalida", Toast.LENGTH_LONG).show();
                        }
                    }

                }
                break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onActivityResult runs before onResume, so after an import the list is reloaded from the
        // new file.
        AtualizarLista();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Set to null after closing, so a second call does not close it again.
        if(baseData!=null)
        {
            baseData.close();
            baseData = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        InflateDialog(pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.tela_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean click = true;

        int id = item.getItemId();

        if (id == R.id.add) {

            // -1 tells InflateDialog to create a new row instead of editing one.
            InflateDialog(-1);

        } else if(id == R.id.importar)
        {
            Intent mysearch = new Intent(Intent.ACTION_GET_CONTENT);
            mysearch.setType("file/*");
            startActivityForResult(mysearch, REQ_CODE_IMPORTAR);
        }else if(id == R.id.exportar)
        {
            exportDB();
        }
        else {
            click=super.onOptionsItemSelected(item);
        }
        return click;
    }

    /**
     * Every query returns key, value and _id in that order, newest first, matching the
     * ListaLeitura constructor's arguments. The adapter is notified after the shared list is
     * refilled.
     */
    public void AtualizarLista()
    {
        lista.clear();
        if(INDEX==0)
            cursor = baseData.rawQuery("select key, resposta, _id  from conversa order by _id desc", null);
        else if(INDEX==1)
            cursor = baseData.rawQuery("select key, caminho, _id  from comando order by _id desc", null);
        else if(INDEX==2)
            cursor = baseData.rawQuery("select nomepc, caminhopc, _id  from estacao order by _id desc", null);
        else if(INDEX==3)
            cursor = baseData.rawQuery("select key, url, _id  from request order by _id desc", null);

        while (cursor.moveToNext())
        {
            lista.add(new ListaLeitura(cursor.getString(0),cursor.getString(1),cursor.getInt(2)));
        }
        cursor.close();

        adapter.notifyDataSetChanged();

        Log.i("BASE", "Lista Atualizada");

    }

    /**
     * Position -1 means a new row: a blank ListaLeitura with id -1 is edited, and the positive
     * button inserts it. Any other position edits that list entry and updates it by its _id.
     */
    private void InflateDialog(int i)
    {
        String bt;
        final ListaLeitura lt;

        if(i!=-1)
        {
            lt = lista.get(i);
            bt ="editar";

        }
        else
        {
            bt ="salvar";
            lt = new ListaLeitura("","",-1);
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(TelaConfig.this);

        View v = getLayoutInflater().inflate(R.layout.dialog, null);

        builderSingle.setView(v);

        final EditText text1 = v.findViewById(R.id.etDialog);
        final EditText text2 = v.findViewById(R.id.etDialog2);

        TextView t = v.findViewById(R.id.tvDialog);
        TextView t2 = v.findViewById(R.id.tvDialog2);

        String ta = "";

        if(INDEX==0 )
        {
            t.setText("Key");
            t2.setText("Resposta");

            ta = "conversa";
        }
        else if(INDEX==1)
        {
            t.setText("Key");
            t2.setText("Comando");

            ta = "comando";
        }
        else if(INDEX==2)
        {
            t.setText("Key");
            t2.setText("IP do computador");
            text2.setHint("0.0.0.0");
            ta = "estacao";
        }
        else if(INDEX==3)
        {
            t.setText("Key");
            t2.setText("URL da requisição");
            text2.setHint("http://");
            ta = "request";
        }

        // Copied into a final local so the click listeners can use it.
        final String table = ta;

        text1.setText(lt.getKey());
        text2.setText(lt.getResposta());

        builderSingle.setPositiveButton(bt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                ContentValues cv = new ContentValues();

                // The key column is nomepc only for the estacao table (INDEX 2); the other tables
                // use key.
                if(INDEX>= 2&& INDEX !=3)
                    cv.put("nomepc", text1.getText().toString().toLowerCase());
                else
                    cv.put("key", text1.getText().toString().toLowerCase());

                // Values are stored lowercased because spoken input reaches the lookups
                // lowercased, and bd compares with =, so a mixed-case key would never match. URLs
                // are kept as typed.
                if(INDEX==0)
                    cv.put("resposta", text2.getText().toString().toLowerCase());
                else if(INDEX==1)
                    cv.put("caminho", text2.getText().toString().toLowerCase());
                else if(INDEX==2)
                    cv.put("caminhopc", text2.getText().toString().toLowerCase());
                else if(INDEX==3)
                    cv.put("url", text2.getText().toString());

                if(lt.getId()!=-1)
                {
                    baseData.update(table,
                            cv,
                            BaseColumns._ID+" = ?",
                            new String[]{String.valueOf(lt.getId())});

                    Log.i("BASE", "Executou update: "+table);
                }
                else
                {
                    baseData.insert(table, null, cv);

                    Log.i("BASE", "Executou insert");
                }

                AtualizarLista();

            }
        });

        // Delete is offered only for existing rows, since a new row has no _id to match.
        if(i!=-1)
        {
            builderSingle.setNeutralButton("excluir", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    baseData.delete(table,
                            BaseColumns._ID + " = ?",
                            new String[]{String.valueOf(lt.getId())});

                    AtualizarLista();
                }
            });
        }


        builderSingle.setNegativeButton(
                "cancelar",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.show();
    }

    /**
     * Copies the database file byte for byte into the backup folder on external storage. The file
     * name is fixed, so each export overwrites the previous backup.
     */
    private void exportDB() {

        File dir = new File ("/sdcard/JetOS-Backups/");
        if(!dir.exists())
            dir.mkdir();

        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        // Resolved under getDataDirectory(), giving /data/data/<package>/databases/jetDB.
        String currentDBPath= "/data/"+this.getPackageName()+"/databases/"+DB_NAME;
        Log.i("BACKUP", currentDBPath);
        String backupDBPath  = "JetOS-Backups/JetOS-Backups.jdb";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        try {
            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

            Toast.makeText(this, "DB Exportada!, procure na pasta 'JetOS-Backups'", Toast.LENGTH_LONG).show();
        }catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Erro: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overwrites the database file with the chosen backup. A relative path is taken under external
     * storage, and a path starting with / is used as it is. The caller closes the connection first
     * and reopens it afterwards.
     */
    private void importDB(String backupDBPath) {

        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();

        String currentDBPath= "/data/"+this.getPackageName()+"/databases/"+DB_NAME;
        File currentDB = new File(data, currentDBPath);
        File backupDB = backupDBPath.startsWith("/") ? new File(backupDBPath) : new File(sd, backupDBPath);

        try {
            FileChannel src = new FileInputStream(backupDB).getChannel();
            FileChannel dst = new FileOutputStream(currentDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            Toast.makeText(this, "DB Importada!", Toast.LENGTH_LONG).show();
        }catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Erro: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
