/*
 * Feeds the sample definitions archive to ResourceLoader.load and checks its static tables, once
 * with full access and once without, and also checks the name interning table. The loader's
 * results live in static fields, so each test overwrites what the one before left behind and
 * asserts only right after its own load.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceLoaderTest {

    @Test
    public void fullAccessReadsEveryTableBack() {
        // Passing true grants full access, which leaves the restricted entry exactly as stored.
        ResourceLoader.load(Definitions.sample(), true);

        assertArrayEquals(new String[] {"Sword", "Crown"}, ResourceLoader.entryNames);
        assertArrayEquals(new String[] {"A sharp sword", "A gold crown"}, ResourceLoader.entryDescs);
        assertArrayEquals(new String[] {"sw", "cr"}, ResourceLoader.entrySignatures);
        assertArrayEquals(new int[] {0, 4}, ResourceLoader.entryGroupIds);
        // 5 is one above the largest entry group id, which is 4.
        assertEquals(5, ResourceLoader.maxGroupId);
        // stored values above 99999999 map to negatives
        assertArrayEquals(new int[] {99999999, -6}, ResourceLoader.entryOffsets);
        assertArrayEquals(new int[] {1, 2}, ResourceLoader.entryKinds);
        assertArrayEquals(new int[] {3, 4}, ResourceLoader.entryIndexes);
        assertArrayEquals(new int[] {5, 6}, ResourceLoader.entryRefs);
        assertArrayEquals(new int[] {7, 8}, ResourceLoader.entrySizes);
        // entryFlags comes from the byte pair 0, 0 and entryRestricted from 0, 1.
        assertArrayEquals(new int[] {0, 0}, ResourceLoader.entryFlags);
        assertArrayEquals(new int[] {0, 1}, ResourceLoader.entryRestricted);

        assertArrayEquals(new String[] {"Knight", "King"}, ResourceLoader.groupNames);
        // The byte 255 reads back as -1, while the other bytes keep their values.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1}, ResourceLoader.groupTable[0]);
        assertEquals(22, ResourceLoader.groupTable[1][11]);
        assertArrayEquals(new int[] {7, 8}, ResourceLoader.groupFlagD);
        assertArrayEquals(new int[] {17, 18}, ResourceLoader.groupIntC);
        assertArrayEquals(new String[] {"A knight", "A king"}, ResourceLoader.groupDescs);
        assertArrayEquals(new String[] {"cold", "warm"}, ResourceLoader.subDescriptors);
        assertArrayEquals(new int[] {28, 29}, ResourceLoader.pairFlagsI);
        assertArrayEquals(new String[] {"wood", "park"}, ResourceLoader.typeOwners);
        // The first token's model string is constant 0, which interns to index 0; tree maps to
        // whatever index internName gave it.
        assertEquals(0, ResourceLoader.tokenKinds[0]);
        assertEquals("tree", ResourceLoader.internedNames[ResourceLoader.tokenKinds[1]]);
        assertArrayEquals(new int[] {36, 37}, ResourceLoader.tokenSlotsC);
        assertArrayEquals(new String[] {"d0", "d1"}, ResourceLoader.tokenStrD);
        assertArrayEquals(new int[] {44, 45}, ResourceLoader.pairKindW);
        assertArrayEquals(new int[] {48, 49}, ResourceLoader.pairKindY);
        assertArrayEquals(new int[] {52, 53}, ResourceLoader.extraB);
        assertArrayEquals(new int[] {58, 59}, ResourceLoader.refTargets);
        assertEquals(9, ResourceLoader.fieldTotal);
        assertArrayEquals(new String[] {"does harm", "does good"}, ResourceLoader.fieldDescs);
        assertArrayEquals(new int[] {64, 65}, ResourceLoader.pairThird);
        // Each field item has its own argument arrays; item 1 held two shorts in the first list
        // and two bytes in the second.
        assertArrayEquals(new int[] {301, 302}, ResourceLoader.pairArgsA[1]);
        assertArrayEquals(new int[] {66, 67}, ResourceLoader.pairArgsB[1]);
        assertArrayEquals(new String[] {"here", "there"}, ResourceLoader.localNames);
        assertArrayEquals(new int[] {70, 71}, ResourceLoader.localSlots);
        assertNull(ResourceLoader.dataBytes);
    }

    @Test
    public void withoutFullAccessOnlyTheRestrictedEntryIsReplaced() {
        // Without full access, the restricted entry gets constant strings for its name and
        // description, an empty signature, zeros for offset, index and ref, and a flag of 1. Its
        // size and the whole unrestricted entry are unchanged.
        ResourceLoader.load(Definitions.sample(), false);

        assertArrayEquals(new String[] {"Sword", Hidden.constant(3)}, ResourceLoader.entryNames);
        assertArrayEquals(new String[] {"A sharp sword", Hidden.constant(2)}, ResourceLoader.entryDescs);
        assertArrayEquals(new String[] {"sw", ""}, ResourceLoader.entrySignatures);
        assertArrayEquals(new int[] {99999999, 0}, ResourceLoader.entryOffsets);
        assertArrayEquals(new int[] {3, 0}, ResourceLoader.entryIndexes);
        assertArrayEquals(new int[] {5, 0}, ResourceLoader.entryRefs);
        assertArrayEquals(new int[] {0, 1}, ResourceLoader.entryFlags);
        assertArrayEquals(new int[] {7, 8}, ResourceLoader.entrySizes);
        assertArrayEquals(new String[] {"Knight", "King"}, ResourceLoader.groupNames);
    }

    @Test
    public void internNameKeepsOneIndexPerName() {
        // Constant 0 in capitals already has index 0, which shows that interning ignores case.
        assertEquals(0, ResourceLoader.internName(Hidden.constant(0).toUpperCase()));
        int size = ResourceLoader.internedCount;
        // A new name takes the next free index, which is the count before the call. The same name
        // in other case reuses that index, and the count grows by exactly one.
        assertEquals(size, ResourceLoader.internName("Birch"));
        assertEquals(size, ResourceLoader.internName("birch"));
        assertEquals(size + 1, ResourceLoader.internedCount);
    }
}
