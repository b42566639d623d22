/*
 * Shows one category of models as a list. The type extra picks a table in the database built by
 * DBHelper, its rows go into MyAdapter, and tapping a row opens ModelInfoAct for that position.
 * The row's position doubles as the request code, so a result with a watched value updates the
 * same adapter item. Back returns to StartAct, and the exit menu item ends the whole process on
 * destroy.
 */
package com.evtevex.modelsgaz;

import ad.labs.sdk.AdView;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    LinearLayout mainLL;
    /**
     * Set only by the exit menu item; onDestroy reads it to decide whether to kill the process.
     */
    boolean exit = false;
    ListView allModelLV;
    Intent intent;
    Intent intent2;
    MyAdapter adapter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Get the reference of the AdView
        adView = (AdView) findViewById(R.id.adBanner);
        // Wait 30 seconds after an ad shows before requesting the next
        adView.setAdShowDelay(30000);
        // All callbacks are left empty, so ad events have no effect on this screen.
        adView.setOnAdRequestListener(new AdView.OnAdRequestListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdRequestFailed() {
            }
        });

        intent = getIntent();
        String[] title = getResources().getStringArray(R.array.type);
        // The index comes from the type extra, 0 when it is absent; an index outside the type
        // array throws.
        setTitle(title[intent.getIntExtra("type", 0)]);

        mainLL = (LinearLayout) findViewById(R.id.mainLL);

        allModelLV = new ListView(this);
        adapter = new MyAdapter(this);

        // Opening the database first runs DBHelper.onCreate or onUpgrade when needed.
        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        Cursor c;
        // 0 maps to cars, 1 to SUVs, 2 to special vehicles and any other value to trucks; an
        // absent extra gives 1.
        switch (intent.getIntExtra("type", 1)) {
        case 0:
            c = db.rawQuery("select model, watched from car_models", null);
            break;

        case 1:
            c = db.rawQuery("select model, watched from suv_models", null);
            break;

        case 2:
            c = db.rawQuery("select model, watched from spec_models", null);
            break;

        default:
            c = db.rawQuery("select model, watched from truck_models", null);
            break;
        }

        adapter.setData(c);
        // The cursor is closed right after setData, so the adapter must take what it needs from it
        // during that call.
        c.close();
        db.close();
        allModelLV.setAdapter(adapter);
        allModelLV.setOnItemClickListener(this);
        mainLL.addView(allModelLV);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_exit:
            exit = true;
            finish();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is replaced by a return to StartAct, and finishing keeps this screen off the
            // back stack.
            intent2 = new Intent(this, StartAct.class);
            startActivity(intent2);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.loadAd("526400");
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        mainLL.removeAllViews();
        if (exit) {
            // The process is killed only after the exit menu item, which ends the app rather than
            // just this screen.
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(this, "Загрузка...", Toast.LENGTH_SHORT).show();
        intent2 = new Intent(this, ModelInfoAct.class);
        intent2.putExtra("index", position);
        intent2.putExtra("type", intent.getIntExtra("type", 1));
        // Using the position as the request code ties the result back to this row in
        // onActivityResult.
        startActivityForResult(intent2, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK updates the row, and a missing watched extra is read as 0.
            adapter.upItem(requestCode, data.getIntExtra("watched", 0));
        }
    }
}
