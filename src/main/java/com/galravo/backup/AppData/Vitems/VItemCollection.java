/*
 * Keeps a list of VItems together with a running byte total, a selection count and an id, and
 * reads or writes them as a text block. Each item is written after a header line made of the start
 * marker, the id and CRLF, and the block closes with the start marker, the id and "--". parse
 * walks such a block, counting items it cannot read, while toStringExclude and
 * smartAppendToStringBuilder produce it, the latter in bounded steps. The add and remove overrides
 * keep byteCount in step with the items, and getVItemByteCount reads that total instead of
 * summing.
 */
package com.galravo.backup.AppData.Vitems;

import com.galravo.backup.AppData.DBconstans.ActionType;
import com.galravo.backup.AppData.DBconstans.ContentType;
import com.galravo.backup.AppData.IntegerAttribute;
import com.galravo.backup.AppData.IntegerField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

public class VItemCollection extends Vector<VItem> implements ISizedToken {
	public static final String VCOLLECTION_START_MARKER = "--VItmLst_";
	public static final String VCOLLECTION_END_MARKER = "--";
	public static final String VITEM_SEPARATOR = "\r\n";
	public static final String VCOLLECTION_FLH_SEPARATOR = "_";
	/**
	 * When set to a type carrying the File bit, getVItemByteCount adds nothing on top of
	 * byteCount.
	 */
	ContentType collectionPreferredType = null;
	private String collectionId = null;
	/**
	 * Number of item markers parse could not read; only parse changes it.
	 */
	private int invalidCounter = 0;
	private String collectionEndDelimiter = null;
	/**
	 * Cached count of marked items; setSelectionMark keeps it current, and getSelectedItemCount
	 * recounts when it is 0 or a reload is asked.
	 */
	private int selectedItemCount = 0;
	/**
	 * Running sum of the items' getVItemByteCount; only the overridden add, addElement and remove
	 * methods in this class adjust it.
	 */
	private long byteCount = 0L;

	public VItemCollection() {
		// The id is a random int in hex, seeded from the clock, so two collections built in the
		// same millisecond get the same id.
		Random rand = new Random(System.currentTimeMillis());
		collectionId = Integer.toHexString(rand.nextInt());
	}

    /**
     * Parses with the Base token classes and no ignored fields.
     */
    public static VItemCollection parse(String aVItemLstData, int aParsingStartPosition) throws VItemException {
        return parse(BaseField.class, BaseAttribute.class, BaseValue.class, aVItemLstData, aParsingStartPosition, null);
    }

    /**
     * @param aIgnoredFields
     *            maps a content type name to its ignored ";field:attribute;" entries
     */
    public static VItemCollection parse(
            Class<? extends IToken.IField> aFieldClass,
            Class<? extends IToken.IAttribute> aAttributeClass,
            Class<? extends IToken.IValue> aValueClass,
            String aVItemLstData,
            int aParsingStartPosition,
            HashMap<String, String> aIgnoredFields) throws VItemException {

		// Returns null unless the start marker sits exactly at the start position.
		if (!aVItemLstData.startsWith(VCOLLECTION_START_MARKER, aParsingStartPosition)) {
			return null;
		}

        VItemCollection listOfElements = new VItemCollection();
        {
            // The id is the text between the marker and the first CRLF after it; with no CRLF,
            // indexOf gives -1 and substring throws.
            int vilDeclarationEndsAt = aVItemLstData.indexOf(VITEM_SEPARATOR,
                    aParsingStartPosition + VCOLLECTION_START_MARKER.length());
            listOfElements.collectionId = aVItemLstData.substring(aParsingStartPosition
                            + VCOLLECTION_START_MARKER.length(),
                    vilDeclarationEndsAt);
        }
        // For id ab12 the closing line is "--VItmLst_ab12--", while item headers are
        // "--VItmLst_ab12" plus CRLF, so only the closing line matches this delimiter.
        listOfElements.collectionEndDelimiter = VCOLLECTION_START_MARKER + listOfElements.collectionId
                + VCOLLECTION_END_MARKER;
        while (true) {
            // Each pass finds the next marker from the current position; the first pass finds the
            // header marker itself at the start position.
            int indexOfVItmListStart = aVItemLstData.indexOf(VCOLLECTION_START_MARKER, aParsingStartPosition);
            // Without a closing line the loop ends after the last marker in the text.
            if (indexOfVItmListStart == -1) {
                break;
            } else {
                if (aVItemLstData.startsWith(listOfElements.collectionEndDelimiter, indexOfVItmListStart)) {
                    break;
                }
                final VItem parsedVItem = VItem.parse(aFieldClass, aAttributeClass, aValueClass, aVItemLstData,
                        indexOfVItmListStart);
                if (parsedVItem != null) {
                    // Ignored entries are looked up by the string form of the item's content type.
                    removeIgnoredFields(
                            parsedVItem,
                            aIgnoredFields != null ? aIgnoredFields.get(parsedVItem.getContentType() + "") : null);

                    // Items that are invalid or whose action is Selected are dropped, but their
                    // startOffset still advances the position.
                    if (parsedVItem.IsValid() && parsedVItem.getActionType() != ActionType.Selected) {
                        listOfElements.add(parsedVItem);
                    }
                    // Progress relies on VItem.parse setting startOffset past the marker it began
                    // at; otherwise the same marker would be found again.
                    aParsingStartPosition = parsedVItem.startOffset;
                } else {
                    listOfElements.invalidCounter++;
                    // skip past the marker of the unparsable item
                    aParsingStartPosition = indexOfVItmListStart + VCOLLECTION_START_MARKER.length();
                }
            }
        }
        return listOfElements;
	}

	/**
     * remove all fields found in aIgnoredFields, which is in the format
     * ";field:attribute;"
     */
    private static void removeIgnoredFields(VItem parsedVItem, String aIgnoredFields) {
        // Null items and a null or empty ignore list leave the item unchanged.
        if (parsedVItem == null) {
            return;
        }

        if (aIgnoredFields == null || aIgnoredFields.length() <= 0) {
            return;
        }

        try {
            // Only Contact items are filtered; other types return untouched.
            if (parsedVItem.getContentType() != ContentType.Contact) {
                return;
            }

            VItem.Contact contact = (VItem.Contact) parsedVItem.getBodyToken();
            int i = 0;
            int size = contact.size();
            while (i < size) {
                // A record whose field or attribute is not of the integer classes throws on the
                // cast and is kept.
                try {
                    VRecord vr = contact.elementAt(i);
                    // Builds the key as ";field:attribute;", e.g. ";5:2;" for field 5 and
                    // attribute 2; the delimiters on both ends keep ";5:2;" from matching inside
                    // ";15:2;".
                    String a = ";" + ((IntegerField) vr.getField()).getField() + ":"
                            + ((IntegerAttribute) vr.getAttribute()).getAttribute() + ";";
                    if (aIgnoredFields.contains(a)) {
                        // After a removal size drops and i stays, so the element shifted into slot
                        // i is checked next.
                        contact.remove(i);
                        size--;
                        continue;
                    }
                } catch (Exception e) {
                }
                i++;
            }

        } catch (Exception e) {
        }
    }

	@Override
	public StringBuilder appendToStringBuilder(StringBuilder aStringBuilder) {
		aStringBuilder.append(toString());
		return aStringBuilder;
	}

	public VItem findItem(ContentType contentType, long localId) {
		// Linear scan returning the first item matching both type and local id, or null.
		for (VItem vi : this) {
			if (vi.getContentType() == contentType && vi.getLocalID() == localId) {
				return vi;
			}
		}
		return null;
	}

	public ContentType getCollectionPreferredType() {
		return collectionPreferredType;
	}

	public int[] getContentTypesCount() {
		// One counter per ContentType constant, indexed by ordinal.
		int[] numberOfCT = new int[ContentType.values().length];
		for (int i = 0; i < numberOfCT.length; i++) {
			numberOfCT[i] = 0;
		}
		for (VItem i : this) {
			numberOfCT[i.getContentType().ordinal()]++;
		}
		return numberOfCT;
	}

	public int getSelectedItemCount() {
		return getSelectedItemCount(false);
	}

	/**
	 * @return the sum of the file byte counts of the contained VItems
	 */
	public long getVFileByteCount() {
		long size = 0;
		for (VItem anItem : this) {
			size += anItem.getVFileByteCount();
		}
		return size;
	}

	/**
	 * uses the cached byte count of the contained VItems instead of
	 * recalculating it
	 */
	@Override
	public long getVItemByteCount() {
        // A total of 0 yields 0 even when a preferred type is set.
        final long count = byteCount;

        if (count == 0) {
            return 0;
        }
		// Otherwise 12 is added unless the preferred type has the File bit; for byteCount 100 and
		// no preferred type the result is 112.
		return count
				+ (getCollectionPreferredType() != null
						&& (getCollectionPreferredType().getBitWise() & ContentType.File
								.getBitWise()) != 0 ? 0 : 12);
	}

    public boolean removeElement(VItem aObj) {
        // Removes the first equal item through Vector's removal rather than the override, so
        // byteCount is reduced once here.
        int index = indexOf(aObj);
        boolean removeElement = index >= 0;
        if (removeElement) {
            super.removeElementAt(index);
            byteCount -= aObj.getVItemByteCount();
        }
        return removeElement;
    }

	@Override
	public void removeElementAt(int aIndex) {
        // get throws for an index out of range, so this check only catches a null element, which
        // is then left in place.
        final VItem vi = get(aIndex);
        if (vi == null) {
            return;
        }

		byteCount -= vi.getVItemByteCount();

        super.removeElementAt(aIndex);
	}

	public boolean removeItem(ContentType contentType, long localId) {
		// Removes only the first match; remove(int) subtracts its byte count.
		for (int i = 0; i < size(); i++) {
			if (get(i).getContentType() == contentType && get(i).getLocalID() == localId) {
				remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * removes unselected VItems in this VItemCollection
	 */
	public void removeUnselected() {
		// Unmarked items are gathered first because removing inside the for-each would make the
		// iterator throw ConcurrentModificationException.
		Vector<VItem> items = new Vector<VItem>(size());
		for (VItem i : this) {
			if (!i.isSelectionMarked()) {
                items.addElement(i);
			}
		}
		// Each item goes through remove(VItem), so byteCount is reduced; selectedItemCount does
		// not change, since only unselected items are removed.
		for (VItem i : items) {
			remove(i);
		}
	}

	public void setCollectionPreferredType(ContentType collectionPreferredType) {
		this.collectionPreferredType = collectionPreferredType;
	}

	public void setSelectedItemCount(int selectedItemCount) {
		this.selectedItemCount = selectedItemCount;
	}

	/**
	 * @param aIndex
	 *            index of the VItem to set the selection mark
	 * @param aCheckedValue
	 *            the selection mark to set
	 * 
	 * @return boolean flag indicating whether the item has changed its selection
	 *         mark
	 */
	public boolean setSelectionMark(int aIndex, boolean aCheckedValue) {
		// Out-of-range indexes, synced items and unchanged marks return false and leave the count
		// untouched.
		if (aIndex < 0 || aIndex > (size() - 1)) {
			return false;
		}
		if (get(aIndex).isSynced()) {
			return false;
		}

		if (get(aIndex).isSelectionMarked() == aCheckedValue) {
			return false;
		}
		get(aIndex).setSelectionMark(aCheckedValue);
		if (aCheckedValue) {
			selectedItemCount++;
		} else {
			selectedItemCount--;
		}
		return true;
	}

    /**
     * this method adds <aStringBuilder> with no more then <aMaxCollectionSize>
     * VItems;, starting from index# <aLastItemSent> and when the <aStringBuilder>
     * size seems not to get any bigger then <aMaxSyncStepSize>
     * 
     */
    public int smartAppendToStringBuilder(StringBuilder aStringBuilder,
                                          int aLastItemSent,
                                          int aMaxCollectionSize,
                                          long aMaxSyncStepSize, int aMaxFileSizePerSync, long aExcludeActionBitWise) {
        // Returns -1 for an empty collection; otherwise usually the index after the last item
        // examined, to pass back as aLastItemSent on the next step.
        if (isEmpty()) {
            return -1;
        }

        String collectionEnd = VCOLLECTION_START_MARKER + collectionId + VCOLLECTION_END_MARKER;
        String colStart = VCOLLECTION_START_MARKER + collectionId + VITEM_SEPARATOR;
        // Holds the header length, which the final check compares with the builder's length.
        int lastCollectionEndIndex = colStart.length();

        int collectionSize = 0;
        int finalIndex = aLastItemSent;
        // At most aMaxCollectionSize indexes are examined from aLastItemSent on, skipped ones
        // included.
        for (; finalIndex < size() && (finalIndex - aLastItemSent) < aMaxCollectionSize; finalIndex++) {
            VItem vi = get(finalIndex);
            // && binds tighter than ||, so an item is skipped when invalid, or when both its
            // content type bit is in aMaxFileSizePerSync and its action bit is in
            // aExcludeActionBitWise.
            if (!vi.IsValid()
                    || (vi.getContentType().getBitWise() & aMaxFileSizePerSync) != 0
                    && (vi.getActionType().getBitWise() & aExcludeActionBitWise) != 0)
            {
                continue;
            }

            // The size cap is checked only after one item was appended, so the first written item
            // goes out even if it alone exceeds aMaxSyncStepSize; on break finalIndex points at
            // the item not yet written.
            if (collectionSize > 0 && aStringBuilder.length() > aMaxSyncStepSize) {
                break;
            }

            // appending the start of the VItemlst
            aStringBuilder.append(colStart);

            // appending the VItem
            vi.appendToStringBuilder(aStringBuilder);

            // Counts written items only, so skipped items never trigger the size check.
            collectionSize++;
        }

        if (aStringBuilder.length() != lastCollectionEndIndex) {
            // The closing line is written only after at least one item.
            if (collectionSize > 0) {
                aStringBuilder.append(collectionEnd);
            }
            return finalIndex;
        }
        return -1;
    }

	@Override
	public String toString() {
        // Both masks 0 make every type test false, so only invalid items are left out.
        return toStringExclude(0, 0);
    }

    /**
     * @param aExcludeContentTypeBitWise bitWise representation of the
     *                                   ContentTypes to exclude from this VItemCollection output
     */
    public String toStringExclude(int aExcludeContentTypeBitWise, long aExcludeActionBitWise) {
        if (this.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (VItem vi : this) {
            // Same precedence as the step writer: skip when invalid, or when both the type and the
            // action masks match.
            if (!vi.IsValid()
                    || (vi.getContentType().getBitWise() & aExcludeContentTypeBitWise) != 0
                    && (vi.getActionType().getBitWise() & aExcludeActionBitWise) != 0)
            {
                continue;
            }

            // Each item gets its own header line carrying the same id.
            sb.append(VCOLLECTION_START_MARKER + collectionId + VITEM_SEPARATOR);
            vi.appendToStringBuilder(sb);
        }

        // When every item was skipped the result is "" with no closing line.
        return sb.length() == 0 ? "" : sb.append(VCOLLECTION_START_MARKER + collectionId + VCOLLECTION_END_MARKER)
                .toString();
    }

    @Override
    public void addElement(VItem obj) {
        super.addElement(obj);
        // Each insertion override adds the item's byte count, which removals later subtract.
        byteCount += obj.getVItemByteCount();
    }

	public int getSelectedItemCount(boolean reload) {
		// A cached 0 cannot be told apart from an unknown count, so a zero count is recomputed on
		// every call.
		if (selectedItemCount == 0 || reload) {
			selectedItemCount = 0;
			Iterator<VItem> iter = iterator();
			while (iter.hasNext()) {
				if (iter.next().isSelectionMarked()) {
					selectedItemCount++;
				}
			}
		}

		return selectedItemCount;
	}

    @Override
    public VItem remove(int index) {
        // Removal by index subtracts the removed item's byte count, skipping null elements.
        VItem remove = super.remove(index);
        if (remove != null) {
            byteCount -= remove.getVItemByteCount();
        }
        return remove;
    }

	@Override
	public void add(int index, VItem object) {
		super.add(index, object);
		byteCount += object.getVItemByteCount();
	}

    public VItem findItem(ContentType contentType, String localFileId) {
        // Non-file types parse the id as a long, so non-numeric text throws NumberFormatException;
        // file types compare getFileID as strings.
        if ((ContentType.File.getBitWise() & contentType.getBitWise()) == 0) {
            return findItem(contentType, Long.parseLong(localFileId));
        } else {
            for (VItem vi : this) {
                if (vi.getContentType() == contentType && vi.getFileID().compareTo(localFileId) == 0) {
                    return vi;
                }
            }
            return null;
        }
    }

    public boolean remove(VItem object) {
        // Overloads remove(Object) for VItem arguments and uses Vector's removal so byteCount is
        // reduced only here.
        int index = indexOf(object);
        boolean remove = index >= 0;
        if (remove) {
            super.removeElementAt(index);
            byteCount -= object.getVItemByteCount();
        }
        return remove;
    }

    @Override
    public boolean add(VItem object) {
        if (super.add(object)) {
            byteCount += object.getVItemByteCount();
            return true;
        }
        return false;
    }

    public boolean removeItem(ContentType contentType, String localFileId) {
        // Same id handling as findItem(ContentType, String), removing just the first match.
        if ((ContentType.File.getBitWise() & contentType.getBitWise()) == 0) {
            return removeItem(contentType, Long.parseLong(localFileId));
        } else {
            for (int i = 0; i < size(); i++) {
                if (get(i).getContentType() == contentType && get(i).getFileID().equals(localFileId)) {
                    remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Starts with one item, counted in byteCount, and a fresh random id.
     */
    public VItemCollection(VItem aGetVItem) {
        this();
        add(aGetVItem);
    }

    public VItemCollection(int aInitialCapacity) {
        // Chains to Vector's capacity constructor, not this(), so collectionId stays null.
        super(aInitialCapacity);
    }

    public VItemCollection(ContentType aProcessContentType) {
        // Implicitly calls Vector's no-argument constructor, so here too collectionId stays null.
        this.setCollectionPreferredType(aProcessContentType);
    }
}
