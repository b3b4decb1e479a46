/*
 * Starts the recurring jobs. One Timer refreshes the API session every two hours. A second Timer
 * runs the one police-interface task named by the policeInterfaceType setting. run() returns right
 * after scheduling, while the non-daemon Timer threads keep the JVM alive.
 */
package com.dorvivo.main;

import com.dorvivo.police.PoliceJinGuiContinuous;
import com.dorvivo.police.PoliceYangZhouXML;
import com.dorvivo.util.ApiSessionIdTimer;

import java.util.Timer;

public class TimerThread extends Thread{
	
	@Override
	public void run() {
		Log.logFile("TimerThread is running! ");
		try {
			Timer timer= new Timer();
			// 2*1000*60*60 = 7,200,000 ms, two hours. The first refresh also waits two hours,
			// since PoliceInterface fetched a session at startup.
			timer.schedule(new ApiSessionIdTimer(), 2*1000*60*60, 2*1000*60*60);
			Timer poitimer= new Timer();
			String policeInterfaceType = Config.getconfig("policeInterfaceType");		//客户接口类型
			// The names must match exactly; an unknown or empty type schedules nothing besides the
			// session timer.
			if("PoliceJinGuiContinuous".equals(policeInterfaceType)){					//如果是JinGui接口，则启动定时器
				// First run after 10 s, then every 2*1000*60 = 120,000 ms, or two minutes; the
				// same timing is used for each interface type.
				poitimer.schedule(new PoliceJinGuiContinuous(), 10*1000, 2*1000*60);
			}
			if("PoliceYangZhouXML".equals(policeInterfaceType)){						//如果是扬州接口，则启动定时器
				poitimer.schedule(new PoliceYangZhouXML(), 10*1000, 2*1000*60);
			}
			if("PoliceInterfaceTimer".equals(policeInterfaceType)){						//如果是PMS轮询，则启动定时器
				poitimer.schedule(new PoliceInterfaceTimer(), 10*1000, 2*1000*60);
			}
		} catch (Exception e) {
			Log.logFile("TimerThread wring :" + e.getMessage());
		}
	}
}
