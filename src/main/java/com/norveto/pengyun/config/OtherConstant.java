package com.norveto.pengyun.config;

/**
 * Other settings.
 */
public class OtherConstant {

	/** Interval of the play-history heartbeat in ms; replaced by the server's getRecordVideoConfig value. */
	public static int record_space_time = 30 * 1000;
}
