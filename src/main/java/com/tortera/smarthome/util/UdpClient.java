/*
 * Sends and receives UDP datagrams over one DatagramSocket bound at construction, either to a
 * given port or to a free one. Each send runs on a new thread that resolves the host and sends the
 * text as bytes. startReceiving starts a thread that blocks on the same socket, copies each
 * datagram into a new array and passes it to the listener with the sender's port and address. The
 * loop runs until an exception, such as the one thrown once close() shuts the socket. If the
 * socket cannot be created it stays null.
 */
package com.tortera.smarthome.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP 通信
 */
public class UdpClient {

    /* 收发共用的 UDP Socket */
    private DatagramSocket socket;

    private DatagramSocket extraSocket;
    private ReceiveTask receiveTask;

    /**
     * Binds to the given local port, so peers can send to a known port.
     */
    public UdpClient(int port) {
        try {
            socket = new DatagramSocket(port);
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
    }

    public UdpClient() {
        try {
            socket = new DatagramSocket();
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
    }

    public void send(String serverIP, int serverPort, String data) {

        SendTask sendTask = new SendTask(socket, serverIP, serverPort, data);

        // A new thread per send, because network I/O is not allowed on the Android main thread.
        new Thread(sendTask).start();
    }

    public void startReceiving(int port, OnReceiveListener listener) {

        receiveTask = new ReceiveTask(socket, port, listener);

        new Thread(receiveTask).start();
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
        if (extraSocket != null) {
            extraSocket.close();
        }
    }

    public boolean isClosed() {
        return socket != null ? socket.isClosed() : true;
    }


    public interface OnReceiveListener {
        /**
         * cId receives the sender's port number and cAddress its host address, as ReceiveTask
         * passes them.
         */
        void onReceive(byte[] response, int cId, String cAddress);
    }



    class SendTask implements Runnable {

        private DatagramSocket socket = null;
        private String         host   = "";
        private int            port;
        private byte[]         data;

        public SendTask(DatagramSocket socket, String host, int port, String data) {

            this.socket = socket;
            this.host = host;
            this.port = port;
            // getBytes() encodes the text with the platform's default charset.
            this.data = data.getBytes();

        }

        @Override
        public void run() {

            DatagramPacket datagramPacket;

            try {
                // getByName accepts either a host name or a literal address; any resolve or send
                // error is printed and the datagram is dropped.
                InetAddress hostAddress = InetAddress.getByName(host);
                datagramPacket = new DatagramPacket(data, 0, data.length, hostAddress, port);
                socket.send(datagramPacket);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    class ReceiveTask implements Runnable {

        DatagramSocket socket;
        OnReceiveListener listener;

        public ReceiveTask(DatagramSocket socket, int port, OnReceiveListener listener){

            this.socket = socket;
            this.listener = listener;
        }


        public void close() {

            if (socket != null) {
                socket.close();
                socket = null;
            }
        }

        @Override
        public void run() {

            try {
                DatagramPacket datagramPacket;
                // A datagram longer than the 1024-byte buffer is cut short; a new packet is built
                // each pass so its length starts at the full buffer again.
                byte[] packetsBuffer = new byte[1024];

                while (true) {

                    /*
                    接收消息并解析
                     */

                    datagramPacket = new DatagramPacket(packetsBuffer, 0, packetsBuffer.length);
                    // receive blocks until a datagram arrives; after the socket is closed it
                    // throws, and the catch ends the thread without notice.
                    socket.receive(datagramPacket);

                    // The listener gets a new array per datagram, so the next receive into the
                    // shared buffer cannot change bytes it already holds.
                    byte[] data = new byte[datagramPacket.getLength()];
                    HexUtil.copyBytesLength(data.length, data, datagramPacket.getData());

                    // 返回数据
                    if (listener != null) {
                        listener.onReceive(data, datagramPacket.getPort(), datagramPacket.getAddress().getHostAddress());
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

}
