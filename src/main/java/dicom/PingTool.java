package dicom;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Checks that a DICOM / worklist node answers, with the system ping. */
public class PingTool {

    public static final class PingResult {
        // Exit code of ping: 0 when replies came back, -1 when ping could not run
        public int status;
        public String output = "";
        public String address;
    }

    public static PingResult ping(String address) {
        PingResult result = new PingResult();
        result.address = address;
        StringBuilder output = new StringBuilder();
        try {
            // Three echoes, at most 5 s in all, so the answer comes before the 6 s popup timeout
            // Only the standard output is kept: an unknown host leaves it empty, which reads as a failure
            Process process = new ProcessBuilder("ping", "-c", "3", "-w", "5", address).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            result.status = process.waitFor();
            process.getErrorStream().close();
        } catch (Exception e) {
            e.printStackTrace();
            result.status = -1;
        }
        result.output = output.toString();
        return result;
    }
}
