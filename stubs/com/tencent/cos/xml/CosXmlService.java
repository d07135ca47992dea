// Stands in for com.tencent.cos.xml.CosXmlService (Tencent COS Android SDK): the client the app
// uploads to and deletes from its buckets with. The bytes really move: when the Java system
// property cleaner.server is set (the stand-in backend, stubs/standin/BackendServer.java) an
// object is PUT / DELETEd at <cleaner.server>/media/<bucket>/<key>; unset, objects are kept in a
// folder this client owns, <files dir>/cos/<bucket>/<key>. Access URLs have the form
// <scheme>://<bucket>-<appid>.file.myqcloud.com/<key>, the form the app's own download code uses,
// which com.talnovex.clean.utils.ServerUrl sends to the stand-in backend.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CosXmlService {
    /** The system property naming the stand-in backend that stores the objects. */
    private static final String SERVER_PROPERTY = "cleaner.server";

    private final CosXmlServiceConfig config;
    /**
     * Never read: no request is signed here, while the SDK signs every request with credentials
     * taken from this provider.
     */
    private final QCloudCredentialProvider credentialProvider;
    private final File localRoot;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
        this.localRoot = new File(context.getApplicationContext().getFilesDir(), "cos");
    }

    /** Removes the object; removing one that is not there succeeds, as on COS. */
    public CosXmlResult deleteObject(DeleteObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        String bucket = request.getBucket();
        String key = request.getCosPath();
        CosXmlResult result = new CosXmlResult();
        result.accessUrl = accessUrl(bucket, key);
        String server = server();
        if (server == null) {
            File file = localFile(bucket, key);
            if (file.exists() && !file.delete()) {
                throw new CosXmlClientException("cannot delete " + file);
            }
            result.httpCode = 204;
            return result;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(server, bucket, key);
            connection.setRequestMethod("DELETE");
            result.httpCode = finish(connection);
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException("delete " + bucket + "/" + key + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Stores the file {@code srcPath} as {@code bucket/cosPath}, sending it in slices of
     * {@code sliceSize} bytes and telling {@code listener} (may be null) the bytes sent after each
     * slice. Used by transfer.UploadService.
     */
    public CosXmlResult putObject(String bucket, String cosPath, String srcPath, long sliceSize, CosXmlProgressListener listener)
            throws CosXmlClientException, CosXmlServiceException {
        File src = new File(srcPath);
        if (!src.isFile()) {
            throw new CosXmlClientException("source file not found: " + srcPath);
        }
        long total = src.length();
        int slice = (int) Math.max(1, Math.min(sliceSize > 0 ? sliceSize : 1024 * 1024, 8 * 1024 * 1024));
        CosXmlResult result = new CosXmlResult();
        result.accessUrl = accessUrl(bucket, cosPath);
        String server = server();
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(src)) {
            OutputStream out;
            File target = null;
            File partial = null;
            if (server == null) {
                target = localFile(bucket, cosPath);
                File dir = target.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new CosXmlClientException("cannot create " + dir);
                }
                partial = new File(dir, target.getName() + ".part");
                out = new FileOutputStream(partial);
            } else {
                connection = open(server, bucket, cosPath);
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                // The slices go out as one streamed PUT of the whole length, not as the separate
                // parts of the SDK's sliced upload, so a failed upload leaves nothing to resume.
                connection.setFixedLengthStreamingMode(total);
                out = connection.getOutputStream();
            }
            try {
                byte[] buffer = new byte[slice];
                long sent = 0;
                while (sent < total) {
                    int filled = 0;
                    while (filled < slice) {
                        int n = in.read(buffer, filled, slice - filled);
                        if (n < 0) {
                            break;
                        }
                        filled += n;
                    }
                    if (filled == 0) {
                        break;
                    }
                    out.write(buffer, 0, filled);
                    out.flush();
                    sent += filled;
                    if (listener != null) {
                        listener.onProgress(sent, total);
                    }
                }
                if (sent != total) {
                    throw new CosXmlClientException("source file changed while uploading: " + srcPath);
                }
                if (total == 0 && listener != null) {
                    listener.onProgress(0, 0);
                }
            } finally {
                out.close();
            }
            if (server == null) {
                if (target.exists() && !target.delete() || !partial.renameTo(target)) {
                    throw new CosXmlClientException("cannot store " + target);
                }
                result.httpCode = 200;
            } else {
                result.httpCode = finish(connection);
            }
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException("upload " + bucket + "/" + cosPath + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String accessUrl(String bucket, String key) {
        // The region is left out of the host name, while the SDK's default host names the region.
        return config.getProtocol() + "://" + bucket + "-" + config.getAppid() + ".file.myqcloud.com/" + key;
    }

    /** cleaner.server without trailing slashes, or null when unset. */
    private static String server() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    private File localFile(String bucket, String key) throws CosXmlClientException {
        try {
            File root = new File(localRoot, bucket).getCanonicalFile();
            File file = new File(root, key).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator)) {
                throw new CosXmlClientException("bad object key: " + key);
            }
            return file;
        } catch (IOException e) {
            throw new CosXmlClientException("bad object key: " + key, e);
        }
    }

    private static HttpURLConnection open(String server, String bucket, String key) throws IOException {
        StringBuilder url = new StringBuilder(server).append("/media/").append(encode(bucket));
        for (String segment : key.split("/", -1)) {
            url.append('/').append(encode(segment));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        return connection;
    }

    private static String encode(String segment) throws UnsupportedEncodingException {
        return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    }

    /** The response status; an error status becomes a CosXmlServiceException. */
    private static int finish(HttpURLConnection connection) throws IOException, CosXmlServiceException {
        int status = connection.getResponseCode();
        // The body is read only to throw it away, so the exception carries just the status and
        // message; the SDK parses the XML error body into the exception's error code and request
        // id.
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (body != null) {
            byte[] skip = new byte[4096];
            while (body.read(skip) >= 0) {
                // drain so the connection can be reused
            }
            body.close();
        }
        if (status >= 400) {
            throw new CosXmlServiceException(status, connection.getResponseMessage());
        }
        return status;
    }
}
