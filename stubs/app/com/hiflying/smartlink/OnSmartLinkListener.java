/*
 * Stand-in for the Wi-Fi set-up SDK's SmartLink listener (com.hiflying.smartlink). Called on the
 * main thread by the linker stand-in com.hiflying.smartlink.v3.SnifferSmartLinker.
 */
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
