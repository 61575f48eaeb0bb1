/*
 * Reports video watching to the server on a repeating timer. The caller sets context, course id
 * and video id and calls setSubmitKey, then calls myScheduledThread, which posts the first
 * message. Each time that message arrives, the handler sends one record and queues the next after
 * OtherConstant.record_space_time, until removeHandler drops the pending message. All values sit
 * in one shared instance and are read when each record is sent, not when the timer starts.
 */
package com.norveto.pengyun.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jsd.android.utils.MD5Tools;
import com.norveto.pengyun.config.OtherConstant;
import com.norveto.pengyun.request.NetRequest;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.util.ValidateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyRecordVideoConfigManager {

	private static MyRecordVideoConfigManager manager = null;
	private static Lock lock = new ReentrantLock();
	private String courseId;
	private String videoId;
	private String submitKey = null;
	private Random random = new Random();
	private Context context;
	private final int RECORD_WHAT = 5;
	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that first calls
	 * getInstance. That thread must have a looper or the constructor throws.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RECORD_WHAT:
				recordVideoHistory();
				handler.sendEmptyMessageDelayed(RECORD_WHAT, OtherConstant.record_space_time);
				break;
			default:
				break;
			}
		};
	};

	public static MyRecordVideoConfigManager getInstance() {
		if (manager == null) {
			lock.lock();
			if (manager == null)
				manager = new MyRecordVideoConfigManager();
			lock.unlock();
		}
		return manager;
	}

	/**
	 * 提交key
	 */
	public void setSubmitKey() {
		// A UUID's text is 36 characters with four dashes. Removing them leaves 32 hex characters,
		// which are followed by the current time in milliseconds.
		String initStr = "" + UUID.randomUUID();
		submitKey = initStr.replace("-", "") + System.currentTimeMillis();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	/**
	 * 发送延时消息，开始定时提交统计
	 * 
	 * @param delayMillis
	 */
	public void myScheduledThread(int delayMillis) {

		Log.e("XRG", "开启统计时长定时任务-----delayMillis——————" + delayMillis);
		// Each call queues another message, and each message requeues itself, so calling this
		// twice without removeHandler leaves two timers running.
		handler.sendEmptyMessageDelayed(RECORD_WHAT, delayMillis);
	}

	public void removeHandler() {
		if (!ValidateUtils.isNullStr(handler))
			handler.removeMessages(RECORD_WHAT);
	}

	public void recordVideoHistory() {

		Log.e("XRG", "提交统计任务------" + new Date());

		// Without a context nothing is sent, but the handler still queues the next run.
		if (ValidateUtils.isNullStr(context))
			return;

		Map<String, String> params = new HashMap<String, String>();
		String userId = SharedData.readString(context, "userId");

		params.put("uid", userId);
		params.put("course_id", courseId);
		params.put("courseware_id", videoId);
		params.put("submitKey", submitKey);
		/* 随机数 */
		int left = random.nextInt(20);
		String uuidStr = UUID.randomUUID().toString().replace("-", "");
		String randomStr = uuidStr.substring(left, left + 11);
		params.put("randomStr", randomStr);
		/* 随机数 */
		left = random.nextInt(20);
		String uuidStr1 = "a" + UUID.randomUUID().toString().replace("-", "")
				.substring(left, left + 10);
		left = random.nextInt(20);
		String uuidStr2 = UUID.randomUUID().toString().replace("-", "")
				.substring(left, left + 11);
		params.put(uuidStr1, uuidStr2);

		/* 签名 */
		String sign = "uid=" + userId + "&courseId=" + courseId + "&submitKey="
				+ submitKey + "&coursewareId=" + videoId + "&randomStr="
				+ randomStr;
		params.put("sign", MD5Tools.EncoderByMd5(sign));
		NetRequest.getInstance(context);
		String url = "http://api2.example/log/recordVideoHistory";
		NetRequest.jsonPostNew(null, url, params, -1, context);
	}
}
