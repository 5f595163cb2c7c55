// Stand-in for Cloth Config's config entry: label, value on screen, default and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Concrete here, and one class serves every field type; in Cloth Config this class is abstract,
 * with a subclass for each kind of field.
 */
public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final Component[] tooltip;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private T value;

    AbstractConfigListEntry(Component fieldName, T value, Component[] tooltip, T defaultValue, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.tooltip = tooltip;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public Component[] getTooltip() {
        return tooltip;
    }

    public T getValue() {
        return value;
    }

    /** What the player's edit of the field does. */
    public void setValue(T value) {
        this.value = value;
    }

    public Optional<T> getDefaultValue() {
        return Optional.ofNullable(defaultValue);
    }

    /** The entry's reset button. */
    public void resetToDefault() {
        if (defaultValue != null) {
            value = defaultValue;
        }
    }

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}
