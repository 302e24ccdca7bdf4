// Stand-in for the video host's FTP server (videos.host.example), which can't be had here; the FTP
// variant of the chat video upload (com.selleto.vimeo.FFMpeg) stores the video there. Apache FtpServer
// does the serving, on loopback at the port of the setting zapzap.ftp (host:port), with the one account
// the app signs in with and a fresh home folder holding upload/ (what is stored) and stream/ (what the
// host's rename call, /upload/?file= on VideoHostEndpoints, made ready for streaming).
package stubs.ftp;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class VideoFtp {

    private static File home;

    /** Starts the stand-in once per JVM and returns its home folder. */
    public static synchronized File ensureStarted() throws Exception {
        if (home == null) {
            File dir = Files.createTempDirectory("video-ftp").toFile();
            new File(dir, "upload").mkdirs();
            new File(dir, "stream").mkdirs();
            String setting = System.getProperty("zapzap.ftp");
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            listener.setPort(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
            DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
            data.setPassiveAddress("127.0.0.1");
            data.setPassiveExternalAddress("127.0.0.1");
            listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
            FtpServerFactory server = new FtpServerFactory();
            server.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName("FTP_USER");
            user.setPassword("FTP_PASSWORD");
            user.setHomeDirectory(dir.getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            server.setUserManager(new PropertiesUserManagerFactory().createUserManager());
            server.getUserManager().save(user);
            server.createServer().start();
            home = dir;
        }
        return home;
    }

    /** The home folder, or null before the stand-in started. */
    public static synchronized File home() {
        return home;
    }
}
