/*
 * The model list of MainActivity: each row shows a model's name over whether it was watched.
 */
package com.evtevex.modelsgaz;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keeps two lists of equal length, indexed by list position: the names in models and the 0/1
 * watched flag in watched.
 */
public class MyAdapter extends BaseAdapter {

    LayoutInflater inflater;
    ArrayList<String> models = new ArrayList<String>();
    ArrayList<Integer> watched = new ArrayList<Integer>();

    public MyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Copies the model and watched columns, since the caller closes the cursor right after.
     */
    public void setData(Cursor c) {
        // Clearing first makes each call replace the rows rather than append to them; the cursor
        // is read from its current position onward.
        models.clear();
        watched.clear();
        int modelColIndex = c.getColumnIndex("model");
        int watchedColIndex = c.getColumnIndex("watched");
        while (c.moveToNext()) {
            models.add(c.getString(modelColIndex));
            watched.add(c.getInt(watchedColIndex));
        }
        notifyDataSetChanged();
    }

    /**
     * The position must be an existing row; only the flag changes, and the list is redrawn.
     */
    public void upItem(int position, int isWatched) {
        watched.set(position, isWatched);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled row is reused as it is; both texts are reset below, so nothing from its
            // old position remains. Any flag other than 1 shows the not-watched label.
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(models.get(position));
        ((TextView) view.findViewById(android.R.id.text2))
                .setText(watched.get(position) == 1 ? "Просмотрено" : "Не просмотрено");
        return view;
    }
}
