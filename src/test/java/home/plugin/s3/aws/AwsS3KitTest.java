/*
 * Tests the kit against an in-memory S3Proxy. Each test starts with the upload bucket and stores
 * small files under fixed keys. It then checks the returned names, full contents, link shape and
 * lifetime, a 404 after delete or for unknown keys, and the date createBucket answers.
 */
package home.plugin.s3.aws;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import home.plugin.s3.Tuple;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.junit.S3ProxyExtension;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URI;
import java.time.ZonedDateTime;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class AwsS3KitTest {
    // A fresh S3Proxy for each test, on the port of s3.endpoint (set in the pom), with the kit's keys
    @RegisterExtension
    static S3ProxyExtension proxy = S3ProxyExtension.builder()
            .withCredentials(AuthenticationType.AWS_V2_OR_V4, "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY")
            .withBlobStoreProvider("transient")
            .withPort(URI.create(System.getProperty("s3.endpoint")).getPort()).build();

    /**
     * These are eight bytes; the stream test expects exactly twice as many back.
     */
    private static final byte[] BYTES = "hello s3".getBytes();

    @BeforeEach
    void createUploadBucket() {
        // The proxy starts empty for every test, so the bucket must be made again each time.
        AwsS3Kit.createBucket("upload");
    }

    /**
     * Reading a missing key must throw AmazonS3Exception; the exception is returned so its status
     * can be checked.
     */
    private static AmazonS3Exception getFileInfoFails(String key) {
        return assertThrows(AmazonS3Exception.class, () -> AwsS3Kit.getFileInfo(key));
    }

    @Test
    void uploadedFileComesBackWithItsName() throws Exception {
        // uploadFile reports success as true.
        assertTrue(AwsS3Kit.uploadFile("k1", "report.txt", new ByteArrayInputStream(BYTES)));
        Tuple<String, InputStream> info = AwsS3Kit.getFileInfo("k1");
        try (InputStream content = info.second) {
            assertEquals("report.txt", info.first);
            assertArrayEquals(BYTES, content.readAllBytes());
        }
    }

    @Test
    void uploadKeepsAllOfAStreamThatReportsLessAvailable() throws Exception {
        // available() counts only the first part, as with network or multipart streams
        AwsS3Kit.uploadFile("k4", "two.txt", new SequenceInputStream(
                new ByteArrayInputStream(BYTES), new ByteArrayInputStream(BYTES)));
        try (InputStream content = AwsS3Kit.getFileInfo("k4").second) {
            // Sixteen bytes are expected, while available() reports eight, so an upload sized from
            // available() would keep only half.
            assertEquals(2 * BYTES.length, content.readAllBytes().length);
        }
    }

    @Test
    void urlNamesBucketAndKeyAndExpiresInThreeYears() {
        // k2 is never stored; getUrl still builds a signed link for it.
        String url = AwsS3Kit.getUrl("k2");
        assertTrue(url.startsWith(System.getProperty("s3.endpoint") + "/upload/k2?"), url);
        // Pulls out the digits of the Expires query parameter, which counts seconds since the
        // epoch.
        long expires = Long.parseLong(url.replaceAll(".*[?&]Expires=(\\d+).*", "$1"));
        // Sixty seconds of slack covers the gap between signing and this check.
        assertEquals(ZonedDateTime.now().plusYears(3).toEpochSecond(), expires, 60, url);
    }

    @Test
    void deletedFileIsGone() throws Exception {
        AwsS3Kit.uploadFile("k3", "old.txt", new ByteArrayInputStream(BYTES));
        AwsS3Kit.delete("k3");
        // After the delete the object is gone, so reading it gives 404.
        assertEquals(404, getFileInfoFails("k3").getStatusCode());
    }

    @Test
    void neverStoredKeyFailsWithNoSuchKey() {
        AmazonS3Exception e = getFileInfoFails("never-stored");
        assertEquals(404, e.getStatusCode());
        // NoSuchKey marks a missing object rather than a missing bucket.
        assertEquals("NoSuchKey", e.getErrorCode());
    }

    @Test
    void createBucketAnswersItsCreationDate() {
        // A different bucket name, so the date comes from a new creation.
        Date created = AwsS3Kit.createBucket("other-bucket");
        // One minute of slack around the current time.
        assertEquals(System.currentTimeMillis(), created.getTime(), 60_000, created.toString());
    }
}
