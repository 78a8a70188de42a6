/*
 * Runnable that sends one prepared datagram on a multicast socket, so the send can run on another
 * thread. A send failure is printed and then dropped.
 */
package app.cast;

import java.net.DatagramPacket;
import java.net.MulticastSocket;

public final class PacketSender implements Runnable {
    public final MulticastSocket socket;
    public final DatagramPacket packet;

    public PacketSender(MulticastSocket multicastSocket, DatagramPacket datagramPacket) {
        socket = multicastSocket;
        packet = datagramPacket;
    }

    @Override
    public void run() {
        try {
            socket.send(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
