/*
 * Backs a list view with one of three lists: QuanZiEntity posts, QuZiClassEntity entries or
 * DepartEntity entries. Whichever addAll variant ran last sets buju, and buju picks both the count
 * and the binder. Every row inflates the same layout, and each binder shows only its own section
 * (ll_jia, ll_yuan or ll_zong). Post rows get an image grid or video cover, a comment link, a like
 * toggle, a viewer list and a popup menu. Network callbacks from likes and deletes change the
 * entity or the list and then refresh the adapter; each request URL carries the xjid and xjflag
 * read once in the constructor.
 */
package com.galdeto.bbyclient.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.jygy.JYGYVideoActivity;
import com.galdeto.bbyclient.manager.DepartEntity;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Stump;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.MyCheckBox;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class QuZiAdapter extends BaseAdapter {
    /**
     * Rows shown while buju is 1; PopupWindows removes a post from here after a delete succeeds.
     */
    private List<QuanZiEntity> list = new ArrayList<QuanZiEntity>();
    /**
     * Rows shown while buju is 3; only the department name of each entry is bound.
     */
    private List<DepartEntity> departList = new ArrayList<>();
    /**
     * Rows shown while buju is 2.
     */
    private List<QuZiClassEntity> classList = new ArrayList<>();
    private Context context;
    /**
     * Ends true after a plain notifyDataSetChanged and false after reFreash, because reFreash
     * clears it only after the overridden notify has set it.
     */
    private boolean isImageFlag = true;
    /**
     * Valid values are 1, 2 and 3. It starts at 1, so an empty adapter reports list.size(). Each
     * addAll variant overwrites it, so after addAllClass the older post list keeps its items but
     * stays hidden until the next addAll call.
     */
    private int buju = 1;
    /**
     * Base length for the image grid in setPicter; all cell sizes are integer fractions of it.
     */
    private final int width;
    /**
     * ZONG and YUAN hold the same values that buju uses for departList and classList.
     */
    private static final int ZONG = 3;
    private static final int YUAN = 2;
    /**
     * Holds the buju value used by the most recent getView call.
     */
    private int state = 1;

    /**
     * The preferences are read only here, so a later change to xjid or xjflag in "info" reaches no
     * request until a new adapter is built. Missing keys become empty strings and go into the URLs
     * as they are.
     */
    public QuZiAdapter(Context context, int width) {
        this.width = width;
        this.context = context;
        info = context.getSharedPreferences("info", 0);
        xjid = info.getString("xjid", "");
        xjflag = info.getString("xjflag", "");
    }

    @Override
    public int getCount() {
        // Same three-way choice as getItem and getView; the three must agree, or the list view
        // asks for positions outside the list being shown.
        return buju == 2 ? classList.size() : buju == 3 ? departList.size()
            : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must lie within the list that buju currently selects; there is no bounds
        // check, so a wrong position throws from List.get.
        return buju == 2 ? classList.get(position) : buju == 3 ? departList
            .get(position) : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when items are removed or the mode
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup viewGroup) {
        // Rows are recycled across all three modes, and each binder sets all three section
        // visibilities, so a reused row never keeps a section from its earlier mode.
        ViewHolder holder = null;
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the returned row itself; the
            // parent is passed only so the row's layout params resolve.
            convertView =
                LayoutInflater.from(context.getApplicationContext()).inflate(
                    R.layout.item_quanzi, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A buju outside 1..3 leaves a recycled row showing whatever it was last bound to.
        if (buju == 1)
            getView(position, holder);
        else if (buju == 2)
            fenGetView(position, holder);
        else if (buju == 3)
            zongGetView(position, holder);

        state = buju;

        return convertView;
    }

    /**
     * Reads the URL on the caller's thread through URL.openStream, so on Android it must not run
     * on the main thread. Any exception, such as a malformed URL or an I/O failure, is printed and
     * null is returned; undecodable data also gives null.
     */
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
            InputStream is = myFileUrl.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Binds one post row: header text and avatar first, then the image grid, comment link, like
     * section, viewer line and popup trigger.
     */
    private void getView(final int position, ViewHolder holder) {
        holder.ll_jia.setVisibility(View.VISIBLE);
        holder.ll_yuan.setVisibility(View.GONE);
        holder.ll_zong.setVisibility(View.GONE);
        final QuanZiEntity entity = list.get(position);
        // RoundImage.setRoundImage() supplies the ImageLoader display options used for the avatar.
        ImageLoader.getInstance().displayImage(entity.getT_img(),
                                               holder.iv_head,
                                               RoundImage.setRoundImage());

        holder.tv_name.setText(entity.getT_name());
        holder.tv_title.setText(entity.getTitle());
        holder.tv_time.setText(entity.getDate());
        // ExpressionTool converts the raw content before it is set, so tv_content receives parsed
        // text rather than the raw string.
        holder.tv_content.setText(ExpressionTool.parseFaceByText(context,
                                                                 entity.getContent()));
        Stump.setText(holder.tv_content, context);
        // setliulan runs after this and sets tv_liulan's visibility, text and click listener again
        // from the yddata list, so its result is what the row finally shows.
        if (entity.getYdnum().equals("0")) {
            holder.tv_liulan.setVisibility(View.GONE);
        }
        else {
            holder.tv_liulan.setVisibility(View.VISIBLE);
            holder.tv_liulan.setText("浏览" + entity.getYdnum() + "次");
        }

        // Each helper resets the views it owns, which keeps recycled rows from carrying an earlier
        // post's images, likes or listeners.
        setPicter(holder, entity);
        setPinlun(holder, entity);
        setZan(holder, entity);
        setliulan(holder, entity);
        deleteEntity(holder, entity);

    }

    /**
     * Caches the view lookups of the shared row layout, so each row does findViewById only once,
     * when its view is inflated.
     */
    private class ViewHolder {
        //甲元总
        LinearLayout ll_jia;
        LinearLayout ll_yuan;
        LinearLayout ll_zong;
        //分部
        ImageView iv_t_img, img1, img2, img3, img4, img5;
        TextView tv_classname, tv_title1;
        //班级
        ImageView iv_head, ivplay, iv_imgurl1, iv_imgurl2, iv_imgurl3;
        ImageView iv_imgurl11, iv_imgurl12, iv_imgurl13;
        ImageView iv_imgurl21, iv_imgurl22, iv_imgurl23;
        RelativeLayout ll_imgurl1;
        TextView tv_name, tv_time, tv_title, tv_content, tv_pinglun, tv_delete, tv_num;
        TextView tv_liulan, tv_person, tv_zan;
        MyCheckBox rb_zan;

        public ViewHolder(View view) {
            ll_jia = (LinearLayout) view.findViewById(R.id.ll_jia);
            ll_yuan = (LinearLayout) view.findViewById(R.id.ll_yuan);
            ll_zong = (LinearLayout) view.findViewById(R.id.ll_zong);

            iv_t_img = (ImageView) view.findViewById(R.id.iv_t_img);
            img1 = (ImageView) view.findViewById(R.id.img1);
            img2 = (ImageView) view.findViewById(R.id.img2);
            img3 = (ImageView) view.findViewById(R.id.img3);
            img4 = (ImageView) view.findViewById(R.id.img4);
            img5 = (ImageView) view.findViewById(R.id.img5);
            tv_classname = (TextView) view.findViewById(R.id.tv_classname);
            tv_title1 = (TextView) view.findViewById(R.id.tv_title1);

            iv_head = (ImageView) view.findViewById(R.id.iv_head);
            ivplay = (ImageView) view.findViewById(R.id.ivplay);

            iv_imgurl1 = (ImageView) view.findViewById(R.id.iv_imgurl1);
            iv_imgurl2 = (ImageView) view.findViewById(R.id.iv_imgurl2);
            iv_imgurl3 = (ImageView) view.findViewById(R.id.iv_imgurl3);

            iv_imgurl11 = (ImageView) view.findViewById(R.id.iv_imgurl11);
            iv_imgurl12 = (ImageView) view.findViewById(R.id.iv_imgurl12);
            iv_imgurl13 = (ImageView) view.findViewById(R.id.iv_imgurl13);
            iv_imgurl21 = (ImageView) view.findViewById(R.id.iv_imgurl21);
            iv_imgurl22 = (ImageView) view.findViewById(R.id.iv_imgurl22);
            iv_imgurl23 = (ImageView) view.findViewById(R.id.iv_imgurl23);

            ll_imgurl1 = (RelativeLayout) view.findViewById(R.id.ll_imgurl1);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_pinglun = (TextView) view.findViewById(R.id.tv_pinglun);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);

            tv_liulan = (TextView) view.findViewById(R.id.tv_liulan);
            tv_person = (TextView) view.findViewById(R.id.tv_person);
            tv_zan = (TextView) view.findViewById(R.id.tv_zan);
            rb_zan = (MyCheckBox) view.findViewById(R.id.rb_zan);
            tv_num = (TextView) view.findViewById(R.id.tv_num);
            // The order here sets each cell's index: 0 to 2 are the first row, 3 to 5 the second
            // and 6 to 8 the third. setPicter shows image i in cell i and uses the same index as
            // the pager start position.
            imageViews.add(iv_imgurl1);
            imageViews.add(iv_imgurl2);
            imageViews.add(iv_imgurl3);
            imageViews.add(iv_imgurl11);
            imageViews.add(iv_imgurl12);
            imageViews.add(iv_imgurl13);
            imageViews.add(iv_imgurl21);
            imageViews.add(iv_imgurl22);
            imageViews.add(iv_imgurl23);

        }

        /**
         * Java runs field initializers before the constructor body, so this list already exists
         * when the adds above run.
         */
        List<ImageView> imageViews = new ArrayList<ImageView>();
    }

    /**
     * Binds a class entry: a rounded title image, five more rounded images, the class name, the
     * title and a count badge.
     */
    private void fenGetView(int position, ViewHolder holder) {
        holder.ll_jia.setVisibility(View.GONE);
        holder.ll_yuan.setVisibility(View.VISIBLE);
        holder.ll_zong.setVisibility(View.GONE);
        QuZiClassEntity entity = classList.get(position);
        ImageLoader.getInstance().displayImage(entity.getT_img(),
                                               holder.iv_t_img,
                                               RoundImage.setRoundImage());
        ImageLoader.getInstance().displayImage(entity.getImg1(), holder.img1,
                                               RoundImage.setRoundImage());
        ImageLoader.getInstance().displayImage(entity.getImg2(), holder.img2,
                                               RoundImage.setRoundImage());
        ImageLoader.getInstance().displayImage(entity.getImg3(), holder.img3,
                                               RoundImage.setRoundImage());
        ImageLoader.getInstance().displayImage(entity.getImg4(), holder.img4,
                                               RoundImage.setRoundImage());
        ImageLoader.getInstance().displayImage(entity.getImg5(), holder.img5,
                                               RoundImage.setRoundImage());

        holder.tv_classname.setText(entity.getClassname());
        holder.tv_title1.setText(entity.getTitle());
        // The check is a plain string comparison, so only the exact text "0" hides the badge; "5"
        // shows it with the text 5.
        if (entity.getRednum().equals("0")) {
            holder.tv_num.setVisibility(View.GONE);
        }
        else {
            holder.tv_num.setText(entity.getRednum());
            holder.tv_num.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Department rows bind only the name into tv_person; every other view in ll_zong keeps what
     * the layout gives it.
     */
    private void zongGetView(int position, ViewHolder holder) {
        holder.ll_jia.setVisibility(View.GONE);
        holder.ll_yuan.setVisibility(View.GONE);
        holder.ll_zong.setVisibility(View.VISIBLE);
        holder.tv_person.setText(departList.get(position).getDepname());
    }

    /**
     * buju is left unchanged, so the count for the current mode drops to 0 until an addAll call
     * chooses the mode again.
     */
    public void clear() {
        list.clear();
        departList.clear();
        classList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so callers that reload must call clear() first to avoid
     * duplicate rows.
     */
    public void addAll(Collection<? extends QuanZiEntity> collection) {
        buju = 1;
        this.list.addAll(collection);
        notifyDataSetChanged();
    }

    public void addAllDepart(Collection<? extends DepartEntity> collection) {
        buju = 3;
        this.departList.addAll(collection);
        notifyDataSetChanged();
    }

    public void addAllClass(Collection<? extends QuZiClassEntity> collection) {
        buju = 2;
        this.classList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * 刷新列表，并将 isImageFlag 置为 false
     */
    public void reFreash() {
        notifyDataSetChanged();
        isImageFlag = false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        isImageFlag = true;
    }

    /**
     * Makes tv_delete visible for the row; the NetworkUtil made here holds a callback that logs
     * the result and shows a collect-success toast.
     */
    private void colletEntity(ViewHolder holder, final QuanZiEntity entity) {
        NetworkInterface network = new NetworkInterface() {
            @Override
            public void onErrorOccured(int requestId, String error) {
            }

            @Override
            public void onDataReceived(int requestId, Map<String, Object> result) {
                Log.i(requestId + "===" + result.toString());
                Toast.popupToast((Context) context, "收藏成功");
            }
        };
        NetworkUtil requests = new NetworkUtil(network);

        holder.tv_delete.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, this only opens the popup menu, anchored at the tapped view; deleting
     * happens inside PopupWindows after the user confirms.
     */
    private void deleteEntity(ViewHolder holder, final QuanZiEntity entity) {
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new PopupWindows(context, v, entity);

            }
        });
    }

    /**
     * The "info" preferences loaded in the constructor; PopupWindows reads shenfen from them each
     * time it opens, so that value is always current.
     */
    SharedPreferences info;

    /**
     * Lists at most four liker names: the loop breaks once i exceeds 3. With six likers A to F the
     * label is "A、B、C、D" followed by the total count 6. The substring removes the trailing
     * separator and runs only when zdata is non-empty, so there is at least one separator to
     * remove.
     */
    private void setZan(ViewHolder holder, final QuanZiEntity entity) {
        final List<QuanZiEntity.ZdataBean> zdata = entity.getZdata();
        String zanName = "";
        for (int i = 0, len = zdata.size(); i < len; i++) {
            QuanZiEntity.ZdataBean entity1 = zdata.get(i);
            if (i > 3) {
                break;
            }
            zanName += entity1.getXjname() + "、";
        }
        if (zdata.size() == 0) {
            holder.tv_zan.setVisibility(View.GONE);
        }
        else {
            holder.tv_zan.setVisibility(View.VISIBLE);
            holder.tv_zan.setText(zanName.substring(0, zanName.length() - 1) + "等" + zdata.size() + "人赞过");
            holder.tv_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ZanPeopleDatiisActivity.class);
                    intent.putExtra("entity", entity);
                    context.startActivity(intent);
                }
            });
        }

        // Any iszan value other than "1" leaves the toggle unchecked. On a recycled row the
        // check-change listener from the earlier bind fires here, but it only sets the label.
        if (entity.getIszan().equals("1")) {
            holder.rb_zan.setChecked(true);
        }
        else {
            holder.rb_zan.setChecked(false);
        }


        // Request id 1 is a like and id 2 an unlike. contains and remove compare entries with
        // ZdataBean.equals, and the contains guard keeps a repeated success from adding the
        // current user twice. reFreash then rebinds the rows, so the like label shows the new
        // count.
        NetworkInterface network = new NetworkInterface() {
            @Override
            public void onErrorOccured(int requestId, String error) {
            }

            @Override
            public void onDataReceived(int requestId, Map<String, Object> result) {
                Log.i(requestId + "====" + result.toString());
                if (requestId == 1) {
                    if (!entity.getZdata().contains(getZdaEntity())) {
                        entity.getZdata().add(getZdaEntity());
                        entity.setIszan("1");
                    }
                }
                if (requestId == 2) {
                    if (entity.getZdata().contains(getZdaEntity())) {
                        entity.getZdata().remove(getZdaEntity());
                        entity.setIszan("0");
                    }
                }
                reFreash();
            }
        };
        final NetworkUtil networkUtil = new NetworkUtil(network);
        holder.rb_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A CompoundButton toggles itself before onClick runs, so isChecked here is the
                // state after the tap. Checked sends czflag "2" with id 1; unchecked sends "3"
                // with id 2.
                CheckBox view = (CheckBox) v;
                if (view.isChecked()) {
                    // ZAN_URL takes its arguments in the order xjid, xjflag, article id, czflag.
                    String url = String.format(QuZiAdapter.ZAN_URL, xjid,
                                               xjflag, entity.getId(), "2");
                    RequestParams params = new RequestParams(url);
                    networkUtil.requestData(1, params);
                }
                else {
                    String url = String.format(QuZiAdapter.ZAN_URL, xjid,
                                               xjflag, entity.getId(), "3");
                    RequestParams params = new RequestParams(url);
                    networkUtil.requestData(2, params);
                }
            }
        });

        // Both branches set the same label, so the toggle's text does not change with its state.
        holder.rb_zan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setText("赞");
                }
                else {
                    buttonView.setText("赞");
                }
            }
        });
    }

    /**
     * Builds the current user's like entry from name and img in the preferences file "innfo", a
     * file apart from "info", plus the xjid and xjflag held by the adapter.
     */
    private QuanZiEntity.ZdataBean getZdaEntity() {
        SharedPreferences info = context.getSharedPreferences("innfo", 0);
        QuanZiEntity.ZdataBean entity = new QuanZiEntity.ZdataBean();
        entity.setXjname(info.getString("name", ""));
        entity.setImgurl(info.getString("img", ""));
        entity.setXjflag(xjflag);
        entity.setXjid(xjid);
        return entity;
    }

    /**
     * Lists at most three viewer names, because the loop breaks once i exceeds 2. With five
     * viewers A to E the label is "A、B、C" followed by the total count 5.
     */
    private void setliulan(ViewHolder holder, final QuanZiEntity entity) {
        List<QuanZiEntity.YddataBean> yddata = entity.getYddata();
        String liulanrenName = "";

        // Returns before a click listener is set, so a recycled row keeps its old listener, but
        // the view is hidden.
        if (yddata.size() == 0) {
            holder.tv_liulan.setVisibility(View.GONE);
            return;
        }
        for (int i = 0, len = yddata.size(); i < len; i++) {
            QuanZiEntity.YddataBean entity1 = yddata.get(i);
            if (i > 2) {
                break;
            }
            liulanrenName += entity1.getXjname() + "、";
        }
        holder.tv_liulan.setVisibility(View.VISIBLE);
        holder.tv_liulan.setText(liulanrenName.substring(0, liulanrenName.length() - 1) + "等" + yddata.size() + "人浏览过");
        holder.tv_liulan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LiuLanDatilsActivity.class);
                intent.putExtra("entity", entity);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Crops a centered square of side edgeLength without scaling. A 400×300 bitmap with edgeLength
     * 200 gives xTopLeft (400-200)/2 = 100 and yTopLeft (300-200)/2 = 50, so the 200×200 crop
     * starts at (100, 50).
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap orgBitmap,
                                                 int edgeLength) {
        // A null bitmap or a non-positive edge yields null. When edgeLength is larger than the
        // shorter side, the original bitmap is returned unchanged.
        if (null == orgBitmap || edgeLength <= 0) {
            return null;
        }

        Bitmap resizedBitmap = orgBitmap;
        int widthOrg = orgBitmap.getWidth();
        int heightOrg = orgBitmap.getHeight();
        int xTopLeft;
        int yTopLeft;
        int tempLength = Math.min(widthOrg, heightOrg);

        if (edgeLength <= tempLength) {

            xTopLeft = (widthOrg - edgeLength) / 2;
            yTopLeft = (heightOrg - edgeLength) / 2;

            // Set to null before the try so that a failed createBitmap returns null instead of the
            // uncropped original.
            resizedBitmap = null;
            try {
                resizedBitmap = Bitmap.createBitmap(orgBitmap, xTopLeft,
                                                    yTopLeft, edgeLength, edgeLength);
            } catch (Exception e) {
            }

        }

        return resizedBitmap;
    }

    //从服务器取图片
    public static final Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Each template has its own format argument order. COLET takes article id, xjid, xjflag; DETE
     * adds a reply flag after those; PINGBI and ZAN take xjid, xjflag, article id, czflag; REPORT
     * takes a root URL, article id, xjid, xjflag.
     */
    private static final String COLET_URL = ":8000/app/app/j_16_1.aspx?cid=0&artid=%s&xjid=%s&xjflag=%s&czflag=1";
    private static final String DETE_URL = ":8000/app/app/j_2_5.aspx?Artid=%s&xjid=%s&xjflag=%s&replyflag=%s";
    private static final String PINGBI_URL = ":8000/app/app/j_2_12.aspx?xjid=%s&xjflag=%s&artid=%s&czflag=%s";
    private static final String REPORT_URL = ":8000/jk/jygy_jubao.aspx?url=%s&artid=%s&xjid=%s&xjflag=%s";
    private static final String ZAN_URL = ":8000/app/app/j_2_7.aspx?xjid=%s&xjflag=%s&artid=%s&czflag=%s";
    /**
     * Intent extra keys read by ImagePagerActivity: the image list, the description list and the
     * start index.
     */
    private static final String IMAGES = "images";
    private static final String DESCRPTION = "descrs";
    private static final String IMAGE_POSITION = "image_index";

    private final String xjid;
    private final String xjflag;

    /**
     * Requires at most nine image URLs, since URL i is shown in cell imageViews.get(i). The method
     * first hides the play icon, the first-cell container and all nine cells, so a recycled row
     * shows only what this post sets.
     */
    private void setPicter(ViewHolder holder, final QuanZiEntity entity) {
        List<String> imgurl = entity.getImgurl();
        holder.ivplay.setVisibility(View.GONE);
        holder.ll_imgurl1.setVisibility(View.GONE);
        for (int j = 0; j < holder.imageViews.size(); j++) {
            holder.imageViews.get(j).setVisibility(View.GONE);
            // The tag is the cell's index, which also indexes entity.getImgurl(); the click
            // handler reads it back as the pager start position.
            holder.imageViews.get(j).setTag(j);
        }


        // Exactly two URLs with the second ending in ".mp4" means a video post. The first URL is
        // the cover in cell 0 with the play overlay, and tapping it opens JYGYVideoActivity with
        // the video URL.
        if (imgurl.size() == 2 && imgurl.get(1).endsWith(".mp4")) {
            holder.ivplay.setVisibility(View.VISIBLE);
            holder.ll_imgurl1.setVisibility(View.VISIBLE);
            holder.imageViews.get(0).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imgurl.get(0), holder.imageViews.get(0));
            holder.imageViews.get(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, JYGYVideoActivity.class);
                    intent.putExtra("url", entity.getImgurl().get(1));
                    context.startActivity(intent);
                }
            });
        }
        else {

            // Every URL in turn shows the URL that Tool.changeSmallImageUrl returns for it, and
            // every cell opens the pager over the full URL list.
            for (int i = 0; i < imgurl.size(); i++) {
                holder.ll_imgurl1.setVisibility(View.VISIBLE);
                holder.imageViews.get(i).setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(Tool.changeSmallImageUrl("http://bucjygy.img", imgurl.get(i)), holder.imageViews.get(i));
                holder.imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //大图
                        int index = (int) v.getTag();
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putStringArrayListExtra(IMAGES, entity.getImgurl());
                        // DESCRPTION receives the same URL list as IMAGES.
                        intent.putStringArrayListExtra(DESCRPTION, entity.getImgurl());
                        intent.putExtra(IMAGE_POSITION, index);
                        context.startActivity(intent);

                    }
                });
            }
        }


        // Integer sizes from width; with width 1000, one image or a video cover gets 980 (98%),
        // two images get 480 each (12/25) and three or more get 320 (24/75). Multiplying before
        // dividing keeps small widths from truncating to 0. Zero images also falls to the last
        // branch, but all cells are hidden then.
        if (imgurl.size() == 1 || (imgurl.size() == 2 && imgurl.get(1).endsWith(".mp4"))) {
            // The cast requires ll_imgurl1's parent to be a LinearLayout; otherwise it throws
            // ClassCastException.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll_imgurl1.getLayoutParams();
            linearParams.height = width * 98 / 100;
            linearParams.width = width * 98 / 100;
            holder.ll_imgurl1.setLayoutParams(linearParams);
        }
        else if (imgurl.size() == 2) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll_imgurl1.getLayoutParams();
            linearParams.height = width * 12 / 25;
            linearParams.width = width * 12 / 25;
            holder.ll_imgurl1.setLayoutParams(linearParams);

            LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) holder.iv_imgurl2.getLayoutParams();
            linearParams1.height = width * 12 / 25;
            linearParams1.width = width * 12 / 25;
            holder.iv_imgurl2.setLayoutParams(linearParams1);
        }
        else {
            for (int j = 0; j < holder.imageViews.size(); j++) {
                ImageView imageView = holder.imageViews.get(j);
                // Cell 0 sits inside ll_imgurl1, which also holds the play icon, so the container
                // is sized in place of the image itself.
                if (j == 0) {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.ll_imgurl1.getLayoutParams();
                    linearParams.height = width * 24 / 75;
                    linearParams.width = width * 24 / 75;
                    holder.ll_imgurl1.setLayoutParams(linearParams);
                }
                else {
                    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    linearParams.height = width * 24 / 75;
                    linearParams.width = width * 24 / 75;
                    imageView.setLayoutParams(linearParams);
                }
            }
        }
    }

    /**
     * Matches the buju value for the post list.
     */
    private static final int JIA = 1;

    /**
     * Both the whole post section and the comment label open QuZiReplayActivity with the post and
     * a classid. classid is read from "innfo" at tap time, so it is always current, and defaults
     * to an empty string.
     */
    private void setPinlun(ViewHolder holder, final QuanZiEntity entity) {

        holder.ll_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences innfo = context.getSharedPreferences("innfo", 0);
                String classid = innfo.getString("classid", "");
                Intent intent = new Intent(context, QuZiReplayActivity.class);
                intent.putExtra("entity", entity);
                intent.putExtra("classid", classid);
                context.startActivity(intent);

            }
        });

        // With plnum "0" the label is the bare word; otherwise the count is appended in
        // parentheses, so "5" gives "评论(5)".
        if (entity.getPlnum().equals("0")) {
            holder.tv_pinglun.setText("评论");
        }
        else {
            holder.tv_pinglun.setText("评论(" + entity.getPlnum() + ")");
        }
        holder.tv_pinglun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences innfo = context.getSharedPreferences("innfo", 0);
                String classid = innfo.getString("classid", "");
                Intent intent = new Intent(context, QuZiReplayActivity.class);
                intent.putExtra("entity", entity);
                intent.putExtra("classid", classid);
                context.startActivity(intent);

            }
        });
    }


    /**
     * A full-screen menu shown as soon as it is built, offering collect, delete, report and block
     * for one post. One NetworkUtil serves all its buttons, and the request id picks the callback
     * branch: 1 delete, 9 collect, 10 report, 11 block.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(final Context mContext, View parent, final QuanZiEntity entity) {
            super(mContext);
            View view = View
                .inflate(mContext, R.layout.item_popupwindows, null);

            final LinearLayout ll_popup = (LinearLayout) view
                .findViewById(R.id.ll_popup);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background, with focusable and outside-touchable set, lets the window get
            // outside touches and the back key.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Shown before the buttons are wired, but all of this runs in one main-thread call, so
            // no touch arrives before the listeners are set.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
            bt1.setText("收藏");
            Button bt2 = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("删除");
            Button bt4 = (Button) view
                .findViewById(R.id.item_popupwindows_report);
            bt4.setText("举报");
            bt4.setVisibility(View.VISIBLE);

            Button bt5 = (Button) view.findViewById(R.id.item_popupwindows_pingbi);
            // The block button is shown only when flag_d is "0" and shenfen is "3" or "4"; in any
            // other case its visibility is left as the layout gives it.
            String shenfen = info.getString("shenfen", "");

            android.util.Log.i("shenfen", "ss" + shenfen);
            if (entity.getFlag_d().equals("0") && (shenfen.equals("3") || shenfen.equals("4"))) {
                bt5.setText("屏蔽");
                bt5.setVisibility(View.VISIBLE);
            }
            Button bt3 = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
            // ll_two appears only for flag_d "1" and is hidden for every other value.
            if (entity.getFlag_d().equals("1")) {
                view.findViewById(R.id.ll_two).setVisibility(View.VISIBLE);
            }
            else
                view.findViewById(R.id.ll_two).setVisibility(View.GONE);

            NetworkInterface network = new NetworkInterface() {
                @Override
                public void onErrorOccured(int requestId, String error) {
                }

                @Override
                public void onDataReceived(int requestId, Map<String, Object> result) {
                    Log.i(requestId + "===" + result.toString());
                    if (requestId == 1) {
                        Toast.popupToast((Context) context, "删除成功");
                        list.remove(entity);
                        QuZiAdapter.this.notifyDataSetChanged();
                    }
                    else if (requestId == 9) {
                        Toast.popupToast((Context) context, "收藏成功");
                    }
                    else if (requestId == 10) {
                        Toast.popupToast((Context) context, "举报成功");
                    }
                    else if (requestId == 11) {
                        Toast.popupToast((Context) context, "屏蔽成功");
                    }
                }
            };
            final NetworkUtil networkUtil = new NetworkUtil(network);

            bt1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup closes at once; the result still arrives through the callback
                    // because networkUtil is held by this listener.
                    String url = String.format(QuZiAdapter.COLET_URL, entity.getId(), xjid, xjflag);
                    RequestParams params = new RequestParams(url);
                    networkUtil.requestData(9, params);
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks for confirmation in a separate dialog and closes the popup at once.
                    // Only the positive button sends DETE with reply flag "0" as request id 1; the
                    // negative button does nothing.
                    AlertDialog alertDialog = new AlertDialog(context);
                    alertDialog.builder();
                    alertDialog.setTitle("温馨提示");
                    alertDialog.setMsg("您确定要删除此条信息吗？");
                    alertDialog.setPositiveButton("删除", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String url = String.format(QuZiAdapter.DETE_URL, entity.getId(), xjid, xjflag, "0");
                            RequestParams params = new RequestParams(url);
                            networkUtil.requestData(1, params);

                        }
                    });
                    alertDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    alertDialog.show();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            bt4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // URLList.ROOT fills the first slot of REPORT_URL, ahead of the article and
                    // user ids.
                    String url = String.format(QuZiAdapter.REPORT_URL, URLList.ROOT, entity.getId(), xjid, xjflag);
                    RequestParams params = new RequestParams(url);
                    networkUtil.requestData(10, params);
                    dismiss();
                }
            });
            bt5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The integer 1 formats through %s as "1", which becomes the czflag value.
                    String url = String.format(QuZiAdapter.PINGBI_URL, xjid, xjflag, entity.getId(), 1);
                    RequestParams params = new RequestParams(url);
                    networkUtil.requestData(11, params);
                    dismiss();
                }
            });

            // Consumes every touch on the backdrop. A release above ll_popup's top edge closes the
            // window; with a top of 1200 and a release at y 800, it closes.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int height = ll_popup.getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }

    }


}
