// Stand-in for the push SDK's TagAliasRecord: a tag/alias request waiting for its answer.
package cn.jpush.android.api;

import java.util.Set;

public final class TagAliasRecord {
	public final String alias;
	public final Set<String> tags;
	public final TagAliasCallback callback;

	public TagAliasRecord(String alias, Set<String> tags, TagAliasCallback callback) {
		this.alias = alias;
		this.tags = tags;
		this.callback = callback;
	}
}
