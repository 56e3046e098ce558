package jp.co.cyberagent.base;

import android.content.Context;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's own IP address, as the logs report it.
 */
final class ClientIpUtil {
    enum ClientIpType {
        IPV4(Inet4Address.class),
        IPV6(Inet6Address.class);

        final Class<? extends InetAddress> family;

        ClientIpType(Class<? extends InetAddress> family) {
            this.family = family;
        }
    }

    private ClientIpUtil() {
    }

    static void initialize(Context context) {
        // The interfaces are read on each call, so nothing is kept.
    }

    static void shutdown() {
    }

    /**
     * The first address of an up, non-loopback interface, trying the types in order; "" when
     * there is none.
     */
    static String select(ClientIpType... types) {
        try {
            for (ClientIpType type : types) {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (!ni.isUp() || ni.isLoopback()) {
                        continue;
                    }
                    for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                        if (type.family.isInstance(address) && !address.isLinkLocalAddress()) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // No interfaces to read.
        }
        return "";
    }
}
