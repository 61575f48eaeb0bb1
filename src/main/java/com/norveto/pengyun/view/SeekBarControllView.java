/*
 * Builds the on-screen playback controls for a Vitamio MediaPlayer: it inflates a control layout,
 * wires its buttons and seek bar, and keeps the progress bar and time text in step with the
 * player. Timing work goes through mHandler messages: a progress refresh that re-posts itself
 * every second, and a seek delayed by 400 ms whose target builds up in seekTo while mutiSeekNum
 * grows the step size. The hosting Context must implement the three listener interfaces, and
 * setMediaPlayer must be called before fastForward/fastBackward, play or pause, which throw
 * RuntimeException without a player. A separate Timer and handler hide the loop-mode notice
 * shortly after it appears.
 */
package com.norveto.pengyun.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveto.pengyun.R;
import com.norveto.pengyun.manage.MyRecordVideoConfigManager;
import com.norveto.pengyun.util.StringUtils;
import com.norveto.pengyun.util.ValidateUtils;

import io.vov.vitamio.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * mHandler work is keyed by message what: 0 starts updates, 1 refreshes progress and re-posts
 * itself, and 2 performs the pending seek. What 4 is posted with a delay and cleared by several
 * methods.
 */
public class SeekBarControllView extends RelativeLayout{
	// 处理进度更新和seekTo事件的Handler
	private Handler mHandler;
	// 播放器
	private MediaPlayer mMediaPlayer;
	// 触摸向前或向后播放的累积变量
	private int mutiSeekNum =0;
	
	// 记录用户操作暂停定时生成seekTo事件的对象
	private int seekTo = -1;
	private long totalLength;
	
	
	/**
	 * Holds the play/pause toggle state. pause() clears it and play() sets it before either
	 * touches the player, and the click and seek bar listeners branch on it.
	 */
	public boolean isPlay=true;
	// 控制部件
	private ImageView player_controll;
	// 进度部件
	private SeekBar seekbar_widget;
	// 课程标题
	private TextView video_title;
	// 课程播放时间
	private TextView video_time;
	
	// 下一个视频按钮
	private ImageView controllNext;
	// 返回按钮
	private ImageView controllReturn;
	
	// 循环播放按钮
	private ImageView controllCycle;
	
	// 控制条透明背景
	private TextView controllTransparent;
	// 暂停
	public ImageView playPause;
	
	// 通知
	private TextView noticeTxt;
	public interface OnNextListener {
		public void onNextListener();
		}
	private OnNextListener nextListener;
	
	public interface OnReturnListener {
		public void onReturnListener();
		}
	private OnReturnListener returnListener;
	
	// 容器上的顶部和底部控制条
	private RelativeLayout controll_top;
	private RelativeLayout controll_bottom_screen;
	// 弹出式窗口按钮
	private Button popBtn;
	// 选择按钮
	private Button selectionBtn;
	public interface OnBarClickListener {
		public void onBarClickListener();
		}
	private OnBarClickListener listener;
	// 全屏显示按钮
	private ImageView controllExpand;
	// 播放进度
	public CurrentPosition cPosition=null;
	// 计时器
	private Timer timer=null;
	// 计时器执行任务
	private MyTimerTask task=null;
	// 播放进度回调接口
	public interface CurrentPosition {
			/**
			 * Receives the player's current position in milliseconds on each refresh that reads
			 * the player. Drag previews, which pass a position, do not call it.
			 */
			public void getCurrPosi(int time);
		
			}
	/**
	 * 定义计时器任务类，首次延迟1.5秒后执行，之后每0.5秒执行一次
	 */
	private class MyTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread, so it only posts a message and leaves the view
		 * work to the handler.
		 */
		public void run() {
			handler.sendEmptyMessage(1); //发送消息通知UI隐藏通知文字
		}
	}
	
	/**
	 * 接收到定时器发送体消息后的事件过程
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This handler is bound to the Looper of the thread that builds the view. The first
			// message cancels the timer, so although the schedule repeats every 500 ms, the notice
			// is hidden once, about 1.5 s after openTimer.
			switch(msg.what){
			// 相应msg.what为1的定时器
			case 1:
				stopTask();
				noticeTxt.setVisibility(View.GONE);
				break;
			}
		}
	};
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public SeekBarControllView(Context context) {
		// Each constructor casts the Context to all three listener types, so a Context that lacks
		// any of them throws ClassCastException here.
		super(context);
		mycontext = context;
		nextListener = (OnNextListener)context;
		returnListener = (OnReturnListener)context;
		listener = (OnBarClickListener)context;
		init();
	}

	public SeekBarControllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mycontext = context;
		nextListener = (OnNextListener)context;
		returnListener = (OnReturnListener)context;
		listener =     (OnBarClickListener)context;
		init();
	}

	public SeekBarControllView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mycontext = context;
		nextListener = (OnNextListener)context;
		returnListener = (OnReturnListener)context;
		listener =     (OnBarClickListener)context;
		init();
	}
	
	/**
	 * Field initializers run after super() and before the rest of the constructor body, so this
	 * null does not overwrite the assignment made there, and init() sees the real Context.
	 */
	Context mycontext = null;
	
	/**
	 * While a timer is pending, further calls do nothing. Pressing the cycle button again within
	 * 1.5 s keeps the first hide time.
	 */
	private void openTimer(){
		if(timer==null){
			timer = new Timer(true);
			task = new MyTimerTask();
			// 最初回延迟1.5秒后执行task，并且每次间隔0.5秒
			timer.schedule(task, 1500, 500);
		}
	}



	/**
	 * Both references are nulled because a cancelled java.util.Timer cannot schedule again, so
	 * openTimer must build a fresh one.
	 */
	private void stopTask(){
		if(task!=null){
			task.cancel();
			task=null;
		}
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}

	public CurrentPosition getcPosition() {
		return cPosition;
	}

	public void setcPosition(CurrentPosition cPosition) {
		this.cPosition = cPosition;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	/**
	 * 显示控制部件并延迟发送隐藏消息
	 */
	private void actionDown(){
		showProgressWidget();
		// Removing before posting restarts the 300 ms delay on repeated calls rather than stacking
		// messages.
		mHandler.removeMessages(4);
		// 300毫秒后发送隐藏播放控制部件的消息
		mHandler.sendEmptyMessageDelayed(4,300);
	}


	/**
	 * 检查播放器是否存在
	 */
	private void checkMediaPlayer() throws RuntimeException {
		// 已经存在就不需要检查
		if (mMediaPlayer != null)
			return;
		// 表示不存在,需要抛出错误
		throw new RuntimeException("参数mediaPlayer为空..");
	}

	/**
	 * 为了不频繁调用播放器的seekTo方法,采用延迟的方法,只有用户停止快进停止后再去execute seekTo
	 * @param position
	 */
	private void delaySeekTo(int position) {
		//调整时间后显示进度条时间
		showProgressWidget();
		// Counts calls since the last executed seek. getSeekStep reads it before this increment,
		// so the first press sees 0.
		mutiSeekNum++;
		seekTo = position;
		// This is a debounce. Calls at 0, 200 and 350 ms leave one message 2, which fires at 750
		// ms with the last target.
		mHandler.removeMessages(2);
		mHandler.sendEmptyMessageDelayed(2, 400);
		// 更新拖拽位置时间显示
		updateProgress(position);
	}

	/**
	 * 获取快进和快退的跨度时间
	 * @return
	 */
	private long getSeekStep() {
		// 长按快进或快退的跨度时间
		long step = 2 * 60 * 1000;
		// unit is 1% of the duration. For a 10-minute video (600000 ms), unit is 6000.
		long unit = 0;
		if(ValidateUtils.isNullStr(mMediaPlayer)){
			mMediaPlayer = new MediaPlayer(mycontext);
		}
		try{
			// If this throws, unit stays 0 and the step below stays at most 2 min; the player
			// is kept, since it is the one the screen plays.
			unit = mMediaPlayer.getDuration() / 100;
		}catch(IllegalStateException e){
		}
		// With mutiSeekNum 0–29 the step is 10 s, and with 30–59 it is 60 s. From 60 on, a 600000
		// ms video gives 60×6000 = 360000, which exceeds 120000, so the step stays 2 min. A 100000
		// ms video gives 60×1000 = 60000, which is used.
		if (mutiSeekNum < 30) {
			// 如果滑动次数小于30,采用10秒作为跨度时间
			step = 10 * 1000;
		} else if (mutiSeekNum >= 30 && mutiSeekNum < 60) {
			// 如果滑动次数在30到60之间,采用1分钟作为跨度时间
			step = 60 * 1000;
		}else{
			// 滑动次数乘以视频总时长的百分之一,不超过2分钟时作为跨度时间
			long end = mutiSeekNum*unit;
			// When end is 0, because the duration read failed, the step keeps the 2-minute value.
			if(end > 0 && end<=step){
				step = end;
				Log.d("seek player", "step : "+step);
			}
		}
		return step;
	}

	/**
	 * 屏幕隐藏控制部件
	 */
	public void hiddenProgressWidget() {
		// Only the bottom bar's state is tested, but the top bar, seek bar and both buttons are
		// hidden together.
		if (controll_bottom_screen.getVisibility() != View.INVISIBLE) {
			controll_bottom_screen.setVisibility(View.INVISIBLE);
			controll_top.setVisibility(View.INVISIBLE);
			seekbar_widget.setVisibility(View.INVISIBLE);
			popBtn.setVisibility(View.INVISIBLE);
			selectionBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化进度条位置数值
	 */
	public void initSeekBar() {
		// Progress is reset to 0, but the max is left as it is until the next updateProgress.
		seekbar_widget.setProgress(0);
		video_time.setText("");
	}

	/**
	 * 创建Handler并加载控制部件布局
	 */
	private void init() {
		// Created before inflation so that listeners and later calls always find a handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// 更新time视图事件
				case 0:
					// 更新时间视图
					startUpdateWidget();
					break;
				// 更新进度事件
				case 1:
					// 更新进度条
					updateProgress(-1);
					break;
				// seekTo事件
				case 2:
					// 调用seekTo操作
					if (ValidateUtils.isNullStr(mMediaPlayer)) {
						mMediaPlayer = new MediaPlayer(mycontext);
					}
					// The player seeks to the accumulated target only here, once the 400 ms quiet
					// period has passed.
					mMediaPlayer.seekTo(seekTo);
					// 显示控制部件
					showProgressWidget();
					// 清空
					seekTo = -1;
					// Resetting seekTo to -1 makes the next fast seek start from the player's
					// position. Resetting the count restarts the step tiers at 10 s.
					mutiSeekNum = 0;
					break;
				}
			}
		};
		View view = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_controll_widget, null);
		addView(view);

		// Views must be looked up before the listeners are attached, because both setters use the
		// fields filled here.
		initView(view);
	}
	/**
	 * 
	 * @param view
	 */
	private void initView(View view) {
		player_controll = (ImageView) view.findViewById(R.id.controllPlayScreen);
		seekbar_widget = (SeekBar) view.findViewById(R.id.playBar);
		video_title = (TextView) view.findViewById(R.id.controllCourseName);
		video_time = (TextView) view.findViewById(R.id.controllTimeScreen);
		controllReturn = (ImageView) view.findViewById(R.id.controllReturn);
		controllNext = (ImageView)view.findViewById(R.id.controllNextScreen);
		controllCycle = (ImageView)view.findViewById(R.id.controllCycleScreen);
		controllTransparent = (TextView)view.findViewById(R.id.controllTransparent);
		controll_top = (RelativeLayout)view.findViewById(R.id.controll_top);
		controll_bottom_screen = (RelativeLayout)view.findViewById(R.id.controll_bottom_screen);
		controllExpand = (ImageView)view.findViewById(R.id.controllExpandScreen);
		popBtn = (Button)view.findViewById(R.id.popBtn);
		selectionBtn = (Button)view.findViewById(R.id.selectionBtn);
		playPause = (ImageView)view.findViewById(R.id.playPause);
		noticeTxt = (TextView) view.findViewById(R.id.noticeTxt);
		setSeekBarListener();
		setPlayListener();
	}
	
	/**
	 * 设置各按钮的点击监听
	 */
	private void setPlayListener() {
		// 暂停按钮监听
		OnClickListener clickListener = new OnClickListener(){
			@Override
			public void onClick(View view){
				// controllPlayScreen has no break, so it falls through and shares the playPause
				// toggle.
				switch(view.getId()){
				case R.id.controllReturn:
					returnListener.onReturnListener();
					break;
				// 播放按钮
				case R.id.controllPlayScreen:
					// 暂停课程
				case R.id.playPause:
					// On pause, the record manager calls follow pause(). On play, they come before
					// play().
					if(isPlay){
						pause();
						// remove handler键值和写入观看历史
						MyRecordVideoConfigManager.getInstance().removeHandler();
						MyRecordVideoConfigManager.getInstance().recordVideoHistory();
					//播放课程
					}else{
						// 设置提交标识方法
						MyRecordVideoConfigManager.getInstance().setSubmitKey();
						// 启动周期执行提交线程
						MyRecordVideoConfigManager.getInstance().myScheduledThread(0);
						play();
					}
					break;
				// 下一个视频按钮
				case R.id.controllNextScreen:
					// 播放下一个视频
					nextListener.onNextListener();
					break;
				// 循环播放
				case R.id.controllCycleScreen:
					// 获取循环播放是否设定标识位
					boolean isLooping = mMediaPlayer.isLooping();
					mMediaPlayer.setLooping(!isLooping);
					noticeTxt.setVisibility(View.VISIBLE);
					if(isLooping){
						// 关闭循环播放
						Drawable up = mycontext.getResources().getDrawable(
									R.drawable.cycle_close_port);
						noticeTxt.setCompoundDrawablesWithIntrinsicBounds(up, null, null, null);
						noticeTxt.setText("关闭课件循环播放");
						controllCycle.setImageResource(R.drawable.cycle_close_land);
					}else{
						// 开启循环播放
						Drawable up = mycontext.getResources().getDrawable(
								R.drawable.cycle_port);
						noticeTxt.setCompoundDrawablesWithIntrinsicBounds(up, null, null, null);
						noticeTxt.setText("开启课件循环播放");
						controllCycle.setImageResource(R.drawable.cycle_land);
					}
					// Starts the hide countdown for the notice made visible above.
					openTimer();
					break;
				case R.id.controllTransparent:
					listener.onBarClickListener();
					break;
				}
			}
		};
		// 返回按钮监听
		controllReturn.setOnClickListener(clickListener);
		controllNext.setOnClickListener(clickListener);
		controllCycle.setOnClickListener(clickListener);
		player_controll.setOnClickListener(clickListener);
		controllTransparent.setOnClickListener(clickListener);
		controllExpand.setOnClickListener(clickListener);
		playPause.setOnClickListener(clickListener);
	}

	/**
	 * 屏幕显示控制部件
	 */
	public void showProgressWidget() {
		// Nothing changes when the bottom bar is already visible. In portrait, the top bar and the
		// pop and selection buttons stay hidden. In landscape, they are shown.
		if (controll_bottom_screen.getVisibility() != View.VISIBLE) {
			if(mycontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				controll_top.setVisibility(View.INVISIBLE);
				popBtn.setVisibility(View.INVISIBLE);
				selectionBtn.setVisibility(View.INVISIBLE);
			}else{
				controll_top.setVisibility(View.VISIBLE);
				popBtn.setVisibility(View.VISIBLE);
				selectionBtn.setVisibility(View.VISIBLE);
			}
		    controll_bottom_screen.setVisibility(View.VISIBLE);
			seekbar_widget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 *   根据屏幕方向初始化进度条视图
	 */
	public void initProgressWidget(){
		// Unlike showProgressWidget, this has no visibility guard, so it reapplies the orientation
		// layout even when the bars are already shown.
		if(mycontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			controll_top.setVisibility(View.INVISIBLE);
			popBtn.setVisibility(View.INVISIBLE);
			selectionBtn.setVisibility(View.INVISIBLE);
		}else{
			controll_top.setVisibility(View.VISIBLE);
			popBtn.setVisibility(View.VISIBLE);
			selectionBtn.setVisibility(View.VISIBLE);
		}
	    controll_bottom_screen.setVisibility(View.VISIBLE);
		seekbar_widget.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 启动进度更新
	 */
	private void startUpdateWidget() {
		// Message 1 starts the one-second refresh loop.
		mHandler.sendEmptyMessageDelayed(1, 1000);
		mHandler.sendEmptyMessageDelayed(4, 300);
	}

	/**
	 * 更新进度条和时间视图,position小于0时使用播放器当前位置
	 */
	private void updateProgress(int position) {
		// 将更新进度条的消息移除(保证只有当前的消息存在)
		mHandler.removeMessages(1);
		try {
			// 获取视频总时长
			long duration = mMediaPlayer.getDuration();
			// The max tracks the duration in milliseconds, so progress values are positions in
			// milliseconds.
			if (seekbar_widget.getMax() != duration) {
				seekbar_widget.setMax((int) duration);
			}
			// 获取当前播放的时长,用来更新进度条和时间视图
			long current = position;
			// 如果不小于0,则表示是拖拽后的position,否则取播放器当前位置
			if (position < 0) {
				// Only ticks from the loop (position -1) read the player. Drag previews show the
				// passed position instead.
				current = mMediaPlayer.getCurrentPosition();
				// 给接口传递当前播放毫秒数
				if(cPosition!=null){
					cPosition.getCurrPosi((int)current);
				}
			}
			// When the value changes, setProgress fires onProgressChanged, which calls this method
			// with the same value. That nested setProgress changes nothing, so the nesting stops
			// there.
			seekbar_widget.setProgress((int) current);
			// Re-posting after removeMessages(1) keeps a single pending refresh even when play()
			// or the seek bar has posted another.
			video_time.setText(updateTimeWidget((int) current, (int) duration));
			// 循环上面的操作继续更新
			mHandler.sendEmptyMessageDelayed(1, 1000);
		} catch (Exception e) {
			// A failure, such as no player being set, skips the re-post, so the loop stops until
			// play(), setMediaPlayer or a seek bar change posts message 1 again.
			Log.d("seek player", "Mediaplayer Exception is : " + e.getMessage());
		}
	}

	/**
	 * 
	 * @param current
	 * @param total
	 * @return
	 */
	private String updateTimeWidget(int current, int total) {
		// Milliseconds are cut to whole seconds. For 65432 and 600000 ms, the text is
		// formatTimeStr(65), " / ", then formatTimeStr(600).
		return new StringBuilder().append(
				StringUtils.formatTimeStr(current / 1000)).append(" / ").append(
				StringUtils.formatTimeStr(total / 1000)).toString();
	}

	/**
	 * 快退视频
	 */
	public void fastBackwardVideo() throws RuntimeException {
		// 首先验证播放器存在
		checkMediaPlayer();
		// 首先记录当前播放的时长数值
		long current = 0;
		// A value of -1 means no seek is pending, so the start point is read from the player.
		// Otherwise the step is taken from the pending target, so presses build up.
		if (seekTo == -1) {
			if(ValidateUtils.isNullStr(mMediaPlayer)){
				mMediaPlayer = new MediaPlayer(mycontext);
			}
			try{
				current = mMediaPlayer.getCurrentPosition();				
			}catch(IllegalStateException e){
				mMediaPlayer = null;
				mMediaPlayer = new MediaPlayer(mycontext);
			}

			// 计算当前播放时间减去跨度时间的动作
			seekTo = (int) (current - getSeekStep());
		} else {
			// 重新计算得到最终seekTo的时间步调
			seekTo = (int) (seekTo - getSeekStep());
		}
		// 用来保险的计算判断符合seekTo数值
		if (seekTo <= 0) {
			// A target at or below zero becomes 1 ms. If the position read failed, current stays 0
			// and the target is clamped the same way.
			seekTo = 1;
		}
		delaySeekTo(seekTo);
	}

	public void fastBackwardVideoTouch() throws RuntimeException {
		// 首先验证播放器存在
		checkMediaPlayer();
		// 首先记录当前播放的时长数值
		long current = 0;
		if (seekTo == -1) {
			if(ValidateUtils.isNullStr(mMediaPlayer)){
				mMediaPlayer = new MediaPlayer(mycontext);
			}
			try{
				current = mMediaPlayer.getCurrentPosition();				
			}catch(IllegalStateException e){
				mMediaPlayer = null;
				mMediaPlayer = new MediaPlayer(mycontext);
			}
			// The first touch step is 5 s back. Further calls before the seek runs move 1 s each
			// and do not use getSeekStep.
			seekTo = (int) (current - 5*1000);
		} else {
			seekTo = seekTo - 1000;
		}
		// 用来保险的计算判断符合seekTo数值
		if (seekTo <= 0) {
			seekTo = 1;
		}
		delaySeekTo(seekTo);
	}
	
	/**
	 * 快进视频
	 */
	public void fastForwardVideo() throws RuntimeException {
		// 首先验证播放器存在
		checkMediaPlayer();
		// 首先记录当前播放的时长数值
		long current = 0;
		// 判断当前seekTo是否已经累积
		if (seekTo == -1) {
			if(ValidateUtils.isNullStr(mMediaPlayer)){
				mMediaPlayer = new MediaPlayer(mycontext);
			}
			try{
				current = mMediaPlayer.getCurrentPosition();				
			}catch(IllegalStateException e){
				mMediaPlayer = null;
				mMediaPlayer = new MediaPlayer(mycontext);
			}
			// 计算当前播放时间加上跨度时间的动作
			seekTo = (int) (current + getSeekStep());
		} else {
			// 重新计算得到最终seekTo的时间步调
			seekTo = (int) (seekTo + getSeekStep());
		}
		// 用来保险的计算判断符合seekTo数值
		if (seekTo <= mMediaPlayer.getDuration()) {
			// A target past the end is pulled back to 1 s before the duration. For a 300000 ms
			// video, a target of 305000 becomes 299000.
			delaySeekTo(seekTo);
		} else {
			seekTo = (int) (mMediaPlayer.getDuration() - 1 * 1000);
			delaySeekTo(seekTo);
		}
	}

	public void fastForwardVideoTouch() throws RuntimeException {
		// 首先验证播放器存在
		checkMediaPlayer();
		// 首先记录当前播放的时长数值
		long current = 0;
		// 判断当前seekTo是否已经累积
		if (seekTo == -1) {
			current = mMediaPlayer.getCurrentPosition();
			// The first touch step goes 5 s ahead. Further calls while the seek is pending add 1 s
			// each.
			seekTo = (int) (current + 5*1000);
		} else {
			// 重新计算得到最终seekTo的时间步调
			seekTo = seekTo + 1000;
		}
		// 用来保险的计算判断符合seekTo数值
		if (seekTo > mMediaPlayer.getDuration()) {
			// This uses the same end clamp as fastForwardVideo: the duration minus 1000 ms.
			seekTo = (int) (mMediaPlayer.getDuration() - 1 * 1000);
		}
		delaySeekTo(seekTo);
	}
	
	public void pause() throws RuntimeException {
		// The flag is cleared before the check, so it reads false even when the check throws.
		isPlay = false;
		// 检查
		checkMediaPlayer();
		try{
			// 如果mediaPlay已经播放，执行暂停方法
			if (mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
			}			
		}catch(IllegalStateException e){
			mMediaPlayer = null;
			mMediaPlayer = new MediaPlayer(mycontext);
		}
		// The play icon differs by orientation, and play() switches to the matching pause icon.
		if(mycontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			player_controll.setImageResource(R.drawable.play);
		}else{
			player_controll.setImageResource(R.drawable.play_screen);
		}
		// The refresh loop keeps running while paused, so the time text stays current.
		playPause.setVisibility(View.VISIBLE);
		// 显示播放组件
		showProgressWidget();
		// 如果pause后,直接执行fastbackward和fastforward的方法，delaySeekTo()方法将控制部件显示
		// 移除隐藏控制部件的消息,不要隐藏控制部件
		mHandler.removeMessages(4);
	}
	
	public void play() throws RuntimeException {
		// The flag is set first, and the catch below resets it when the player cannot be queried.
		isPlay = true;
		// 检查
		checkMediaPlayer();
		if(ValidateUtils.isNullStr(mMediaPlayer)){
			mMediaPlayer = new MediaPlayer(mycontext);
		}
		boolean isPlaying = false;
		try{
			// 不在播放,执行播放的方法
			isPlaying = mMediaPlayer.isPlaying();
		}catch(IllegalStateException e){
			// A player in an illegal state is not started; it stays the one the screen gave.
			isPlay = false;
			return;
		}
		if (!isPlaying){
			// start() is skipped when the player is already running, so repeated calls do not
			// restart it.
			mMediaPlayer.start();
		}
		if(mycontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			player_controll.setImageResource(R.drawable.play_pause);
		}else{
			player_controll.setImageResource(R.drawable.play_pause_screen);
		}
		playPause.setVisibility(View.GONE);
		// 显示播放组件
		showProgressWidget();
        // 更新播放进度视图
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * 将控制部件切换为播放状态
	 */
	public void playStatus() {
		// Only the icon, overlay and flag change. The player is not touched.
		isPlay = true;
		if(mycontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			player_controll.setImageResource(R.drawable.play_pause);
		}else{
			player_controll.setImageResource(R.drawable.play_pause_screen);
		}
		playPause.setVisibility(View.GONE);
	}

	/**
	 * 双击播放快退跨度时间
	 */
	public void playerFastBackWardTime(int time) {
		// 显示控制部件并延迟隐藏
		actionDown();
		// 获取当前播放时间变量
		long end = mMediaPlayer.getCurrentPosition() - time;
		// These seeks go straight to the player without the delay. A result at or below zero
		// becomes 1 ms.
		if (end <= 0) {
			mMediaPlayer.seekTo(1);
		} else {
			mMediaPlayer.seekTo(end);
		}
	}


	/**
	 * 双击播放快进跨度时间
	 */
	public void playerFastForWardTime(int time) {
		// 显示控制部件并延迟隐藏
		actionDown();
		// 获取当前播放时间变量
		long end = time + mMediaPlayer.getCurrentPosition();
		// 判断end变量是否超出mediaPlayer总时间,如果超了,以总时间减1秒为准数值
		if (end >= mMediaPlayer.getDuration()) {
			// For a 300000 ms video at 295000 with time 10000, end is 305000, so the seek goes to
			// 299000.
			mMediaPlayer.seekTo(mMediaPlayer.getDuration() - 1 * 1000);
		} else {
			mMediaPlayer.seekTo(end);
		}
	}
	/**
	 * 双击屏幕跳转到定位时间
	 */
	public void playerSeekTime(int time) {
		// 显示控制部件并延迟隐藏
		actionDown();
		// 获取当前playaer总时长
		long duration = mMediaPlayer.getDuration();
		// 判断是否大于mediaPlayer总时长
		if(time >= duration){
			// Targets at or past the end are clamped to 1 s before the duration.
			mMediaPlayer.seekTo(duration - 1 * 1000);
		}else{
			mMediaPlayer.seekTo(time);
		}
	}

	/**
	 * 移除handler
	 */
	public void removeMessage() {
		// This clears every pending mHandler message and runnable: the refresh loop, any pending
		// seek, and the delayed start from setMediaPlayer. The timer handler is not affected.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 调用MediaPlayer的seekTo
	 * @param position
	 */
	public void seekTo(int position) {
		// This seeks immediately and starts playback, but leaves isPlay and the icons unchanged.
		mMediaPlayer.seekTo(position);
		if (!mMediaPlayer.isPlaying())
			mMediaPlayer.start();
	}

	public void setMediaPlayer(MediaPlayer player) {
		mMediaPlayer = player ;
		// After the 500 ms delay, startUpdateWidget begins the refresh loop for the new player.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startUpdateWidget();
			}
		}, 500);
	}

	public void setVideoName(String videoName) {
		this.video_title.setText(videoName);
	}

	/**
	 * 设置进度条拖动监听
	 */
	private void setSeekBarListener() {
		// 播放条监听
		seekbar_widget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The target comes from the released thumb. When paused, the pending
						// refresh is dropped first.
						if (mMediaPlayer != null) {
							seekTo = seekBar.getProgress();
							if(!isPlay){
								mHandler.removeMessages(1);
							}
							// Message 2 is only queued, so play() below starts playback before the
							// queued seek runs.
							mHandler.sendEmptyMessage(2);
							if(!isPlay){
								play();
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Without a player, the thumb is snapped back to 0.
						if (mMediaPlayer == null) {
							seekbar_widget.setProgress(0);
						}
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (mMediaPlayer == null) {
							seekbar_widget.setProgress(0);
						}
						// Every change, including dragging, updates the time text. Without a
						// player, updateProgress fails inside its try and only logs.
						updateProgress(progress);
					}
				});
	}

}
