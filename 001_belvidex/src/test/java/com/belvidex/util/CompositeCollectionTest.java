/*
 * Checks that a CompositeCollection iterator walks its member collections in order, skips an empty
 * member, removes from the member that holds the current element, and stays exhausted after
 * running off the end.
 */
package com.belvidex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class CompositeCollectionTest {

    @Test
    public void iteratesOnceAcrossMembersAndRemovesFromThem() {
        List a = new ArrayList(Arrays.asList("a1", "a2"));
        List b = new ArrayList(Arrays.asList("b1"));
        // The empty list in the middle checks that iteration passes over an empty member instead
        // of stopping there.
        CompositeCollection all = new CompositeCollection(new Collection[] {a, new ArrayList(), b});
        Iterator iterator = all.iterator();
        List seen = new ArrayList();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            seen.add(next);
            if (next.equals("a2")) {
                // remove() is expected to delete "a2" from list a itself.
                iterator.remove();
            }
        }
        assertEquals(Arrays.asList("a1", "a2", "b1"), seen);
        try {
            iterator.next();
            fail();
        } catch (NoSuchElementException expected) {
            // After next() fails past the end, hasNext() must still be false, so the iterator does
            // not start over at the first member.
            assertFalse("restarted after the end", iterator.hasNext());
        }
        assertEquals(Arrays.asList("a1"), a);
        // Size counts what is left across all members: "a1" and "b1", so 2.
        assertEquals(2, all.size());
    }
}
