/*
 * Shows a grid of fixed topic titles: onCreate inflates the layout and binds a TalkAdapter to the
 * shared list, then LoadData fills that list with eight hard-coded titles and tells the adapter to
 * redraw.
 */
package com.galveno.meetyou.cmnt.talk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.galveno.meetyou.R;

import java.util.ArrayList;

public class TalkActivity extends Activity
{

    GridView gridView;
    /**
     * Handed to TalkAdapter as its backing list, so it is refilled in place and never reassigned.
     */
    ArrayList<String> list = new ArrayList<String>();
    TalkAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init()
    {
        setContentView(R.layout.cmnt_talk);
        gridView = (GridView) findViewById(R.id.cmnt_gv_talk);
        adapter = new TalkAdapter(this, list);
        gridView.setAdapter(adapter);
        // Must follow the adapter's creation, since LoadData calls notifyDataSetChanged on it.
        LoadData();
    }

    private void LoadData()
    {
        ArrayList<String> result = new ArrayList<String>();
        result.add("校园热点");
        result.add("家有萌宠");
        result.add("文艺青年");
        result.add("有为青年");
        result.add("社会热点");
        result.add("十大国际新闻");
        result.add("任志强退休");
        result.add("张一山女友");
        list.clear();
        list.addAll(result);
        adapter.notifyDataSetChanged();
    }

    public void goBack(View v)
    {
        finish();
    }
}
