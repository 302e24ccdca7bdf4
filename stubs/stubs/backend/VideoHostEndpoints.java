// Stand-in of the video host's web side (videos.host.example): /upload/?file=NAME moves a
// video that came in over FTP (stubs.ftp.VideoFtp) from upload/ to stream/, where it is served.
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.io.File;

import stubs.ftp.VideoFtp;

public class VideoHostEndpoints {

    public static void register() {
        on("/upload/", true, c -> {
            String name = new File(c.need("file")).getName();
            File home = VideoFtp.home();
            File from = home == null ? null : new File(home, "upload/" + name);
            if (from == null || !from.isFile()) throw new Refused(404, "no upload " + name);
            if (!from.renameTo(new File(home, "stream/" + name))) throw new Refused(500, "not moved " + name);
            return "OK";
        });
    }
}
