package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One store of FileItems, kept in SQLite. The two flags and the name pick the store: (true, true,
 * chat) is the chat's kept history, (true, false, chat) its last notification snapshot, and
 * (false, false, "CONTACTOS_V2") and (false, false, "MENSAJES_BORRADOS_V2") the contacts list and
 * the deleted messages. All stores share one table, told apart by their key.
 */
public class DeletedMessagesStore extends SQLiteOpenHelper {
    static final String DATABASE = "mensajes.db";
    static final String TABLE = "elementos";

    final String store;

    public DeletedMessagesStore(boolean perChat, boolean history, String name, Context context) {
        super(context.getApplicationContext(), DATABASE, null, 1);
        store = (perChat ? (history ? "HISTORIAL/" : "ULTIMA/") : "LISTA/") + name;
    }

    /**
     * The preference key under which a chat's last saved message is kept.
     */
    public static String keyFor(String chat) {
        return "ULTIMO_MENSAJE/" + chat;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, store TEXT NOT NULL, "
                + "user TEXT, message TEXT, fileName TEXT, filePath TEXT, date INTEGER, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    ContentValues values(FileItem item) {
        ContentValues values = new ContentValues();
        values.put("store", store);
        values.put("user", item.user);
        values.put("message", item.message);
        values.put("fileName", item.fileName);
        values.put("filePath", item.filePath);
        values.put("date", item.date);
        values.put("type", item.type);
        return values;
    }

    public void insert(FileItem item) {
        getWritableDatabase().insert(TABLE, null, values(item));
    }

    /**
     * Rewrites the row whose id the item holds.
     */
    public void update(FileItem item) {
        getWritableDatabase().update(TABLE, values(item), "id = ? AND store = ?",
                new String[]{String.valueOf(item.id), store});
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "store = ?", new String[]{store});
    }

    /**
     * The row id of the user's entry, or -1 when there is none.
     */
    public int indexOf(String user) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id"}, "store = ? AND user = ?",
                new String[]{store, user}, null, null, "id", "1");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    public void removeContact(int id) {
        getWritableDatabase().delete(TABLE, "id = ? AND store = ?", new String[]{String.valueOf(id), store});
    }

    /**
     * Every item of the store, in the order it was inserted.
     */
    public ArrayList<FileItem> readAll() {
        ArrayList<FileItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"id", "user", "message", "fileName", "filePath", "date", "type"},
                "store = ?", new String[]{store}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                items.add(new FileItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), String.valueOf(cursor.getLong(5)), cursor.getInt(6)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, "store = ?", new String[]{store});
    }
}
