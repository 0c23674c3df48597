/*
 * Package-wide shared state: the schedule list rebuilt by MonitorFragment2 and the preference keys
 * for cached watched time.
 */
package com.galdeto.bbyclient.monitor;

import java.util.ArrayList;
import java.util.List;

public class TimeConsts {
	public static List<TimeEntity> endTimeList = new ArrayList<>();
	//记录已看时长
	public static int SP_LOOKEDTIME_ = 0;
	public static final String SP_LOOKEDTIME = "lookedtime";
	public static final String SP_LOOKEDTIME_UPTIME = "lookedtimeuptime";
}
