/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. It keeps the rows inserted at Phone.CONTENT_URI in an in-memory SQLite table with
 * the provider's own column names (display_name, data1 = the number) and answers queries with the
 * projection, selection and arguments it is given. The start and the tests register it.
 */
package contatos;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Every URI maps to one table, since inserts and queries ignore it.
 */
public class Contatos extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contatos (_id integer primary key autoincrement, display_name text, data1 text)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String ordem) {
        return db.query("contatos", projection, selection, args, null, null, ordem);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("contatos", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Always zero rows and nothing removed, unlike the real contacts provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
