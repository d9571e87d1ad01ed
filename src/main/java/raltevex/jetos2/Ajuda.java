/*
 * Lists the help titles in the platform one-line layout and, on a tap, shows the matching entry in
 * a dialog with a single Ok button.
 */
package raltevex.jetos2;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import bd.AjudaText;
import bd.ListaAjuda;

/**
 * Help screen: ListaAjuda's titles, and the text of the one tapped.
 */
public class Ajuda extends ListActivity {

    /**
     * This one instance supplies both the adapter's titles and the lookup done on a tap.
     */
    private ListaAjuda ajuda = new ListaAjuda();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ajuda.getTitulo()));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped position indexes ListaAjuda directly, so getTitulo and getLista must keep the
        // same order and length.
        AjudaText texto = ajuda.getLista(position);

        new AlertDialog.Builder(this)
                .setTitle(texto.getTitulo())
                .setMessage(texto.getTexto())
                .setPositiveButton("Ok", null)
                .show();
    }
}
