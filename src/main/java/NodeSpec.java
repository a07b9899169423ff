public class NodeSpec {
	public short typeId;
	public short subtype;
	public byte layer;
	public short param;
	public int mask;
	public int value;
	public int tag;
	public int extra;
	public byte level;
	
	public NodeSpec() {
		this.typeId = -1;
		this.subtype = -1;
		this.layer = -1;
		this.param = -1;
		this.mask = -2;
		this.value = 0;
		this.tag = 0;
		this.extra = 0;
		this.level = 1;
	}
}
