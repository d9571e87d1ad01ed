/*
 * Binds ListaLeitura rows to the platform two-line list item, so both lines are filled from the
 * row's fields instead of from toString.
 */
package bd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each row's key on the first line and its value on the second.
 */
public class ListaAdapter extends ArrayAdapter<ListaLeitura> {

	public ListaAdapter(Context context, ArrayList<ListaLeitura> lista) {
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, lista);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row and puts the item's toString into text1; the
		// two lines after it then overwrite both lines.
		View v = super.getView(position, convertView, parent);
		ListaLeitura item = getItem(position);
		((TextView) v.findViewById(android.R.id.text1)).setText(item.getKey());
		((TextView) v.findViewById(android.R.id.text2)).setText(item.getResposta());
		return v;
	}
}
