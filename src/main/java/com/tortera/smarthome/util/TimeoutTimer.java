package com.tortera.smarthome.util;

/**
 * 定时器工具类
 */
public class TimeoutTimer {

    /**
     * 定时器状态, 为1时定时进行中
     */
    private int status = 0;
    private boolean finished;
    private int timeoutMs;
    private int remainingTicks;
    private Thread timerThread;
    private OnTimeOutListener listener = null;
    private boolean running;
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
    public void startTimer(int mTimeoutMs) {
        finished = false;
        timeoutMs = mTimeoutMs;
        remainingTicks = mTimeoutMs / 5;

        startTime = System.currentTimeMillis();

        if (timerThread == null || !timerThread.isAlive() || !running) {
            timerThread = new Thread() {
                @Override
                public void run() {
                    try {
                        running = true;
                        while (--remainingTicks >= 0 && getStatus() == 1) {
                            Thread.sleep(5);
                        }
                        running = false;
                        LogUtil.logDebug("aaaaa TimeOutUtils", "Thread.sleep");

                        finished = true;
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
