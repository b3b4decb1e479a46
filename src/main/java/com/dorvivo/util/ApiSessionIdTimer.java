/*
 * TimerTask that calls ApiSessionIdQuartz.refresh each time it runs.
 */
package com.dorvivo.util;

import java.util.TimerTask;

public class ApiSessionIdTimer extends TimerTask {
    @Override
    public void run() {
        ApiSessionIdQuartz.refresh();
    }
}
