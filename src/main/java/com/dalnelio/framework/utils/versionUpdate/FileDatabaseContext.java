/*
 * Wraps a Context so SQLite databases opened through it are created at the path the base context
 * reports, logging each requested name.
 */
package com.dalnelio.framework.utils.versionUpdate;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public class FileDatabaseContext extends ContextWrapper {

    public FileDatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        Log.i("db_file", "title---"+name);
        return getBaseContext().getDatabasePath(name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are ignored; the file is opened or created with a null
        // cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory,DatabaseErrorHandler errorHandler) {
        // The error handler is ignored as well.
        return SQLiteDatabase.openOrCreateDatabase(
                getDatabasePath(name), null);
    }

    @Override
    public Context getApplicationContext() {
        // Returning the wrapper keeps these overrides in force for code that asks for the
        // application context.
        return this;
    }
}
