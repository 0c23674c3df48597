/*
 * Shows one inspection record's details: onCreate builds a query URL from three intent extras and
 * requests it through NetworkUtil, and onDataReceived takes the first returned record to fill the
 * screen. setLayout shows the tw value with a color and icon chosen by setTwStyle. It loads up to
 * nine image URLs into fixed ImageViews that open ImagePagerActivity on tap, and adds the
 * comma-separated blname values to the list field that BlnaAdapter draws in the grid. When the
 * response holds no records, only the "no" view is shown.
 */
package com.galdeto.bbyclient.campusboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.Toast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheneDatilsActivity extends BaseActivity implements NetworkInterface,View.OnClickListener{

	/**
	 * The placeholders are filled in order with the xjflag, xjid and data extras.
	 */
	public static final String URL=":8000/app/app/j_9_2_1.aspx?Xjflag=%s&xjid=%s&nowdate=%s";
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";
	private static final String DESCRPTION= "descrs";
	private String xjflag;
	private String xjid;
	private String data;
	private NetworkUtil networkUtil;
	private ImageView ivIcon;
	private TextView tvResult;
	private View picterLayout;
	private GridView gridView;
	private BlnaAdapter adapter;
	private View yes;
	private View no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chene_datils);
		Intent intent=getIntent();
		xjflag=intent.getStringExtra("xjflag");
		xjid=intent.getStringExtra("xjid");
		data=intent.getStringExtra("data");
		// Spaces in any of the extras become %20, so the query string carries no raw space.
		String url=String.format(URL,xjflag,xjid,data).replace(" ","%20");
		networkUtil=new NetworkUtil(this);
		RequestParams params=new RequestParams(url);
		networkUtil.requestData(1, params);
		setInit();
	}
	private void setInit(){
		SharedPreferences sp=getSharedPreferences("innfo",0);
		String uname=sp.getString("name", "");
		findViewById(R.id.activity_back).setOnClickListener(this);
		yes=findViewById(R.id.yeschenjian);
		no=findViewById(R.id.nochenjian);
		ivIcon=(ImageView)findViewById(R.id.ivIcon);
		tvResult=(TextView)findViewById(R.id.tvResult);
		picterLayout=findViewById(R.id.llIcons);
		gridView=(GridView) findViewById(R.id.mGridView);
		adapter=new BlnaAdapter();
		gridView.setAdapter(adapter);
	}
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Only the first record is used; any further records in Data are ignored.
		List<Map<String, String>> list = (List<Map<String, String>>) (data.get("Data"));
		if(list.size()!=0){
			yes.setVisibility(View.VISIBLE);
			no.setVisibility(View.GONE);
			Map<String , String  > map= list.get(0);
			setLayout(map);
		}else{
			yes.setVisibility(View.GONE);
			no.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.popupToast(CheneDatilsActivity.this, errorMessage);
	}
	private void setLayout(Map<String, String> map){
		//获取体温结果显示
		String tw=map.get("tw");
		tvResult.setText(tw+"℃");
		setTwStyle(tw);
		//获取图片及blname列表
		String blna=map.get("blname");
		String images=map.get("imgurl");
		// Splitting an empty string gives one empty entry, which is why the branches below test
		// the unsplit strings with isEmpty rather than the array lengths.
		String[] blnas=blna.split(",");
		String[] imgs=images.split(",");
		if(TextUtils.isEmpty(images)){
			picterLayout.setVisibility(View.GONE);
		}else{
			picterLayout.setVisibility(View.VISIBLE);
			// This one list is captured by every click listener, so each tap opens the pager on
			// the full set of URLs.
			final List<String> strings=new ArrayList<String>();
			
			for(int i=0;i<imgs.length;i++){
				ImageView iv=(ImageView)findViewById(imsId[i]);
				strings.add(imgs[i]);
				// The tag holds the slot index for the shared listener; for example, a tap on the
				// third slot sends IMAGE_POSITION 2.
				iv.setTag(i);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int tag=(Integer)v.getTag();
						 Intent intent = new Intent(CheneDatilsActivity.this, ImagePagerActivity.class);
						 // The image URLs are passed as both the images list and the description
						 // list.
						 intent.putStringArrayListExtra(IMAGES,(ArrayList) strings);
						 intent.putStringArrayListExtra(DESCRPTION, (ArrayList) strings);
						 intent.putExtra(IMAGE_POSITION, tag);
						 startActivity(intent);
					}
				});
				iv.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imgs[i], iv);
			}
			// Slots past the URL count are hidden; for example, 3 URLs leave iv4 through iv9 gone.
			for(int i=imgs.length;i<imsId.length;i++){
				findViewById(imsId[i]).setVisibility(View.GONE);
			}
		}
		if(TextUtils.isEmpty(blna)){
			gridView.setVisibility(View.GONE);
		}else{
			gridView.setVisibility(View.VISIBLE);
			for(int i=0;i<blnas.length;i++){
				// Names are appended to the list field, and notifyDataSetChanged then makes the
				// grid redraw from it.
				list.add(blnas[i]);
			}
			adapter.notifyDataSetChanged();
		}
	}
	ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Nine fixed ImageView ids; image i goes into imsId[i].
	 */
	private int[] imsId={R.id.iv1,R.id.iv2,R.id.iv3,R.id.iv4,R.id.iv5,R.id.iv6,R.id.iv7,R.id.iv8,R.id.iv9};
	public void setTwStyle(String Arg){
		// Drops the last character and parses the rest as a float. Below 37.3 uses tw_low, below
		// 38.0 uses tw_mid, and anything else uses tw_hi. For example, if the trimmed text is
		// 37.5, it fails the first test and passes the second, so tw_mid and its color apply.
		Arg=Arg.substring(0, Arg.length()-1);
		float tw=Float.parseFloat(Arg);
		if(tw<37.3){
			tvResult.setTextColor(0xff53bebc);
			ivIcon.setImageResource(R.drawable.tw_low);
		}else if(tw<38.0){
			tvResult.setTextColor(0xfdff9a34);
			ivIcon.setImageResource(R.drawable.tw_mid);
		}else{
			tvResult.setTextColor(0xfdff4852);
			ivIcon.setImageResource(R.drawable.tw_hi);
		}
		
	}
	/**
	 * Backing data for BlnaAdapter, filled only by setLayout.
	 */
	private List<String> list=new ArrayList<String>();
	private class BlnaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the grid supplies one and inflates R.layout.text only for
			// new cells.
			if(convertView==null){
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.text,null);
			}
			TextView tv=(TextView)convertView.findViewById(R.id.tv_blid);
			tv.setText(list.get(position));
			return convertView;
		}
		
	}
	@Override
	public void onClick(View v) {
		  switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		
		}
	}

}
