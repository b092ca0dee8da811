/*
 * Runs the kit end to end on the file named in args[0]. It stores the file under key example with
 * its bare file name, reads the name and size back, prints a link and deletes the file.
 */
package home.plugin.s3;

import home.plugin.s3.aws.AwsS3Kit;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;

/**
 * 示例：上传命令行给出的文件，读回文件名与内容，打印下载链接，再删除
 */
public class Example {
    public static void main(String[] args) throws Exception {
        String key = "example";
        System.out.println("bucket upload created: " + AwsS3Kit.createBucket("upload"));
        try (InputStream in = new FileInputStream(args[0])) {
            AwsS3Kit.uploadFile(key, Paths.get(args[0]).getFileName().toString(), in);
        }
        Tuple<String, InputStream> info = AwsS3Kit.getFileInfo(key);
        // The content stream is left open for the caller to close.
        try (InputStream content = info.second) {
            System.out.println(info.first + ": " + content.readAllBytes().length + " bytes");
        }
        System.out.println("link: " + AwsS3Kit.getUrl(key));
        AwsS3Kit.delete(key);
    }
}
