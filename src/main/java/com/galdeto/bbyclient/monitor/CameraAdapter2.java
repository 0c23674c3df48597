/*
 * Lists camera streams by URL, with an optional name per row and a snapshot thumbnail read from
 * local storage. getView turns each URL into a file name under bbyimage/videoImage and evicts that
 * file from the image loader's disk and memory caches. It then shows the file if it exists, or a
 * failure image if it does not. IDs arrive either one at a time through addCameraId or all at once
 * through addAll, which swaps in the caller's list. Names come only through addClassName and, when
 * present, must line up one-to-one with the IDs.
 */
package com.galdeto.bbyclient.monitor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraAdapter2 extends BaseAdapter {

    private List<String> listID;
    private List<String> listName;

    private Context context;
    /**
     * Scratch value shared across getView calls; it is cleared after each row is built.
     */
    private String outPath;

    private int videoFlag=0;

    public CameraAdapter2(Context context) {
        this.context = context;
        listID = new ArrayList<>();
        listName = new ArrayList<>();
    }

    @Override
    public int getCount() {
        Log.i("monitoraactivity","adapter listID.size():"+listID.size());
        return listID.size();
    }

    @Override
    public Object getItem(int position) {
        return listID.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_ezcamera, null);
            view.setTag(new ViewHolder(view));
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        if (listName != null && listName.size() > 0 ){
            String classname = listName.get(position);
            holder.name.setText(""+classname);
        }else {
            holder.name.setText("设备"+(position+1));
        }

        String temp = listID.get(position);
        try {
            // Stream-server URLs keep the device and channel query parts as the name. For
            // .../startdevicestream?device=abc&channel=2&t=1, p is "?device=abc", p2 is
            // "&channel=2" and the file is "?device=abc&channel=2.jpg". Other URLs use the last
            // path segment without its extension, so .../live/cam01.m3u8 gives cam01.
            if (temp.contains("startdevicestream?") || temp.contains("&channel")) {
                String p = temp.substring(temp.indexOf("?device="), temp.indexOf("&"));
                String p2 = temp.substring(temp.indexOf("&channel="), temp.lastIndexOf("&"));
                outPath = p +p2;
            } else {
                outPath = temp.substring(temp.lastIndexOf("/") + 1,
                        temp.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Evicting the cached copies forces the loader to decode the current file, so a snapshot
        // rewritten on disk is not hidden behind an older bitmap.
        String startPath = "file:/" + Tool.getSDCardPath() + "/bbyimage/videoImage/" + outPath + ".jpg";
        DiskCacheUtils.removeFromCache(startPath,
                ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(startPath,
                ImageLoader.getInstance().getMemoryCache());
        File file = null;
        try {
            file = new File(Tool.getSDCardPath() + "/bbyimage/videoImage/"
                    + outPath + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        outPath = "";
        if (file != null && file.exists()) {
            ImageLoader.getInstance().displayImage(startPath, holder.imag,
                    options);
        } else {
            // Cancelling matters for recycled rows: a load started for an earlier position could
            // otherwise finish later and replace the failure image.
            ImageLoader.getInstance().cancelDisplayTask(holder.imag);
            holder.imag.setImageResource(R.drawable.fails);
        }

        return view;
    }

    public void addCameraId(String id){
        listID.add(id);
    }

    public void addClassName(String className){
        listName.add(className);
    }

    public void clean(){
        listID.clear();
        listName.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the ID list reference instead of copying it, so later changes the caller makes to
     * listst show up here. listName is left as it was.
     */
    public void addAll(List<String> listst) {
        this.listID = listst;
        this.notifyDataSetChanged();
    }


    public void setVideoFlag(int flag) {
        this.videoFlag = flag;
    }

    private class ViewHolder{
        ImageView imag;
        TextView name;

        public ViewHolder(View view) {
            imag = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * Shared by every row. Because fails is shown during loading and on any error, an unreadable
     * snapshot looks the same as a missing one.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.fails) // 设置图片下载期间显示的图片
            .showImageForEmptyUri(R.drawable.fails) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.fails) // 设置图片加载或解码过程中发生错误显示的图片
            .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
            .displayer(new RoundedBitmapDisplayer(5)) // 设置成圆角图片
            .build(); // 构建完成
}
