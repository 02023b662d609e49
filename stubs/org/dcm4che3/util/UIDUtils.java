// Stand-in for org.dcm4che3.util.UIDUtils (dcm4che3 is not served on Maven Central): unique UIDs
// under the root 2.25, the decimal value of a random UUID (PS3.5 B.2).
package org.dcm4che3.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UIDUtils {

    public static String createUID() {
        UUID uuid = UUID.randomUUID();
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        return "2.25." + new BigInteger(1, bytes);
    }
}
