/*
 * Checks that MixinApplianceTracker lists a mixin that cannot apply only after its target class
 * loads. It also checks that a mixin from a config without Liberty's plugin is not listed.
 */
package selranor.liberty.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;

class MixinApplianceTrackerTest {
    private static final String MIXIN = "selranor.liberty.testmixin.MissingShadowMixin";

    @Test
    void aMixinThatCannotApplyIsListedOnlyOnceItsTargetLoadsAndOnlyIfItIsLibertys() throws Exception {
        TestGame.join("play.example.net");
        try {
            // The counts are read before the targets load, so the assertions below measure only
            // the change that loading causes.
            int attempted = MixinApplianceTracker.attemptedCount();
            int applied = MixinApplianceTracker.appliedCount();
            assertFalse(MixinApplianceTracker.failedToApply().contains(MIXIN));

            // Creating instances loads both target classes, and loading a class is when mixins for
            // it are tried.
            new ShadowlessTarget();
            new ShadowlessTarget.OtherMod();
            assertTrue(MixinApplianceTracker.failedToApply().contains(MIXIN));
            assertFalse(MixinApplianceTracker.failedToApply().contains("selranor.liberty.testmixin.OtherModMixin"));
            // Loading the two targets is expected to add exactly one attempt and no new
            // application.
            assertEquals(attempted + 1, MixinApplianceTracker.attemptedCount());
            assertEquals(applied, MixinApplianceTracker.appliedCount());
        } finally {
            forget(MIXIN);
        }
    }

    /** Takes the test-only mixin out of the tracker, so later tests see the mod's own mixins only. */
    @SuppressWarnings("unchecked")
    private static void forget(String mixin) throws ReflectiveOperationException {
        // Reads the private static ATTEMPTED set through reflection; the cast assumes it is a
        // mutable Set of mixin class names.
        Field attempted = MixinApplianceTracker.class.getDeclaredField("ATTEMPTED");
        attempted.setAccessible(true);
        ((Set<String>) attempted.get(null)).remove(mixin);
    }
}
