/*
 * Persists users and chats in a SQLite database through SQLiteOpenHelper, which creates both
 * tables the first time the file is opened. putUsersAndChats writes whole lists in one transaction
 * and replaces any row with the same uid. getUser reads one user back, and
 * MessagesController.getUser consults it for users not held in memory.
 */
package org.telegram.messenger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/** The messenger's local store of users and chats (SQLite "messages.db"). */
public class MessagesStorage extends SQLiteOpenHelper {

    private static volatile MessagesStorage instance;

    public static MessagesStorage getInstance() {
        if (instance == null) {
            synchronized (MessagesStorage.class) {
                if (instance == null) {
                    instance = new MessagesStorage();
                }
            }
        }
        return instance;
    }

    private MessagesStorage() {
        // Uses the application context, so it can only be built after ApplicationLoader.onCreate.
        // While the version stays at 1, onUpgrade is never called.
        super(ApplicationLoader.applicationContext, "messages.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is the primary key, so each user or chat id can appear only once in its table.
        db.execSQL("CREATE TABLE users(uid INTEGER PRIMARY KEY, username TEXT, first_name TEXT, last_name TEXT, phone TEXT)");
        db.execSQL("CREATE TABLE chats(uid INTEGER PRIMARY KEY, title TEXT, username TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows share one transaction. If anything throws before setTransactionSuccessful,
        // endTransaction in the finally block rolls every row back.
        db.beginTransaction();
        try {
            if (users != null) {
                for (TLRPC.User user : users) {
                    ContentValues values = new ContentValues();
                    values.put("uid", user.id);
                    values.put("username", user.username);
                    values.put("first_name", user.first_name);
                    values.put("last_name", user.last_name);
                    values.put("phone", user.phone);
                    // CONFLICT_REPLACE deletes the existing row with this uid and inserts the new
                    // one, so every column is overwritten, including with null.
                    db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            if (chats != null) {
                for (TLRPC.Chat chat : chats) {
                    ContentValues values = new ContentValues();
                    values.put("uid", chat.id);
                    values.put("title", chat.title);
                    values.put("username", chat.username);
                    db.insertWithOnConflict("chats", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public TLRPC.User getUser(int id) {
        // The id is passed as a bound argument. Try-with-resources closes the cursor on every
        // path, including the early null return.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT uid, username, first_name, last_name, phone FROM users WHERE uid = ?",
                new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            TLRPC.User user = new TLRPC.User();
            // The column indexes follow the order of the SELECT above.
            user.id = c.getInt(0);
            user.username = c.getString(1);
            user.first_name = c.getString(2);
            user.last_name = c.getString(3);
            user.phone = c.getString(4);
            return user;
        }
    }
}
