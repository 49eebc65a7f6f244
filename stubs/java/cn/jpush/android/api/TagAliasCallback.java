package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's alias-and-tags callback: code 0 for success, with the alias and tags set.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
