/*
 * Spinner-style ArrayAdapter over JSON objects that shows each object's unit string in both the
 * closed view and the drop-down list, inflating duration_item for each.
 */
package com.mirevik.jumypanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

    public class DurationAdapter extends ArrayAdapter<JSONObject> {

    /**
     * The resource argument is ignored; the layout is always duration_item.
     */
    public DurationAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
        super(context, R.layout.duration_item, objects);
    }

    @Override
    public JSONObject getItem(int position) {
        return super.getItem(position);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Inflates a new row on every call rather than reusing convertView. If the item is null or
     * lacks a unit key, the exception is logged and the label keeps the layout's default text.
     */
    public final View buildView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.duration_item, parent, false);

        TextView text = convertView.findViewById(R.id.network_item_title);
        try {
            text.setText(getItem(position).getString("unit"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
