/*
 * Holds a callback interface with one success and one error hook.
 */
package com.tortera.smarthome.listener;

// 回调,用于回调处理成功或失败后要执行的事件
public class Callbacks {
    public interface ResultCallback {
        void onSuccess();

        void onError();
    }
}
