/*
 * Lists the user's payment records in a pull-to-refresh list and opens MonitorPayDetailActivity
 * for a tapped record. Paging works by cursor. refreshData asks with updown 0 and an empty order
 * number, and loadMore asks with updown 1 and orderNumber, which onDataReceived sets from
 * LastOrderNumber in each response. Request codes 1 and 2 tell onDataReceived whether to replace
 * mapList or append to it, and OrderAdapter draws straight from that field.
 */
package com.galdeto.bbyclient.paycenter;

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
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayMonitorRecordActivity extends BaseActivity implements
		NetworkInterface, AdapterView.OnItemClickListener {
	private LoadingDialog dialog;
	private PullableListView listview;
	private String artid;
	/**
	 * Cursor for load-more, set to the last order number reported by the latest response. It is
	 * null until the first response arrives, and String.format then writes it as the text null.
	 */
	private String orderNumber;
	private String xjid;
	private String userName;
	private NetworkUtil networkUtil;
	/**
	 * Four placeholders are filled in order: artid, the user name, the direction flag and the
	 * cursor order number.
	 */
	private static final String URL = ":8000/app/app/J_8_p_2.aspx?artid=%s&UserName=%s&updown=%s&OrderNumber=%s";
	private OrderAdapter adapter;
	private List<Map<String, Object>> mapList = new ArrayList<>();
	private PullToRefreshLayout refreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		xjid = info.getString("xjid", "");
		artid = info.getString("artid", "");
		// The user name sent to the server is the stored imid value.
		userName = info.getString("imid", "");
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
		// Dismissed by the first response or error of the request started in onResume.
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
		// Each return to the foreground reloads the first batch and drops records appended by
		// load-more.
		refreshData();
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {

		dialog.dismiss();
		// Both pull indicators are closed on every response, whichever request produced it.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);

		List<Map<String, Object>> list = null;

		switch (what) {
		case 1:
			// LastOrderNumber is read before the rows in both cases, so the next load-more
			// continues after this batch.
			orderNumber = data.get("LastOrderNumber").toString();
			mapList = (List<Map<String, Object>>) data.get("Data");
			break;
		case 2:
			orderNumber = data.get("LastOrderNumber").toString();
			list = (List<Map<String, Object>>) data.get("Data");
			// An appended batch is discarded when no rows are loaded yet, though the cursor above
			// has already moved on.
			if (mapList == null || mapList.size() == 0) {
				return;
			}
			mapList.addAll(list);
			break;
		default:
			break;
		}
		// Both branches notify the adapter; the empty case also shows a toast.
		if (mapList == null || mapList.size() == 0) {
			Toast.popupToast(this, "暂无订单信息");
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Errors close the dialog and the indicators but keep the rows and the cursor, so the next
		// pull repeats the same request.
		dialog.dismiss();

		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		Toast.popupToast(this, errorMessage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies ten fields of the tapped record, each turned into a string, into extras named
		// like the response keys.
		String OrderNumber = "" + (String) ((Map) parent.getAdapter().getItem(
				position)).get("OrderNumber");
		String PayMonth = ""
				+ ((Map) parent.getAdapter().getItem(position)).get("PayMonth")
						.toString();
		String Price = ""
				+ ((Map) parent.getAdapter().getItem(position)).get("Price")
						.toString();
		String Sum = ""
				+ ((Map) parent.getAdapter().getItem(position)).get("Sum")
						.toString();
		String Tag = ""
				+ ((Map) parent.getAdapter().getItem(position)).get("Tag")
						.toString();
		String PayOpenid = ""
				+ ((Map) parent.getAdapter().getItem(position)).get("PayOpenid")
						.toString();
		String PaymentTime = ""
				+ ((Map) parent.getAdapter().getItem(position))
						.get("PaymentTime").toString();
		String PaymentStatus = ""
				+ ((Map) parent.getAdapter().getItem(position))
						.get("PaymentStatus").toString();
		String PaymentMethod = ""
				+ ((Map) parent.getAdapter().getItem(position))
						.get("PaymentMethod").toString();
		String OrderType = ""
				+ ((Map) parent.getAdapter().getItem(position)).get("OrderType")
						.toString();
		Intent intent = new Intent(this, MonitorPayDetailActivity.class);
		intent.putExtra("OrderNumber", OrderNumber);
		intent.putExtra("PayMonth", PayMonth);
		intent.putExtra("Price", Price);
		intent.putExtra("Sum", Sum);
		intent.putExtra("Tag", Tag);
		intent.putExtra("PayOpenid", PayOpenid);
		intent.putExtra("PaymentTime", PaymentTime);
		intent.putExtra("PaymentStatus", PaymentStatus);
		intent.putExtra("PaymentMethod", PaymentMethod);
		intent.putExtra("OrderType", OrderType);
		startActivity(intent);
	}

	private void refreshData() {
		String url = String.format(URL, artid, userName, "0", "");
		networkUtil.requestData(1, new RequestParams(url));
	}

	/**
	 * Sends a request on every pull-up with the current cursor; whether more records come back is
	 * decided by the server's answer.
	 */
	private void loadMore() {
		String url = String.format(URL, artid, userName, "1", orderNumber);
		networkUtil.requestData(2, new RequestParams(url));
	}

	/**
	 * Draws rows directly from mapList, so each notifyDataSetChanged re-reads the current field.
	 */
	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reporting zero rows while finishing or before any list exists keeps the ListView
			// from indexing a null list.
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
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_paymonitorrecord, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.tv_count
					.setText(""
							+ ((Map) mapList.get(position)).get("Sum")
									.toString());
			holder.tv_title.setText(""
					+ ((Map) mapList.get(position)).get("OrderType"));
			// The content has three lines: order number, month count with the single-month price,
			// and payment time. A missing key prints as null because of string concatenation.
			String temp = "订单号:"
					+ ((Map) mapList.get(position)).get("OrderNumber")
					+ "\n月数："
					+ ((Map) mapList.get(position)).get("PayMonth")
					+ "  单月价格："
					+ ((Map) mapList.get(position)).get("Price")
					+ "\n"
					+ ((Map) mapList.get(position)).get("PaymentTime");

			holder.tv_content.setText(temp);

			// The status value is shown as raw text in the second view, and the first view is
			// hidden on every bind.
			temp = ""
					+ ((Map) mapList.get(position))
							.get("PaymentStatus");
			holder.tv_pay_state.setVisibility(View.GONE);
			holder.tv_pay_state2.setVisibility(View.VISIBLE);
			holder.tv_pay_state2.setText(temp);

			return convertView;
		}

		/**
		 * Caches the five TextViews of an inflated row so findViewById runs once per row.
		 */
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
