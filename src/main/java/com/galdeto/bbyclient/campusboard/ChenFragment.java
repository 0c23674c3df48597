/*
 * Shows card entries for the xjflag and xjid stored in the "info" shared preferences and opens a
 * detail screen for a tapped entry. onCreate reads those two values, onViewCreated builds the
 * empty adapter, and each onResume requests the data again; the response's Data maps become
 * CardEntity items handed to the adapter. The pull-to-refresh listener ends refresh and load-more
 * at once without requesting anything.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChenFragment extends Fragment implements NetworkInterface, AdapterView.OnItemClickListener {
    public static final String URL = ":8000/app/app/j_9_2.aspx?Xjflag=%s&xjid=%s";
    private NetworkUtil networkUtil;
    private LoadingDialog dialog;
    private CardAdapter adapter;
    private String xjid;
    private String xjflag;
    /**
     * Cast in onCreate, so the fragment must be hosted by BoardActivity.
     */
    private BoardActivity activity;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkUtil = new NetworkUtil(this);
        dialog = new LoadingDialog(getActivity(), getString(R.string.isloading));
        activity = (BoardActivity) getActivity();
        SharedPreferences info = activity.getSharedPreferences("info", 0);
        // Missing preference values become empty strings in the request URL.
        xjflag = info.getString("xjflag", "");
        xjid = info.getString("xjid", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including on return from the detail screen, so the request repeats
        // each time.
        String format = String.format(URL, xjflag, xjid);
        RequestParams params = new RequestParams(format);
        dialog.show();
        networkUtil.requestData(1, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout holding the refresh container and today_listview looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_gong_gao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (PullableListView) view.findViewById(R.id.today_listview);
        ((PullToRefreshLayout) view.findViewById(R.id.refreash)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Both callbacks finish immediately with code 0; no data is fetched here.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        // Starts with an empty list; onDataReceived supplies the rows.
        adapter = new CardAdapter(new ArrayList<CardEntity>(), activity.getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        if (data != null) {
            List<Map<String, String>> data1 = (List<Map<String, String>>) (data.get("Data"));
            List<CardEntity> list = new ArrayList<CardEntity>();
            for (int i = 0; i < data1.size(); i++) {
                Map<String, String> map = data1.get(i);
                CardEntity tem = new CardEntity();
                // Each Data map supplies date, isnew and memo; a missing key gives null.
                tem.setDate(map.get("date"));
                tem.setIsnew(map.get("isnew"));
                tem.setMemo(map.get("memo"));
                list.add(tem);
            }
            adapter.addAll(list);
            dialog.dismiss();
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(getActivity(), errorMessage);
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped entry's date goes out as the data extra, together with the stored xjflag and
        // xjid, to CheneDatilsActivity.
        CardEntity adapter1 = (CardEntity) parent.getAdapter().getItem(position);//获取点击项
        String date = adapter1.getDate();
        Intent intent = new Intent(activity, CheneDatilsActivity.class);
        intent.putExtra("xjflag", xjflag);
        intent.putExtra("xjid", xjid);
        intent.putExtra("data", date);
        activity.startActivity(intent);
    }
}
