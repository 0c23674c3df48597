/*
 * Grid adapter for cached videos stored as DemoModel items, built on ListAdapter's
 * createViewHolder, fillView and getItemViewId hooks. A parallel Vector<Boolean> holds one
 * selection flag per item. The constructor and addAll add to it, so its indexes match demodels.
 * changeState and updatView flip these flags, and lastPosition records the last selected index.
 * fillView shows a thumbnail half the screen wide, the path text, a play button and the selection
 * icon. An item with an empty path shows a dialog instead, whose button finishes the activity.
 */
package com.galdeto.bbyclient.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.jygy.JYGYVideoActivity;
import com.galdeto.bbyclient.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class MediaGridViewAdapter extends ListAdapter {

	private List<DemoModel> demodels;

	private int mWidth;
	
	private Activity activity;
	private LayoutInflater inflater;
	private int lastPosition = -1;
	/**
	 * Index i holds the selection flag of demodels.get(i), so both lists must change together.
	 */
	private Vector<Boolean> vector = new Vector<Boolean>();
	private int pos;
	private Bitmap bm;

	public MediaGridViewAdapter(Activity context, List<DemoModel> demodels) {
		super(context);
		activity = context;
		this.demodels = demodels;
		inflater = LayoutInflater.from(context);
		for (int i = 0; i < demodels.size(); i++) {
			vector.add(false);
		}
	}

	@Override
	public int getCount() {
		return demodels.size();
	}

	@Override
	protected ViewHolder createViewHolder(View v) {
		demodelHolder holder = new demodelHolder();
		holder.imageView = (ImageView) v
				.findViewById(R.id.imageViewFromGridItemRowView);
		holder.imageView2 = (ImageView) v.findViewById(R.id.ivplay);
		holder.imageView3 = (ImageView) v.findViewById(R.id.no_chose);
		holder.nameTextView = (TextView) v.findViewById(R.id.nameTextView);
		return holder;
	}

	@Override
	protected void fillView(View v, Object data, ViewHolder holder, int pos) {
		// Read on every fill; the thumbnail side is half of this width.
		mWidth = activity.getResources().getDisplayMetrics().widthPixels;
		demodelHolder iHolder = (demodelHolder) holder;
		iHolder.demodel = demodels.get(pos);
		// An empty path marks the case with no cached video, which shows the dialog below.
		if(!"".equals(demodels.get(pos).getPath())){
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iHolder.imageView.getLayoutParams();
			// A square half the screen wide; a 1080-pixel screen gives 540 by 540.
			param.width = mWidth/2;
			param.height = mWidth/2;
			iHolder.imageView.setLayoutParams(param);
			final File mediaFile = new File(demodels.get(pos).getPath());
			ImageLoader.getInstance().displayImage("file://" + demodels.get(pos).getImagepath(), iHolder.imageView);
			// 文件名称
			iHolder.nameTextView.setText(mediaFile.getName());
			iHolder.imageView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 打开视频
					Intent intent=new Intent(activity, JYGYVideoActivity.class);
					// The absolute path is appended to "<external storage>/bbyimage/video", so a
					// path "/a.mp4" gives ".../bbyimage/video/a.mp4".
					intent.putExtra("url", Environment
							.getExternalStorageDirectory()
							+ "/bbyimage/video"+mediaFile.getAbsolutePath());
					activity.startActivity(intent);
				}
			});
			// Replaces the file name set above, so the text shows the full path.
			iHolder.nameTextView.setText(demodels.get(pos).getPath());
			// md_2 marks a selected row and md_1 an unselected one.
			if (vector.elementAt(pos)) {
				iHolder.imageView3.setImageResource(R.drawable.md_2);
			} else {
				iHolder.imageView3.setImageResource(R.drawable.md_1);
			}
		}else{
			AlertDialog alertDialog = new AlertDialog(activity);
			alertDialog.builder();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMsg("没有缓存的视频！");
			alertDialog.setPositiveButton("确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							activity.finish();
						}
					});
			alertDialog.show();
		}
	}
	
		/**
		 * Updates a visible row's icon and flag at once, without a full redraw; the view's tag
		 * must be a demodelHolder. lastPosition changes only when a row is selected.
		 */
		public void updatView(View view, int iPosition, boolean ischi) {
			if (view != null) {
				demodelHolder hold = (demodelHolder) view.getTag();
				if (ischi) {
					hold.imageView3.setImageResource(R.drawable.md_2);
					vector.setElementAt(true, iPosition);
					lastPosition = iPosition;
				} else {
					hold.imageView3.setImageResource(R.drawable.md_1);
					vector.setElementAt(false, iPosition);
				}
			}
		}

	@Override
	protected int getItemViewId() {
		return R.layout.video_gridview;
	}
	
	public void addAll(List<DemoModel> mediaFile) {
		if (mediaFile != null) {
			int count = mediaFile.size();
			for (int i = 0; i < count; i++) {
				// Uses DemoModel's equals to skip items already present. A flag is added only for
				// new items, which keeps the two lists the same length.
				if (!demodels.contains(mediaFile.get(i))) {
					demodels.add(mediaFile.get(i));
					// 每个条目都需要一个选中状态
					vector.add(false);
				}
			}
		}
	}
    /**
     * Returns a frame of the video at filePath, or null if setDataSource or frame extraction
     * throws. The retriever is released in every case.
     */
    public Bitmap getVideoThumbnail(String filePath) {  
        Bitmap bitmap = null;  
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();  
        try {  
          retriever.setDataSource(filePath);  
          bitmap = retriever.getFrameAtTime();  
        } 
        catch(IllegalArgumentException e) {  
          e.printStackTrace();  
        } 
        catch (RuntimeException e) {  
          e.printStackTrace();  
        } 
        finally {  
          try {  
          retriever.release();  
          }  
          catch (Exception e) {  
          e.printStackTrace();    
        }  
    }   
    return bitmap;  
} 
	/**
	 * Returns null when the file does not exist or decoding throws.
	 */
	private Bitmap getDiskBitmap(String pathString)
    {
        Bitmap bitmap = null;
        try
        {
            File file = new File(pathString);
            if(file.exists())
            {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e)
        {
        }
        
        return bitmap;
    }

	private class demodelHolder extends ViewHolder {
		ImageView imageView;
		ImageView imageView2;
		ImageView imageView3;

		TextView nameTextView;
		private DemoModel demodel;

	}

	/**
	 * Clears the previous selection, then flips this one. With lastPosition 2 and position 5, flag
	 * 2 becomes false and flag 5 flips to true. Tapping 5 again clears it first and then flips it
	 * back to true, so it stays selected.
	 */
	public void changeState(int position) {
		if (lastPosition != -1)
			vector.setElementAt(false, lastPosition);
		vector.setElementAt(!vector.elementAt(position), position);
		Log.i("vector1111", vector.elementAt(position) + "");
		lastPosition = position;

	}

	public int getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}
}
