/*
 * Serves local files over HTTP on a port the system picks. One thread accepts connections until
 * stop() closes the socket, and each connection gets its own thread. That thread reads the request
 * line, URL-decodes the path as an absolute file path, and answers with a 404 or with the file's
 * length and bytes. A file is served only if its canonical path lies inside StoragePaths folder
 * type 2 or 3.
 */
package com.melnodex.child.story.dlna.server;

import com.melnodex.child.story.data.manager.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

/**
 * 局域网文件服务：电视按 "http://本机地址:端口/文件路径" 取本地文件，只给下载目录（StoragePaths 2、3）里的文件。
 */
public class HttpServer {
    /**
     * Stays null when binding fails; getPort then returns -1 and no accept thread is started.
     */
    private ServerSocket serverSocket;

    public HttpServer() {
        try {
            // Port 0 lets the system choose any free port, which callers read back through getPort
            // to build the address.
            serverSocket = new ServerSocket(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // accept throws once stop() closes the socket, and this check then ends the loop.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        // One thread per connection, so a long file transfer does not hold up the
                        // other requests.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (Exception e) {
                        // closed by stop()
                    }
                }
            }
        });
        t.setName("dlna_http");
        t.start();
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Only the request line is read, for example GET /sdcard/a.mp3 HTTP/1.1; the headers
            // are left unread, so every answer is the whole file.
            String request = reader.readLine();
            OutputStream out = socket.getOutputStream();
            // A null line, from a client that closed before sending, gives no parts, so no file
            // and a 404.
            String[] parts = request == null ? new String[0] : request.split(" ");
            File file = parts.length > 1 ? new File(URLDecoder.decode(parts[1], "UTF-8")) : null;
            if (file == null || !file.isFile() || !isShared(file)) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length()
                        + "\r\nConnection: close\r\n\r\n").getBytes());
                // HEAD gets the same headers with no body; any other method, not only GET, gets
                // the body.
                if (!"HEAD".equals(parts[0])) {
                    InputStream in = new FileInputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                }
            }
            out.flush();
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether the file lies inside one of the download folders, the media this server shares. */
    private static boolean isShared(File file) throws IOException {
        // Canonical paths resolve ".." segments and links before the prefix test.
        String path = file.getCanonicalPath();
        for (int type : new int[]{2, 3}) {
            String dir = StoragePaths.getDir(type);
            // The added separator keeps a sibling such as /d/dl2/a.mp3 from matching the folder
            // /d/dl, and the folder itself never matches.
            if (dir != null && path.startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }
}
