/*
 * Holds two fixed values together, such as a file name and its content stream.
 */
package home.plugin.s3;

/**
 * 两个值的组合，如文件名与文件流
 */
public class Tuple<A, B> {
    public final A first;
    public final B second;

    public Tuple(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
