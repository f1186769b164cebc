// Stand-in for SendStrategyEnum of the Baidu mobile statistics SDK (com.baidu.mobstat), which no registry serves:
// when the statistics would be sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
