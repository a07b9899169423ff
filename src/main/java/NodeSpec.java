/**
 * Holds the id, link, opcode and values that LevelMap.applyAttribute copies from a script object,
 * starting from the defaults set in the constructor.
 */
public class NodeSpec {
	public short id;
	public short nextId;
	public byte opcode;
	public short param;
	public int mask;
	public int value;
	public int tag;
	public int extra;
	public byte level;
	
	public NodeSpec() {
		this.id = -1;
		this.nextId = -1;
		this.opcode = -1;
		this.param = -1;
		this.mask = -2;
		this.value = 0;
		this.tag = 0;
		this.extra = 0;
		this.level = 1;
	}
}
