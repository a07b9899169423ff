/**
 * Script node that adds a position, with both coordinates defaulting to -1.
 */
public class ScriptParam extends NodeSpec {
	public int posX = -1;
	public int posY = -1;

	public ScriptParam() {
	}
}
