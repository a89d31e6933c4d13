/*
 * Counts down a timeout on a background thread in 5 ms steps and calls the listener when the count
 * runs out while status is still 1. startTimer resets the count and start time and starts a thread
 * only when none is running; tick shares its lock, so a reset cannot slip between the count ending
 * and the flags being set. Callers control the timer through status: it must be 1 for the
 * countdown to continue and for the callback to fire, so any other value cancels it. isTimedOut
 * measures elapsed wall-clock time on its own, without the thread.
 */
package com.tortera.smarthome.util;

/**
 * 定时器工具类
 */
public class TimeoutTimer {

    /**
     * 定时器状态, 为1时定时进行中
     */
    private volatile int status = 0;
    private volatile boolean finished;
    private volatile int timeoutMs;
    private volatile int remainingTicks;
    private Thread timerThread;
    private volatile OnTimeOutListener listener = null;
    private volatile boolean running;
    private long startTime = 0;


    /**
     * 超时回调接口
     */
    public interface OnTimeOutListener {
        void onTimeOut();
    }

    /**
     * 启动定时器
     *
     * @param mTimeoutMs 超时毫秒
     */
    public synchronized void startTimer(int mTimeoutMs) {
        finished = false;
        timeoutMs = mTimeoutMs;
        // 1000 ms gives 200 ticks of 5 ms sleep; the real wait is longer because each sleep and
        // loop pass takes extra time.
        remainingTicks = mTimeoutMs / 5;

        startTime = System.currentTimeMillis();

        // A restart while the thread is alive only refreshes the count and start time, and the
        // same thread keeps counting.
        if (timerThread == null || !timerThread.isAlive() || !running) {
            running = true;
            timerThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (tick()) {
                            Thread.sleep(5);
                        }
                        LogUtil.logDebug("aaaaa TimeOutUtils", "Thread.sleep");

                        // startTimer never sets status, so the caller must set it to 1; with
                        // status 0 the first tick ends the thread and no callback runs.
                        if (listener != null && getStatus() == 1) {
                            listener.onTimeOut();
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            timerThread.start();
        }
    }

    // 计数一次; 结束时在同一锁内置 running/finished, 与 startTimer 的重置互斥
    private synchronized boolean tick() {
        if (--remainingTicks >= 0 && getStatus() == 1)
            return true;
        running = false;
        finished = true;
        return false;
    }

    /**
     * 返回定时器状态
     *
     * @return 结果
     */
    public int getStatus() {
        return status;
    }

    /**
     * 设置定时器状态
     *
     * @param st 状态
     */
    public void setStatus(int st) {
        status = st;
    }

    /**
     * 判断定时是不是结束了
     *
     * @return 结果
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * 设置完成状态
     *
     * @param f 结束状态
     */
    public void setFinished(boolean f) {
        finished = f;
    }

    /**
     * 设置定时器回调
     *
     * @param newListener 回调
     */
    public void setOnTimeOutListener(OnTimeOutListener newListener) {
        listener = newListener;
    }

    /**
     * 是否已经超时
     * @return 结果
     */
    public boolean isTimedOut() {

        return System.currentTimeMillis() - startTime > timeoutMs;
    }


}
