package selranor.liberty.util;

/** Target of the test-only MissingShadowMixin, which names a field this class lacks. */
final class ShadowlessTarget {
    /** Target of OtherModMixin, whose config is another mod's. */
    static final class OtherMod {
    }
}
