/*
 * Shows one post, passed in as the "entity" extra, as a list header, with a pull-to-refresh list
 * of replies from the server below it. onCreate builds the header through listHead and then the
 * reply adapter. onResume and onRefresh request the first page with request code 1, and onLoadMore
 * requests the next page with code 2 using the disid taken from the last response. onDataReceived
 * replaces the rows for code 1 and appends them otherwise. Tapping an image opens
 * ImagePagerActivity at that image's index, a video thumbnail opens JYGYVideoActivity, and the add
 * button opens JYGYUpLoadActivity for this post.
 */
package com.galdeto.bbyclient.jygy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Stump;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Network results arrive through NetworkInterface and pull gestures through OnRefreshListener, and
 * both are handled on this activity's fields.
 */
public class JYGYReplayActivity extends BaseActivity implements View.OnClickListener, NetworkInterface,
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Five %s slots, filled in order with artid, disid, updownflag, xjid and xjflag. First-page
     * requests use disid "0" and the updownflag field, while load more uses the saved disid and
     * "1".
     */
    private final static String URL = ":8000/app/app/j_2_2.aspx?artid=%s&disid=%s&updownflag=%s&xjid=%s&xjflag=%s";

    private LoadingDialog dialog;
    /**
     * Paging cursor for load more. It starts at "0" and is replaced by each response's "artid"
     * value.
     */
    private String disid = "0";
    /**
     * Id of the shown post, copied from the entity in onCreate. It is sent as the first URL
     * parameter and passed on to the upload screen.
     */
    private String artid = "0";
    /**
     * Sent with first-page requests. Nothing here changes it, so those requests always send "0".
     */
    private String updownflag = "0";
    private PullableListView listView;
    private QuickAdapter<JYGYNextEntity> adapter;
    private PullToRefreshLayout refreshLayout;
    private JYGYNextEntity entity;
    /**
     * Image URLs of the header post, kept so the header image click listeners can hand the whole
     * list to the image pager.
     */
    private List<String> imgurl;
    /**
     * Intent extra. When it trims to "1", the add button stays visible.
     */
    private String addflag;
    private String depid;
    /**
     * xjflag and xjid come from the "info" preferences in onCreate and go into every request URL.
     */
    private String xjflag;
    private String xjid;
    private NetworkUtil networkUtil;
    /**
     * Screen width in pixels, read once in onCreate and used to size the image slots.
     */
    private int width;
    /**
     * Extra keys for ImagePagerActivity. The adapter row listeners use the same strings written
     * out literally.
     */
    private static final String IMAGES = "images";
    private static final String DESCRPTION = "descrs";
    private static final String IMAGE_POSITION = "image_index";



    @SuppressWarnings("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The width is read before listHead runs, because setSize in the header depends on it.
        width = wm.getDefaultDisplay().getWidth();

        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        // When the preferences lack these keys they default to empty strings, which then go into
        // the URL as empty values.
        xjflag = info.getString("xjflag", "");
        xjid = info.getString("xjid", "");

        dialog = new LoadingDialog(this, getString(R.string.isloading));
        networkUtil = new NetworkUtil(this);
        // The entity extra must be present, since artid and the header are read from it right
        // away.
        entity = (JYGYNextEntity) getIntent().getSerializableExtra("entity");
        addflag = getIntent().getStringExtra("addflag");
        depid = getIntent().getStringExtra("depid");
        // The add button is hidden only when the stored "shenfen" is "1" and the addflag extra is
        // not "1". Every other case shows it.
        if (getSharedPreferences("info", MODE_PRIVATE).getString("shenfen", "").equals("1") && !addflag.trim().equals("1")) {
            findViewById(R.id.activity_add).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_add).setVisibility(View.VISIBLE);
        }
        artid = entity.getId();
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setOnClickListener(this);
        listView = (PullableListView) findViewById(R.id.today_listview);
        // The header is added before setAdapter below, which older ListView versions require for
        // addHeaderView.
        listHead(entity);
        findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
        findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        refreshLayout.setOnRefreshListener(this);
        // Rows use the same item_jynext layout as the header. They start from an empty list that
        // onDataReceived fills.
        adapter = new QuickAdapter<JYGYNextEntity>(getApplicationContext(), R.layout.item_jynext, new ArrayList(),
                JYGYNextEntity.class) {

            @Override
            protected void convert(BaseAdapterHelper helper, JYGYNextEntity item) {
                helper.setText(R.id.tv_t_name, item.getT_name());
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setAutoLinck(R.id.tv_content, ExpressionTool.parseFaceByText(JYGYReplayActivity.this, item.getContent()),
                        JYGYReplayActivity.this);
                helper.setText(R.id.tv_date, item.getDate());
                helper.setText(R.id.tv_topdate, item.getDate());
                helper.setVisible(R.id.tv_topdate, true);

                helper.setText(R.id.tv_typeflag, item.getTypeflag());
                helper.setRoundImageUrl(R.id.iv_t_img, item.getT_img());

                // Each of the nine image slots gets its visibility from its own URL string through
                // the helper. It then gets a thumbnail URL built by Tool.changeSmallImageUrl.
                helper.setVisible(R.id.ll_imgurl1, item.getImgurl1());
                helper.setVisible(R.id.iv_imgurl2, item.getImgurl2());
                helper.setVisible(R.id.iv_imgurl3, item.getImgurl3());
                helper.setVisible(R.id.iv_imgurl11, item.getImgurl4());
                helper.setVisible(R.id.iv_imgurl12, item.getImgurl5());
                helper.setVisible(R.id.iv_imgurl13, item.getImgurl6());
                helper.setVisible(R.id.iv_imgurl21, item.getImgurl7());
                helper.setVisible(R.id.iv_imgurl22, item.getImgurl8());
                helper.setVisible(R.id.iv_imgurl23, item.getImgurl9());
                helper.setVisible(R.id.ll_huitie, false);
   /* 这里是处理缩微图片路径的 */
                helper.setImageUrl(R.id.iv_imgurl1, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl1()));
                helper.setImageUrl(R.id.iv_imgurl2, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl2()));
                helper.setImageUrl(R.id.iv_imgurl3, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl3()));
                helper.setImageUrl(R.id.iv_imgurl11, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl4()));
                helper.setImageUrl(R.id.iv_imgurl12, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl5()));
                helper.setImageUrl(R.id.iv_imgurl13, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl6()));
                helper.setImageUrl(R.id.iv_imgurl21, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl7()));
                helper.setImageUrl(R.id.iv_imgurl22, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl8()));
                helper.setImageUrl(R.id.iv_imgurl23, Tool.changeSmallImageUrl("http://images.example",
                        item.getImgurl9()));

                // Only the first three slots are resized. One URL gives count 1, two URLs give 2,
                // and any other count, including zero or more than three, takes the three-column
                // branch.
                final ArrayList<String> imgurl = item.getImgurl();
                if (imgurl.size() == 1) {
                    helper.setSize(width, R.id.ll_imgurl1, 1);
                } else if (imgurl.size() == 2) {
                    helper.setSize(width, R.id.ll_imgurl1, 2);
                    helper.setSize(width, R.id.iv_imgurl2, 2);
                } else {
                    helper.setSize(width, R.id.ll_imgurl1, 3);
                    helper.setSize(width, R.id.iv_imgurl2, 3);
                    helper.setSize(width, R.id.iv_imgurl3, 3);
                }

                // The nine listeners differ only in image_index, 0 through 8, which follows the
                // slot order iv_imgurl1 to iv_imgurl23. Each passes the row's captured imgurl list
                // both as "images" and as "descrs".
                helper.setOnClickListener(R.id.iv_imgurl1, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    }
                });
                helper.setOnClickListener(R.id.iv_imgurl2, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 1);
                        startActivity(intent);
                    }
                });

                helper.setOnClickListener(R.id.iv_imgurl3, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 2);
                        startActivity(intent);
                    }
                });

                helper.setOnClickListener(R.id.iv_imgurl11, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 3);
                        startActivity(intent);
                    }
                });

                helper.setOnClickListener(R.id.iv_imgurl12, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 4);
                        startActivity(intent);
                    }
                });

                helper.setOnClickListener(R.id.iv_imgurl13, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 5);
                        startActivity(intent);
                    }
                });

                helper.setOnClickListener(R.id.iv_imgurl21, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 6);
                        startActivity(intent);
                    }
                });

                helper.setOnClickListener(R.id.iv_imgurl22, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 7);
                        startActivity(intent);
                    }
                });

                helper.setOnClickListener(R.id.iv_imgurl23, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                        intent.putStringArrayListExtra("images", imgurl);
                        intent.putStringArrayListExtra("descrs", imgurl);
                        intent.putExtra("image_index", 8);
                        startActivity(intent);
                    }
                });

            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 加一段添加头部
     */
    private int[] imagId = new int[]{R.id.iv_imgurl1, R.id.iv_imgurl2, R.id.iv_imgurl3, R.id.iv_imgurl11,
            R.id.iv_imgurl12, R.id.iv_imgurl13, R.id.iv_imgurl21, R.id.iv_imgurl22, R.id.iv_imgurl23};

    /**
     * Inflates the header from item_jynext, fills it from the entity and adds it to listView. When
     * the second URL ends with ".mp4", the first URL becomes the video's thumbnail with a play
     * icon. Otherwise each URL fills the slot at the same index in imagId.
     */
    private void listHead(JYGYNextEntity entity) {

        // Stored in the field because setImageView's click listeners read it later, when a header
        // image is tapped.
        imgurl = entity.getImgurl();
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_jynext, null);
        ImageView im = (ImageView) inflate.findViewById(R.id.iv_t_img);
        TextView tv_t_name = (TextView) inflate.findViewById(R.id.tv_t_name);
        TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        TextView tv_topdate = (TextView) inflate.findViewById(R.id.tv_topdate);
        View llIm = inflate.findViewById(R.id.ll_im);
        // The image block and the reply bar start hidden. The image block is shown again only when
        // there is media.
        llIm.setVisibility(View.GONE);
        View huitie = inflate.findViewById(R.id.ll_huitie);
        huitie.setVisibility(View.GONE);
        View im1 = inflate.findViewById(R.id.ll_imgurl1);
        if (entity.getImgurl2().endsWith(".mp4")) {
            llIm.setVisibility(View.VISIBLE);

            ImageView imageView = (ImageView) inflate.findViewById(R.id.iv_imgurl1);

            ImageLoader.getInstance().displayImage(entity.getImgurl1(), imageView);
            inflate.findViewById(R.id.ivplay).setVisibility(View.VISIBLE);
            // 这里设置imageview的Tag为录像url，在下面imageview点击事件中调用Tag
            imageView.setTag(entity.getImgurl2());
            // The thumbnail takes a full-width slot, and the other two top-row slots are hidden.
            setSize(llIm, im1, 1);
            inflate.findViewById(imagId[1]).setVisibility(View.GONE);
            inflate.findViewById(imagId[2]).setVisibility(View.GONE);
            // 单独的判断视频的点击事件
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    Intent intent = new Intent(JYGYReplayActivity.this, JYGYVideoActivity.class);
                    intent.putExtra("url", tag);
                    startActivity(intent);

                }
            });
        } else if (imgurl.size() != 0) {
            llIm.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgurl.size(); i++) {

                // Slot i gets tag i, which setImageView's listener sends as the pager's start
                // index. setImageView hides any slot whose URL is empty.
                ImageView imageView = (ImageView) inflate.findViewById(imagId[i]);

                imageView.setTag(i);
                setImageView(imageView, imgurl.get(i));
            }
            // Only the top-row slots are resized, using the same 1, 2 or 3 column split as the
            // adapter. For example, three or more images give each of the first three slots
            // setSize with 3.
            if (imgurl.size() == 1) {
                setSize(llIm, im1, 1);
                inflate.findViewById(imagId[1]).setVisibility(View.GONE);
                inflate.findViewById(imagId[2]).setVisibility(View.GONE);
            } else if (imgurl.size() == 2) {
                setSize(llIm, im1, 2);
                setSize(llIm, inflate.findViewById(imagId[1]), 2);
                inflate.findViewById(imagId[2]).setVisibility(View.GONE);
            } else {
                setSize(llIm, im1, 3);
                setSize(llIm, inflate.findViewById(imagId[1]), 3);
                setSize(llIm, inflate.findViewById(imagId[2]), 3);
            }
        }
        View tie = inflate.findViewById(R.id.tie);
        ImageLoader.getInstance().displayImage(entity.getT_img(), im, RoundImage.setRoundImage());
        tv_t_name.setText(entity.getT_name());
        tv_topdate.setVisibility(View.VISIBLE);
        tv_topdate.setText(entity.getDate());
        tv_title.setText(entity.getTitle());
        tv_content.setText(ExpressionTool.parseFaceByText(JYGYReplayActivity.this, entity.getContent()));
        Stump.setText(tv_content, this);
        // The tie view shows only when iscream equals "1".
        if (entity.getIscream().equals("1")) {
            tie.setVisibility(View.VISIBLE);
        } else {
            tie.setVisibility(View.GONE);
        }
        listView.addHeaderView(inflate);
    }

    /**
     * 给它相应的布局参数，宽度不变
     * <p/>
     * 高度=宽度（9/10）/ num，weight取同样的值
     *
     * @param ll
     * @param view
     * @param num
     */
    private void setSize(View ll, View view, int num) {
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The arithmetic is integer. With width 1080, num 1 gives 972, num 2 gives 486 and num 3
        // gives 324. The view's params must be LinearLayout.LayoutParams, or the cast above
        // throws.
        linearParams.height = width * 9 / (num * 10);
        linearParams.weight = width * 9 / (num * 10);
        Log.i("===weight" + linearParams.weight + "===height==" + linearParams.height);
        view.setLayoutParams(linearParams);
    }

    /**
     * Hides the slot for a null or empty URL. Otherwise it loads a small thumbnail and, on tap,
     * opens ImagePagerActivity with the whole header list, starting at the Integer tag set by
     * listHead.
     */
    private void setImageView(ImageView iv, final String url) {
        if (TextUtils.isEmpty(url)) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Tool.changeSmallImageUrl("http://images.example", url), iv);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Integer tag = (Integer) arg0.getTag();

                    Intent intent = new Intent(JYGYReplayActivity.this, ImagePagerActivity.class);
                    intent.putStringArrayListExtra(IMAGES, (ArrayList<String>) imgurl);
                    intent.putStringArrayListExtra(DESCRPTION, (ArrayList<String>) imgurl);
                    intent.putExtra(IMAGE_POSITION, tag);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen, for example after posting from JYGYUpLoadActivity, reloads the
        // list from the start.
        String url = String.format(URL, artid, "0", updownflag, xjid, xjflag);
        RequestParams params = new RequestParams(url);
        // The loading dialog is shown only for this request. onRefresh relies on the pull
        // indicator instead.
        dialog.show();
        networkUtil.requestData(1, params);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_add:
                // Passes artid, the classid extra this screen was opened with, and depid to the
                // upload screen.
                startActivity(new Intent(this, JYGYUpLoadActivity.class).putExtra("artid", artid)
                        .putExtra("classid", getIntent().getStringExtra("classid")).putExtra("depid", depid));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Both pull states are ended, whichever gesture started the request.
        refreshLayout.refreshFinish(6);
        refreshLayout.loadmoreFinish(6);
        // The response's "artid" value becomes disid, so load more continues from the last
        // response received. Refresh and onResume start again from "0".
        disid = (String) data.get("artid");
        // The response's "data" is a list of maps that the adapter turns into JYGYNextEntity rows.
        // Request code 1 replaces all rows, and any other code appends.
        List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("data");
        if (what == 1) {
            adapter.replaceAll(mapList, JYGYNextEntity.class);
        } else {
            adapter.addAll(mapList, JYGYNextEntity.class);
        }
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // On failure the rows and disid stay as they were, so the next load more asks for the same
        // page again.
        refreshLayout.refreshFinish(7);
        refreshLayout.loadmoreFinish(7);
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The same first-page request as onResume, without the loading dialog.
        String url = String.format(URL, artid, "0", updownflag, xjid, xjflag);
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(1, params);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Uses the disid cursor from the last response and updownflag "1". Request code 2 makes
        // onDataReceived append the results.
        String url = String.format(URL, artid, disid, "1", xjid, xjflag);
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(2, params);
    }

}
