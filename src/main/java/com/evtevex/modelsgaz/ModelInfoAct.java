/*
 * The page of one model: its name over the type/content rows of its content table. Opening it
 * marks the model watched in its list table and returns RESULT_OK with the watched extra.
 */
package com.evtevex.modelsgaz;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ModelInfoAct extends Activity {

    LinearLayout infoLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The model's position in both arrays of its type; it is 0 when the extra is missing, and
        // a missing type extra selects SUVs.
        int index = intent.getIntExtra("index", 0);
        String[] models;
        String[] tables;
        String mainTable;
        // The same mapping as MainActivity: 0 cars, 1 SUVs, 2 special vehicles, any other trucks.
        switch (intent.getIntExtra("type", 1)) {
        // Each case picks two parallel arrays and a list table: models[i] is a model's name,
        // tables[i] is the table holding its type/content rows, and the list table holds its
        // watched flag. For type 2 and index 3, the page reads the rows of spec_model_name[3] and
        // marks spec_model[3] in spec_models.
        case 0:
            models = getResources().getStringArray(R.array.car_model);
            tables = getResources().getStringArray(R.array.car_model_name);
            mainTable = "car_models";
            break;

        case 1:
            models = getResources().getStringArray(R.array.suv_model);
            tables = getResources().getStringArray(R.array.suv_model_name);
            mainTable = "suv_models";
            break;

        case 2:
            models = getResources().getStringArray(R.array.spec_model);
            tables = getResources().getStringArray(R.array.spec_model_name);
            mainTable = "spec_models";
            break;

        default:
            models = getResources().getStringArray(R.array.truck_model);
            tables = getResources().getStringArray(R.array.truck_model_name);
            mainTable = "truck_models";
            break;
        }
        setTitle(models[index]);

        infoLL = new LinearLayout(this);
        infoLL.setOrientation(LinearLayout.VERTICAL);
        infoLL.setPadding(16, 16, 16, 16);
        // Sizes are in sp: 24 for the name, then 14 for each type label and 18 for its content.
        addText(models[index], 24);

        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        Cursor c = db.rawQuery("select type, content from " + tables[index], null);
        while (c.moveToNext()) {
            addText(c.getString(0), 14);
            addText(c.getString(1), 18);
        }
        c.close();

        ContentValues cv = new ContentValues();
        cv.put("watched", 1);
        // Matches the list table by model name, so the text in the model array must equal the
        // model column exactly; when nothing matches, nothing is updated.
        db.update(mainTable, cv, "model = ?", new String[] { models[index] });
        db.close();

        ScrollView scroll = new ScrollView(this);
        scroll.addView(infoLL);
        setContentView(scroll);

        // The result is set during onCreate, so the caller receives RESULT_OK with watched 1
        // however the page is left.
        setResult(RESULT_OK, new Intent().putExtra("watched", 1));
    }

    private void addText(String text, int size) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(size);
        infoLL.addView(tv);
    }
}
