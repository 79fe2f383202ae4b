/**
 * Parses a packed definition archive into parallel static arrays, where one index picks one record
 * across every column of a section. load takes two entries out of the archive through
 * ArchiveIndex.readEntry: one holds zero-terminated strings and the other holds numbers. It walks
 * them with two shared cursors, using readString for the strings and readByte, readShort and
 * readInt for the numbers. Each section begins with a 16-bit count and is then stored one column
 * at a time: every record's value for one attribute comes before the next attribute. internName
 * maps repeated names to small integer ids. The static initializer must run first, and the reads
 * must follow the stored order exactly, since each read moves a shared cursor.
 */
public class ResourceLoader {

    public static String[] cachedStrings;
    public static int localCount;
    public static int[] refOffsets;
    public static int[] refFlags;
    public static int[] refTargets;
    public static int fieldTotal;
    public static String[] typeNames;
    public static String[] typeDescriptors;
    public static String[] typeSignatures;
    public static String[] typeOwners;
    /**
     * Case-insensitive name pool filled by internName; it has exactly 5000 slots, so adding a
     * 5001st distinct name throws ArrayIndexOutOfBoundsException.
     */
    public static String[] internedNames;
    public static int memberCount;
    public static String[] localNames;
    public static String[] localDescriptors;
    public static int[] groupAccess;
    public static int[] groupKinds;
    public static int[] groupFirstRefs;
    public static int[] groupSecondRefs;
    public static int[] groupThirdRefs;
    /**
     * Twelve byte-sized slots per group record, where a stored 255 is kept as -1, so each slot
     * holds 0..254 or -1.
     */
    public static int[][] groupTable;
    public static int[] pairFirst;
    public static int[] pairSecond;
    public static int[] pairThird;
    /**
     * One variable-length array of 16-bit values per member record, with its length taken from a
     * leading byte.
     */
    public static int[][] pairArgsA;
    public static int[][] pairArgsB;
    /**
     * Number of filled slots in internedNames, which is also the id the next new name receives;
     * load never resets it, so names from earlier loads stay in the pool.
     */
    public static int internedCount;
    public static int[] groupFlagA;
    public static int[] groupFlagB;
    public static int[] groupFlagC;
    public static int[] groupFlagD;
    /**
     * Record count of the first section, read with readShort; it sizes all eleven entry arrays.
     */
    public static int entryTotal;
    /**
     * One more than the largest entryGroupIds value read; load raises it but never lowers or
     * resets it, so repeated loads keep the largest value seen across all of them.
     */
    public static int maxGroupId;
    public static int[] entryGroupIds;
    public static int[] entryOffsets;
    public static int[] entryKinds;
    public static int[] entryIndexes;
    public static int[] entryRefs;
    public static int[] entrySizes;
    public static int[] entryFlags;
    /**
     * A value of 1 marks a record whose identifying fields are overwritten with placeholders when
     * load runs without fullAccess.
     */
    public static int[] entryRestricted;
    public static int extraCount;
    public static int tokenCount;
    public static String[] pairNames;
    public static int refCount;
    public static int pairsSize;
    public static int pairCount;
    public static int[] pairKindU;
    public static int[] pairKindV;
    public static int[] pairKindW;
    public static int[] pairKindX;
    public static int[] pairKindY;
    public static int[] groupIntA;
    public static int[] groupIntB;
    public static int[] groupIntC;
    public static String[] tokenStrA;
    public static String[] tokenStrB;
    public static String[] tokenStrC;
    public static String[] tokenStrD;
    public static int groupCount;
    public static int[] groupIntD;
    public static int[] groupIntE;
    public static String[] subNames;
    public static String[] subDescriptors;
    public static int[] extraA;
    public static int[] extraB;
    /**
     * Ids from internName for each token record's fifth string column, so names that differ only
     * in letter case share one id.
     */
    public static int[] tokenKinds;
    public static int[] tokenFlags;
    public static int[] tokenSlotsA;
    public static int[] tokenSlotsB;
    public static int[] tokenSlotsC;
    public static String[] groupNames;
    public static String[] groupOwners;
    public static String[] groupDescs;
    public static String[] entryNames;
    public static String[] entryDescs;
    public static String[] entrySignatures;
    public static int[] localFlags;
    public static int[] localSlots;
    public static int subCount;
    public static String[] fieldNames;
    public static String[] fieldDescs;
    public static String[] cachedKeys;
    public static int[] pairSizes;
    public static int[] pairFlagsF;
    public static int[] pairFlagsG;
    public static int[] pairFlagsH;
    public static int[] pairFlagsI;
    /**
     * Stream of zero-terminated strings read by readString; both byte buffers are set to null at
     * the end of a full load.
     */
    static byte[] stringBytes;
    static byte[] dataBytes;
    /**
     * Read cursors into stringBytes and dataBytes; each read advances its own cursor, so string
     * columns and numeric columns have independent orders.
     */
    static int stringPos;
    static int dataPos;
    public static int loadedFlag;
    /**
     * Five strings made by decode in the static block: entries 4 and 1 name the archive entries
     * for strings and data, entries 3 and 2 are the restricted-record placeholders, and entry 0 is
     * the name internName pins to id 0.
     */
    private static String[] constants;

    /**
     * Returns a stable id for name by a case-insensitive linear search of internedNames, appending
     * name when it is absent. With skipChecks false, a name equal to constants[0] always returns
     * 0, and any other name is searched from slot 0. For example, with pool ["a","b"], "B" returns
     * 1, while "c" goes into slot 2, count becomes 3, and 2 is returned. With skipChecks true, the
     * first slot compared decides the result as 1 or 0, unless the pool is too short to compare
     * any slot.
     */
    public static int internName(String name) {

        boolean skipChecks = Settings.skipChecks;

        // The comparison ignores case, and a null name throws NullPointerException here before any
        // lookup.
        boolean matches = name.equalsIgnoreCase(constants[0]);
        int index = matches ? 1 : 0;
        if (!skipChecks) {
            if (matches) {
                return 0;
            }

            index = 0;
        }

        for (; index < internedCount; ++index) {
            matches = internedNames[index].equalsIgnoreCase(name);
            if (skipChecks) {
                return matches ? 1 : 0;
            }

            if (skipChecks) {
                return matches ? 1 : 0;
            }

            if (matches) {
                return index;
            }
        }

        // The post-increment stores into the old count, so the id returned is the slot just
        // filled.
        internedNames[internedCount++] = name;
        return internedCount - 1;
    }

    /**
     * Returns the next data byte as 0..255: masking with 255 undoes Java's sign extension, so a
     * stored byte -1 yields 255.
     */
    public static int readByte() {
        int value = dataBytes[dataPos] & 255;
        ++dataPos;
        return value;
    }

    public static int readShort() {
        // Byte order and sign come from ArchiveIndex.readUnsignedShort; the cursor always advances
        // by two, even though it is not bounds-checked here.
        int value = ArchiveIndex.readUnsignedShort(dataBytes, dataPos);
        dataPos += 2;
        return value;
    }

    /**
     * Reads four bytes through ArchiveIndex.readInt and advances the cursor by four. When
     * skipChecks is false, large values are folded into negatives; when it is true, the raw value
     * is returned.
     */
    public static int readInt() {
        boolean skipChecks = Settings.skipChecks;

        int value = ArchiveIndex.readInt(dataBytes, dataPos);
        dataPos += 4;
        if (!skipChecks) {
            // values above 99999999 are stored offset and map to negatives
            if (value > 99999999) {
                // For example, a stored 100000005 becomes 99999999 - 100000005 = -6, while values
                // at or below the threshold, including negative ones, pass through unchanged.
                value = 99999999 - value;
            }
            return value;
        }

        return value;
    }

    /**
     * Builds a string from consecutive bytes up to a zero byte and returns an empty string when
     * the first byte is zero.
     */
    public static String readString() {
        boolean skipChecks = Settings.skipChecks;

        String value = "";

        // If no zero byte remains in the buffer, indexing runs past the end and throws
        // ArrayIndexOutOfBoundsException.
        while (stringBytes[stringPos] != 0) {
            // Casting a signed byte to char sign-extends it, so bytes 0x80..0xFF become characters
            // U+FF80..U+FFFF, not Latin-1 characters.
            value = value + (char) stringBytes[stringPos++];
            if (skipChecks) {
                return value;
            }

            if (skipChecks) {
                break;
            }
        }

        // Consumes the terminator so the next call starts at the following string.
        ++stringPos;
        return value;
    }

    /**
     * Replaces every table with the contents of archive. Sections are read in a fixed order:
     * entries, groups, sub-records, pairs, tokens, the pairsSize section, extras, refs, members
     * and locals, and each count is read just before its arrays are allocated. Strings and numbers
     * for the same record sit in different streams, so only the order within each stream matters.
     * If Settings.skipChecks is true on entry, only the entry count and the empty entry arrays are
     * set up, and the byte buffers are kept.
     */
    public static void load(byte[] archive, boolean fullAccess) {
        boolean skipChecks = Settings.skipChecks;

        // Entry index 0 of each named archive entry is read, and both cursors restart at zero, so
        // any earlier read position is discarded.
        stringBytes = ArchiveIndex.readEntry(constants[4], 0, archive);
        stringPos = 0;
        dataBytes = ArchiveIndex.readEntry(constants[1], 0, archive);
        dataPos = 0;
        // Every entry array is sized from this one count, so a record index is valid in all eleven
        // columns at once.
        entryTotal = readShort();
        entryNames = new String[entryTotal];
        entryDescs = new String[entryTotal];
        entrySignatures = new String[entryTotal];
        entryGroupIds = new int[entryTotal];
        entryOffsets = new int[entryTotal];
        entryKinds = new int[entryTotal];
        entryIndexes = new int[entryTotal];
        entryRefs = new int[entryTotal];
        entrySizes = new int[entryTotal];
        entryFlags = new int[entryTotal];
        entryRestricted = new int[entryTotal];
        int index;
        // The entire column parse, including the release of the buffers, is gated on the flag
        // captured at entry.
        if (!skipChecks) {
            for (index = 0; index < entryTotal; ++index) {
                entryNames[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entryDescs[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entrySignatures[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entryGroupIds[index] = readShort();
                if (skipChecks) {
                    break;
                }

                // The stored ids are unsigned 16-bit values, so for ids 3, 7 and 2 with a starting
                // value of 0, maxGroupId ends at 8.
                if (entryGroupIds[index] + 1 > maxGroupId) {
                    maxGroupId = entryGroupIds[index] + 1;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                // Offsets go through readInt, so stored values above 99999999 arrive here as
                // negatives.
                entryOffsets[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entryKinds[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entryIndexes[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entryRefs[index] = readShort();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entrySizes[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entryFlags[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < entryTotal; ++index) {
                entryRestricted[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            // without full access, restricted entries are replaced by a placeholder
            for (index = 0; index < entryTotal; ++index) {
                // This runs after all entry columns have been read, so the overwritten values
                // replace stored data instead of shifting any cursor. Name, description,
                // signature, offset, index and ref are blanked or replaced and the flag is forced
                // to 1, while group id, kind, size and the restricted marker keep their stored
                // values.
                if (!fullAccess && !skipChecks && entryRestricted[index] == 1) {
                    entryNames[index] = constants[3];
                    entryDescs[index] = constants[2];
                    entryOffsets[index] = 0;
                    entrySignatures[index] = "";
                    entryIndexes[index] = 0;
                    entryRefs[index] = 0;
                    entryFlags[index] = 1;
                }

                if (skipChecks) {
                    break;
                }
            }

            // Group section count, read from the data stream immediately after the last entry
            // column.
            groupCount = readShort();
            groupNames = new String[groupCount];
            groupOwners = new String[groupCount];
            groupDescs = new String[groupCount];
            groupAccess = new int[groupCount];
            groupKinds = new int[groupCount];
            groupFirstRefs = new int[groupCount];
            groupSecondRefs = new int[groupCount];
            groupThirdRefs = new int[groupCount];
            // The fixed width of 12 must match the inner column loop that fills each row.
            groupTable = new int[groupCount][12];
            groupFlagA = new int[groupCount];
            groupFlagB = new int[groupCount];
            groupFlagC = new int[groupCount];
            groupFlagD = new int[groupCount];
            groupIntD = new int[groupCount];
            groupIntE = new int[groupCount];
            groupIntA = new int[groupCount];
            groupIntB = new int[groupCount];
            groupIntC = new int[groupCount];

            for (index = 0; index < groupCount; ++index) {
                groupNames[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupOwners[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupAccess[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupKinds[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupFirstRefs[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupSecondRefs[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupThirdRefs[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                // Rows are read one record at a time, with all twelve bytes of a row consecutive,
                // unlike the column-wise layout of the other arrays.
                for (int column = 0; column < 12; ++column) {
                    groupTable[index][column] = readByte();
                    if (skipChecks) {
                        break;
                    }

                    // 255 marks an empty slot
                    if (groupTable[index][column] == 255) {
                        groupTable[index][column] = -1;
                    }
                    if (skipChecks) {
                        break;
                    }
                }

                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                // The four flag columns use readInt, so they are subject to the same negative
                // remapping as offsets.
                groupFlagA[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupFlagB[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupFlagC[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupFlagD[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupIntD[index] = readShort();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupIntE[index] = readShort();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupIntA[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupIntB[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                groupIntC[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < groupCount; ++index) {
                // Descriptions are read after the numeric group columns, but since they come from
                // the string stream, they only need to follow groupOwners in string order.
                groupDescs[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            // Sub-records have only string columns, so this section moves dataPos by just the
            // two-byte count.
            subCount = readShort();
            subNames = new String[subCount];
            subDescriptors = new String[subCount];

            for (index = 0; index < subCount; ++index) {
                subNames[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < subCount; ++index) {
                subDescriptors[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            // Pair section: one string column, one int column and four byte columns.
            pairCount = readShort();
            pairNames = new String[pairCount];
            pairSizes = new int[pairCount];
            pairFlagsF = new int[pairCount];
            pairFlagsG = new int[pairCount];
            pairFlagsH = new int[pairCount];
            pairFlagsI = new int[pairCount];

            for (index = 0; index < pairCount; ++index) {
                pairNames[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairCount; ++index) {
                pairSizes[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairCount; ++index) {
                pairFlagsF[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairCount; ++index) {
                pairFlagsG[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairCount; ++index) {
                pairFlagsH[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairCount; ++index) {
                pairFlagsI[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            // Token section: four plain string columns, one interned string column and four byte
            // columns.
            tokenCount = readShort();
            typeNames = new String[tokenCount];
            typeDescriptors = new String[tokenCount];
            typeSignatures = new String[tokenCount];
            typeOwners = new String[tokenCount];
            tokenKinds = new int[tokenCount];
            tokenFlags = new int[tokenCount];
            tokenSlotsA = new int[tokenCount];
            tokenSlotsB = new int[tokenCount];
            tokenSlotsC = new int[tokenCount];

            for (index = 0; index < tokenCount; ++index) {
                typeNames[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                typeDescriptors[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                typeSignatures[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                typeOwners[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                // Each kind string is interned into a small id; because the pool persists across
                // loads, ids from earlier loads stay valid for the same names.
                tokenKinds[index] = internName(readString());
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                tokenFlags[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                tokenSlotsA[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                tokenSlotsB[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < tokenCount; ++index) {
                tokenSlotsC[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            // Four string columns, then one short, two int and two byte columns per record.
            pairsSize = readShort();
            tokenStrA = new String[pairsSize];
            tokenStrB = new String[pairsSize];
            tokenStrC = new String[pairsSize];
            tokenStrD = new String[pairsSize];
            pairKindU = new int[pairsSize];
            pairKindV = new int[pairsSize];
            pairKindW = new int[pairsSize];
            pairKindX = new int[pairsSize];
            pairKindY = new int[pairsSize];

            for (index = 0; index < pairsSize; ++index) {
                tokenStrA[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                tokenStrB[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                tokenStrC[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                tokenStrD[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                pairKindU[index] = readShort();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                pairKindV[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                pairKindW[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                pairKindX[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < pairsSize; ++index) {
                pairKindY[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            // Two byte columns per record, so this section advances dataPos by 2 + 2 * extraCount
            // bytes.
            extraCount = readShort();
            extraA = new int[extraCount];
            extraB = new int[extraCount];

            for (index = 0; index < extraCount; ++index) {
                extraA[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < extraCount; ++index) {
                extraB[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            // One int column followed by two byte columns.
            refCount = readShort();
            refOffsets = new int[refCount];
            refFlags = new int[refCount];
            refTargets = new int[refCount];

            for (index = 0; index < refCount; ++index) {
                refOffsets[index] = readInt();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < refCount; ++index) {
                refFlags[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < refCount; ++index) {
                refTargets[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            // fieldTotal is only stored; memberCount is the count that sizes the member arrays.
            fieldTotal = readShort();
            memberCount = readShort();
            fieldNames = new String[memberCount];
            fieldDescs = new String[memberCount];
            pairFirst = new int[memberCount];
            pairSecond = new int[memberCount];
            pairThird = new int[memberCount];
            pairArgsA = new int[memberCount][];
            pairArgsB = new int[memberCount][];

            for (index = 0; index < memberCount; ++index) {
                fieldNames[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < memberCount; ++index) {
                fieldDescs[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < memberCount; ++index) {
                pairFirst[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < memberCount; ++index) {
                pairSecond[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < memberCount; ++index) {
                pairThird[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < memberCount; ++index) {
                // A length byte of 0 gives an empty array and no further reads; for example, a
                // length of 2 followed by two shorts advances dataPos by 1 + 4 = 5.
                int length = readByte();
                pairArgsA[index] = new int[length];
                for (int column = 0; column < length; ++column) {
                    pairArgsA[index][column] = readShort();
                    if (skipChecks) {
                        break;
                    }
                }

                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < memberCount; ++index) {
                // Same layout as pairArgsA but with byte elements, so a length of 3 advances
                // dataPos by 4.
                int length = readByte();
                pairArgsB[index] = new int[length];
                for (int column = 0; column < length; ++column) {
                    pairArgsB[index][column] = readByte();
                    if (skipChecks) {
                        break;
                    }
                }

                if (skipChecks) {
                    break;
                }
            }

            // Local section, the last one stored: two string columns and two byte columns.
            localCount = readShort();
            localNames = new String[localCount];
            localDescriptors = new String[localCount];
            localFlags = new int[localCount];
            localSlots = new int[localCount];

            for (index = 0; index < localCount; ++index) {
                localNames[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < localCount; ++index) {
                localDescriptors[index] = readString();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < localCount; ++index) {
                localFlags[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            for (index = 0; index < localCount; ++index) {
                localSlots[index] = readByte();
                if (skipChecks) {
                    break;
                }
            }

            // After this, calling readByte, readShort, readInt or readString without another load
            // throws NullPointerException.
            stringBytes = null;
            dataBytes = null;
        }

        // When Methods.flagged is set, Settings.skipChecks is overwritten with the negation of the
        // value captured at entry, which changes how the next call to load or any read method
        // behaves.
        if (Methods.flagged) {
            Settings.skipChecks = !skipChecks;
        }

    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // XOR is its own inverse, so applying decode twice returns the original input; the
        // character count never changes.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            int key;
            // The key is chosen by position modulo 5, so for example position 7 uses the case 2
            // key, 32.
            switch (index % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    static {
        // This must complete before load or internName runs, since both index constants.
        constants = new String[5];
        constants[0] = decode("-\030N\023");
        constants[1] = decode("'\022F\005s-\002M");
        constants[2] = decode("\015\022E\022.c\021U\0321c\026C\02580\004");
        constants[3] = decode("\021\022S\002/*\024T\0239");
        constants[4] = decode("'\022F\005s7\017T");
        // Each of these pools has a fixed capacity of 5000 slots, and nothing here grows them.
        cachedStrings = new String[5000];
        internedNames = new String[5000];
        cachedKeys = new String[5000];
    }
}
