/*
 * Shows the user's payment orders in a pull-to-refresh list and opens OrderInfoActivity for a
 * tapped order. onResume and pull-down fetch page 0 as request 1, and pull-up fetches the next
 * page as request 2 until totalPage is reached. onDataReceived replaces or extends mapList and
 * records the paging counters. OrderAdapter reads mapList directly, so the list, the counters and
 * the adapter turn on that one field.
 */
package com.galdeto.bbyclient.paycenter;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayCenterActivity extends BaseActivity implements NetworkInterface,
		AdapterView.OnItemClickListener {
	private LoadingDialog dialog;
	private PullableListView listview;
	private String token;
	private String xjid;
	private String secret;
	private NetworkUtil networkUtil;
	/**
	 * Both URLs ask for 10 orders per page; only the token is filled in here, while URL2 also
	 * takes the page number.
	 */
	private static final String URL = URLList.PAYMENT + "/ding/API/GetOrderListForUser?token=%s&Page=0&PageSize=10";
	private static final String URL2 = URLList.PAYMENT + "/ding/API/GetOrderListForUser?token=%s&Page=%d&PageSize=10";
	private OrderAdapter adapter;
	/**
	 * Rows shown by OrderAdapter. A refresh replaces the list, load-more extends it, and it
	 * becomes null if a response lacks DataList.
	 */
	private List<Map<String, Object>> mapList = new ArrayList<>();
	private PullToRefreshLayout refreshLayout;
	/**
	 * Zero-based page last loaded and the server's page count, both taken from the latest
	 * non-empty response; loadMore uses them to decide whether another page exists.
	 */
	private int currentPage = 0;
	private int totalPage = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		xjid = info.getString("xjid", "");
		token = info.getString("token", "");
		secret = info.getString("secret", "");
		networkUtil = new NetworkUtil(this);

		((TextView) findViewById(R.id.activity_title)).setText("缴费中心");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		findViewById(R.id.activity_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// The dialog stays up until the first response or error from the request started in
		// onResume dismisses it.
		dialog.show();

		listview = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refreash));
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refreshData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				loadMore();
			}
		});
		adapter = new OrderAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start and on every return to the foreground, so the list is reloaded from
		// page 0 each time.
		refreshData();
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {

		Log.i("paycenteractiv", "data:" + data.toString());
		dialog.dismiss();
		// The refresh header and the load-more footer are both closed whichever request answered,
		// so neither stays spinning.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);

		List<Map<String, Object>> list = null;

		switch (what) {
		case 1:
			// A first-page response replaces the list object itself rather than copying into it,
			// so the adapter reads the new rows on the next notify.
			mapList = (List<Map<String, Object>>) data.get("DataList");
			break;
		case 2:
			list = (List<Map<String, Object>>) data.get("DataList");
			// When there are no rows yet, an appended page is dropped and the method returns
			// before the adapter is notified or the counters are updated.
			if (mapList == null || mapList.size() == 0) {
				return;
			}
			mapList.addAll(list);
			break;

		default:
			break;
		}
		if (mapList == null || mapList.size() == 0) {
			Toast.popupToast(this, "暂无订单信息");
			adapter.notifyDataSetChanged();
		} else {
			Log.i("paycenteractiv", "mapList:" + mapList.size());
			// Counters are read only when rows exist. With currentPage 0 and totalPage 3 after a
			// refresh, two more pull-ups succeed before loadMore stops.
			currentPage = (Integer) data.get("CurrentPage");
			totalPage = (Integer) data.get("TotalPage");
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();

		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		Toast.popupToast(this, errorMessage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the tapped row's map through the adapter and passes order number, sum and title as
		// string extras to OrderInfoActivity.
		String orderNumber = (String) ((Map) parent.getAdapter().getItem(
				position)).get("OrderNumber");
		String price = "" + ((Map) parent.getAdapter().getItem(position)).get("Sum").toString();
		String title = "" + ((Map) parent.getAdapter().getItem(position)).get("Title").toString();
		Intent intent = new Intent(this, OrderInfoActivity.class);
		intent.putExtra("ordernumber", orderNumber);
		intent.putExtra("title", title);
		intent.putExtra("price", price);
		startActivity(intent);
	}

	private void refreshData() {
		String url = String.format(URL, token);
		networkUtil.requestData(1, new RequestParams(url));
	}

	private void loadMore() {
		// currentPage is zero-based and totalPage is a count, so page currentPage + 1 exists only
		// while it is below totalPage. For example, currentPage 2 with totalPage 3 shows the toast
		// instead of requesting.
		if (currentPage + 1 >= totalPage) {
			Toast.popupToast(this, "没有更多啦！");
			refreshLayout.loadmoreFinish(0);
		} else {
			String url = String.format(URL2, token, (currentPage + 1));
			networkUtil.requestData(2, new RequestParams(url));
		}
	}

	/**
	 * Renders mapList with no copy of its own, so each notifyDataSetChanged in the activity
	 * re-reads the field.
	 */
	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (isFinishing() || mapList == null)
				return 0;
			return mapList.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated once and then recycled, with a ViewHolder stored as its tag so
			// view lookups happen only at inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_paycenter, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.tv_count
					.setText(""
							+ ((Map) mapList.get(position)).get("Sum")
									.toString());
			holder.tv_title.setText(""
					+ ((Map) mapList.get(position)).get("Title"));
			holder.tv_content.setText(""
					+ ((Map) mapList.get(position)).get("OrderNumber"));
			// The status is turned into text by concatenation, so an Integer 1 or a String "1"
			// from the response both match the same case label.
			String payState = ""
					+ ((Map) mapList.get(position)).get("PaymentStatus");
			switch (payState) {
			// Status 0 shows the first status view; statuses 1 to 5 hide it and write their label
			// into the second view.
			case "0":
				holder.tv_pay_state.setVisibility(View.VISIBLE);
				holder.tv_pay_state2.setVisibility(View.GONE);
				break;
			case "1":
				holder.tv_pay_state.setVisibility(View.GONE);				
				holder.tv_pay_state2.setVisibility(View.VISIBLE);
				holder.tv_pay_state2.setText("支付成功");
				break;
			case "2":
				holder.tv_pay_state.setVisibility(View.GONE);				
				holder.tv_pay_state2.setVisibility(View.VISIBLE);
				holder.tv_pay_state2.setText("支付失败");
				break;
			case "3":
				holder.tv_pay_state.setVisibility(View.GONE);				
				holder.tv_pay_state2.setVisibility(View.VISIBLE);
				holder.tv_pay_state2.setText("订单取消");
				break;
			case "4":
				holder.tv_pay_state.setVisibility(View.GONE);				
				holder.tv_pay_state2.setVisibility(View.VISIBLE);
				holder.tv_pay_state2.setText("已退款");
				break;
			case "5":
				holder.tv_pay_state.setVisibility(View.GONE);				
				holder.tv_pay_state2.setVisibility(View.VISIBLE);
				holder.tv_pay_state2.setText("订单已删除");
				break;
			// Any other status leaves both views as the recycled row had them.
			default:
				break;
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView tv_count, tv_title, tv_content, tv_pay_state, tv_pay_state2;

			public ViewHolder(View view) {
				tv_count = (TextView) view.findViewById(R.id.tv_count);
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				tv_pay_state = (TextView) view.findViewById(R.id.tv_pay_state);
				tv_pay_state2 = (TextView) view.findViewById(R.id.tv_pay_state2);
			}
		}
	}

}
