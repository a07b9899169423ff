/**
 * Describes one inventory entry: an id, element, enchant, grade and a count kept within 0 to 99.
 * The kind category is derived from id ranges at construction. compareTiles supplies the ordering
 * and equality that BoardState uses to merge, find and remove entries.
 */
public class Tile {
	public short id;
	public byte element;
	public byte enchant;
	public byte grade;
	public byte flags;
	public byte count;
	public byte kind;

	public Tile(short id, byte element, byte enchant, byte grade, int count) {
		this.id = id;
		this.element = element;
		this.enchant = enchant;
		this.count = (byte) Math.min(99, count);
		this.grade = grade;
		// Id 0 always gets grade -10, whatever grade was passed.
		if (this.id == 0) {
			this.grade = -10;
		}

		this.computeKind();
	}

	/**
	 * Ids outside the listed ranges, such as 20 to 41 except 39 and 41, or 43 and 44, keep kind
	 * unchanged, so at construction they stay 0.
	 */
	public void computeKind() {
		if (id >= 0 && id <= 7) {
			kind = 2;
		} else if (id >= 8 && id <= 19) {
			kind = 3;
		} else if (id == 42) {
			kind = 0;
		} else if (id >= 45 && id <= 46) {
			kind = 1;
		} else if (id >= 39 && id <= 41 && id != 40) {
			kind = 8;
		} else if (id >= 47 && id <= 70) {
			kind = 5;
		} else if (id >= 71 && id <= 98) {
			kind = 9;
		} else if (id >= 99 && id <= 110) {
			kind = 10;
		}

	}

	public void clear() {
		id = -1;
		element = -1;
		enchant = -1;
		grade = -1;
		count = 0;
	}

	/**
	 * Clamps the result to 0 to 99; for example, 95 + 10 gives 99 and 3 - 5 gives 0.
	 */
	public void adjustCount(int amount) {
		if (amount >= 0) {
			count = (byte) Math.min(99, count + amount);
		} else {
			count = (byte) Math.max(0, count + amount);
		}

	}

	// Descending by id, then by grade, element and enchant; null sorts first.
	public static byte compareTiles(Tile first, Tile second) {
		if (first != null && second != null) {
			if (first.id > second.id) {
				return -1;
			} else if (first.id < second.id) {
				return 1;
			} else {
				// Grade, element and enchant are compared only when the pair sums above 0. For
				// example, grades 3 and -5 sum to -2 and are skipped.
				if (first.grade + second.grade > 0) {
					if (first.grade > second.grade) {
						return -1;
					}

					if (first.grade < second.grade) {
						return 1;
					}
				}

				if (first.element + second.element > 0) {
					if (first.element > second.element) {
						return -1;
					}

					if (first.element < second.element) {
						return 1;
					}
				}

				if (first.enchant + second.enchant > 0) {
					if (first.enchant > second.enchant) {
						return -1;
					}

					if (first.enchant < second.enchant) {
						return 1;
					}
				}

				return 0;
			}
		} else if (first == null && second != null) {
			return -1;
		} else if (first != null && second == null) {
			return 1;
		} else {
			return 0;
		}
	}
}
