/*
 * Holds the mod id and one shared SLF4J logger named after it; the private constructor blocks
 * instances.
 */
package selranor.liberty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Liberty {
    public static final String MOD_ID = "liberty";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private Liberty() {}
}
