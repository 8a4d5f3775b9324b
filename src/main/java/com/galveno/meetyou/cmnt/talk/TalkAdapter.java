/*
 * Turns each topic string into a grid cell. getView inflates the item layout into a new
 * LinearLayout, wraps the title in '#' marks, and colours the cell by position through
 * getDrawableID, which cycles through six backgrounds.
 */
package com.galveno.meetyou.cmnt.talk;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveno.meetyou.R;

import java.util.ArrayList;

public class TalkAdapter extends BaseAdapter
{

    Context ctx;
    /**
     * The caller's list itself, not a copy, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    ArrayList<String> coll;

    public TalkAdapter(Context context, ArrayList<String> list)
    {
        ctx = context;
        coll = list;
    }

    private static final String TAG = TalkAdapter.class.getSimpleName();

    @Override
    public int getCount()
    {
        return coll.size();
    }

    @Override
    public Object getItem(int position)
    {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Log.i(TAG, "getView>>>>>>");

        String title = coll.get(position);
        Log.i(TAG, title);
        // convertView is not reused, so every call builds and inflates a fresh cell.
        LinearLayout layout = new LinearLayout(ctx);
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) ctx.getSystemService(inflater);
        // With attachToRoot true, the item views become children of layout, so the lookups below
        // search inside it.
        li.inflate(R.layout.cmnt_talk_item, layout, true);

        View talk = layout.findViewById(R.id.cmnt_ll_talk);
        talk.setBackgroundDrawable(ctx.getResources().getDrawable(getDrawableID(position)));
        TextView tv = (TextView) layout.findViewById(R.id.talk_title);
        // A title such as abc is shown as #abc#.
        tv.setText("#" + title + "#");
        return layout;
    }

    private int getDrawableID(int position)
    {
        int id = R.drawable.color_bg0;
        // The background repeats every six positions: position 8 gives 8 % 6 = 2, so color_bg2.
        // The initial color_bg0 stays only if no case matches.
        switch (position % 6)
        {
            case 0:
            {
                id = R.drawable.color_bg0;
                break;
            }
            case 1:
            {
                id = R.drawable.color_bg1;
                break;
            }
            case 2:
            {
                id = R.drawable.color_bg2;
                break;
            }
            case 3:
            {
                id = R.drawable.color_bg3;
                break;
            }
            case 4:
            {
                id = R.drawable.color_bg4;
                break;
            }
            case 5:
            {
                id = R.drawable.color_bg5;
                break;
            }
        }
        return id;
    }

}
