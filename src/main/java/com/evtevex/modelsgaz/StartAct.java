/*
 * The launcher: lists the categories of the type array, and a tap opens MainActivity with that
 * position as its type extra.
 */
package com.evtevex.modelsgaz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class StartAct extends Activity implements AdapterView.OnItemClickListener {

    ListView typeLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeLV = new ListView(this);
        typeLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.type)));
        typeLV.setOnItemClickListener(this);
        setContentView(typeLV);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", position);
        startActivity(intent);
    }
}
