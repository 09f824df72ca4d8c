package cn.lantaria.car;

import static org.junit.Assert.*;

import cn.lantaria.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataUtil.sendMsgToServer's datagram to the server's UDP port. */
@RunWith(RobolectricTestRunner.class)
public class UdpTest extends AppTestSupport {

    /** One readUTF datagram per message; one too long for writeUTF is dropped quietly. */
    @Test
    public void messageArrivesAndOversizedIsDropped() {
        int before = server.udpMessages().size();
        DataUtil.sendMsgToServer("#CLICKTAXI,101,中文,2071#");
        DataUtil.sendMsgToServer(new String(new char[70000]).replace('\0', 'x'));
        DataUtil.sendMsgToServer("#END#");
        waitFor(() -> server.udpMessages().contains("#END#"));
        assertEquals("#CLICKTAXI,101,中文,2071#", server.udpMessages().get(before));
        assertEquals(before + 2, server.udpMessages().size());
    }
}
