/*
 * Adapter for one page of up to four songs in a GridView. Each cell shows a preview image loaded
 * asynchronously and a progress bar tagged with the song's small mp4 URL. Tapping a cell plays the
 * video if its file already exists on the SD card. Otherwise it starts a DownVideoTask whose
 * callbacks find the progress bar by that tag and update it. While Contast.isDownLoadStatu is set,
 * a tap only posts a message to the handler, which shows a busy toast.
 */
package com.drabedex.android.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabedex.android.poetry.MainActivity;
import com.drabedex.android.poetry.R;
import com.drabedex.android.poetry.VideoPlayer;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.net.AsyncImageLoader;
import com.drabedex.android.poetry.task.AsyncUpdateType;
import com.drabedex.android.poetry.task.DownVideoTask;
import com.drabedex.android.poetry.util.Contast;
import com.drabedex.android.poetry.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class PageGridViewAdapter extends BaseAdapter {
	
	List<SongEntity> list = new ArrayList<SongEntity>();
	public final int SIZE = 4;
	private AsyncImageLoader asyncImageLoader;
	private Context mContext;
	private GridView gridView;
	/**
	 * Static, so it holds only the most recently started download across all adapter instances,
	 * and that is the one stopDownLoadSong cancels.
	 */
	private static DownVideoTask downTask;
	
	public PageGridViewAdapter(Context mContext,List<SongEntity> listData,int index,GridView gridView) {
		this.mContext = mContext;
		this.gridView = gridView;
		asyncImageLoader = new AsyncImageLoader();
		// Copies only this page's slice: with SIZE 4 and index 2, items 8 to 11 are taken, fewer
		// if listData ends sooner, and none if index points past the end.
		for (int i = index * SIZE; i < listData.size() && i<index*SIZE+SIZE;i++) {
			list.add(listData.get(i));
		}
	}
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
	private static final int LOAD_STATU=0;
	/**
	 * Messages with what LOAD_STATU show a long toast telling the user another file is already
	 * downloading.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_STATU:
				Toast.makeText(mContext, "不要急有其它文件在下载.", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SongEntity tempEntity = list.get(position);
		// Inflation happens only without a recycled view; the listener, tags and image below are
		// set on every call so a recycled cell shows the current song.
		if (convertView == null) {
			System.out.println("-----------------------------"+tempEntity.getSongName());
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.main_gridview_item,
					parent, false);
		}
		RelativeLayout gridview_item_bg = (RelativeLayout)convertView.findViewById(R.id.gridview_item_bg);
		gridview_item_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Contast.isDownLoadStatu){
					handler.sendEmptyMessage(LOAD_STATU);
				}else{
					// Path is the SD root, the qinbaopoetry folder, the song's age id, then the
					// file name taken from the small mp4 URL; whether that file exists decides
					// play or download.
					String filePath = Tools.getSDPath()+"/qinbaopoetry/"+tempEntity.getAgeId()+"/"+Tools.fileName(tempEntity.getMp4UrlSmall());
					if(Tools.isFileExist(filePath)){
						Intent intent=new Intent(mContext,VideoPlayer.class);//跳转到另一个画面
						Bundle bundle=new Bundle();
						bundle.putSerializable(VideoPlayer.SONG_ENTITY_KEY, tempEntity);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else{
						// Found by the tag assigned at the end of getView, the song's small mp4
						// URL.
						ProgressBar pb = (ProgressBar)gridView.findViewWithTag(tempEntity.getMp4UrlSmall());
						pb.setVisibility(View.VISIBLE);
						// The Context is cast to MainActivity, so this adapter must be constructed
						// with a MainActivity as its context.
						downTask = new DownVideoTask((MainActivity)mContext, mContext,AsyncUpdateType.DOWN_VIDEO_TASK);
						downTask.execute(tempEntity);
						downTask.setUpdateProgress(new DownVideoTask.UpdateProgressBar(){
	
							@Override
							public void updateProgress(int progress, String tag) {
								try {
									// Pauses 800 ms before every progress update.
									Thread.sleep(800); //等待
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Looked up again by tag on each update because the grid's views
								// can be rebuilt or recycled while the download runs.
								ProgressBar pbhandler = (ProgressBar)gridView.findViewWithTag(tag);
								pbhandler.setProgress(progress);
							}
	
							@Override
							public void progressFinish(String tag) {
								ProgressBar pbhandler = (ProgressBar)gridView.findViewWithTag(tag);
								pbhandler.setVisibility(View.GONE);
								Toast.makeText(mContext, tempEntity.getSongName()+"下载完成!", Toast.LENGTH_LONG).show();//Toast一定要在UI线程中调用
							}

                            @Override
                            public void isLoadNow(String songName)  {
                                // Routed through the handler so the busy toast is shown by the
                                // same code path as a tap during a download.
                                handler.sendEmptyMessage(LOAD_STATU);
                            }

                        });
					}
				}
				
			}
		});
        ImageView item_bg = (ImageView)convertView.findViewById(R.id.item_img_bg);
		ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.item_progressbar);
		// 设置图片，然后返回这个View，用于GridView的Item的展示
        if (tempEntity != null) {
        	// The preview URL tag lets the load callback find this ImageView later; if the view
        	// was recycled for another song, the lookup fails and nothing is set.
        	item_bg.setTag(tempEntity.getPreUrlSmall());
        	Drawable cachedImage = asyncImageLoader.loadDrawable(tempEntity.getPreUrlSmall(),
    			    new AsyncImageLoader.ImageCallback() {
    			    public void imageLoaded(Drawable imageDrawable,
    			            String imageUrl) {
    			        ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
    			        if (imageViewByTag != null&&imageDrawable!=null) {
    			            imageViewByTag.setBackgroundDrawable(imageDrawable);
    			        }
    			    }
    			});
    			// A non-null return is applied at once; a null one leaves the image to the
    			// callback above.
    			if (cachedImage != null) {
    		        item_bg.setBackgroundDrawable(cachedImage);
    			}
    		progressBar.setTag(tempEntity.getMp4UrlSmall());
        }
		return convertView;
	}

	/**
	 * Does nothing if no download has been started; otherwise cancels only the task held in the
	 * static field.
	 */
	public static void stopDownLoadSong() {
		if(downTask!=null){
			downTask.cancel(true);
		}
	}
}
