/*
 * Wraps one S3 client, built once in the static initializer with fixed credentials and a
 * registered signer, to store, read, link and delete objects in one fixed bucket. uploadFile
 * stores the caller's file name as user metadata, and getFileInfo reads it back under the same key
 * together with the object stream. Presigned links from getUrl stay valid for three years.
 */
package home.plugin.s3.aws;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.SignerFactory;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.internal.S3Signer;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;

import home.plugin.s3.DateUtils;
import home.plugin.s3.Tuple;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class AwsS3Kit {
    private static String bucketName = "upload";

    private static AmazonS3 s3Client;

    private static String S3_FILE_NAME_KEY = "s3FileName";

    private static String AWS3_SIGNER_TYPE = "AWS3SignerType";

    static {
        String accessKey = "YOUR_ACCESS_KEY";
        String secretKey = "YOUR_SECRET_KEY";
        // The s3.endpoint system property overrides this default, but only if it is set before
        // this class is first loaded.
        String endpoint = System.getProperty("s3.endpoint", "http://10.201.60.1:81");
        s3Client = buildAmazonS3(accessKey, secretKey, endpoint);
    }

    /**
     * @param accessKey       用户的accessKey
     * @param secretKey       用户的secretKey
     * @param serviceEndpoint 服务提供地址
     */
    private static AmazonS3 buildAmazonS3(String accessKey, String secretKey, String serviceEndpoint) {
        // 初始化用户身份信息
        BasicAWSCredentials awsCredentials = new BasicAWSCredentials(accessKey, secretKey);
        // This property is process-wide, so it also turns off MD5 checks on downloads for any
        // other S3 client in the JVM.
        System.setProperty("com.amazonaws.services.s3.disableGetObjectMD5Validation", "yes");
        // 使用ClientConfiguration指定旧版S3签名方式
        ClientConfiguration clientConfig = new ClientConfiguration();
        // Registering the signer under this name is what lets setSignerOverride below select it by
        // the same name.
        SignerFactory.registerSigner(AWS3_SIGNER_TYPE, S3Signer.class);
        clientConfig.setSignerOverride(AWS3_SIGNER_TYPE);
        return AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(awsCredentials))
                .withClientConfiguration(clientConfig)
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(serviceEndpoint, ""))
                .build();
    }

    public static boolean uploadFile(String key, String fileName, InputStream fileStream) throws IOException {
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // available() may count less than the whole stream, so read it all to learn its length
        byte[] content = fileStream.readAllBytes();
        // With the exact length known up front, the client sends the body without buffering it
        // again, though the whole file still sits in heap.
        objectMetadata.setContentLength(content.length);
        objectMetadata.addUserMetadata(S3_FILE_NAME_KEY, fileName);
        PutObjectResult result = s3Client.putObject(bucketName, key, new ByteArrayInputStream(content), objectMetadata);
        // 验证
        return result != null;
    }

    // 返回文件名（取自UserMetadata）与文件流
    public static Tuple<String, InputStream> getFileInfo(String key) {
        // The returned stream keeps the HTTP connection open until the caller closes it.
        S3Object s3Object = s3Client.getObject(bucketName, key);
        // This is null when the object was stored without this metadata key.
        String fileName = s3Object.getObjectMetadata().getUserMetaDataOf(S3_FILE_NAME_KEY);
        InputStream content = s3Object.getObjectContent();
        return new Tuple<>(fileName, content);
    }

    public static String getUrl(String key) {
        return s3Client.generatePresignedUrl(bucketName, key, DateUtils.getDateDefaultByPeriod()).toString();
    }


    public static void delete(String key) {
        s3Client.deleteObject(bucketName, key);
    }

    /**
     * The parameter shadows the fixed bucket field, so this creates the named bucket, not the
     * upload one.
     */
    public static Date createBucket(String bucketName) {
        Bucket bucket = s3Client.createBucket(bucketName);
        // The answer carries only the name; the server's listing holds the creation date.
        for (Bucket listed : s3Client.listBuckets()) {
            if (listed.getName().equals(bucket.getName())) {
                bucket = listed;
            }
        }
        // If no listed bucket matches, the date comes from the createBucket answer itself.
        return bucket.getCreationDate();
    }
}
