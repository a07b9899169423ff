public class ScriptParam extends NodeSpec {
	public int sortKey = -1;
	public int linkedIndex = -1;

	public ScriptParam() {
	}
}
