/*
 * Keeps a SQLite table of typed words with a use count per locale, and answers prefix lookups
 * ordered by that count. The constructor opens the writable database right away, which runs
 * onCreate on first use. querySuggestions leaves its result in the public cursor field, which
 * stays open until the next query or close().
 */
package com.common.keyboard.ime.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The words learned from typing, counted per locale.
 */
public class SuggestionDatabase extends SQLiteOpenHelper {

    public SQLiteDatabase database;
    public Cursor cursor;

    public SuggestionDatabase(Context context) {
        super(context, "suggestions.db", null, 1);
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The (word, locale) key counts one spelling separately per locale and allows only one row
        // per pair.
        db.execSQL("CREATE TABLE words (word TEXT NOT NULL, locale TEXT NOT NULL,"
                + " count INTEGER NOT NULL, PRIMARY KEY (word, locale))");
    }

    /**
     * Closes the last suggestion cursor with the database.
     */
    @Override
    public synchronized void close() {
        if (cursor != null) {
            cursor.close();
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Sets cursor to the locale's words that start with word, most counted first.
     */
    public void querySuggestions(String word, String locale) {
        // Only one suggestion cursor is kept: the previous one is closed before the field is
        // replaced, so readers must not hold on to an old cursor.
        if (cursor != null) {
            cursor.close();
        }
        // instr(word, ?) = 1 keeps words that start with the typed text, matched literally and by
        // case, so % or _ in the input are not wildcards; for example "he" matches "hello" but not
        // "the".
        cursor = database.rawQuery("SELECT word FROM words WHERE locale = ? AND instr(word, ?) = 1"
                + " ORDER BY count DESC", new String[]{locale, word});
    }

    public int getWordCount(String word, String locale) {
        try (Cursor c = database.rawQuery("SELECT count FROM words WHERE word = ? AND locale = ?",
                new String[]{word, locale})) {
            // Returns 0 when the pair has no row; rows made by insertWord start at 1.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * Stores count, the word's count as read, plus one.
     */
    public void updateWordCount(String word, int count, String locale) {
        ContentValues values = new ContentValues();
        // The caller's count is used as given: reading 3 with getWordCount stores 4. A missing row
        // stays missing, because update() then changes nothing.
        values.put("count", count + 1);
        database.update("words", values, "word = ? AND locale = ?", new String[]{word, locale});
    }

    public void insertWord(String word, String locale) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("locale", locale);
        values.put("count", 1);
        // Inserting a pair that already exists breaks the primary key; SQLiteDatabase.insert then
        // returns -1 and leaves the row as it was.
        database.insert("words", null, values);
    }
}
