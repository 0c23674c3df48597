/*
 * Shows a read-only list of people, each row an avatar and a name, taken from the QuanZiEntity
 * passed in the launching Intent. init reads the entity, keeps the list returned by people in
 * yddata, wires the back button, hides the add button, sets the title and attaches LiulanAdapter,
 * which reads yddata for every row. The pull-to-refresh listener ends both gestures at once with
 * code 0 and requests nothing, so the list stays as it was when the screen opened.
 */
package com.galdeto.bbyclient.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LiuLanDatilsActivity extends BaseActivity {

    /**
     * Set once in init, before the adapter is attached, and read by the adapter on every call, so
     * it must be non-null by then.
     */
    private List<? extends QuanZiEntity.YddataBean> yddata;
    private PullableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // Requires an "entity" extra of type QuanZiEntity. Without it, people below throws and
        // the screen does not open.
        QuanZiEntity entity = (QuanZiEntity) intent.getSerializableExtra("entity");
        yddata = people(entity);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This screen only displays people, so the add button in the shared layout is hidden.
        findViewById(R.id.activity_add).setVisibility(View.GONE);

        TextView title = (TextView) findViewById(R.id.activity_title);
        title.setText("浏览过的人");
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        // There is nothing to reload here, so both callbacks only end the gesture so the header or
        // footer does not stay visible.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        listView = (PullableListView) findViewById(R.id.today_listview);
        listView.setAdapter(new LiulanAdapter());
    }

    /** The people listed: the viewers here, the likers in ZanPeopleDatiisActivity. */
    protected List<? extends QuanZiEntity.YddataBean> people(QuanZiEntity entity) {
        return entity.getYddata();
    }

    private class LiulanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yddata.size();
        }

        @Override
        public Object getItem(int i) {
            return yddata.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled row is reused as it is; a new one is inflated without a parent, and
                // both paths then rebind the avatar and name below.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_zan, null);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_head);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            // ImageLoader fetches the avatar URL asynchronously into the row's ImageView, using
            // the rounding options from RoundImage.
            ImageLoader.getInstance().displayImage(yddata.get(i).getImgurl(), imageView, RoundImage.setRoundImage());
            textView.setText(yddata.get(i).getXjname());
            return view;
        }
    }
}
