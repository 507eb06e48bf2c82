// Stand-in for the push SDK's TagAliasCallback: told how a tag/alias request ended.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
