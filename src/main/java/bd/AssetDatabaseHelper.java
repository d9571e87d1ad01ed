/*
 * Streams the asset file of the given name, 4096 bytes at a time, to the path the Context reports
 * for a database of that name. importIfNotExist has to run before anything opens that database,
 * because once any file exists at that path the copy is skipped for good.
 */
package bd;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the database bundled in assets to the app's database folder on first run. An existing
 * database is left alone, so the user's entries survive.
 */
public class AssetDatabaseHelper {
	private Context context;
	private String name;

	public AssetDatabaseHelper(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void importIfNotExist() throws IOException {
		File db = context.getDatabasePath(name);
		if (db.exists())
			return;
		// FileOutputStream does not create missing parent folders, so the databases folder is
		// created first.
		db.getParentFile().mkdirs();

		InputStream in = context.getAssets().open(name);
		OutputStream out = new FileOutputStream(db);
		byte[] buffer = new byte[4096];
		int lidos;
		// read returns -1 at end of stream, which ends the loop, and each pass writes only the
		// bytes actually read.
		while ((lidos = in.read(buffer)) > 0)
			out.write(buffer, 0, lidos);
		out.close();
		in.close();
	}
}
