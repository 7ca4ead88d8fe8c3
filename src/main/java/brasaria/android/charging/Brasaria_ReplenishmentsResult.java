package brasaria.android.charging;

/**
 * 补单列表回调：每行含道具ID，无补单时为 null
 */
public interface Brasaria_ReplenishmentsResult {
	void ReplenishmentsInfo(String[][] fail_info);
}
