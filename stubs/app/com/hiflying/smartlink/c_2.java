/*
 * Stand-in for the Wi-Fi set-up SDK's SmartLink listener (com.hiflying.smartlink, name as the
 * callers write it). Called on the main thread by the linker stand-in com.hiflying.smartlink.v3.a_2.
 */
package com.hiflying.smartlink;

public interface c_2 {

    void onLinked(e module);

    void onCompleted();

    void onTimeOut();
}
