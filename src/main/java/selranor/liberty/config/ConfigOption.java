/*
 * Runtime-retained field annotation that marks a field as a user option; LibertyConfig finds
 * options by its presence, and each carries a name and a category.
 */
package selranor.liberty.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigOption {
    String name();
    String category();
}
