package unnamed;

/***
 * This class maps back and forth between the indexes of elements in an original
 * "wrapped" list and a new list that's slightly larger, containing insertions.
 * It's just a class to make the calculations a bit more legible.
 */
public class PositionMapper {
	private int interval;
	private int firstIndex;
	private int maxItems;
	private int insertOffset;

	/**
	 * A maxItems of 0 or less means no cap. insertOffset stays at MAX_VALUE, which disables the
	 * extra early insert, until setInsertOffset is called.
	 */
	public PositionMapper(int firstIndex, int interval, int maxItems) {
		this.maxItems = Integer.MAX_VALUE;
		this.insertOffset = Integer.MAX_VALUE;
		this.firstIndex = firstIndex;
		this.interval = interval;
		this.maxItems = maxItems <= 0 ? Integer.MAX_VALUE : maxItems;
	}

	public int toListPosition(int itemPosition) {
		if (interval == 0) {
			// Special case: Ignore, emit one-to-one mapping.
			return itemPosition;
		} else {
			boolean isOriginalPostBeforeAd = itemPosition < firstIndex;
			if (isOriginalPostBeforeAd) {
				return itemPosition + (itemPosition >= insertOffset ? 1 : 0);
			}
			// For example, with firstIndex 3 and interval 5, item 10 maps to 10 + 1 + min(maxItems
			// - 1, 7 / 4) = 12.
			return itemPosition + 1 + Math.min(maxItems - 1, (itemPosition - firstIndex) / (interval - 1));
		}
	}

	public int toItemPosition(int listPosition) {
		return listPosition - insertsBefore(listPosition);
	}

	/**
	 * The number of insertions in a list of positions, UP TO AND INCLUDING the given position.
	 */
	int insertsBefore(int listPosition) {
		if (interval == 0 || listPosition < firstIndex) {
			// if interval is 0, ie, ignore, then positions are one-to-one.
			return 0;
		}
		// For example, with firstIndex 3 and interval 5, list position 13 has (13 - 3) / 5 + 1 = 3
		// inserts, capped at maxItems.
		return Math.min(maxItems, (listPosition - firstIndex) / (interval) + 1);
	}

	/** The maximum position that could be an insert position (exactly max_ads of them). */
	int lastPosition() {
		// For example, with firstIndex 3, interval 5 and maxItems 4, the last insert position is 3
		// + 3*5 = 18.
		return interval == 0 ? 0 : maxItems == Integer.MAX_VALUE || maxItems <= 0 ? Integer.MAX_VALUE : firstIndex
				+ (maxItems - 1) * interval;
	}
	
	/** Given a position and a count of original items, returns true if that position is an insertion */
	public boolean isInsertPosition(int position, int wrappedListCount) {
		if (interval == 0 || position > lastPosition()) {
			// Interval of 0 means no insertions; nothing past the last insert position is one either.
			return false;
		} else if ((position >= wrappedListCount) && (wrappedListCount >= insertOffset) && (wrappedListCount < firstIndex)) {
			// Past the end of a list shorter than firstIndex: the offset insert goes here.
			return true;
		} else {
			// Inserts share firstIndex's remainder modulo interval. With firstIndex 3 and interval
			// 5, they fall at 3, 8, 13 and so on.
			boolean isInsert = position % interval == firstIndex % interval;
			return isInsert && position >= firstIndex;
		}
	}
	
	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	// Allows one extra insertion before firstIndex, at the insertOffset.
	public void setInsertOffset(int insertOffset) {
		this.insertOffset = insertOffset;
	}

	public int getFirstIndex() {
		return firstIndex;
	}
}
