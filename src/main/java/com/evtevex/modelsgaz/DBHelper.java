/*
 * Builds and upgrades the GAZ SQLite database from string-array resources. It holds content tables
 * of type/content pairs, named by the entries of name arrays, and four model lists with a
 * per-model watched flag. onCreate fills everything from scratch, while onUpgrade reruns the
 * content-table builds for each version step passed and then rebuilds the model lists. Every build
 * drops its table first, so running it again replaces the rows instead of duplicating them. All
 * builders share the Resources captured in the constructor.
 */
package com.evtevex.modelsgaz;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version the next
     * time the database is opened.
     */
    static final int DB_VERSION = 9;

    final String defType = "array";
    final String defPackage = "com.evtevex.modelsgaz";

    Resources r;

    public DBHelper(Context context){
        super(context, "GAZ", null, DB_VERSION);
        r = context.getResources();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each entry of these arrays is used both as a table name and as the name of the array
        // resource that holds that table's rows.
        addTable(db, r.getStringArray(R.array.car_model_name));
        addTable(db, r.getStringArray(R.array.suv_model_name));
        addTable(db, r.getStringArray(R.array.spec_model_name));
        addTable(db, r.getStringArray(R.array.truck_model_name));
        addMainTable(db, "car_models", r.getStringArray(R.array.car_model));
        addMainTable(db, "suv_models", r.getStringArray(R.array.suv_model));
        addMainTable(db, "spec_models", r.getStringArray(R.array.spec_model));
        addMainTable(db, "truck_models", r.getStringArray(R.array.truck_model));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The 8-to-9 tables are always rebuilt, and each deeper check adds an older step, newest
        // first; oldVersion 6 rebuilds 8to9, then 7to8, then 6to7.
        addTable(db, r.getStringArray(R.array.db_ver8to9));
        if(oldVersion <= 7){
            addTable(db, r.getStringArray(R.array.db_ver7to8));
            if(oldVersion <= 6){
                addTable(db, r.getStringArray(R.array.db_ver6to7));
                if(oldVersion <= 5) {
                    addTable(db, r.getStringArray(R.array.db_ver5to6));
                    if(oldVersion <= 4) {
                        addTable(db, r.getStringArray(R.array.db_ver4to5));
                        if(oldVersion <= 3) {
                            addTable(db, r.getStringArray(R.array.db_ver3to4));
                            if(oldVersion <= 2) {
                                addTable(db, r.getStringArray(R.array.db_ver2to3));
                                if(oldVersion == 1) {
                                    addTable(db, r.getStringArray(R.array.db_ver1to2));
                                }
                            }
                        }
                    }
                }
            }
        }
        // With DB_VERSION at 9, onUpgrade only sees oldVersion 8 or below, so this branch always
        // runs and resets every watched flag to 0; the preserving branch is reached only at a
        // higher version.
        if(oldVersion <= 8) {
            addMainTable(db, "car_models", r.getStringArray(R.array.car_model));
            addMainTable(db, "suv_models", r.getStringArray(R.array.suv_model));
            addMainTable(db, "spec_models", r.getStringArray(R.array.spec_model));
            addMainTable(db, "truck_models", r.getStringArray(R.array.truck_model));
        }
        else {
            upMainTable(db, "car_models", r.getStringArray(R.array.car_model));
            upMainTable(db, "suv_models", r.getStringArray(R.array.suv_model));
            upMainTable(db, "spec_models", r.getStringArray(R.array.spec_model));
            upMainTable(db, "truck_models", r.getStringArray(R.array.truck_model));
        }
    }

    private void addTable(SQLiteDatabase db, String name){
        ContentValues cv = new ContentValues();

        db.execSQL("DROP TABLE IF EXISTS " + name);
        db.execSQL("create table " + name + " ("
                + "id integer primary key autoincrement,"
                + "type text,"
                + "content text" + ");");

        // getIdentifier yields 0 for an unknown name, which makes getStringArray throw. Rows are
        // read as type, content pairs, so an odd-length array throws on its last index.
        String[] gaz = r.getStringArray(r.getIdentifier(name, defType, defPackage));
        for (int i = 0; i < gaz.length; i += 2) {
            cv.clear();
            cv.put("type", gaz[i]);
            cv.put("content", gaz[i + 1]);
            db.insert(name, null, cv);
        }
    }

    private void addTable(SQLiteDatabase db, String[] model){
        ContentValues cv = new ContentValues();

        for(int j=0; j<model.length; j++) {
            db.execSQL("DROP TABLE IF EXISTS " + model[j]);
            db.execSQL("create table " + model[j] + " ("
                    + "id integer primary key autoincrement,"
                    + "type text,"
                    + "content text" + ");");

            String[] gaz = r.getStringArray(r.getIdentifier(model[j], defType, defPackage));
            for (int i = 0; i < gaz.length; i += 2) {
                cv.clear();
                cv.put("type", gaz[i]);
                cv.put("content", gaz[i + 1]);
                db.insert(model[j], null, cv);
            }
        }
    }

    /**
     * Recreates a model list with one unwatched row per array entry, in array order.
     */
    private void addMainTable(SQLiteDatabase db, String name, String[] model){
        ContentValues cv = new ContentValues();

        db.execSQL("DROP TABLE IF EXISTS " + name);
        db.execSQL("create table " + name + " ("
                + "id integer primary key autoincrement, "
                + "model text, "
                + "watched int);");

        for(int i=0; i<model.length; i++) {
            cv.clear();
            cv.put("model", model[i]);
            cv.put("watched", 0);
            db.insert(name, null, cv);
        }
    }

    private void upMainTable(SQLiteDatabase db, String name, String[] model){
        ContentValues cv = new ContentValues();

        // The old rows are read before the table is dropped so that their watched flags can be
        // carried over.
        Cursor c = db.rawQuery("Select model, watched From "+name+";", null);
        c.moveToFirst();
        int modelColIndex = c.getColumnIndex("model");
        int watchedColIndex = c.getColumnIndex("watched");

        db.execSQL("DROP TABLE IF EXISTS " + name);
        db.execSQL("create table " + name + " ("
                + "id integer primary key autoincrement, "
                + "model text, "
                + "watched int);");

        // Merges in a single pass and assumes the old and new lists share an order: a new model
        // takes the old flag when it equals the current old row, and that row then advances. Old
        // A=1, B=0, C=1 with new A, C gives A=1; C is then compared with B, which does not match,
        // so C=0.
        for(int i=0; i<model.length; i++) {
            cv.clear();
            cv.put("model", model[i]);
            try{
                if(c.getString(modelColIndex).equals(model[i])){
                    cv.put("watched", c.getInt(watchedColIndex));
                    c.moveToNext();
                }
                else cv.put("watched", 0);
            }catch (Exception e){
                cv.put("watched", 0);
            }
            db.insert(name, null, cv);
        }
    }
}
