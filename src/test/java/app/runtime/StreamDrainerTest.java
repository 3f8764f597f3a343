package app.runtime;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class StreamDrainerTest {
    @Test
    public void keepsTheFirst64KiBOfTheChosenStreamAndDrainsTheRest() throws Exception {
        Process process = new ProcessBuilder("sh", "-c",
            "head -c 70000 /dev/zero; printf oops >&2").start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        Thread stderr = new Thread(new StreamDrainer(process, err, 1));
        stderr.start();
        new StreamDrainer(process, out, 0).run();
        stderr.join();
        assertEquals(0, process.waitFor());
        assertEquals(65536, out.size());
        assertEquals("oops", err.toString());
    }
}
