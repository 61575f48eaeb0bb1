// Surefire run listener: starts the replacement course server (CourseServer) on ports 80 and 443 before the tests and stops it after them.
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class CourseServerListener extends RunListener {
    private boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        // A server that is already running (started by hand) is used as it is.
        if (!listening(80) && !listening(443)) {
            CourseServer.start(80, 443);
            started = true;
        }
    }

    @Override
    public void testRunFinished(Result result) {
        if (started) {
            CourseServer.stop();
            started = false;
        }
    }

    private static boolean listening(int port) {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try { s.close(); } catch (IOException ignored) { }
        }
    }
}
