/*
 * Plays one launch video fitted to the screen, then closes the activity and calls
 * scpay.processPlayVideoFinish. startPlayVideo registers the activity as the holder's callback.
 * surfaceCreated builds the player in playVideo, which prepares it asynchronously, and onPrepared
 * then sizes the view and starts playback. The player is a shared field that onCompletion and
 * surfaceDestroyed release and clear. Each failure path in onCreate, startPlayVideo and playVideo
 * also closes the activity and makes the same finish call.
 */
package com.jaltalin.kdsg;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import java.io.File;

public class PlayVideo extends Activity implements
SurfaceHolder.Callback,MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener
{
	//Android播放视频, 采用SurfaceView + SurfaceHolder + MediaPlayer组合
	//------------------------------------------------------------------
	private int 				mVideoWidth,mVideoHight;
	/**
	 * Screen size divided by video size for each axis, for example 720/480 = 1.5 for height; both
	 * are set in setPlayVideoWH.
	 */
	private float 				mScaleHeight=(float)1,mScaleWidth=(float)1;
	private MediaPlayer 		mMediaPlayer;               				//要播放的MediaPlayer
	private SurfaceView			mSurfaceView;               				//显示视频的SurfaceView,它下面还有 SurfaceHolder
	private SurfaceHolder       mSurfaceHolder;             				//SurfaceView的控制器
	
	/**
	 * Playback cannot start until the surface exists, so onCreate only inflates the layout and
	 * registers callbacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//设置播放视频
		setContentView(R.layout.kdsg_play_video);
		mSurfaceView = (SurfaceView)this.findViewById(R.id.mSurfaceView);
		if(mSurfaceView == null)
		{
			this.finish();
			scpay.processPlayVideoFinish();
			return;
		}
		startPlayVideo();
	}
	
	/**
	 * The five D-pad keys are consumed so they do nothing during the video; every other key, back
	 * included, returns false without calling super.onKeyUp.
	 */
	@Override
	public boolean onKeyUp(int nKeyCode, KeyEvent nKeyEvent) 
	{
		if (nKeyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			return true;
		
		if (nKeyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			return true;
		
		if (nKeyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			return true;
		
		if (nKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			return true;
		
		if (nKeyCode == KeyEvent.KEYCODE_DPAD_UP)
			return true;
		
		if (nKeyCode == KeyEvent.KEYCODE_BACK && nKeyEvent.getRepeatCount() == 0)
		{
			return false;
		}
		return false;
	}
	
	public void startPlayVideo()
	{
		if(mSurfaceView == null)
		{
			this.finish();
			scpay.processPlayVideoFinish();
			return;
		}
		//获得Holder
		mSurfaceHolder = mSurfaceView.getHolder();
		
		if(mSurfaceHolder == null)
		{
			this.finish();
			scpay.processPlayVideoFinish();
			return;
		}
        /* 设置callback, 以便Holder状态更改时通知我们 */
		mSurfaceHolder.addCallback(this);
        /* 设置SurfaceView的Type, 缓冲数据, 播放时自动推送 */
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	//用 mMediaPlayer 播放视频
	//------------------------------------------------------------------
	private boolean playVideo()
	{	
		mMediaPlayer = new MediaPlayer();//创建新的MediaPlayer
		
		if(mMediaPlayer == null)
		{
			this.finish();
			scpay.processPlayVideoFinish();
			return false;
		}
	 		
		try
		{
			//获取资源目录路径
			String path_str = scpay.scGetResourcesPath();
			//设置参数中的视频文件路径
			String file_path_str = path_str + "common/video/launchvideo.mp4";
			// The path is the resource root from scpay plus a fixed relative path; any exception
			// from setDataSource closes the activity.
			mMediaPlayer.setDataSource(file_path_str);
		}
		catch(Exception e)
		{
			this.finish();
			scpay.processPlayVideoFinish();
			return false;
		}
		/* 通过SurfaceView显示视频 */
		mMediaPlayer.setDisplay(mSurfaceHolder);
		mMediaPlayer.prepareAsync();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Right after prepareAsync the size can still read 0, in which case this returns without
		// change; onPrepared calls it again.
		setPlayVideoWH();
		return true;
	}
	
    /**
     * Scales the view to fit the screen, keeping the aspect ratio, and centres it with margins.
     * Example: a 1280x720 screen and a 640x480 video give ratios of 1.5 for height and 2 for
     * width. Since 640*1.5 = 960 fits the width, scale is 1.5, the view is 960x720, the left
     * margin is 160 and the top margin is 0.
     */
    private void setPlayVideoWH() //设置mSurfaceView的宽度和高度
    {
    	if (mMediaPlayer == null)
			return;
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		mVideoHight = mMediaPlayer.getVideoHeight();//获取视频宽度高度
		mVideoWidth = mMediaPlayer.getVideoWidth();
		// A zero size means the video is not prepared yet; returning here also keeps the divisions
		// below from dividing by zero.
		if (mVideoHight == 0 || mVideoWidth == 0)
			return;
	    // The surface buffer keeps the video's own resolution, and the layout size set below
	    // stretches it on screen.
	    mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHight);//设置SurfaceView视频宽度高度（分辨率）
	    mScaleHeight = (float)screenHeight / (float)mVideoHight;//计算比例（屏幕分辨率除以视频分辨率）
	    mScaleWidth = (float)screenWidth / (float)mVideoWidth;
	   	if (mSurfaceView == null)
		{
			mSurfaceView = (SurfaceView)findViewById(R.id.mSurfaceView);
			if (mSurfaceView == null)
				return;
		}
	  	float scale = 0;
	  	//根据需要显示的分辨率选择相应的显示比例
	 	if (screenWidth >= ((float)mVideoWidth * mScaleHeight))//根据宽度选择
	 		scale = mScaleHeight;
	 	else if (screenHeight >= ((float)mVideoHight * mScaleWidth))//根据高度选择
	 		 scale = mScaleWidth;

	   	if (scale != 0)//如果比例不为0
	  	{
			// This cast needs the SurfaceView's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mSurfaceView.getLayoutParams();//获取显示控件大小
		    lp.leftMargin = (int)((screenWidth - ((float)mVideoWidth * scale))) / 2;
		    lp.topMargin = (int)((screenHeight - ((float)mVideoHight * scale))) / 2;
		    lp.width = (int)((float)mVideoWidth * scale);
		    lp.height = (int)((float)mVideoHight * scale);
		    mSurfaceView.setLayoutParams(lp);//设置显示控件位置
	     }
	}
	
	//------------------------------------------------------------------
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		playVideo();
	}
	//------------------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
	}
	//------------------------------------------------------------------
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The surface goes when the activity leaves the screen; surfaceCreated makes a new player.
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		// The video's size is known only once it is prepared.
		setPlayVideoWH();
		if(mMediaPlayer != null)
			mMediaPlayer.start();//开始播放视频
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		//如果播放器存在，先释放
		if(mMediaPlayer != null)
		{
			//释放播放器
			mMediaPlayer.release();
			// Clearing the field keeps surfaceDestroyed, which can follow as the activity closes,
			// from releasing the player again.
			mMediaPlayer = null;
		}
		//收起播放器
		finish();
		scpay.processPlayVideoFinish();
	}
	
	//------------------------------------------------------------------
	//判断文件是否存在
	public boolean fileIsExists(String strFile)
	{
		File f = new File(strFile);
		if(!f.exists())
	    {
	    	return false;
	    }
		return true;
	}
	
	//打印信息
	public void printLog(String str)
	{
		// System.out output goes to the Android log.
		System.out.println("playVedio--------------------------" + str);//只是为了排错
	}
}
