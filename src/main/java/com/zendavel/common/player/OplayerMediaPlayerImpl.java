/*
 * Adapts a singleton native core player to the IMediaPlayer interface: playback calls are
 * forwarded to the core player, while its events arrive on a dedicated looper thread whose Handler
 * turns event codes into listener callbacks. The constructor blocks until that handler exists, so
 * prepare() and prepareAsync() can post to it straight away. Positions are converted between
 * milliseconds and the core player's fractional position using getLength(). mPlayerStatus decides
 * whether start() resumes or reloads the path stored by setDataSource, and the listener fields are
 * read on the handler thread but written on the caller's thread.
 */
package com.zendavel.common.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.evberix.android.oplayer.EventHandler;
import com.evberix.android.oplayer.LibCorePlayer;
import com.evberix.android.oplayer.LibCorePlayerException;
import com.evberix.android.oplayer.OPlayerApplication;
import com.evberix.android.oplayer.utils.FileUtils;

import java.io.FileDescriptor;
import java.io.IOException;

public class OplayerMediaPlayerImpl implements IMediaPlayer
{
    /**
     * Status codes for mPlayerStatus; only PAUSE changes behaviour, making start() call play()
     * instead of readMedia().
     */
    private static int PLAYER_STATUS_NONE = 0;
    private static int PLAYER_STATUS_PLAY = 1;
    private static int PLAYER_STATUS_PAUSE = 2;
    private static int PLAYER_STATUS_STOP = 3;
    
    private LibCorePlayer mLibCorePlayer = null;
    private boolean mIsLooping = false;
    /**
     * Path that start() hands to readMedia(); set by the setDataSource overloads and empty until
     * one of them stores a value.
     */
    private String mCurrentPlaybackPath = "";    
            
    private OnCompletionListener mOnCompletionListener = null;
	private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
	private OnErrorListener mOnErrorListener = null;
	private OnInfoListener mOnInfoListener = null;
	private OnPreparedListener mOnPreparedListener = null;
	private OnSeekCompleteListener mOnSeekCompleteListener = null;

	/**
	 * Built on the handler thread rather than the constructor's thread; mHandlerIsReady turns true
	 * once it exists so the constructor can stop waiting.
	 */
	private Handler mPlayerHandler = null;
	private boolean mHandlerIsReady = false;
	
	private int mPlayerStatus = PLAYER_STATUS_NONE;
	
	public OplayerMediaPlayerImpl(Context context)
	{
        try 
        {
            // If getInstance() throws, mLibCorePlayer stays null; if init() throws, it holds an
            // instance whose init failed. Either way the catch only logs.
            mLibCorePlayer = LibCorePlayer.getInstance();
            mLibCorePlayer.init(context);
        } 
        catch (LibCorePlayerException e) 
        {
            e.printStackTrace();
        }
        // The handler thread is made even when the core player failed above, so prepare() and
        // prepareAsync() can still post to it.
        {
            Thread tempThread = null;
            if(mPlayerHandler == null)
            {
                mHandlerIsReady = false;
                tempThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare() must run before new Handler() so the handler binds to
                        // this thread's looper instead of throwing for lack of one.
                        Looper.prepare();
                        mPlayerHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if(msg == null)
                                    return;
                                int event = msg.what;
                                // Messages with what 0 carry the event code in their Bundle under
                                // "event"; any other what is used directly, e.g.
                                // sendEmptyMessage(275) from prepare() lands in case 275.
                                if (msg.what == 0 && msg.getData() != null) {
                                    event = msg.getData().getInt("event");
                                }
                                // Player event codes as posted by the OPlayer event handler
                                switch (event) 
                                {
                                    case 265:
                                    {
                                        if(mOnCompletionListener != null)
                                            mOnCompletionListener.onCompletion(OplayerMediaPlayerImpl.this);
                                        break;
                                    }
                                    // Both codes reach onError with what and extra of 0, so a
                                    // listener cannot tell them apart; prepare() and
                                    // prepareAsync() post 280 when getInstance() fails.
                                    case 266:
                                    case 280:
                                    {
                                        if(mOnErrorListener != null)
                                            mOnErrorListener.onError(OplayerMediaPlayerImpl.this, 0, 0);
                                        break;
                                    }
                                    case 275:{
                                        if(mOnPreparedListener != null)
                                            mOnPreparedListener.onPrepared(OplayerMediaPlayerImpl.this);
                                        break;
                                    }
                                    case 277:
                                    {
                                        // arg1 is passed on as the buffering percentage with no
                                        // range check.
                                        int bufferingPercent = msg.arg1;
                                        if(mOnBufferingUpdateListener != null)
                                            mOnBufferingUpdateListener.onBufferingUpdate(OplayerMediaPlayerImpl.this, bufferingPercent); 
                                        break;
                                    }
                                    case 278:{
                                        if(mOnSeekCompleteListener != null)
                                            mOnSeekCompleteListener.onSeekComplete(OplayerMediaPlayerImpl.this);
                                        break;
                                    }
                                    case 281:
                                    {
                                        if(mOnInfoListener != null)
                                            mOnInfoListener.onInfo(OplayerMediaPlayerImpl.this, 0, 0);
                                        break;
                                    }
                                    // Quitting ends Looper.loop() and so the handler thread;
                                    // messages posted to mPlayerHandler afterwards are no longer
                                    // delivered.
                                    case 284:{
                                        getLooper().quit();	
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        };
                        mHandlerIsReady = true;
                        // Registering with the global EventHandler is what routes core player
                        // events into handleMessage().
                        EventHandler.getInstance().addHandler(mPlayerHandler);
                        Looper.loop();
                    }
                });
                tempThread.start();
            }       
            // Polls every 100 ms until the handler thread has built mPlayerHandler; an interrupt
            // is only logged and the wait goes on.
            while(tempThread != null && !mHandlerIsReady)
            {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
	}
	@Override
	public IMediaPlayer create(Context context, int resid)
	{
		// These create overloads return null; instances are made through the constructor.
		return null;
	}

	@Override
	public IMediaPlayer create(Context context, Uri uri)
	{
		return null;
	}

	@Override
	public IMediaPlayer create(Context context, Uri uri, SurfaceHolder sh)
	{
		return null;
	}

	@Override
	public void attachAuxEffect(int effectId)
	{
	}

	@Override
	public int getAudioSessionId()
	{
		return 0;
	}

	@Override
	public int getCurrentPosition()
	{
	    int currentPosition = 0;	    
	    if(mLibCorePlayer != null)
	    {
	        // getPosition() is a fraction of the length, so 0.25 of a length of 200000 gives
	        // 50000; the product is cast to long first, then to int.
	        float temp = mLibCorePlayer.getPosition();
	        currentPosition = (int) ((long)(temp*mLibCorePlayer.getLength()));
	    }
		return currentPosition;
	}

	@Override
	public int getDuration()
	{
		int duration = 0;	
        if(mLibCorePlayer != null)
        {
            // Cast straight to int; this is the same length that seekTo() clamps msec against.
            duration = (int) mLibCorePlayer.getLength();
        }
        return duration;
	}

	@Override
	public int getVideoHeight()
	{
		return 0;
	}

	@Override
	public int getVideoWidth()
	{
		return 0;
	}

	@Override
	public boolean isLooping()
	{
		return mIsLooping;
	}

	@Override
	public boolean isPlaying()
	{
		boolean isPlaying = false;
        if(mLibCorePlayer != null)
        {
            isPlaying = mLibCorePlayer.isPlaying();
        }
        return isPlaying;
	}

	@Override
	public void pause()
	{
        if(mLibCorePlayer != null)
        {
            mLibCorePlayer.pause();
            // Status changes only when the core player exists, so a later start() resumes with
            // play() rather than reloading.
            mPlayerStatus=PLAYER_STATUS_PAUSE;
        }       
	}

	@Override
	public void prepare() throws IllegalStateException, IOException
	{
	    // No media is loaded here: either branch posts 275, so onPrepared runs later on the
	    // handler thread, even for this synchronous prepare().
	    if(mLibCorePlayer != null)
	    {
            mPlayerHandler.sendEmptyMessage(275);
	    }
	    else
	    {
            try {
                // Fetches the instance again without calling init(); if that throws, 280 is posted
                // so onError runs instead of onPrepared.
                mLibCorePlayer = LibCorePlayer.getInstance();
                mPlayerHandler.sendEmptyMessage(275);
            } catch (LibCorePlayerException e) {
                e.printStackTrace();
                mPlayerHandler.sendEmptyMessage(280);
            }
	        
	    }
	}

	@Override
	public void prepareAsync()
	{
        // Same flow as prepare(): the outcome reaches listeners only through the handler thread.
        if(mLibCorePlayer != null)
        {
            mPlayerHandler.sendEmptyMessage(275);
        }       
        else
        {
            try {
                mLibCorePlayer = LibCorePlayer.getInstance();
                mPlayerHandler.sendEmptyMessage(275);
            } catch (LibCorePlayerException e) {
                e.printStackTrace();
                mPlayerHandler.sendEmptyMessage(280);
            }
        }
	}

	@Override
	public void release()
	{
        if(mLibCorePlayer != null)
        {
            mLibCorePlayer.finalize();
            // Back to NONE, so a later start() loads mCurrentPlaybackPath through readMedia()
            // again.
            mPlayerStatus=PLAYER_STATUS_NONE;
        }	    
	}

	@Override
	public void reset()
	{
        if(mLibCorePlayer != null)
        {
            // Only restart program to reset LibCorePlayer
            Context context = OPlayerApplication.getAppContext();
            LibCorePlayer.restart(context);
            // All six listeners are cleared along with the status, so callers must register them
            // again after reset(); mCurrentPlaybackPath and mIsLooping are kept.
            mPlayerStatus=PLAYER_STATUS_NONE;
            mOnBufferingUpdateListener = null;
            mOnErrorListener = null;
            mOnPreparedListener = null;
            mOnCompletionListener = null;
            mOnSeekCompleteListener = null;
            mOnInfoListener = null;
        }	    
	}

	@Override
	public void seekTo(int msec)
	{
        if(mLibCorePlayer != null)
        {
            // Clamps msec to [0, length], then divides by the length to get the fraction
            // setPosition() expects, e.g. 30000 of 120000 gives 0.25, and 150000 is first clamped
            // to 120000, giving 1.0.
            if(msec > mLibCorePlayer.getLength())
            {
                msec = (int) mLibCorePlayer.getLength();
            }
            else if(msec < 0)
            {
                msec = 0;
            }
            
            float targetPositionValue = ((float)msec) / mLibCorePlayer.getLength();
            mLibCorePlayer.setPosition(targetPositionValue);            
        }      
	}

	@Override
	public void setAudioSessionId(int sessionId)
	{
	}

	@Override
	public void setAudioStreamType(int streamtype)
	{
	}

	@Override
	public void setAuxEffectSendLevel(float level)
	{
	}

	@Override
	public void setDataSource(String path) throws IllegalArgumentException, IllegalStateException, IOException
	{	    
	    // Only stores the path; the media is opened later when start() passes it to readMedia().
	    mCurrentPlaybackPath = path;
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IllegalArgumentException,
			IllegalStateException,
			IOException
	{
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IllegalArgumentException,
			SecurityException,
			IllegalStateException,
			IOException
	{
	    if(context == null || uri == null)
	    {
            throw new IllegalArgumentException();
	    }
	    
	    String scheme = uri.getScheme();
	    // Only a missing or "file" scheme sets the path, converted by FileUtils.getPath; any other
	    // scheme leaves the previous path as it was.
	    if (scheme == null || scheme.equals("file")) 
	    {
	        mCurrentPlaybackPath = FileUtils.getPath(uri.toString());
	    }
	}

	@Override
	public void setDataSource(FileDescriptor fd) throws IllegalArgumentException,
			IllegalStateException,
			IOException
	{
	    // Stores fd.toString() as the path that start() will pass to readMedia().
	    mCurrentPlaybackPath = fd.toString();
	}

	@Override
	public void setDisplay(SurfaceHolder sh)
	{
	    // Do nothing
	}

	@Override
	public void setLooping(boolean looping)
	{
	    mIsLooping = looping;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
	    mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener)
	{
        mOnCompletionListener = listener;	    
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener)
	{
	    mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener)
	{
	    mOnInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener)
	{
	    mOnPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
        mOnSeekCompleteListener = listener;	    
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
	    // Do nothing
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
	    // Do nothing
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{
	    // Do nothing
	}

	@Override
	public void setWakeMode(Context context, int mode)
	{
	    // Do nothing
	}

	@Override
	public void start()
	{
	    // Resumes with play() only after pause(); from NONE, STOP or PLAY it loads
	    // mCurrentPlaybackPath through readMedia() again.
	    if(mPlayerStatus == PLAYER_STATUS_PAUSE)
	    {
	        mLibCorePlayer.play();
	    }
	    else
	    {
	        mLibCorePlayer.readMedia(mCurrentPlaybackPath);	        
	    }
	    mPlayerStatus = PLAYER_STATUS_PLAY;
	}

	@Override
	public void stop()
	{
        if(mLibCorePlayer != null)
        {
            mLibCorePlayer.stop(); 
            mPlayerStatus=PLAYER_STATUS_STOP;
        }	    
	}
    @Override
    public String getPlayerType() {
        return null;
    }
}
