/*
 * Checks how ORMHint falls back when asked for a join hint, how it reads orm.inner_join_tables,
 * and which entities its cache query objects hold.
 */
package kd.bos.orm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.ORMHint.JoinHint;
import kd.bos.orm.query.cache.CacheQueryObjects;

class ORMHintTest {
    static {
        // Read once when ORMHint loads, which no other test does.
        System.setProperty("orm.inner_join_tables", " T_A, ,t_b ");
    }

    @Test
    void joinHintFallsBackForNoAnswer() {
        ORMHint hint = new ORMHint();
        // With no hinter set, the answer is LEFT.
        assertEquals(JoinHint.LEFT, hint.joinHint("e"));
        // The hinter answers INNER for inner, null for none and DEFAULT for anything else.
        hint.setJoinHinter(path -> path.equals("inner") ? JoinHint.INNER : path.equals("none") ? null : JoinHint.DEFAULT);
        assertEquals(JoinHint.INNER, hint.joinHint("inner", JoinHint.LEFT));
        // A null answer gives way to the fallback passed in.
        assertEquals(JoinHint.INNER, hint.joinHint("none", JoinHint.INNER));
        // A DEFAULT answer also gives way to the fallback.
        assertEquals(JoinHint.INNER, hint.joinHint("default", JoinHint.INNER));
        // DEFAULT with a null fallback still ends at LEFT.
        assertEquals(JoinHint.LEFT, hint.joinHint("default", null));
    }

    @Test
    void innerJoinTablesComeFromSetting() {
        // From " T_A, ,t_b " the items are trimmed, the blank one is dropped and case is ignored
        // both ways.
        assertTrue(ORMHint.isInnerJoinConfigured("t_a"));
        assertTrue(ORMHint.isInnerJoinConfigured("T_B"));
        // Empty and null names are simply not configured, and neither throws.
        assertFalse(ORMHint.isInnerJoinConfigured(""));
        assertFalse(ORMHint.isInnerJoinConfigured(null));
    }

    @Test
    void cacheQueryObjectsHoldListedEntities() {
        ORMHint hint = new ORMHint();
        // Until set, a new hint shares the EMPTY instance.
        assertSame(CacheQueryObjects.EMPTY, hint.getCacheQueryObjects());
        // Items are split on commas and trimmed, so " bd_b" is held as bd_b.
        hint.setCacheQueryObjects("bd_a, bd_b");
        assertTrue(hint.getCacheQueryObjects().contains("bd_a"));
        assertTrue(hint.getCacheQueryObjects().contains("bd_b"));
        assertFalse(hint.getCacheQueryObjects().contains("bd_c"));
    }
}
