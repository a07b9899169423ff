/**
 * Queues up to 128 script nodes and runs them through a 20-slot table of active entries. activate
 * finds a node by id, resolves branch nodes (opcode -6) by a unit's state, and places other nodes
 * as PENDING in the first free slot. Each processAffairs call promotes PENDING slots to READY,
 * counts down delays, and executes ready entries once their gate holds. Finished entries are
 * cleared and chain to their nextId. All state is static, so the constructor must run before any
 * other call.
 */
public class ScriptBuffer {
	/**
	 * Slot states held in affairs[1]; any positive value is a delay in remaining processAffairs
	 * calls.
	 */
	private final static int READY = -1, FINISHED = 0, PENDING = -2, NONE = -3;
	private static Engine interpreter;
	/**
	 * affairs[0][i] is an index into scripts for slot i and affairs[1][i] is its state; nextSlot
	 * is the slot that activate filled last.
	 */
	private static int affairs[][], nextSlot;
	private static short jumpTarget;
	/**
	 * cursor is the slot being processed, and setDelay writes to it, so a delay set during execute
	 * applies to the running entry.
	 */
	private static int cursor, scriptCount;
	private static NodeSpec scripts[];
	private static boolean needsUpdate;

	// ------------------------------------------------------------------------------------- [constructor]
	public ScriptBuffer(Engine engine) {
		interpreter = engine;
		scripts = new NodeSpec[128];
		scriptCount = 0;
		affairs = new int[2][20];
		// reset needs the arrays allocated just above, because clearAffairs and clearScripts write
		// into them.
		reset();
	}

	// ----------------------------------------------------------------------------------------- [reset]
	public static void reset() {
		clearAffairs();
		clearScripts();
	}

	// -------------------------------------------------------------------------------- [clearScripts]
	public static void clearScripts() {
		for (int index = 0; index < 128; index ++)
			scripts[index] = null;
		scriptCount = 0;
	}

	// ------------------------------------------------------------------------------- [addScript]
	public static void addScript(NodeSpec script) {
		// When the table is full, the script is reported and dropped, and scriptCount stays at
		// 128.
		if (scriptCount >= 128) {
			System.out.println("Script Error: script(id:" + script.id + ") larger than script tree." );
			return ;
		}
		scripts[scriptCount++] = script;
	}

	// -------------------------------------------------------------------------------- [clearAffairs]
	public static void clearAffairs() {
		for (int index = 0; index < 20; index ++) {
			affairs[0][index] = NONE;
			affairs[1][index] = NONE;
		}
	}

	// ------------------------------------------------------------------------------- [processAffairs]
	public static void processAffairs() {
		// Only entries that were pending before this pass are promoted, so entries chained during
		// the pass wait until the next call.
		for (int index = 19; index >= 0; index --) {
			if (affairs[1][index] == PENDING)
				affairs[1][index] = READY;
		}
		for (cursor = 19; cursor >= 0; cursor --) {
			if (affairs[1][cursor] == NONE || affairs[1][cursor] == PENDING) {
				;
			}
			else {
				// Delays finish when they reach FINISHED, without running again; for example,
				// setDelay(2) becomes 1 on one call and 0 on the next, and that second call chains
				// to nextId.
				if (affairs[1][cursor] > 0) {
					-- affairs[1][cursor];
				}
				if (affairs[1][cursor] == READY) {
					// A value of -1 gates on Engine.stageReady; any other value selects unit
					// value>>>3, which must be in STATE_COMPLETED.
					if (scripts[affairs[0][cursor]].value == -1 ) {
						if (Engine.stageReady == 1) {
							interpreter.execute(scripts[affairs[0][cursor]],
												interpreter.resolveTarget(scripts[affairs[0][cursor]], -1, -1),
												-1);
							// The entry stays READY, and so runs again next call, for opcode -8 or
							// when execute changed its state, such as through setDelay.
							if (scripts[affairs[0][cursor]].opcode == -8 || 
								affairs[1][cursor] != READY)
								;
							else
								affairs[1][cursor] = FINISHED;
						}
					}
					else {
						if (UnitTable.units[scripts[affairs[0][cursor]].value >>> 3].state == UnitTable.STATE_COMPLETED) {
							interpreter.execute( scripts[affairs[0][cursor]],
												 interpreter.resolveTarget(scripts[affairs[0][cursor]], -1, -1),
												 -1);
							if (scripts[affairs[0][cursor]].opcode == -8 ||
								affairs[1][cursor] != READY)
								;
							else
								affairs[1][cursor] = FINISHED;
						}
					}
				}
				if (affairs[1][cursor] == FINISHED) {
					// nextId is read before clearSlot, because afterwards affairs[0][cursor] is
					// NONE and can no longer index scripts.
					jumpTarget = scripts[affairs[0][cursor]].nextId;
					clearSlot(cursor);
					if (jumpTarget > -1)
						activate(jumpTarget);
				}
			}
		}
		if (needsUpdate) {
			needsUpdate = false;
		}
	}

	// ----------------------------------------------------------------------------- [executeImmediate]
	public static boolean executeImmediate() {
		boolean hasDialogue=false;
		// Node 0 is queued first; then an ascending scan runs gated opcodes at once and chains
		// them, and a chained entry that lands in a higher slot is reached in the same scan.
		activate(0);
		for (cursor = 0; cursor < 20; cursor ++)
			if (affairs[0][cursor] < 0)
				;
			else {
				if (scripts[affairs[0][cursor]].opcode == -15 ||
					scripts[affairs[0][cursor]].opcode == -13 ||
					scripts[affairs[0][cursor]].opcode == -11 ||
					scripts[affairs[0][cursor]].opcode == -16 ||
					scripts[affairs[0][cursor]].opcode == -22 ||
					scripts[affairs[0][cursor]].opcode == -19 ) {
					if (UnitTable.units[scripts[affairs[0][cursor]].value >>> 3].state == UnitTable.STATE_COMPLETED) {
						interpreter.execute(scripts[affairs[0][cursor]],
											interpreter.resolveTarget(scripts[affairs[0][cursor]], -1, -1),
											-1);
						jumpTarget = scripts[affairs[0][cursor]].nextId;
						clearSlot(cursor);
						if (jumpTarget > -1)
							activate(jumpTarget);
					}
				}
				else {
					// The result is true if any scanned slot still holds an opcode -4 node.
					if (scripts[affairs[0][cursor]].opcode == -4)
						hasDialogue = true;
				}
			}

		return hasDialogue;
	}

	// ---------------------------------------------------------------------------- [activatePending]
	public static boolean activatePending() {
		// Activates the node whose id equals PENDING, which is -2.
		return activate(PENDING);
	}

	//---------------------------------------------------------------------------------- [isIdle]
	public static boolean isIdle() {
		// Busy if any occupied slot's value passes conditionMet with 0.
		for (int index = 0; index < 20; index ++)
			if (affairs[0][index] != NONE)
				if (interpreter.conditionMet(scripts[affairs[0][index]].value, 0)) {
					return false;
				}
		return true;
	}

	// --------------------------------------------------------------------------------- [setDelay]
	public static void setDelay(int time) {
		affairs[1][cursor] = time;
	}

	// ------------------------------------------------------------------------------ [activateJump]
	public static void activateJump(int nodeId) {
		if (nodeId > -1) {
			activate(nodeId);
		}
	}

	//---------------------------------------------------------------------------------- [nextScript]
	public static NodeSpec nextScript(int slot) {
		// The slot is finished directly, and the next node's entry is returned with cursor moved
		// to its slot; the result is null when there is no next node or activation fails.
		jumpTarget = scripts[affairs[0][slot]].nextId;
		clearSlot(slot);
		if (jumpTarget > -1) {
			if (!activate(jumpTarget))
				return null;
			cursor = nextSlot;
			return scripts[affairs[0][cursor]];
		}
		return null;
	}


	public static int getCursor() {
		return cursor;
	}
	
// --------------------------------------------- [private methods] --------------------------------------------------
	
	// ----------------------------------------------------------------------------------- [clearSlot]
	private static void clearSlot(int slot) {
		needsUpdate = true;
		affairs[0][slot] =
		affairs[1][slot] = NONE;
	}

	// -------------------------------------------------------------------------------- [activate]
	private static boolean activate(int nodeId) {
		boolean activated = false;
		// Every matching node with opcode other than -1 is handled, so duplicate ids can fill
		// several slots.
		for (int index = 0; index < scriptCount; index ++)
			if (scripts[index].id == nodeId && scripts[index].opcode != -1) {
				// Branch node: if the unit is completed it jumps to the id in mask, otherwise to
				// nextId; a target of -1 queues nothing.
				if (scripts[index].opcode == -6) {
					if (UnitTable.units[scripts[index].value >>> 3].state == UnitTable.STATE_COMPLETED) {
						if (scripts[index].mask == -1)
							;
						else
							activated = activate(scripts[index].mask);
					}
					else {
						if (scripts[index].nextId == -1)
							;
						else
							activated = activate(scripts[index].nextId);
					}
				}
				else {
					nextSlot = 0;
					// When all 20 slots are taken, the method returns false even if an earlier
					// match was queued.
					while (affairs[1][nextSlot] != NONE)
						if (++ nextSlot == 20) {
							System.out.println("Script Buffer is full,script(id:" + nodeId + ") may lose." );
							return false;
						}
					// The slot stores the node's index in scripts, not its id.
					affairs[0][nextSlot] = index;
					affairs[1][nextSlot] = PENDING;
					needsUpdate = true;
					activated = true;
				}
			}
		return activated;
	}
	
	// ------------------------------------------------------------------------------------ [dump]
	private static void dump() {	
		System.out.println("======================================================");
		System.out.println("||                  ScriptBuffer                    ||");
		System.out.println("======================================================");
		// Prints the 20 slots as 4 rows of 5, showing each occupied slot's opcode.
		for (int index = 0, step = 5, end = Math.min(index +step, 20); index < 20;
			 index += step, end = Math.min(index +step, 20)) {
			System.out.print( "index:\t" );
			for ( int sample = index; sample < end; sample ++)
				System.out.print(sample + "\t");
			System.out.println();
			System.out.print( "Affair:\t" );
			for ( int sample = index; sample < end; sample ++)
				if (affairs[1][sample] == NONE)
					System.out.print("N/A\t");
				else
					System.out.print(scripts[affairs[0][sample]].opcode + "\t");
			System.out.println();
		}
		System.out.println("======================================================");
	}

}
