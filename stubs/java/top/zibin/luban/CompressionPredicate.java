package top.zibin.luban;

/**
 * Stand-in for Luban's compression filter (top.zibin.luban, not served): says whether a picture
 * is to be compressed at all.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
